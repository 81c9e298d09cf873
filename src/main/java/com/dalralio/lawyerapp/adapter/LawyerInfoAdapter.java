/*
 * Builds list rows from LawyerSummary items, showing a rounded avatar, a title, a subtitle with
 * its suffix, and up to three category names. The category names come from the static
 * IndexFirst.iconName array and are picked by the comma-separated ids in each summary. Rows are
 * reused through a LawyerInfoHolder kept in the view tag.
 */
package com.dalralio.lawyerapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.activity.IndexFirst;
import com.dalralio.lawyerapp.model.LawyerSummary;
import com.dalralio.lawyerapp.utils.ImageOptions;

import java.util.List;

public class LawyerInfoAdapter extends BaseAdapter {
	private Context context;
	private List items;
	private DisplayImageOptions imageOptions;
	private int padding = 0;
	private int spacing = 0;
	private int headWidth = 0;

	public LawyerInfoAdapter(Context context, List items) {
		this.context = context;
		this.items = items;
		this.headWidth = context.getResources().getDimensionPixelOffset(R.dimen.lawyer_head_wh);
		// Passes half the head width as the rounding argument, so a 120 px head gives 60.
		this.imageOptions = ImageOptions.createRoundedOptions(this.headWidth / 2, R.drawable.header);
	}

	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public Object getItem(int position) {
		return this.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return (long) position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LawyerInfoHolder holder;
		View view;
		if (convertView == null) {
			view = LayoutInflater.from(this.context).inflate(R.layout.lawyerinfo_item, null);
			holder = new LawyerInfoHolder();
			holder.titleView = (TextView) view.findViewById(R.id.tv_item1);
			holder.subtitleView = (TextView) view.findViewById(R.id.tv_item2);
			holder.tagsView = (TextView) view.findViewById(R.id.tv_item3);
			holder.headView = (ImageView) view.findViewById(R.id.iv_head);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (LawyerInfoHolder) convertView.getTag();
		}

		LawyerSummary lawyer = (LawyerSummary) this.items.get(position);
        String avatar = ImageOptions.buildImageUrl(lawyer.getHeadUrl(), this.headWidth, this.headWidth, 2);
        ImageLoader.getInstance().displayImage(avatar, holder.headView, this.imageOptions);

		// Two tab characters follow the title as spacing.
		holder.titleView.setText(new StringBuilder(String.valueOf(lawyer.getTitle())).append("\t\t").append("").toString());
		holder.subtitleView.setText(new StringBuilder(String.valueOf(lawyer.getSubtitle())).append("").append(lawyer.getSubtitleSuffix()).append("")
				.toString());

		String[] iconNames = IndexFirst.iconName;
		// Returning here skips the tags line, so a recycled row keeps the tags it showed last.
		if (iconNames == null || iconNames.length == 0) {
			return view;
		}

		// comma-separated 1-based indexes into the icon names; at most three are shown
		String tag = lawyer.getCategoryIds();
		// A null id string also leaves the tags view unchanged.
		if (tag != null) {
			String[] tabs = tag.split(",");
			// Example: "2,5,1,7" gives three passes over the first three ids, and "4" alone gives
			// one pass.
			int maxItemCount = 3;
			if (tabs.length > maxItemCount) {
				maxItemCount = 3;
			} else {
				maxItemCount = tabs.length;
			}

			StringBuilder sb = new StringBuilder();
			int i = 0;
			while (i < maxItemCount) {
				if (!(tabs.length == 0 || tabs[i].equals(""))) {
					// Each id n maps to iconNames[n - 1], so "1" is the first name. A non-numeric
					// id throws NumberFormatException, and an id outside 1 to the array length
					// throws ArrayIndexOutOfBoundsException. Empty ids, such as the middle one in
					// "1,,3", are skipped.
					sb.append(new StringBuilder(String.valueOf(iconNames[Integer.parseInt(tabs[i]) - 1])).append("\t\t")
							.toString());
				}
				i++;
			}
			holder.tagsView.setText(sb);
		}
		return view;
	}
}
