/*
 * Item-click handler for an emoji grid; it builds a styled emoji span and appends it to the end of
 * the ReplyLayout's reply input.
 */
package com.dalralio.lawyerapp.widget;

import android.text.SpannableString;
import android.view.View;
import android.widget.AdapterView;

import com.dalralio.lawyerapp.model.AccountItem;
import com.dalralio.lawyerapp.utils.CommonUtils;

import java.util.List;

class EmojiItemClickListener implements AdapterView.OnItemClickListener {
    final ReplyLayout layout;

    EmojiItemClickListener(ReplyLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // pageGroups holds one list of AccountItem per page. pageIndex picks the list and the
        // clicked position picks the item, so pageIndex must match the page on screen.
        String text = ((AccountItem) ((List) this.layout.pageGroups.get(this.layout.pageIndex)).get(position)).getText().toString();
        String matchFace = ((AccountItem) ((List) this.layout.pageGroups.get(this.layout.pageIndex)).get(position)).getMatchFace().toString();
        SpannableString spanText = CommonUtils.createEmojiText(this.layout.context, matchFace, text);
        this.layout.replyEdit.append(spanText);
    }
}
