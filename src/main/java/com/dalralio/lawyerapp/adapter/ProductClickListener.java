/*
 * Handles a tap on an item by opening either an in-app web page with the stored title and url, or
 * the theme page for the stored Contact, depending on the Contact's name.
 */
package com.dalralio.lawyerapp.adapter;

import android.content.Context;
import android.view.View;

import com.dalralio.lawyerapp.ActivityLauncher;
import com.dalralio.lawyerapp.model.Contact;

class ProductClickListener implements View.OnClickListener {

	final AdPagerAdapter2 owner;
	private String title = "";
	private String url = "";

	/**
	 * Its name chooses the target in onClick and must not be null, since equals is called on it.
	 */
	private Contact item;
	private Context context;

	public ProductClickListener(AdPagerAdapter2 owner, Context context,
			String title, String url,Contact item) {
		this.owner = owner;
		this.title = title;
		this.url = url;
		this.item=item;
		this.context=context;
	}

	@Override
	public void onClick(View v) {

		// "0" opens the web page, anything else opens the theme page
		if (item.getName().equals("0")) {
			ActivityLauncher.startMyWeb(context, title, url, false);
		} else {
			ActivityLauncher.startThemePK(context, item);
		}
	}
}
