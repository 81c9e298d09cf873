/*
 * Shows a pull-to-refresh list of radio channels for one city and plays the chosen one through the
 * app-wide MusicService, with a bottom bar for cover, title and a play/pause button. getData sends
 * one request and the response comes back through httpListener to accident_fm_num2, which turns
 * each JSON entry into a UserProfile, reorders them for one city and renumbers them. A tap is held
 * back by galleryHandler, then goes through fmplay and toplay to myHandler, which starts playback.
 * The service calls musicCallback to keep the play icon in sync and to step to the previous or
 * next channel by the shared index current.
 */
package com.dalralio.lawyerapp.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dalralio.lawyerapp.ActivityLauncher;
import com.dalralio.lawyerapp.MyApplication;
import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.adapter.TrafficFmMoreAdapter;
import com.dalralio.lawyerapp.model.UserProfile;
import com.dalralio.lawyerapp.net.ApiCallback;
import com.dalralio.lawyerapp.net.ApiClient;
import com.dalralio.lawyerapp.net.ApiErrorException;
import com.dalralio.lawyerapp.net.ApiUnknownException;
import com.dalralio.lawyerapp.service.MusicService;
import com.dalralio.lawyerapp.utils.CommonUtils;
import com.dalralio.lawyerapp.utils.DialogUtils;
import com.dalralio.lawyerapp.utils.ImageOptions;
import com.dalralio.lawyerapp.utils.PlayerCallback;
import com.dalralio.lawyerapp.widget.LoadTipView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收音机fm
 * 
 * 
 */
public class TrafficMoreActivity extends BaseActivity {
	/**
	 * City id taken from the launching intent or from the city picker; it is encoded into the
	 * request path, the value "1215" turns on the channel reordering, and it is handed back to the
	 * caller on exit.
	 */
	private String	cityId;
	/**
	 * 列表
	 */
	PullToRefreshListView	pull_lv;
	/**
	 * 数据列表
	 */
	List					dataList;

	/**
	 * 适配器
	 */
	private TrafficFmMoreAdapter	adapter;
	/**
	 * 数据加载失败异常提示
	 */
	LoadTipView			loadView;
	/**
	 * True when the next response should replace the list instead of being appended; on failure it
	 * also decides whether the full-screen load-failed tip appears.
	 */
	boolean				isRefreshDown	= true;
	/**
	 * 下一页开始索引
	 */
	int					rp_start		= 0;
	/**
	 * 每次加载数量
	 */
	private int			rp_limit		= 20;
	/**
	 * 返回按钮
	 */
	ImageView			iv_back;
	/**
	 * 中间标题
	 */
	TextView			tv_title;
	/**
	 * 图片
	 */
	private ImageView	iv_bottom;
	/**
	 * 加载框
	 */
	LinearLayout		ll_img;
	/**
	 * 字
	 */
	private TextView	tv_name;
	/**
	 * 播放图标
	 */
	ImageView			iv_play;
	/**
	 * City name shown as the title; the launching intent supplies it under "city", while the
	 * picker and the result intent use "cityName".
	 */
	private String		city;

	/**
	 * Both sizes are read from the same dimension, so the cover is requested square.
	 */
	private int			imgW			= 0;
	private int			imgH			= 0;

	/**
	 * Service shared through MyApplication; initMusicService registers musicCallback on it, so it
	 * must be set before toplay, updateUI or any play control runs.
	 */
	MusicService		mMusicService;

