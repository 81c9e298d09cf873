/*
 * Shows one order's details on the lawyer side. onCreate binds the views, shows a loading state
 * and sends the detail request. Its response fills in the profile, amounts, feedback, status and
 * recording rows. The detail request and the cancel request share one callback and are told apart
 * by request code. While an order waits for service, a Handler ticks once per second to count down
 * the remaining time, and one AudioPlayer plays one recording at a time across all rows until
 * onDestroy releases it and the pending ticks.
 */
package com.dalralio.lawyerapp.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.dalralio.lawyerapp.ActivityLauncher;
import com.dalralio.lawyerapp.MyApplication;
import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.model.LawyerInfo;
import com.dalralio.lawyerapp.model.SelectItem;
import com.dalralio.lawyerapp.model.VideoItem;
import com.dalralio.lawyerapp.net.ApiCallback;
import com.dalralio.lawyerapp.net.ApiClient;
import com.dalralio.lawyerapp.net.ApiErrorException;
import com.dalralio.lawyerapp.net.ApiUnknownException;
import com.dalralio.lawyerapp.utils.AudioPlayer;
import com.dalralio.lawyerapp.utils.CommonUtils;
import com.dalralio.lawyerapp.utils.DateUtils;
import com.dalralio.lawyerapp.utils.DialogUtils;
import com.dalralio.lawyerapp.utils.ImageOptions;
import com.dalralio.lawyerapp.utils.JsonParser;
import com.dalralio.lawyerapp.utils.StringUtils;
import com.dalralio.lawyerapp.widget.LoadTipView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * 律师端：完成订单详情、待服务
 * 
 */
