/*
 * Adapter that shows one image per AccountItem, loaded from the app's assets. getView inflates
 * bqitem only for new rows and keeps its ImageView in an EmojiHolder tag. On every bind it decodes
 * the bitmap with MyApplication.loadAssetBitmap, using the item's asset path.
 */
package com.dalralio.lawyerapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dalralio.lawyerapp.MyApplication;
import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.model.AccountItem;

import java.util.List;

public class EmojiAdapter extends BaseAdapter {

	private Context context;
	private List items;
	/**
	 * Application singleton fetched once in the constructor; getView relies on it for bitmap
	 * loading.
	 */
	private MyApplication app;
	public EmojiAdapter(Context context, List items) {
		this.context = context;
		this.items = items;
		app = MyApplication.getInstance();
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
		EmojiHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.bqitem, null);
			holder = new EmojiHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.bq);
			
			convertView.setTag(holder);
		} else {
			holder = (EmojiHolder) convertView.getTag();
		}
		AccountItem item = (AccountItem) items.get(position);
		// The bitmap is loaded again on each bind, recycled rows included; this adapter keeps no
		// bitmap cache of its own.
		holder.image.setImageBitmap(app.loadAssetBitmap(item.getAssetPath()));
		return convertView;
	}

}
