/*
 * Fills a list with Notice rows, each showing the notice content, an optional icon and a selected
 * or unselected mark. Row views are reused through a PlayTypeViewHolder kept in the view tag.
 */
package com.dalralio.lawyerapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.model.Notice;

import java.util.List;

public class PlayTypeAdapter extends BaseAdapter {
	private Context context;
	private List items;
	public PlayTypeAdapter(Context context,List items){
		this.context = context;
		this.items = items;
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
		PlayTypeViewHolder holder;
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.play_type_item, null);
			holder = new PlayTypeViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.selectIcon = (ImageView) convertView.findViewById(R.id.iv_xz);
			holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			convertView.setTag(holder);
		}else{
			holder = (PlayTypeViewHolder) convertView.getTag();
		}
		
		Notice item = (Notice) items.get(position);
		holder.name.setText(item.getContent());
		// A non-zero unread value shows the icon and is passed to setImageResource. Zero hides it
		// with INVISIBLE, which keeps its space so the row layout does not shift.
		if(item.getUnreadCount() != 0){
			holder.icon.setVisibility(View.VISIBLE);
			holder.icon.setImageResource(item.getUnreadCount());
		}else {
			holder.icon.setVisibility(View.INVISIBLE);
		}
		// The read flag chooses between the yes and no selection drawables, and both branches set
		// an image so a recycled row never keeps the previous mark.
		if(item.isRead()){
			holder.selectIcon.setImageResource(R.drawable.shop_xz_yes);
		}else{
			holder.selectIcon.setImageResource(R.drawable.shop_xz_no);
		}
		return convertView;
	}

}
