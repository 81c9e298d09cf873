/*
 * Click handler that, on every click, opens the web screen through ActivityLauncher.startMyWeb
 * with the context, name and value captured at construction, passing false as the last argument.
 */
package com.dalralio.lawyerapp.adapter;

import android.content.Context;
import android.view.View;

import com.dalralio.lawyerapp.ActivityLauncher;

class ActionClickListener implements View.OnClickListener {
	private String name = "";
	private String value = "";
	private Context context;
	final AdPagerAdapter owner;

	public ActionClickListener(AdPagerAdapter adPagerAdapter, Context context, String name,
			String value) {
		owner = adPagerAdapter;
		this.name = name;
		this.value = value;
		this.context = context;
	}

	@Override
	public void onClick(View v) {
		//跳转
		ActivityLauncher.startMyWeb(context, name, value, false);
	}
}