	/**
	 * Runs on the main thread after toplay has filled in the bottom bar; it starts the item
	 * through the service and then sets the icon from the service's real state.
	 */
	private Handler		myHandler		= new Handler() {
											public void handleMessage(Message msg) {
												super.handleMessage(msg);
												if (msg.what == 1) {
													UserProfile item = (UserProfile) msg.obj;
													if (item != null) {
														mMusicService.playSong(item);
														if (mMusicService.isPlaying())
															iv_play.setImageResource(R.drawable.diantai_icon_zanshi);
														else
															iv_play.setImageResource(R.drawable.diantai_icon_piay);
														iv_play.setVisibility(View.VISIBLE);
													}
												}
											}
										};
	/**
	 * Start shows the pause icon, while pause and end show the play icon; previous and next act
	 * only on dataList.
	 */
	private PlayerCallback		musicCallback	= new PlayerCallback() {

													@Override
													public void PlayEnd() {
														iv_play.setImageResource(R.drawable.diantai_icon_piay);
													}

													@Override
													public void Toon() {
														// current comes from the gender field, the item's
														// position in the list. Previous and next step
														// from it and stop at index 0 and at size - 1.
														int next = current - 1;
														if (next >= 0) {
															UserProfile up = (UserProfile) dataList.get(next);
															toplay(up);
														}
													}

													@Override
													public void Tonext() {
														int next = current + 1;
														// With 30 channels and current at 29, next is 30,
														// which is past size - 1, so nothing plays.
														if (next <= dataList.size() - 1) {
															UserProfile up = (UserProfile) dataList.get(next);
															toplay(up);
														}
													}

													@Override
													public void playingobj(UserProfile obj) {

													}

													@Override
													public void playprogress(int current, double progress) {

													}

													@Override
													public void playStart() {
														iv_play.setImageResource(R.drawable.diantai_icon_zanshi);
													}

													@Override
													public void playPause() {
														iv_play.setImageResource(R.drawable.diantai_icon_piay);
													}

												};

	/**
	 * 请求监听器
	 */
	private ApiCallback			httpListener	= new ApiCallback() {

													@Override
													public void onComplete(String result, int requestCode) {
														// Request code 144 is the one getData uses, so only
														// the channel list response reaches the parser.
														if (requestCode == 144) {
															CommonUtils.logDebug("aaa", result);
															accident_fm_num2(result);
														}
													}

													public void onCancel() {

													}

													@Override
													public void onError(Exception e, int requestCode) {
														if (requestCode == 144) {
															pull_lv.onRefreshComplete();
															if (isRefreshDown)
																loadView.showLoadFailed();
														}
														// An ApiUnknownException shows its message in a
														// dialog, an ApiErrorException gives the no-network
														// toast, and anything else gives the link-failure
														// toast; this runs for every request code.
														if (e instanceof ApiUnknownException) {
															DialogUtils.showErrorMessage(TrafficMoreActivity.this, e.getMessage());
														} else if (e instanceof ApiErrorException) {
															CommonUtils.showShortToast(TrafficMoreActivity.this, getString(R.string.not_network));
														} else {
															CommonUtils.showShortToast(TrafficMoreActivity.this, getString(R.string.link_fall));
														}
													}
												};
	/**
	 * 拉动监听器
	 */
	private OnRefreshListener2	orderOnRefresh	= new OnRefreshListener2() {
													@Override
													public void onPullDownToRefresh(PullToRefreshBase refreshView) {
														// Pull-down starts over from the first entry and
														// replaces the list.
														isRefreshDown = true;
														rp_start = 0;
														getData();
													}

													@Override
													public void onPullUpToRefresh(PullToRefreshBase refreshView) {
														// Pull-up sends no request: the loading bar shows
														// for 2000 ms and then the refresh indicator is
														// closed.
														ll_img.setVisibility(View.VISIBLE);
														// 加载完
														new Handler().postDelayed(new Runnable() {
															@Override
															public void run() {
																pull_lv.onRefreshComplete();
																ll_img.setVisibility(View.GONE);
															}
														}, 2000);
													}
												};
	/**
	 * 所有点击事件处理
	 */
	private View.OnClickListener	viewClick		= new View.OnClickListener() {
													public void onClick(View v) {
														// Back returns the current city to the caller, the
														// title opens the city picker, and the play icon
														// toggles playback from the service's current state.
														if (v.getId() == iv_back.getId())
															myfinishActivity();
														else if (v.getId() == tv_title.getId()) {
															ActivityLauncher.startChoiceCity(TrafficMoreActivity.this);
														} else if (v.getId() == iv_play.getId()) {
															if (mMusicService.isPlaying())
																topause();
															else
																tostart();
														}
													}

												};
	int							current;
	private DisplayImageOptions	options;
	private UserProfile	fMitem;

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 102 is the result code the city picker returns; its extras replace the city, and the
		// list is fetched again.
		if (resultCode == 102) {
			if (data != null) {
				cityId = data.getStringExtra("cityId");
				city = data.getStringExtra("cityName");
				tv_title.setText(city);
				isRefreshDown = true;
				getData();
			}

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trafficmoreactivity);
		// Intent extras must be read before initView, which shows the city as the title.
		getInstanceState();
		initView();
		// Views must exist before getData, because its callbacks use pull_lv, loadView and
		// adapter.
		loadView.showLoading();
		getData();
		// The service is set up after the request is sent, but before the launching channel is
		// played or the service's current song is shown.
		initMusicService();

