/*
 * Supplies the activity's photo grid with six cells, each bound to the PhotoItem at the same index
 * in the activity's current group. A cell shows the item's cached bitmap, or else a thumbnail
 * loaded from its image URL, or else no image. All state lives in the activity and is read again
 * on every bind, so the activity calls notifyDataSetChanged after it switches groups or changes an
 * item.
 */
package com.dalralio.lawyerapp.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalralio.lawyerapp.AppConfig;
import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.model.PhotoItem;
import com.dalralio.lawyerapp.utils.ImageOptions;
import com.dalralio.lawyerapp.utils.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

class AccidentSceneAdapter extends BaseAdapter {	
	final AccidentScenePhotoActivity activity;
	private Context mContext;

   /**
    * The thumbnail size is fixed once from the screen width. On a 1080-pixel screen imgw is 324
    * and imgh is (int)(324 * 0.65) = 210.
    */
   public AccidentSceneAdapter(AccidentScenePhotoActivity accidentscenephotoactivity,
                                                        Context context){
      activity = accidentscenephotoactivity;
		mContext = context;
		options_ava = ImageOptions.createOptions(R.drawable.empty_img);
		imgw = (int) (AppConfig.getScreenWidth(accidentscenephotoactivity) * 0.3);
		imgh = (int) (imgw * 0.65);
	}

	@Override
	public int getCount() {
		// Always six, matching the length of each group array; a larger count would index past the
		// array in getView.
		return 6;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	AccidentSceneViewHolder viewHolder = null;
	private DisplayImageOptions options_ava;

	private int imgw = 0;
	private int imgh = 0;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A recycled cell reuses the holder kept in its tag instead of looking up its child views
		// again.
		if (convertView == null) {
			convertView = View.inflate(mContext,
					R.layout.accident_scene_grid_item, null);
			viewHolder = new AccidentSceneViewHolder(this);
			viewHolder.tv_title = (TextView) convertView
					.findViewById(R.id.tv_title);
			viewHolder.iv_bg = (ImageView) convertView.findViewById(R.id.iv_bg);
			viewHolder.iv_image = (ImageView) convertView
					.findViewById(R.id.iv_image);
			viewHolder.iv_delete = (ImageView) convertView
					.findViewById(R.id.iv_delete);
			viewHolder.parent = (RelativeLayout) convertView
					.findViewById(R.id.parent);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (AccidentSceneViewHolder) convertView.getTag();
		}
		if (activity.currentOptionData == 5) {
			switch (position) {
			case 0:
				viewHolder.tv_title.setText("司机照片");
				break;
			case 1:
				viewHolder.tv_title.setText("驾驶证");
				break;
			case 2:
				viewHolder.tv_title.setText("行驶证");
				break;
			case 3:
				viewHolder.tv_title.setText("保险卡");
				break;
			case 4:
				viewHolder.tv_title.setText("其他1");
				break;
			case 5:
				viewHolder.tv_title.setText("其他2");
				break;
			default:
				break;
			}

		} else {
			// Groups other than 5 number their cells from 1, so position 0 shows 1.
			viewHolder.tv_title.setText(position + 1 + "");
		}

		final PhotoItem item = activity.getCurrentData()[position];
		Bitmap current_bitmap = item.getBitmap();
		String current_image_url = item.getImgUrl();
		// A local bitmap wins over a URL. Any pending download on this recycled view is cancelled
		// first, so it cannot overwrite the bitmap later.
		if (current_bitmap != null) {
			viewHolder.iv_image.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().cancelDisplayTask(viewHolder.iv_image);
			viewHolder.iv_image.setImageBitmap(current_bitmap);
			viewHolder.iv_delete.setVisibility(View.VISIBLE);
		} else if (!StringUtils.isEmpty(current_image_url)) {
			viewHolder.iv_image.setVisibility(View.VISIBLE);
			viewHolder.iv_delete.setVisibility(View.VISIBLE);
			// Once the image loads, the listener crops it and caches it on the item, so later
			// binds take the bitmap branch.
			String imgUrlNet = ImageOptions.buildImageUrl(current_image_url, imgw, imgh, 2);
			ImageLoader.getInstance().displayImage(
					imgUrlNet,
					viewHolder.iv_image,
					options_ava, new AccidentSceneThumbnailListener(this, item));

		} else {
			viewHolder.iv_image.setVisibility(View.GONE);
			viewHolder.iv_delete.setVisibility(View.GONE);
		}

		viewHolder.iv_bg.setOnClickListener(new AccidentSceneCameraClickListener(this, position));
		viewHolder.iv_delete.setOnClickListener(new AccidentSceneDeleteClickListener(this, position));

		return convertView;
	}

	
}
