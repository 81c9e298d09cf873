/*
 * Loads a list of audio items for the UserProfile passed in the intent, shows their images in a
 * Gallery and drives the shared MusicService for playback. onCreate reads the extra, registers the
 * player callback, wires the views and then requests the list. onComplete turns each JSON entry
 * into a UserProfile whose gender field holds its list index, appends the items to data and calls
 * setSelection to start or resync playback. Gallery selections are debounced through
 * galleryHandler before toplay runs. The field current, the index of the playing item, is shared
 * by the buttons, the player callback and the handler.
 */
package com.dalralio.lawyerapp.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalralio.lawyerapp.MyApplication;
import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.model.UserProfile;
import com.dalralio.lawyerapp.net.ApiCallback;
import com.dalralio.lawyerapp.net.ApiClient;
import com.dalralio.lawyerapp.service.MusicService;
import com.dalralio.lawyerapp.utils.CommonUtils;
import com.dalralio.lawyerapp.utils.ImageOptions;
import com.dalralio.lawyerapp.utils.PlayerCallback;
import com.dalralio.lawyerapp.utils.StringUtils;
import com.dalralio.lawyerapp.widget.LoadTipView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 交通热线
 */
public class TrafficHotActivity extends BaseActivity{

	public Gallery gallery = null;
	/**
	 * Holds UserProfile items in server order; the adapter is given this same list instance, so
	 * appended items appear after notifyDataSetChanged.
	 */
	List data = new ArrayList();
	public GalleryAdapter adapter = null;
	/**
	 * Gallery id of the selected item; getView reads it to decide which item is drawn enlarged.
	 */
	public int selectNum = 0;
	private TextView tv_title;

