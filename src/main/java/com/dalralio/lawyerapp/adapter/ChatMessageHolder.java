/*
 * Holds references to one chat row's views: the time label plus a left and a right set of head,
 * name, text and image views, kept together so a row can be filled again without looking its views
 * up.
 */
package com.dalralio.lawyerapp.adapter;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

class ChatMessageHolder {
	final ChatMessageAdapter adapter;
	TextView timeView;
	// 别人的消息在左, 自己的在右
	LinearLayout leftLayout;
	ImageView leftHead;
	TextView leftName;
	TextView leftContent;
	ImageView leftImage;
	LinearLayout rightLayout;
	ImageView rightHead;
	TextView rightName;
	TextView rightContent;
	ImageView rightImage;

	ChatMessageHolder(ChatMessageAdapter adapter) {
		this.adapter = adapter;
	}
}
