/*
 * Click handler that opens the big-image browser at a fixed position in a list of image URLs. It
 * does so only when the URL at that position is non-null, non-empty and not the text "null";
 * otherwise the click is ignored.
 */
package com.dalralio.lawyerapp.net;

import android.content.Context;
import android.view.View;

import com.dalralio.lawyerapp.ActivityLauncher;

import java.util.ArrayList;

public class ImageClickListener implements View.OnClickListener {
	private int position;
	private ArrayList urls ;
	private Context context;
	public ImageClickListener(Context mcontext,int position, ArrayList urls) {
		super();
		this.position = position;
		this.urls = urls;
		context = mcontext;
	}

	@Override
	public void onClick(View view) {
		String url = (String) urls.get(position);
		if (url != null&&!url.equals("null")&&url.length()!=0) {
			ActivityLauncher.startBigImgBrowse(context, position, urls);
		}

	}

}