		// A channel handed in is played at once; otherwise the bar shows what the service already
		// holds, and the play icon stays hidden if there is nothing.
		if(fMitem != null)
		{	
			toplay(fMitem);
		}else
		{
			UserProfile item = mMusicService.getCurrentSong();
			if(item != null)
			{
				updateUI(item);
			}else
			{
				iv_play.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * 获取参数
	 */
	private void getInstanceState() {
		cityId = getIntent().getStringExtra("cityId");
		city = getIntent().getStringExtra("city");
		fMitem = (UserProfile) getIntent().getSerializableExtra("fMitem");
	}

	/**
	 * 初始化音乐服务
	 */
	private void initMusicService() {
		mMusicService = MyApplication.getInstance().getMusicService();
		if (mMusicService != null) {
			mMusicService.setListener(musicCallback);
		}
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		ll_img = (LinearLayout) findViewById(R.id.ll_img);
		pull_lv = (PullToRefreshListView) findViewById(R.id.pull_lv);
		pull_lv.setMode(Mode.BOTH);
		// This proxy covers only the pull-up end of the list; its three labels are cleared so only
		// the indicator shows.
		ILoadingLayout loadingLayoutProxy = pull_lv.getLoadingLayoutProxy(false, true);
		// 拉动时的文本
		loadingLayoutProxy.setPullLabel("");
		// 正在刷新的文本
		loadingLayoutProxy.setRefreshingLabel("");
		// 释放后刷新的文本
		loadingLayoutProxy.setReleaseLabel("");
		dataList = new ArrayList<>();
		adapter = new TrafficFmMoreAdapter(this, dataList);
		pull_lv.setAdapter(adapter);
		pull_lv.setOnItemClickListener(itemClickListener);
		pull_lv.setOnRefreshListener(orderOnRefresh);
		loadView = (LoadTipView) findViewById(R.id.loadView);
		// The tip view is tied to the list: tapping it does not reload, but an empty list can
		// still be pulled to refresh.
		loadView.setCanLoadAgain(false);
		loadView.setEmptyCanPullRefresh(true);
		loadView.setRelevanceView(pull_lv);

		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(city);
		iv_back.setOnClickListener(viewClick);
		tv_title.setOnClickListener(viewClick);

		options = ImageOptions.createOptions(R.drawable.hot_icon_moren);

		imgW = getResources().getDimensionPixelOffset(R.dimen.fm_item_img_h);
		imgH = getResources().getDimensionPixelOffset(R.dimen.fm_item_img_h);

		iv_bottom = (ImageView) findViewById(R.id.iv_bottom);
		tv_name = (TextView) findViewById(R.id.tv_name);
		iv_play = (ImageView) findViewById(R.id.iv_play);
		iv_play.setOnClickListener(viewClick);
	}

	/**
	 * 获取数据
	 */
	final void getData() {
		isRefreshDown = true;
		// The request always asks for page 1 with 30 entries.
		String url = "https://api.open.qingting.fm/v6/media/categories/5/channels/order/0/attr/" + Uri.encode(cityId)+"/curpage/1/pagesize/30";
		RequestParams parms = new RequestParams();
		// The logged-in user's token is sent as a parameter.
		parms.put("access_token", MyApplication.getInstance().getUser().getToken());
		ApiClient.sendRequest(url, 144, parms, httpListener);
	}

	private OnItemClickListener	itemClickListener	= new OnItemClickListener() {

												@Override
												public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
													// Dropping the pending message and re-posting it
													// with a 500 ms delay means only the last of several
													// quick taps gets played.
													galleryHandler.removeMessages(1);
													Message msg = new Message();
													msg.what = 1;
													// The position counts the list's header row, so
													// fmplay subtracts one.
													msg.arg1 = position;
													galleryHandler.sendMessageDelayed(msg, 500);
												}
											};
	Handler				galleryHandler		= new Handler() {
												public void handleMessage(Message msg) {
													super.handleMessage(msg);
													if (msg.what == 1) {
														int i = msg.arg1;
														CommonUtils.logDebug("Traffic", "galleryHandler:index:" + i);
														fmplay(i);
													}
													// Message 2 toggles playback the same way as the
													// play icon.
													if (msg.what == 2) {
														if (mMusicService.isPlaying())
															topause();
														else
															tostart();
													}
												}
											};

	/**
	 * 数据处理
	 * 
	 * @param result
	 */
	protected void accident_fm_num2(String result) {
		CommonUtils.logDebug("aaa", result);
		try {
			JSONObject jsonObject = new JSONObject(result);
			JSONArray jsonArray = jsonObject.getJSONArray("data");
			List newData = new ArrayList<>();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject3 = jsonArray.getJSONObject(i);
				// The fields of UserProfile are reused for a channel: email is the description,
				// name the thumbnail, phone the title, avatar the stream URL, nickname the channel
				// id and gender the position in the list.
				UserProfile fmItem = new UserProfile();
				String description = jsonObject3.optString("description");
				fmItem.setEmail(description);
				JSONObject jsonObject4 = jsonObject3.optJSONObject("mediainfo");
				String thumb = jsonObject3.optString("thumbs");
				String imgName = "";
				// A JSON null under "thumbs" comes back from optString as the text "null" and
				// means no image; otherwise the object's "200_thumb" entry is used.
				if (thumb.equals("null")) {
					imgName = "";
				} else {
					imgName = jsonObject3.getJSONObject("thumbs").optString("200_thumb");
				}
				fmItem.setName(imgName);
				String title = jsonObject3.optString("title");
				fmItem.setPhone(title);
				// The channel id from "mediainfo" builds the stream URL and is kept as the key for
				// spotting the same channel again.
				String id = String.valueOf(jsonObject4.optLong("id"));
				fmItem.setAvatar("http://hls.qingting.fm/live/" + id + ".m3u8?deviceid=019234870129384710&format=mpegts");
				fmItem.setNickname(id);// 用来判断是否是同一广播
				fmItem.setGender(i);// 用来记录序号
				// For city 1215, channel 1262 goes to the front. Channel 469 goes to index 2,
				// or to the end when fewer than two channels are already in newData.
				if (cityId.equals("1215")) {
					if (id.equals("1262"))// 放到第一个位置
					{
						newData.add(0, fmItem);
					} else if (id.equals("469"))// 放在第三位
					{
						// For example, if only channel 1262 is in newData, 469 goes to index 1.
						newData.add(Math.min(2, newData.size()), fmItem);
					} else
						newData.add(fmItem);
				} else
					newData.add(fmItem);
			}
			UserProfile playing = mMusicService.getCurrentSong();
			// Positions are renumbered after the reordering, so gender matches each item's final
			// index in the list.
			for (int k = 0; k < newData.size(); k++) {
				((UserProfile) newData.get(k)).setGender(k);
				// A channel handed in from TrafficFMActivity carries its hot-slot index, so current
				// is taken from the playing channel's place in this list.
				if (playing != null && playing.getNickname().equals(((UserProfile) newData.get(k)).getNickname()))
					current = k;
			}
			// Clearing only here keeps the old list on screen until a response has been parsed.
			if (isRefreshDown) {
				dataList.clear();
			}
			if (newData != null && newData.size() > 0) {
				dataList.addAll(newData);
				// With nothing loaded in the service, the first channel is given to it and shown
				// in the bottom bar.
				if(mMusicService.getCurrentSong()==null){
					mMusicService.setSong((UserProfile)dataList.get(0));
					updateUI((UserProfile)dataList.get(0));
				}
			}
			else {
				if (!isRefreshDown)
					CommonUtils.showShortToast(this, getString(R.string.no_more_data));
			}
			adapter.notifyDataSetChanged();
			pull_lv.onRefreshComplete();
			// An empty list after parsing shows the no-data tip; otherwise the tip is hidden.
			if (dataList.size() == 0) {
				loadView.showMessage(getString(R.string.no_data));
			} else {
				loadView.hide();
			}
		} catch (JSONException e) {

			e.printStackTrace();
			// A parse error ends the refresh the same way a request error does.
			pull_lv.onRefreshComplete();
			if (isRefreshDown)
				loadView.showLoadFailed();
		}

	}

