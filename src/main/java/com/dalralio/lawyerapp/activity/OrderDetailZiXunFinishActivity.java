/*
 * Shows one consultation order, fetched by the id passed in the intent: the lawyer card, amounts,
 * status, written feedback and audio recordings, and it lets the user rate the lawyer or cancel an
 * order that has not been served yet. onCreate reads the id and calls getOrderData (request 82).
 * The shared httpListener tells responses apart by the request ids 82 and 118. The 82 branch fills
 * the views, builds lawyerInfo for the rate button, and creates the AudioPlayer before
 * initVedioViews adds one row per audio path. For status 2, updateHandle drives a once-a-second
 * countdown from overTime toward 3600 seconds, and a confirmed cancel sends request 118.
 */
package com.dalralio.lawyerapp.activity;

import android.app.Dialog;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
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
import com.dalralio.lawyerapp.model.LabelUtils;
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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @ClassName: OrderDetailZiXunFinishActivity 
 * @Description: 订单详情
 */
public class OrderDetailZiXunFinishActivity extends BaseActivity implements
		OnClickListener {
	private ImageView back;
	private ScrollView parent;
	ImageView iv_head;
	TextView pingjia;
	TextView tv_advisory;
	TextView tv_legal_basis;
	TextView tv_proposal;
	LinearLayout ll_bottom;
	LinearLayout ll_time;
	TextView time;
	LoadTipView loadView;
	TextView tv_name;
	TextView tv_grade;
	TextView tv_zixun_type;
	TextView tv_li;
	TextView tv_amoun;
	TextView tv_money;
	TextView tv_pay;
	TextView tv_number;
	TextView tv_state;

	/**
	 * Stays null until an order detail response is parsed, so tapping the rate button before then
	 * does nothing.
	 */
	LawyerInfo lawyerInfo = null;

	LinearLayout layout_vedios;
	/**
	 * Raw list of VideoItem objects, one per audio row added to layout_vedios. It is used to skip
	 * duplicate paths and to reset every row when playback switches to another recording.
	 */
	List vedioViews = new ArrayList();

	Dialog myDialog;

	/**
	 * Holds the graber uid from the last detail response. It is reset to "" at the start of each
	 * response and stays null before the first one, which is what a head tap would pass at that
	 * point.
	 */
	String Uid;
	private String id = "";
	/**
	 * Seconds already elapsed, taken from service_time. The countdown shows 3600 minus this value,
	 * and each handler tick adds one.
	 */
	long overTime = 0;
	TextView tv_vedio_tip;
	LinearLayout layout_cancle_order;
	private Button btn_cancle_order;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_detail_zixun_finish);
		initView(); // 初始化控件
		// The trimmed id is sent as "id" to getOrderDetail and as "order_id" to cancleOrder.
		id = getIntent().getStringExtra("id").trim(); // 获取得到订单id
		if (StringUtils.isEmpty(id)) {
			CommonUtils.showShortToast(this, "订单信息有误");
			finish();
		} else {
			// mAudioManager is set only on this path; onKeyDown checks it for null, so without it
			// the volume keys fall back to the default handling.
			mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
			// The loading state lasts until the 82 response calls hide(), or until showTip
			// replaces it on error or on a non-success result.
			loadView.showLoading();
			getOrderData(); // 获取订单详情信息
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The player is released and the pending countdown message removed, so neither the audio
		// nor the handler keeps running or touching views after the activity is gone.
		if (player != null) {
			player.release();
			player = null;
		}
		updateHandle.removeMessages(what_updateData);
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.iv_back);
		parent = (ScrollView) findViewById(R.id.parent);
		iv_head = (ImageView) findViewById(R.id.iv_head);
		pingjia = (TextView) findViewById(R.id.pingjia);
		// INVISIBLE rather than GONE keeps the layout space. The button becomes visible only for a
		// completed order whose rate_status is 0.
		pingjia.setVisibility(View.INVISIBLE);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_grade = (TextView) findViewById(R.id.tv_grade);
		tv_zixun_type = (TextView) findViewById(R.id.tv_zixun_type);
		tv_li = (TextView) findViewById(R.id.tv_li);
		tv_number = (TextView) findViewById(R.id.tv_number);
		tv_state = (TextView) findViewById(R.id.tv_state);
		tv_amoun = (TextView) findViewById(R.id.tv_amoun);
		tv_money = (TextView) findViewById(R.id.tv_money);
		tv_pay = (TextView) findViewById(R.id.tv_pay);
		time = (TextView) findViewById(R.id.time);
		ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);
		ll_time = (LinearLayout) findViewById(R.id.ll_time);
		tv_advisory = (TextView) findViewById(R.id.tv_advisory);
		tv_legal_basis = (TextView) findViewById(R.id.tv_legal_basis);
		tv_proposal = (TextView) findViewById(R.id.tv_proposal);
		layout_vedios = (LinearLayout) findViewById(R.id.layout_vedios);
		tv_vedio_tip = (TextView) findViewById(R.id.tv_vedio_tip);
		tv_vedio_tip.setVisibility(View.GONE);
		layout_cancle_order = (LinearLayout) findViewById(R.id.layout_cancle_order);
		btn_cancle_order = (Button) findViewById(R.id.btn_cancle_order);
		// Stays hidden unless the order has status 2 and call_status 0.
		layout_cancle_order.setVisibility(View.GONE);
		back.setOnClickListener(this);
		pingjia.setOnClickListener(this);
		btn_cancle_order.setOnClickListener(this);
		iv_head.setOnClickListener(this);
		loadView = (LoadTipView) findViewById(R.id.loadView);
		// Retry and pull-to-refresh are off, so a failed load leaves only the tip shown.
		loadView.setCanLoadAgain(false);
		loadView.setEmptyCanPullRefresh(false);
		loadView.setRelevanceView(parent);
	}

	/**
	 * 
	 * @MethodName: getOrderData 
	 * @Description: 从后台获取订单信息
	 */
	private void getOrderData() {
		RequestParams ps = ApiClient.createParams("getOrderDetail");
		ps.put("token", MyApplication.getInstance().getUser().getToken());
		// utype "1" is sent with the detail request; its response is routed by request id 82.
		ps.put("utype", "1");
		ps.put("id", id);
		ApiClient.sendRequest("https://service.example/api/index.php", 82,
				ps, httpListener);
	}

	/**
	 * 
	 * @MethodName: onClick 
	 * @Description: 界面监听
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back: // 返回按钮
			finishActivity();
			break;
		case R.id.iv_head: // 律师头像
			ActivityLauncher.startLawyerPersonInfo2(this, Uid);
			break;
		case R.id.pingjia: // 评价律师
			if (lawyerInfo != null) {
				ActivityLauncher.startLawyerComment(this, lawyerInfo);
			}
			break;
		case R.id.btn_cancle_order: // 取消订单
			showCancleDailog();
			break;
		default:
			break;
		}
	}

	private void showCancleDailog() {
		// Dismissing any earlier dialog first keeps at most one confirmation open.
		if (myDialog != null)
			myDialog.dismiss();
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_tv, null);
		((TextView) view.findViewById(R.id.tv_tishi)).setText("你确定要取消这张订单？");
		myDialog = DialogUtils.createConfirmDialog(view,
				OrderDetailZiXunFinishActivity.this, true, "提示", false,
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The dialog closes before the request starts, so a second tap cannot send
						// another cancel from the same dialog.
						myDialog.dismiss();
						cancleService(); // 取消服务
					}
				});
		myDialog.show();
	}

	/**
	 * 
	 * @MethodName: cancleService 
	 * @Description: 到后台取消服务
	 */
	final void cancleService() {
		// This loading dialog is dismissed in both onComplete and onError for id 118.
		CommonUtils.showLoadingDialog(this, "正在取消订单...");
		RequestParams ps = ApiClient.createParams("cancleOrder");
		ps.put("type", "1");
		ps.put("token", MyApplication.getInstance().getUser().getToken());
		ps.put("order_id", id);
		ApiClient.sendRequest("https://service.example/api/index.php", 118,
				ps, httpListener);
	}

	/**
	 * 处理http请求
	 */
	private ApiCallback httpListener = new ApiCallback() {
		@Override
		public void onError(Exception error, int id) {
			// Id 82 shows the failure tip in place of the content, and id 118 only closes its
			// loading dialog. After that, an ApiUnknownException also gets a message dialog with
			// its text. Every error then gets a toast: not_network for ApiErrorException and
			// link_fall for anything else.
			if (id == 82)
				loadView.showTip(getString(R.string.link_fall));
			else if (id == 118) {
				CommonUtils.dismissLoadingDialog();
			}
			if (error instanceof ApiUnknownException) {
				DialogUtils.showMessageDialog(
						OrderDetailZiXunFinishActivity.this, error.getMessage());
			}
			if (error instanceof ApiErrorException) {
				CommonUtils.showShortToast(OrderDetailZiXunFinishActivity.this,
						getString(R.string.not_network));
			} else {
				CommonUtils.showShortToast(OrderDetailZiXunFinishActivity.this,
						getString(R.string.link_fall));
			}
		}

		@Override
		public void onComplete(String content, int id) {
			if (id == 82) { // 获取订单详情接口
				// These defaults survive when parsing throws part way. For example, a status still
				// at -1 goes to the LabelUtils branch below.
				int status = -1; // 订单状态
				String orderNo = "";// 订单号
				String orderId = ""; // 订单id
				String lawType = "";
				String level = "";
				String avatar = "";
				String realname = "";
				String taking = "";
				String scale = "";
				String attitudeNum = "";
				String carefulNum = "";
				String patientNum = "";
				int rateStatus = 0;
				int callStatus = -1;
				double hourAmount = 0;
				Uid = "";
				double retMoney = 0;
				String advisory = "";
				String legalBasis = "";
				String proposal = "";
				boolean isFoucus = true;
				List vedioUrl = null;
				try {
					JSONObject jsonObject = new JSONObject(content);
					// Any result other than "success" shows the tip and returns, so no views are
					// filled and the player is not created.
					if (jsonObject.optString("result").equals("success")) {
						JSONObject data = jsonObject.optJSONObject("data"); // 获取json数据对象
						JSONObject graber = data.optJSONObject("graber");
						orderId = data.optString("id");
						Uid = graber.optString("uid");
						orderNo = data.optString("order_no"); // 订单号
						status = data.optInt("status"); // 订单状态
						callStatus = data.optInt("call_status"); // 是否通话
						avatar = graber.optString("avatar"); // 头像
						realname = graber.optString("realname");
						level = graber.optString("lawyer_level");
						lawType = data.optString("law_type");
						scale = graber.optString("scale");
						hourAmount = data.optDouble("amount"); // 费用
						retMoney = data.optDouble("money"); // 退款额
						scale = graber.optString("scale");
						Log.d("overTime==", "-------"
								+ data.optLong("service_time"));
						overTime = data.optLong("service_time"); // 咨询时间
						rateStatus = data.optInt("rate_status");
						// Normalises to 0 or 1: any nonzero rate_status, such as 2, counts as
						// already rated.
						if (rateStatus == 0) {
							rateStatus = 0;
						} else {
							rateStatus = 1;
						}
						vedioUrl = parseVedioJson(data); // 获取音频文件
						// Feedback counts as absent when it is empty or one of the two placeholder
						// texts. Otherwise it is read as an object; if it is not an object, the
						// three texts stay empty while isFoucus stays true.
						String str = data.optString("feedback");
						if (str == null || str.equals("") || str.equals("暂无反馈")
								|| str.equals("待反馈")) {
							isFoucus = false;
						} else {
							JSONObject obj = data.optJSONObject("feedback"); // 获取反馈信息
							if (obj != null) {
								advisory = obj.optString("advisory");
								legalBasis = obj.optString("legal_basis");
								proposal = obj.optString("proposal");
							}
						}
						taking = graber.optString("taking"); // 接单率
						patientNum = graber.optString("patient_num");// 耐心评价,
						carefulNum = graber.optString("careful_num");// 认真负责评价,
						attitudeNum = graber.optString("attitude_num");// 服务态度评价,
					} else {
						loadView.showTip("订单信息有误");
						return;
					}
				} catch (Exception e) {
				}

				// 设置头像
				CommonUtils.logDebug("zixun", avatar);
				int wh = getResources().getDimensionPixelOffset(
						R.dimen.lawyer_head_wh);
				// The corner radius is half the head size, which makes a circle: a 100 px head
				// gets radius 50. The header drawable shows while loading, for an empty URL and on
				// failure.
				DisplayImageOptions options = new DisplayImageOptions.Builder()
						.showImageOnLoading(R.drawable.header)
						.showImageForEmptyUri(R.drawable.header).showImageOnFail(R.drawable.header).cacheInMemory(true).cacheOnDisk(true)
						.displayer(new RoundedBitmapDisplayer(wh / 2)).build();
				String url = ImageOptions.buildImageUrl(avatar, wh, wh, 2);
				ImageLoader.getInstance().displayImage(url, iv_head, options);

				tv_name.setText(realname); // 律师名称
				tv_grade.setText("LV" + level); // 等级
				tv_zixun_type.setText(lawType); // 咨询类型
				// Scale is shown as a percentage unless it is the "no rating" placeholder text.
				if (scale.equals("暂无评价")) {
					tv_li.setText(scale);
				} else {
					tv_li.setText(scale + "%");
				}
				tv_number.setText(orderNo); // 订单号
				tv_amoun.setText("￥" + hourAmount); // 订单金额
				tv_money.setText("-￥" + retMoney); // 退款金额
				/* 已支付部分 */
				double pay = hourAmount - retMoney;
				if (pay >= 0) {
					tv_pay.setText("￥" + pay);
				} else {
					tv_pay.setText("￥0.00");
				}
				// Status 3 shows the feedback or the waiting-for-feedback state, status 2 starts
				// the countdown, and any other status uses the generic label.
				if (status == 3) { // 已完成
					if (rateStatus == 0) { // 是否评价
						pingjia.setVisibility(View.VISIBLE);
					} else {
						pingjia.setVisibility(View.INVISIBLE);
					}
					if (isFoucus) { // 显示反馈结果
						tv_state.setText("已完成");
						tv_advisory.setText(advisory);
						tv_legal_basis.setText(legalBasis);
						tv_proposal.setText(proposal);
					} else {
						tv_state.setText("待反馈");
						tv_state.setTextColor(Color.parseColor("#f4d46c"));
						ll_bottom.setVisibility(View.GONE);
					}
					
				} else if (status == 2) { // 待服务
					tv_state.setText("待服务");
					tv_state.setTextColor(Color.parseColor("#f4d46c"));
					ll_bottom.setVisibility(View.GONE);
					// With overTime 600 the view shows 3000 seconds remaining, and the first tick
					// follows one second later.
					time.setText(DateUtils.formatTime(3600L
							- overTime)); // 倒计时
					// sendMessageDetail skips scheduling when a tick is already queued, so a
					// repeated response cannot make the countdown run twice as fast.
					sendMessageDetail(what_updateData, 1000);
					ll_time.setVisibility(View.VISIBLE);
					// Cancelling is offered only while call_status is 0.
					if (callStatus == 0) { // 如果没有通话
						layout_cancle_order.setVisibility(View.VISIBLE);
					} else {
						layout_cancle_order.setVisibility(View.GONE);
					}
				} else {
					tv_state.setText(LabelUtils.getOrderStatusLabel(status,
							isFoucus));
				}

				// lawyerInfo is rebuilt on every detail response, even one that threw, in which
				// case it holds the default values.
				lawyerInfo = new LawyerInfo();
				lawyerInfo.setUid(Uid);
				lawyerInfo.setOrderId(orderId);
				lawyerInfo.setAvatar(avatar);
				lawyerInfo.setName(realname);
				lawyerInfo.setLevel(level);
				lawyerInfo.setTaking(taking);
				// A scale of six or more characters is cut to its first six: "98.7654" becomes
				// "98.765". Shorter values are kept whole.
				if (scale.length() > 5) {
					lawyerInfo.setScale(scale.substring(0, 6));
				} else {
					lawyerInfo.setScale(scale);
				}

				lawyerInfo.setPatientNum(patientNum);
				lawyerInfo.setCarefulNum(carefulNum);
				lawyerInfo.setAttitudeNum(attitudeNum);
				CommonUtils.logDebug("普通咨询", orderNo);
				// The player has to exist before initVedioViews, because building each row calls
				// player.loadDuration.
				if (player == null) {
					player = new AudioPlayer(OrderDetailZiXunFinishActivity.this);
				}
				initVedioViews(vedioUrl); // 初始化音频文件显示
				// vedioUrl is still null when parsing threw before parseVedioJson ran, and then
				// the tip stays hidden.
				if (vedioUrl == null || vedioUrl.size() == 0) {
					tv_vedio_tip.setVisibility(View.GONE);
				} else {
					tv_vedio_tip.setVisibility(View.VISIBLE);
				}
				loadView.hide();
			} else if (id == 118) { // 取消订单
				CommonUtils.dismissLoadingDialog();
				// isChecked() marks success, which finishes the activity. On failure, getText()
				// supplies the server message, with a generic text when it is empty.
				SelectItem result = JsonParser.parseResult(content);
				if (result.isChecked()) {
					CommonUtils.showShortToast(
							OrderDetailZiXunFinishActivity.this, "取消订单成功");
					finishActivity();
				} else {
					String tip = result.getText();
					if (StringUtils.isEmpty(tip)) {
						CommonUtils.showShortToast(
								OrderDetailZiXunFinishActivity.this, "取消订单失败");
					} else {
						CommonUtils.showShortToast(
								OrderDetailZiXunFinishActivity.this, tip);
					}
				}
			}
		}

		@Override
		public void onCancel() {
		}
	};

	/**
	 * Message code shared by the countdown scheduler, the handler and onDestroy's removeMessages.
	 */
	private final int what_updateData = 1;
	private Handler updateHandle = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == what_updateData) {
				// Each tick shows the remaining seconds, adds one to overTime and schedules the
				// next tick. With overTime 3600 it shows zero, and the next tick, at 3601, writes
				// "00:00:00" and stops scheduling.
				if (3600L - overTime >= 0) {
					time.setText(DateUtils.formatTime(3600L
							- overTime));
					overTime++;
					sendMessageDetail(what_updateData, 1000);
					Log.d("==", "-------");
				} else {
					time.setText("00:00:00");
				}
			}
		};
	};
	/**
	 * The hasMessages guard keeps at most one queued message per what code.
	 */
	final void sendMessageDetail(int what, int delayMillis) {
		if (!updateHandle.hasMessages(what)) {
			updateHandle.sendEmptyMessageDelayed(what, delayMillis);
		}
	}

	public AudioManager mAudioManager;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The volume keys adjust the music stream with the system UI shown and return true to
		// consume the event. Other keys go to the default handling.
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN && mAudioManager != null) {
			mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_LOWER,
					AudioManager.FLAG_SHOW_UI);
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP
				&& mAudioManager != null) {
			mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_RAISE,
					AudioManager.FLAG_SHOW_UI);
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	protected void onStop() {
		super.onStop();
		
	}
	
	
	/* 音频播放 */
	AudioPlayer player;

	/**
	 * 初始化音频文件
	 */
	final void initVedioViews(List vedios) {
		if (vedios != null) {
			// Paths already present in vedioViews are skipped, so a repeated response does not
			// duplicate rows.
			for (int i = 0; i < vedios.size(); i++) {
				String url = (String) vedios.get(i);
				if (!haveThisVedio(url)) {
					View view = LayoutInflater.from(this).inflate(
							R.layout.vedio_layout, null);
					final VideoItem videoItem = new VideoItem();
					videoItem.setPath(url);
					videoItem.playButton = (ImageView) view
							.findViewById(R.id.vedio_play);
					videoItem.playButton
							.setOnClickListener(new OnClickListener() {
								// The listener keeps its own reference to this row's item for the
								// clicks that come later.
								private VideoItem vedioView = videoItem;

								@Override
								public void onClick(View v) {
									if (player != null) { // 播放音频
										// When a different recording is current, playback stops
										// and every row is reset: seek listener detached, progress
										// 0, play icon restored and title text shown. The play
										// state then decides whether to play this item or pause.
										if (!player.getCurrentUrl().equals(
												vedioView.getPath())) { // 停止播放
											player.stop();
											player.setCurrentItem(null);
											for (int i = 0; i < vedioViews
													.size(); i++) {
												VideoItem item = (VideoItem) vedioViews
														.get(i);
												item.seekBar
														.setOnSeekBarChangeListener(null);
												item.seekBar.setProgress(0);
												item.playButton
														.setImageResource(R.drawable.repersentative_icon_paly);
												item.timeText.setText(player
														.getItemTitle(item));
											}
										}
										if (!player.isPlaying()) {
											player.play(vedioView);
										} else {
											player.pause();
										}
									}
								}
							});
					videoItem.seekBar = (SeekBar) view
							.findViewById(R.id.vedio_seekBar);
					videoItem.timeText = (TextView) view
							.findViewById(R.id.allTime);
					// The row's time text starts as the duration that the player loads for this
					// path.
					videoItem.timeText.setText(player.loadDuration(videoItem));
					vedioViews.add(videoItem);
					layout_vedios.addView(view);
				}
			}
		}
	}

	/**
	 * 判断此音频之前是否存在
	 */
	private boolean haveThisVedio(String url) {
		// Matches by substring, not by equality: a stored "a/b.mp3" makes a new "b.mp3" count as
		// already present.
		boolean result = false;
		for (int i = 0; i < vedioViews.size(); i++) {
			if (((VideoItem) vedioViews.get(i)).getPath().contains(url)) {
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * 解析音频文件地址
	 */
	final List parseVedioJson(JSONObject object) {
		// Returns an empty list, never null, when the object or the audio_url array is missing.
		// Entries with an empty path are skipped, and a non-object element ends parsing with the
		// paths collected so far.
		List videos = new ArrayList();
		if (object != null) {
			try {
				JSONArray array = object.optJSONArray("audio_url");
				if (array != null && array.length() > 0) {
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.getJSONObject(i);
						String url = obj.optString("path");
						if (url != null && !url.equals("")) {
							videos.add(url);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return videos;
	}
}