	private ImageView iv_bottom;
	ImageView iv_back, iv_play, iv_left, iv_right;
	LinearLayout layout_operation1, layout_operation2;
	private UserProfile fMitem;
	/**
	 * Set only when the service's current song id matches an entry in the response; setSelection
	 * uses it to resume rather than restart.
	 */
	UserProfile indexfMitem = null;
	int screenWidth;
	int imgW = 0;
	int imgH = 0;
	DisplayImageOptions options ;
	TextView tv_name,tv_des;
	TextView tv_time;
	SeekBar seekBar;
	String totleTime;
	LoadTipView jiaoxue_loadView;
	MusicService mMusicService;
	/**
	 * Index in data of the item handed to toplay (or synced in setSelection); starts at 0.
	 */
	int current; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.traffichotactivity);
		getInstanceState();
		// getInstanceState has already called finish here; returning skips init and getdate, which
		// both dereference fMitem.
		if (fMitem == null) {
			return;
		}
		initMusicService();
		init();
		// Must follow init, which is where jiaoxue_loadView is assigned.
		jiaoxue_loadView.showLoading();
		getdate();
	}

	private void getInstanceState() {
		fMitem = (UserProfile) getIntent().getSerializableExtra("fMitem");
		if (fMitem == null) {
			Toast.makeText(this, "数据错误", Toast.LENGTH_SHORT).show();
			finish();
		}
	}
	private void getdate() {
		RequestParams params = ApiClient.createParams("accident_son_fm");
		// The nickname of the passed item is sent as the id parameter; request code 146 is what
		// onComplete checks for.
		params.put("id", fMitem.getNickname());
		ApiClient.sendRequest("https://api.example/api/index.php", 146, params, httpListener);
	}
	private void init() {
		options = ImageOptions.createRoundedOptions(10, R.drawable.hot_icon_moren);
		// Width and height both come from fm_item_img_h, so requested images are square.
		imgW = getResources().getDimensionPixelOffset(R.dimen.fm_item_img_h);
		imgH = getResources().getDimensionPixelOffset(R.dimen.fm_item_img_h);
		iv_right = (ImageView) findViewById(R.id.iv_right);
		iv_left = (ImageView) findViewById(R.id.iv_left);
		iv_play = (ImageView) findViewById(R.id.iv_play);
		iv_right.setOnClickListener(viewClick);
		iv_left.setOnClickListener(viewClick);
		iv_play.setOnClickListener(viewClick);

		iv_bottom = (ImageView) findViewById(R.id.iv_bottom);

		tv_des = (TextView) findViewById(R.id.tv_des);
		tv_name = (TextView) findViewById(R.id.tv_name);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_time = (TextView) findViewById(R.id.tv_time);
		seekBar = (SeekBar) findViewById(R.id.seekBar);
		// Disabled so the seek bar only displays progress and cannot be dragged.
		seekBar.setEnabled(false);
		layout_operation1 = (LinearLayout) findViewById(R.id.layout_operation1);
		layout_operation2 = (LinearLayout) findViewById(R.id.layout_operation2);
		// Hidden until a non-empty list has loaded; onComplete shows them again.
		layout_operation1.setVisibility(View.GONE);
		layout_operation2.setVisibility(View.GONE);
		tv_title.setText(fMitem.getPhone());
		iv_back.setOnClickListener(viewClick);
		gallery = (Gallery) findViewById(R.id.gallery);
		// Read by the adapter to size items relative to the screen.
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();

		adapter = new GalleryAdapter(TrafficHotActivity.this, data);
		gallery.setAdapter(adapter);
		jiaoxue_loadView = (LoadTipView) findViewById(R.id.jiaoxue_loadView);
		jiaoxue_loadView.setEmptyCanPullRefresh(true);
		jiaoxue_loadView.setRelevanceView(gallery);

		gallery.setOnItemSelectedListener(itemSelected);
	}

	private void initMusicService() {
		mMusicService = MyApplication.getInstance().getMusicService();
		if (mMusicService != null) {
			mMusicService.setListener(musicCallback);
		}
	}

	private PlayerCallback musicCallback = new PlayerCallback() {
		@Override
		public void playStart() {
			iv_play.setImageResource(R.drawable.hot_icon_stop);
		}
		@Override
		public void playprogress(int totleTimevalue, double currentTime) {
			// A zero total is skipped so the label and bar are not updated before the duration is
			// known.
			if(totleTimevalue==0)return;
			CharSequence charCurrent = StringUtils.formatDuration((int)currentTime);
			tv_time.setText(charCurrent + " / " + StringUtils.formatDuration(totleTimevalue));
			seekBar.setProgress((int) currentTime);
		}
		@Override
		public void playPause() {
			iv_play.setImageResource(R.drawable.hot_icon_play);
		}
		
		@Override
		public void playingobj(UserProfile model) {
			if (model != null) {
				// The item's level serves as the duration; with level 0 the label shows 00:00 and
				// the bar gets a fixed max of 10000.
				if (model.getLevel() != 0) {
					totleTime = StringUtils.formatDuration(model.getLevel());
					seekBar.setMax(model.getLevel());
				} else {
					totleTime = "00:00";
					seekBar.setMax(10000);
				}
				tv_time.setText("00:00" + " / " + totleTime);
				seekBar.setProgress(0);
				iv_play.setImageResource(R.drawable.hot_icon_stop);
			}
		}
		
		@Override
		public void Toon() {
			// Previous item; when current is 0, lpos is -1 and nothing happens.
			int lpos = current - 1;
			if (lpos >= 0) {
				toplay((UserProfile) data.get(lpos));
			}
		}

		@Override
		public void Tonext() {
			int rpos = current + 1;
			// Next item; with 5 items and current 4, rpos is 5, above the last index 4, so nothing
			// happens.
			if (rpos <=data.size() - 1) {
				toplay((UserProfile) data.get(rpos));
			}
		}
		
		@Override
		public void PlayEnd() {
			// On completion the next item plays; after the last one the button, label and bar are
			// reset instead.
			int rpos = current + 1;
			if (rpos > data.size() - 1) {
				iv_play.setImageResource(R.drawable.hot_icon_play);
				tv_time.setText("00:00"+" / "+"00:00");
				seekBar.setProgress(0);
			}else{
				toplay((UserProfile) data.get(rpos));
			}
		}
	};
	final void toplay(UserProfile curentSong){
		// gender was set to the list index in onComplete, so current and the gallery position
		// agree. When the gallery reports this selection its id equals current, so itemSelected
		// schedules no second play.
		current = curentSong.getGender();
		gallery.setSelection(current);
		mMusicService.playSong(curentSong);
		// The same URL scheme and size as the gallery items, shown in the bottom image view.
		String url = ImageOptions.buildImageUrl(curentSong.getName(), imgW, imgH, 2);
		ImageLoader.getInstance().displayImage(url, iv_bottom, options);
	}
	/**
	 * Called only after a non-empty list was appended. With no matching item the first entry
	 * plays; otherwise the matched item is resumed or restarted.
	 */
	protected void setSelection() {
		if (indexfMitem == null) {
			toplay((UserProfile) data.get(0));
		} else {
			// The service's current song is in the list and still playing. It keeps going; the
			// gallery and current move to it and the seek bar range is synced.
			if (mMusicService.isPlaying()) {
				current = indexfMitem.getGender();
				gallery.setSelection(current);
				seekBar.setMax(mMusicService.getDuration());
			} else {
				// Not playing: the service's song is cleared and the matched item restarted
				// through toplay.
				mMusicService.setSong( null);
				toplay(indexfMitem);
			}
		}
	}

	private ApiCallback httpListener = new ApiCallback() {
		@Override
		public void onError(Exception e, int requestCode) {
			jiaoxue_loadView.showMessage("加载失败");
		}
		@Override
		public void onComplete(String res, int requestCode) {
			if (requestCode == 146) {
				// The nickname of the service's current song is compared with each entry's id to
				// find the item already loaded in the player.
				String currentid="";
				if( mMusicService.getCurrentSong()!=null){
							 currentid=mMusicService.getCurrentSong().getNickname();
				}
				try {
					JSONArray array = new JSONObject(res).getJSONObject("data")
							.getJSONArray("list");
					List list = new ArrayList();
					for (int i = 0; i < array.length(); i++) {
						JSONObject object = array.getJSONObject(i);
						UserProfile item = new UserProfile();
						item.setEmail(object.optString("desc"));
						item.setName(object.optString("image"));
						item.setPhone(object.optString("title"));
						item.setAvatar(object.optString("url"));
						item.setNickname(object.optString("id"));
						item.setToken("hot");
						// Stores the list index; toplay reads it back as the position for current
						// and the gallery.
						item.setGender(i);
						if (currentid.equals(object.optString("id"))) {
							indexfMitem = item;
						}
						list.add(item);
					}

					// Only a non-empty response is appended and starts playback.
					if (list != null && list.size() > 0) {
						data.addAll(list);
						setSelection();
					}
					adapter.notifyDataSetChanged();
					// Checks the accumulated list, so an empty response shows the no-data message
					// only when nothing was loaded before.
					if (data.size() == 0) {
						jiaoxue_loadView.showMessage("此电台暂无数据");
					} else {
						jiaoxue_loadView.hide();
						layout_operation1.setVisibility(View.VISIBLE);
						layout_operation2.setVisibility(View.VISIBLE);
					}

				} catch (JSONException e) {
					e.printStackTrace();
					jiaoxue_loadView.showMessage("加载失败");
				}

			} 
		}

		public void onCancel() {

		}



	};

	private OnItemSelectedListener itemSelected = new OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			// getItemId returns the position, so id is the list index.
			selectNum = (int) id;
			// Redraws the items so the enlarged one follows the selection.
			adapter.notifyDataSetChanged();
			// play only once the selection has stayed put for a moment
			galleryHandler.removeMessages(1);
			// Re-selecting the playing item only cancels any pending play.
			if ((int) id == current) {
				return;
			}
			Message msg = new Message();
			msg.what = 1;
			msg.arg1 = (int) id;
			galleryHandler.sendMessageDelayed(msg, 300);

		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	/**
	 * Created with no looper argument, so it runs on the thread that builds the activity, where
	 * views may be touched.
	 */
	Handler galleryHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				int index = msg.arg1;
				CommonUtils.logDebug("Traffic", "galleryHandler:index:" + index);
				// arg1 holds the position posted by itemSelected and is used directly as an index
				// into data.
				toplay((UserProfile) data.get(index));
			}
		}
	};

	private OnClickListener viewClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Views are told apart by comparing resource ids.
			if (v.getId() == iv_back.getId()) {
				finishActivity();
			} else if (v.getId() == iv_play.getId()) {
				// Toggles between pause and resume depending on the service's current state.
				if (mMusicService.isPlaying()) {
					topause();
				} else {
					tostart();
				}
			} else if (v.getId() == iv_left.getId()) {
				int lpos = current - 1;
				if (lpos >= 0) {
					toplay((UserProfile) data.get(lpos));
				}
			} else if (v.getId() == iv_right.getId()) {
				int rpos = current + 1;
				if (rpos <=data.size() - 1) {
					toplay((UserProfile) data.get(rpos));
				}
			}
		}
	};
	/**
	 * The icon is set here directly as well as in the player callback.
	 */
	protected void topause() {
		mMusicService.pause();
		iv_play.setImageResource(R.drawable.hot_icon_play);

	}
	protected void tostart() {
		mMusicService.resume();
		iv_play.setImageResource(R.drawable.hot_icon_stop);
	}

	/**
	 * Reads selectNum, screenWidth, imgW, imgH, options and the name and description text views
	 * from the enclosing activity.
	 */
	public class GalleryAdapter extends BaseAdapter {
		private List list;
		public Context ctx = null;

		public GalleryAdapter(Context ctx, List list) {
			super();
			this.list = list;
			this.ctx = ctx;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Position doubles as the id that itemSelected uses as an index.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// New views are inflated once and their children cached in a ViewHolder tag; recycled
			// views reuse that holder.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(ctx, R.layout.image_item, null);
				holder.image = (ImageView) convertView.findViewById(R.id.image);
				holder.iv_play = (ImageView) convertView.findViewById(R.id.iv_play);
				holder.imageRel = (RelativeLayout) convertView
						.findViewById(R.id.image_rel);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			UserProfile pm = (UserProfile) list.get(position);
			String url = ImageOptions.buildImageUrl(pm.getName(), imgW, imgH, 2);
			ImageLoader.getInstance().displayImage(url, holder.image, options);
			// The per-item play icon is always hidden.
			holder.iv_play.setVisibility(View.GONE);
			// the selected item is drawn larger and opaque, the rest smaller and faded
			if (selectNum == position) {
				// With a screen width of 1080 px the selected image is 648 px square and the
				// others 540 px.
				holder.image.setLayoutParams(new RelativeLayout.LayoutParams(
						(int) (screenWidth * 0.6), (int) (screenWidth * 0.6)));
				// setAlpha takes 0 to 255 here: 250 is near opaque, 100 faded.
				holder.image.setAlpha(250);
				// Drawing the selected item also fills the activity's name and description labels,
				// so they change whenever the gallery redraws.
				tv_name.setText(pm.getPhone());
				tv_des.setText(pm.getEmail());
			} else {
				holder.image.setLayoutParams(new RelativeLayout.LayoutParams(
						(int) (screenWidth * 0.5), (int) (screenWidth * 0.5)));
				holder.image.setAlpha(100);
			}

			return convertView;
		}
	}

	/**
	 * Caches the child views of one gallery item so getView avoids repeated lookups.
	 */
	class ViewHolder {
		ImageView image;
		ImageView iv_play;
		RelativeLayout imageRel;
	}
}