	/**
	 * 播放列表中点击的项：avatar 音频地址，name 首图，phone 名称，email 简介
	 * 
	 * @param i 列表中的位置（含头部）
	 */
	protected void fmplay(int i) {
		CommonUtils.logDebug("aaa", i + "");
		// Tapping the first row gives position 1, which is dataList index 0.
		UserProfile item = (UserProfile) dataList.get(i - 1);
		if (fMitem == null) {
			fMitem = item;
		} else {
			// Tapping the channel already chosen, compared by channel id, does nothing, so it
			// isn't restarted.
			if (fMitem.getNickname().equals(item.getNickname())) {
				return;
			} else
				fMitem = item;
		}
		toplay(fMitem);
	}

	final void toplay(UserProfile item) {
		// current is set from the item's position so that previous and next step from this
		// channel.
		current = item.getGender();
		String img = item.getName();
		img = ImageOptions.buildImageUrl(img, imgW, imgH, 2);
		ImageLoader.getInstance().displayImage(img, iv_bottom, options);
		tv_name.setText(item.getPhone());
		iv_bottom.setVisibility(View.VISIBLE);
		Message msg = new Message();
		msg.what = 1;
		msg.obj = item;
		// Playback is started from myHandler, after the bar has been updated.
		myHandler.sendMessage(msg);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// On back, the result is set before the default key handling runs.
			myfinishActivity();
		}
		return super.onKeyDown(keyCode, event);
	}

	protected void myfinishActivity() {
		Intent intent = new Intent();
		intent.putExtra("cityName", city);
		intent.putExtra("cityId", cityId);
		// Uses the same 102 code and extras that onActivityResult reads from the city picker.
		setResult(102, intent);
		finishActivity();
	}

	protected void topause() {
		mMusicService.stop();
		iv_play.setImageResource(R.drawable.diantai_icon_piay);
	}

	protected void tostart() {
		// Resumes the service's current song rather than any item from this list.
		mMusicService.playCurrent();
		iv_play.setImageResource(R.drawable.diantai_icon_zanshi);
	}
	/**
	 * Fills the bottom bar like toplay but starts no playback and leaves current unchanged; the
	 * icon follows the service's state.
	 */
	protected void updateUI(UserProfile item){
		String img = item.getName();
		img = ImageOptions.buildImageUrl(img, imgW, imgH, 2);
		ImageLoader.getInstance().displayImage(img, iv_bottom, options);
		tv_name.setText(item.getPhone());
		if (mMusicService.isPlaying())
			iv_play.setImageResource(R.drawable.diantai_icon_zanshi);
		else
			iv_play.setImageResource(R.drawable.diantai_icon_piay);
		iv_bottom.setVisibility(View.VISIBLE);
		iv_play.setVisibility(View.VISIBLE);
	}
}
