/*
 * Lists SignItem entries; each row shows an image, a check mark for the default item and a delete
 * icon. Taps on the row go to SignDefaultClickListener and taps on the delete icon go to
 * SignDeleteClickListener. Both listeners call the AddressActionCallback given to the constructor,
 * passing the row position. Row views are cached in a SignViewHolder stored as the tag.
 */
package com.dalralio.lawyerapp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.callback.AddressActionCallback;
import com.dalralio.lawyerapp.model.SignItem;
import com.dalralio.lawyerapp.utils.CommonUtils;
import com.dalralio.lawyerapp.utils.ImageOptions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class SignAdapter extends BaseAdapter {

    Context context;

    /**
     * Set on every getView call, either from a new holder or from the recycled tag, and read only
     * within that call.
     */
    SignViewHolder holder=null;

    private int iconSize = 0;

    //==图像加载操作符===================
    private DisplayImageOptions options;//图像加载操作符

    private ArrayList items;

    AddressActionCallback listener;


    public SignAdapter(Context context, ArrayList items, AddressActionCallback listener) {
        super();

        this.items = items;
        this.context = context;
        this.listener = listener;
        // 60 dp converted to pixels, used as both the width and the height of the image request.
        iconSize = CommonUtils.dpToPx(context, 60.0F);
        options = ImageOptions.createOptions(R.drawable.loading_03);

    }


    @Override
    public int getCount() {
        return items.size();
    }


    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = View.inflate(context, R.layout.sign_item, null);
            holder =new SignViewHolder(this);

            holder.signIcon = (ImageView) convertView.findViewById(R.id.sign);
            holder.rootLayout = (RelativeLayout) convertView.findViewById(R.id.rl_item);
            holder.checkIcon = (ImageView) convertView.findViewById(R.id.check);
            holder.deleteIcon = (ImageView) convertView.findViewById(R.id.delete);

            convertView.setTag(holder);
        }else {
            holder = (SignViewHolder) convertView.getTag();
        }

        SignItem item = (SignItem) items.get(position);
        // checkState must be non-null. "1" shows the check mark, "0" hides it, and any other value
        // leaves the visibility as the recycled row had it.
        String checkState=item.getCheckState();

        // New listeners are set on every bind so their position matches the row now shown.
        holder.rootLayout.setOnClickListener(new SignDefaultClickListener(this,position));
        holder.deleteIcon.setOnClickListener(new SignDeleteClickListener(this,position));

        if (checkState.equals("1")) {
            holder.checkIcon.setVisibility(View.VISIBLE);
        }else if (checkState.equals("0")){
            holder.checkIcon.setVisibility(View.INVISIBLE);
        }

        //===设置图像=====================================
        String url = ImageOptions.buildImageUrl(item.getImageUrl(), iconSize, iconSize, 0);
        ImageLoader.getInstance().displayImage(url, holder.signIcon, options);


        return convertView;
    }
}
