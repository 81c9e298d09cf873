package com.dalralio.lawyerapp.utils;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.callback.ItemClickCallback;

import java.util.List;
import java.util.Map;

/**
 * 列表选择框：每行显示一项的 "title"，点一行把位置和该项交给回调；关不关由回调决定。
 */
public class ListSelectDialog {
	private final Dialog dialog;

	public ListSelectDialog(Context context, final ItemClickCallback callback, final List items) {
		ListView listView = new ListView(context);
		listView.setBackgroundColor(0xFFFFFFFF);
		listView.setAdapter(new SimpleAdapter(context, (List<Map<String, ?>>) items,
				android.R.layout.simple_list_item_1, new String[] { "title" }, new int[] { android.R.id.text1 }));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				callback.itemClick(position, (Map) items.get(position));
			}
		});
		dialog = new Dialog(context, R.style.custom_dialog);
		DisplayMetrics d = context.getResources().getDisplayMetrics();
		dialog.setContentView(listView, new LinearLayout.LayoutParams(d.widthPixels * 4 / 5,
				LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	public void show() {
		dialog.show();
	}

	public void dismiss() {
		dialog.dismiss();
	}

	public void showDialog() {
		show();
	}

	public void dismissDialog() {
		dismiss();
	}
}