public class OrderDetailLawyerFinishActivity extends BaseActivity implements
		OnClickListener {
	private ImageView back;
	ImageView iv_head;
	TextView tv_name;
	TextView tv_grade;
	TextView tv_li;
	private TextView tv_type;
	TextView tv_number;
	TextView tv_state;
	TextView tv_money;
	TextView tv_amoun;
	TextView tv_pay;
	TextView tv_ask;
	TextView tv_result;
	TextView tv_suggest;
	TextView name1, name2;
	TextView pingjia;
	TextView time;
	/**
	 * Stays null until a successful detail response builds it; the rate button that passes it on
	 * starts INVISIBLE and is only made visible by that same response.
	 */
	LawyerInfo lawyerInfo = null;
	private Button btn_cancle_order;
	LinearLayout layout_cancle_order;
	LinearLayout ll_time, ll_bottom;
	/**
	 * Graber uid passed to the profile screen when the avatar is tapped; it is null before any
	 * detail response arrives.
	 */
	String Uid;
	private ScrollView parent;
	LoadTipView loadView;
	/**
	 * Order id read from the launching intent in initView; both the detail and cancel requests
	 * send it, so initView must run before either.
	 */
	private String id = "";
	private LinearLayout layout_vedios_client, layout_vedios_beigao;
	private TextView tv_client_vedio_title, tv_beigao_vedio_title;
	TextView tv_vedio_tip;
	AudioPlayer player;
	Dialog myDialog;
	public AudioManager mAudioManager;
	/**
	 * Holds one VideoItem per recording row added so far, across every load; it is used to skip
	 * duplicate URLs and to reset all rows when playback switches to another recording.
	 */
	List vedioViews = new ArrayList();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_detail_lawyer_finish);
		initView();
		loadView.showLoading();
		getOrderData();
	}

	/**
	 * Seconds of service already used, taken from service_time and raised by one on each tick; the
	 * countdown shows 3600 minus this value.
	 */
	long overTime = 0;

	/**
	 * Message code for the one-second countdown tick.
	 */
	private final int what_updateData = 1;

	/**
	 * Runs on the main thread, so the tick can write to the time view directly.
	 */
	private Handler updateHandle = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case what_updateData:
				// Example: with service_time 3590, ticks show 10 down to 0 remaining; at overTime
				// 3600 it shows 0 and schedules once more, and at 3601 the difference is negative,
				// so "00:00:00" is shown and no further tick is queued.
				if (3600L - overTime >= 0) {
					time.setText(DateUtils.formatTime((3600L - overTime)));
					overTime++;
					// Goes through sendMessageDetail, which queues nothing if a tick is already
					// pending, so the countdown never runs faster than once a second.
					sendMessageDetail(what_updateData, 1 * 1000);
					Log.d("==", "-------");
				} else {
					time.setText("00:00:00");
				}
				break;

			default:
				break;
			}
		}
	};

	private ApiCallback httpListener = new ApiCallback() {

		@Override
		public void onComplete(String result, int whichRequest) {
			// Uid is cleared before every order detail response and refilled only from the graber
			// object of that response.
			// 82 and 118 are the request codes passed by getOrderData and cancleService.
			if (whichRequest == 82) {
				Uid = "";
				String orderNo = "", amount = "", real_amount = "", money = "", username = "", thirdname = "", id = "";
				String realname = "", lawyer_level = "", scale = "";
				String avatar = "", feedback = "", request = "", result2 = "", proposal = "";
				String taking = "", patientNum = "", carefulNum = "", attitudeNum = "";
				int status = -1, call_status = -1;
				int rateStatus = 0;
				// Stays null if parsing fails, but both failure paths return before it is used.
				List vedioList = null;
				try {
					JSONObject object = new JSONObject(result);
					if (object.optString("result").equals("success")) {
						JSONObject data = object.optJSONObject("data");
						Log.d("overTime======",
								"-------" + data.optLong("service_time"));
						// optLong yields 0 when the key is missing, so the countdown then starts
						// from the full 3600 seconds.
						overTime = data.optLong("service_time");
						JSONObject graber = data.optJSONObject("graber");
						// 订单反馈
						JSONObject feedbackJson = data.optJSONObject("feedback");
						data.optString("feedback");
						id = data.optString("id");
						// 律师的uid
						Uid = graber.optString("uid");
						orderNo = data.optString("order_no");
						status = data.optInt("status");
						call_status = data.optInt("call_status");
						avatar = graber.optString("avatar");
						realname = graber.optString("realname");
						feedback = data.optString("feedback");
						lawyer_level = graber.optString("lawyer_level");
						scale = graber.optString("scale");
						amount = data.optString("amount");
						money = data.optString("money");
						real_amount = data.optString("real_amount");
						username = data.optString("username");
						thirdname = data.optString("thirdname");
						if (feedbackJson != null) {
							request = feedbackJson.optString("request");
							result2 = feedbackJson.optString("result");
							proposal = feedbackJson.optString("proposal");
						}
						taking = graber.optString("taking");
						patientNum = graber.optString("patient_num");
						carefulNum = graber.optString("careful_num");
						attitudeNum = graber.optString("attitude_num");
						// Any nonzero rate_status counts as rated; a missing key reads as 0, which
						// leaves the order unrated.
						if (data.optInt("rate_status") == 0) {
							rateStatus = 0;
						} else {
							rateStatus = 1;
						}

						vedioList = parseVedioJson(data);
					} else {
						loadView.showTip("订单信息有误");
						return;
					}
				} catch (Exception e) {
					// 解析出错时提示订单信息有误
					e.printStackTrace();
					loadView.showTip("订单信息有误");
					return;
				}
				// The avatar is requested at the view's pixel size, and the corner radius is half
				// that size, which draws it as a circle.
				int headSize = getResources().getDimensionPixelOffset(
						R.dimen.lawyer_head_wh);
				DisplayImageOptions options = new DisplayImageOptions.Builder()
						.showImageOnLoading(R.drawable.header)
						.showImageOnFail(R.drawable.header)
						.cacheInMemory(true)
						.cacheOnDisk(true)
						.displayer(
								new RoundedBitmapDisplayer(
										headSize / 2)).build();
				String headUrl = ImageOptions.buildImageUrl(avatar,
						headSize, headSize, 2);

				ImageLoader.getInstance().displayImage(headUrl,
						iv_head, options);
				tv_name.setText(realname);
				tv_grade.setText("LV" + lawyer_level);
				// Example: "98.765" becomes "98.76%" and "95" becomes "95%"; the no-rating text is
				// shorter than five characters, so it reaches the second branch and is shown
				// without a percent sign.
				if (scale.length() >= 5) {
					tv_li.setText(scale.substring(0, 5) + "%");
				} else if (scale.equals("暂无评价")) {
					tv_li.setText(scale);
				} else {
					tv_li.setText(scale + "%");
				}
				tv_number.setText(orderNo);
				tv_amoun.setText("￥" + amount);
				tv_money.setText("-￥" + money);
				tv_pay.setText("￥" + real_amount);
				name1.setText("委托人姓名：" + username);
				name2.setText("被告知人姓名：" + thirdname);
				boolean isHaveFeedBack;
				// The two placeholder texts count as no feedback, just like an empty value, so the
				// request, result and proposal section is hidden for them.
				if (feedback == null || feedback.equals("")
						|| feedback.equals("暂无反馈")
						|| feedback.equals("待反馈")) {
					isHaveFeedBack = false;
				} else {
					isHaveFeedBack = true;
				}
				if (isHaveFeedBack) {
					tv_ask.setText(request);
					tv_result.setText(result2);
					tv_suggest.setText(proposal);
					ll_bottom.setVisibility(View.VISIBLE);
				} else {
					ll_bottom.setVisibility(View.GONE);
				}

				// Any status other than 2 or 3 leaves the state text and the cancel row as
				// initView set them.
				if (status == 3) {
					tv_state.setText("已完成");
					if (rateStatus == 0) {
						// Only a finished order that has not been rated shows the rate button.
						pingjia.setVisibility(View.VISIBLE);
					} else {
						pingjia.setVisibility(View.INVISIBLE);
					}
				} else if (status == 2) {
					tv_state.setTextColor(Color.parseColor("#f4d46c"));
					// The countdown and the cancel button appear only while the order is waiting
					// and call_status is 0; otherwise the order is shown as waiting for feedback.
					if (call_status == 0) {
						tv_state.setText("待服务");
						time.setText(DateUtils
								.formatTime((3600L - overTime)));
						sendMessageDetail(what_updateData, 1 * 1000);
						ll_time.setVisibility(View.VISIBLE);
						layout_cancle_order.setVisibility(View.VISIBLE);
					} else {
						tv_state.setText("待反馈");
						layout_cancle_order.setVisibility(View.GONE);
					}
				}
				lawyerInfo = new LawyerInfo();
				lawyerInfo.setUid(Uid);
				lawyerInfo.setOrderId(id);
				lawyerInfo.setAvatar(avatar);
				lawyerInfo.setRealname(realname);
				lawyerInfo.setLevel(lawyer_level);
				lawyerInfo.setTaking(taking);
				// Unlike the label above, this keeps up to six characters: "98.7654" is stored as
				// "98.765", and a five-character value is kept whole.
				if (scale.length() > 5) {
					lawyerInfo.setScale(scale.substring(0, 6));
				} else {
					lawyerInfo.setScale(scale);
				}
				lawyerInfo.setPatientNum(patientNum);
				lawyerInfo.setCarefulNum(carefulNum);
				lawyerInfo.setAttitudeNum(attitudeNum);
				CommonUtils.logDebug("律师代表", orderNo);
				// The player must exist before initVedioViews, which calls loadDuration on it for
				// each new row.
				if (player == null) {
					player = new AudioPlayer(
							OrderDetailLawyerFinishActivity.this);
				}
				initVedioViews(vedioList);
				// The tip follows the parsed list, not the rows added, so it stays visible on a
				// reload even when every URL was already present.
				if (vedioList == null || vedioList.size() == 0) {
					tv_vedio_tip.setVisibility(View.GONE);
				} else {
					tv_vedio_tip.setVisibility(View.VISIBLE);
				}
				loadView.hide();
			} else if (whichRequest == 118) {
				CommonUtils.dismissLoadingDialog();
				SelectItem resultItem = JsonParser.parseResult(result);
				// Only on success does the screen close; on failure the server's message is shown,
				// or a generic failure text when that message is empty.
				if (resultItem.isChecked()) {
					CommonUtils.showShortToast(OrderDetailLawyerFinishActivity.this,
							"取消订单成功");
					finishActivity();
				} else {
					String message = resultItem.getText();
					if (StringUtils.isEmpty(message)) {
						CommonUtils.showShortToast(OrderDetailLawyerFinishActivity.this,
								"取消订单失败");
					} else {
						CommonUtils.showShortToast(OrderDetailLawyerFinishActivity.this,
								message);
					}
				}
			}
		}

		@Override
		public void onError(Exception error, int whichRequest) {
			if (whichRequest == 82) {
				// Request 82 replaces the loading state with a tip. Reloading from it was
				// disabled in initView.
				loadView.showTip(getString(R.string.link_fall));
			} else if (whichRequest == 118) {
				CommonUtils.dismissLoadingDialog();
			}
			// An ApiUnknownException gets both the message dialog and, since it is not an
			// ApiErrorException, the connection-failure toast.
			if (error instanceof ApiUnknownException) {
				DialogUtils.showMessageDialog(
						OrderDetailLawyerFinishActivity.this,
						error.getMessage());
			}
			if (error instanceof ApiErrorException) {
				CommonUtils.showShortToast(OrderDetailLawyerFinishActivity.this,
						getString(R.string.not_network));
			} else {
				CommonUtils.showShortToast(OrderDetailLawyerFinishActivity.this,
						getString(R.string.link_fall));
			}
		}

		@Override
		public void onCancel() {

		}

	};

	/**
	 * Linear scan over every row added so far; returns false when no rows exist yet.
	 */
	private boolean haveThisVedio(String videoUrl) {
		boolean result = false;
		for (int i = 0; i < vedioViews.size(); i++) {
			VideoItem item = (VideoItem) vedioViews.get(i);
			// Matching uses equals, so only an identical URL counts as present. This keeps a
			// repeated load from adding the same rows twice.
			if (item.getUrl().equals(videoUrl)) {
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * 处理视频列表
	 * 
	 * @param vedioList
	 */
	final void initVedioViews(List vedioList) {
		// A null list adds nothing, and rows from earlier loads are kept.
		if (vedioList == null) {
			return;
		}
		for (int i = 0; i < vedioList.size(); i++) {
			Map map = (Map) vedioList.get(i);
			String vedioUrl = (String) map.get("url");
			String type = (String) map.get("type");
			// Rows with an empty URL or a URL already shown are skipped, so repeated loads add
			// only new recordings.
			if (StringUtils.isEmpty(vedioUrl) || haveThisVedio(vedioUrl)) {
				continue;
			}
			View view = LayoutInflater.from(this).inflate(
					R.layout.vedio_layout, null);
			final VideoItem videoItem = new VideoItem();
			videoItem.setUrl(vedioUrl);
			videoItem.setType(type);
			videoItem.playButton = (ImageView) view.findViewById(R.id.vedio_play);
			videoItem.playButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (player != null) {
						// Tapping a different recording stops the current one and resets every
						// row's seek bar, play icon and time text before playback moves over.
						if (!player.getCurrentUrl().equals(videoItem.getUrl())) {
							player.stop();
							player.setCurrentItem(null);
							for (int j = 0; j < vedioViews.size(); j++) {
								VideoItem videoItem2 = (VideoItem) vedioViews
										.get(j);
								videoItem2.seekBar.setOnSeekBarChangeListener(null);
								videoItem2.seekBar.setProgress(0);
								videoItem2.playButton
										.setImageResource(R.drawable.repersentative_icon_paly);
								videoItem2.timeText.setText(player
										.getItemTitle(videoItem2));
							}
						}
						// The same button toggles: it plays when idle and pauses when playing;
						// after a switch the player is stopped, so this starts the tapped item.
						if (!player.isPlaying()) {
							player.play(videoItem);
						} else {
							player.pause();
						}
					}
				}
			});

			videoItem.seekBar = (SeekBar) view.findViewById(R.id.vedio_seekBar);
			videoItem.timeText = (TextView) view.findViewById(R.id.allTime);
			videoItem.timeText.setText(player.loadDuration(videoItem));// 显示视频文件的播放时长
			vedioViews.add(videoItem);

			// Type "1" rows go to the client section and type "2" rows to the other party's
			// section; any other type is recorded in vedioViews but not added to the layout.
			if (videoItem.getType().equals("1")) {// 客户录音
				layout_vedios_client.addView(view);
			} else if (videoItem.getType().equals("2")) {// 被告知人录音
				layout_vedios_beigao.addView(view);
			}
		}
	}

	// 获取订单详情数据
	private void getOrderData() {
		// Uses request code 82, which onComplete and onError treat as the detail load.
		RequestParams params = ApiClient.createParams("getOrderDetail");
		// 获取用户信息
		params.put("token", MyApplication.getInstance().getUser().getToken());
		params.put("utype", "1");
		params.put("id", id);
		ApiClient.sendRequest("https://backend.example/api/index.php", 82,
				params, httpListener);
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.iv_back);
		parent = (ScrollView) findViewById(R.id.parent);
		iv_head = (ImageView) findViewById(R.id.iv_head);
		pingjia = (TextView) findViewById(R.id.pingjia);
		// Hidden until a detail response shows the order is finished and unrated.
		pingjia.setVisibility(View.INVISIBLE);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_grade = (TextView) findViewById(R.id.tv_grade);
		tv_type = (TextView) findViewById(R.id.tv_zixun_type);
		tv_li = (TextView) findViewById(R.id.tv_li);
		tv_number = (TextView) findViewById(R.id.tv_number);
		tv_state = (TextView) findViewById(R.id.tv_state);
		tv_amoun = (TextView) findViewById(R.id.tv_amoun);
		tv_money = (TextView) findViewById(R.id.tv_money);
		tv_pay = (TextView) findViewById(R.id.tv_pay);

		name1 = (TextView) findViewById(R.id.name1);
		name2 = (TextView) findViewById(R.id.name2);

		tv_ask = (TextView) findViewById(R.id.ask);
		tv_result = (TextView) findViewById(R.id.result);
		tv_suggest = (TextView) findViewById(R.id.suggest);

		ll_time = (LinearLayout) findViewById(R.id.ll_time);
		time = (TextView) findViewById(R.id.time);
		layout_cancle_order = (LinearLayout) findViewById(R.id.layout_cancle_order);
		// Hidden until the response shows a waiting order with call_status 0.
		layout_cancle_order.setVisibility(View.GONE);
		btn_cancle_order = (Button) findViewById(R.id.btn_cancle_order);
		btn_cancle_order.setOnClickListener(this);

		ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);

		// The extra is trimmed, so surrounding spaces in the passed id are not sent to the server.
		id = getIntent().getStringExtra("id").trim();

		back.setOnClickListener(this);
		pingjia.setOnClickListener(this);
		iv_head.setOnClickListener(this);
		loadView = (LoadTipView) findViewById(R.id.loadView);
		// Reloading from the tip is turned off, so after a failed load the user has to reopen the
		// screen.
		loadView.setCanLoadAgain(false);
		loadView.setEmptyCanPullRefresh(false);
		loadView.setRelevanceView(parent);
		/* 获取AudioManager引用 */
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		layout_vedios_client = (LinearLayout) findViewById(R.id.layout_vedios_client);
		layout_vedios_beigao = (LinearLayout) findViewById(R.id.layout_vedios_beigao);
		tv_client_vedio_title = (TextView) findViewById(R.id.tv_client_vedio_title);
		tv_beigao_vedio_title = (TextView) findViewById(R.id.tv_beigao_vedio_title);
		tv_vedio_tip = (TextView) findViewById(R.id.tv_vedio_tip);

	}

	/**
	 * 解析视频
	 * 
	 * @param jo
	 * @return
	 */
	final List parseVedioJson(JSONObject jo) {
		// Recordings from audio_url are tagged type "1" and those from third_url type "2", in that
		// order, and entries without a path are skipped.
		List list = new ArrayList<>();
		// An exception in either loop is only logged, and the entries parsed before it are still
		// returned.
		try {
			if (jo != null) {
				JSONArray jsonArray = jo.optJSONArray("audio_url");
				if (jsonArray != null && jsonArray.length() > 0) {
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject videoJSONobject = jsonArray.optJSONObject(i);
						String url = videoJSONobject.optString("path");
						if (url == null || url.equals("")) {
							continue;
						}
						Map vedioMap = new HashMap<>();
						vedioMap.put("url", url);
						vedioMap.put("type", "1");
						list.add(vedioMap);
						// Each section title is made visible only when at least one entry in its
						// array has a path.
						tv_client_vedio_title.setVisibility(View.VISIBLE);
					}
				}
				JSONArray jsonArray2 = jo.optJSONArray("third_url");
				if (jsonArray2 != null && jsonArray2.length() > 0) {
					for (int i = 0; i < jsonArray2.length(); i++) {
						JSONObject videoJSONobject = jsonArray2
								.optJSONObject(i);
						String url = videoJSONobject.optString("path");
						if (url == null || url.equals("")) {
							continue;
						}
						Map vedioMap = new HashMap<>();
						vedioMap.put("url", url);
						vedioMap.put("type", "2");
						list.add(vedioMap);
						tv_beigao_vedio_title.setVisibility(View.VISIBLE);
					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 
	 * 发送更新消息
	 * 
	 * @param what
	 * @param delay
	 */
	final void sendMessageDetail(int what, int delay) {
		// Adds a message only when none with this code is pending, so calling it from both the
		// response and the tick keeps a single chain of ticks.
		if (!updateHandle.hasMessages(what)) {
			updateHandle.sendEmptyMessageDelayed(what, delay);
		}
	}

	final void cancleService() {
		// The loading dialog is dismissed in both the success and error paths for request 118.
		CommonUtils.showLoadingDialog(this, "正在取消订单...");
		RequestParams params = ApiClient.createParams("cancleOrder");
		params.put("type", "1");
		params.put("token", MyApplication.getInstance().getUser().getToken());
		params.put("order_id", id);
		ApiClient.sendRequest("https://backend.example/api/index.php", 118, params,
				httpListener);
	}

	private void showCancleDailog() {
		// Any earlier dialog is closed first, so myDialog always refers to the one on screen.
		if (myDialog != null) {
			myDialog.dismiss();
		}
		View dialogTV = LayoutInflater.from(OrderDetailLawyerFinishActivity.this).inflate(
				R.layout.dialog_tv, null);
		TextView tv_msg = (TextView) dialogTV.findViewById(R.id.tv_tishi);
		tv_msg.setText("你确定要取消这张订单？");
		myDialog = DialogUtils.createConfirmDialog(dialogTV,
				OrderDetailLawyerFinishActivity.this, true, "提示", false,
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The dialog closes before the request is sent; cancelling the dialog
						// sends nothing.
						myDialog.dismiss();
						cancleService();
					}
				});
		myDialog.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finishActivity();
			break;
		case R.id.iv_head:
			// Before a response arrives, Uid is null, and it is an empty string while a response
			// is being parsed.
			ActivityLauncher.startLawyerPersonInfo2(this, Uid);
			break;
		case R.id.pingjia:
			ActivityLauncher.startLawyerComment(this, lawyerInfo);
			break;
		case R.id.btn_cancle_order:
			showCancleDailog();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing pending ticks stops the countdown from touching views after the activity is
		// gone.
		updateHandle.removeCallbacksAndMessages(null);
		if (player != null) {
			// Releases the player and drops the reference, so the play buttons ignore any later
			// taps.
			player.release();
			player = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The volume keys always adjust the music stream and show the system volume UI; returning
		// true consumes them, and every other key goes to the default handling.
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN && mAudioManager != null) {
			mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_LOWER,
					AudioManager.FLAG_SHOW_UI);
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP && mAudioManager != null) {
			mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_RAISE,
					AudioManager.FLAG_SHOW_UI);
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;

	}
}
