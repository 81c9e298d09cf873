/*
 * Shows one represented order to the signed-in lawyer, lets them submit three-part call feedback,
 * and plays the order's call recordings. onCreate reads the order id, then getOrderData sends a
 * request whose reply reaches httpListener under id 82. That handler fills the header and switches
 * between read-only and editable feedback. It also passes the parsed recordings to initVedioViews,
 * which appends rows to vedioViews. tijiaoInfo submits feedback under id 79, and a success reply
 * opens a dialog quoting the summed price. The call button starts another screen with request code
 * 30; a result of 100 reloads the order into the same layouts.
 */
package com.dalralio.lawyerapp.activity;

import android.app.Dialog;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.dalralio.lawyerapp.ActivityLauncher;
import com.dalralio.lawyerapp.MyApplication;
import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.model.SelectItem;
import com.dalralio.lawyerapp.model.VideoItem;
import com.dalralio.lawyerapp.net.ApiCallback;
import com.dalralio.lawyerapp.net.ApiClient;
import com.dalralio.lawyerapp.net.ApiErrorException;
import com.dalralio.lawyerapp.net.ApiUnknownException;
import com.dalralio.lawyerapp.utils.AudioPlayer;
import com.dalralio.lawyerapp.utils.CommonUtils;
import com.dalralio.lawyerapp.utils.DialogUtils;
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
 * 委托人服务状态订单详情和代表律师反馈信息页
 */
public class RepresentOrderDetailActivity extends BaseActivity implements OnClickListener {
	
	private ImageView back;
	TextView tv_title;// 标题名称
	TextView tv_commit;// 提交按钮
	TextView tv_state;// 提交后状态显示
	TextView tv_number;// 订单编号
	TextView tv_total_price;// 委托合计
	EditText et_return1;// 委托人要求（代表律师反馈）
	EditText et_return2;// 代表律师完成结果（代表律师反馈）
	EditText et_return3;// 代表律师反馈
	TextView tv_client_name;// 委托律师姓名
	TextView tv_beigao_name;// 委托律师代表的被告知人
	TextView tv_phone_times;// 被告知人咨询次数
	LinearLayout ll_call_phone;// 通话监听按钮
	private ScrollView parent;
	LoadTipView loadView;
	private LinearLayout layout_vedios_client;// 委托律师的视频
	private LinearLayout layout_vedios_beigao;// 被告知人的视频
	private TextView tv_client_vedio_title;// 委托人录音的标题
	private TextView tv_beigao_vedio_title;// 被告知人录音的标题
	TextView tv_vedio_tip;// 录音底部的提示
	/**
	 * Accumulates every recording row added so far and survives reloads; haveThisVedio searches it
	 * and the play handler resets all of its rows when switching tracks.
	 */
	List<VideoItem> vedioViews = new ArrayList<VideoItem>();// 服务通话的录音

	/**
	 * Replaced by the intent extra in onCreate; a missing or empty id finishes the activity before
	 * any view lookup or request happens.
	 */
	private String orderId = "";

	/**
	 * beigaoName, beigaoPhoneNum, client_name and both prices are kept as fields because onClick
	 * forwards them to the call screen after the detail load has filled them.
	 */
	String beigaoName = "";
	String beigaoPhoneNum = "";
	String client_name = "";
	double basePrice = 0d;
	double jianliPrice = 0d;
	/**
	 * Read both when choosing whether the call button is visible and again in onClick, so a zero
	 * count blocks calling even if the button were shown.
	 */
	int shengyuTimes = 0;// 剩余咨询次数
	/**
	 * Set in onComplete as basePrice + jianliPrice and reused in the success dialog text, so that
	 * dialog quotes the total from the last detail load.
	 */
	double price = 0d;//当前被告知人的收益

	/**
	 * Kept so a second success dialog first dismisses the earlier one, and so the dialog's own
	 * button can dismiss it.
	 */
	Dialog myDialog = null;
	/**
	 * Stays null until the first successful detail load; play clicks before then do nothing.
	 */
	AudioPlayer player;

	public AudioManager mAudioManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.represent_order_detail);
		
		// The id check runs before initView, so a bad id leaves without touching views, and the
		// return also skips the load request.
		orderId = getIntent().getStringExtra("orderId");
		if (StringUtils.isEmpty(orderId)) {
			CommonUtils.showShortToast(this, "订单信息有误");
			finish();
			return;
		}

		initView();
		initListenter();
		// The loading state is shown before the request, so the linked ScrollView stays covered
		// until onComplete or onError resolves it.
		loadView.showLoading();
		getOrderData();
	}

	private void initListenter() {
		back.setOnClickListener(this);
		tv_commit.setOnClickListener(this);
		ll_call_phone.setOnClickListener(this);

	}

	private void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		back = (ImageView) findViewById(R.id.iv_back);
		tv_commit = (TextView) findViewById(R.id.tv_commit);
		tv_state = (TextView) findViewById(R.id.tv_state);
		tv_number = (TextView) findViewById(R.id.tv_number);
		tv_total_price = (TextView) findViewById(R.id.tv_total_price);
		et_return1 = (EditText) findViewById(R.id.et_return1);
		et_return2 = (EditText) findViewById(R.id.et_return2);
		et_return3 = (EditText) findViewById(R.id.et_return3);
		tv_client_name = (TextView) findViewById(R.id.tv_client_name);
		tv_beigao_name = (TextView) findViewById(R.id.tv_beigao_name);
		tv_phone_times = (TextView) findViewById(R.id.tv_phone_times);
		ll_call_phone = (LinearLayout) findViewById(R.id.ll_call_phone);

		parent = (ScrollView) findViewById(R.id.parent);

		loadView = (LoadTipView) findViewById(R.id.loadView);
		// Tap-to-reload and pull refresh are turned off, so in this class a failed load is
		// reloaded only through onActivityResult.
		loadView.setCanLoadAgain(false);
		loadView.setEmptyCanPullRefresh(false);
		loadView.setRelevanceView(parent);
		
		mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		
		layout_vedios_client = (LinearLayout) findViewById(R.id.layout_vedios_client);
		layout_vedios_beigao = (LinearLayout) findViewById(R.id.layout_vedios_beigao);
		tv_client_vedio_title = (TextView) findViewById(R.id.tv_client_vedio_title);
		tv_beigao_vedio_title = (TextView) findViewById(R.id.tv_beigao_vedio_title);
		tv_vedio_tip = (TextView) findViewById(R.id.tv_vedio_tip);

	}

	/**
	 * 处理服务通话录音
	 * 
	 * @param jsonObject
	 * @return 记录录音地址的list
	 */
	final List parseVedioJson(JSONObject jsonObject) {
		// Builds maps with keys url and type, giving type "1" to audio_url entries and "2" to
		// third_url entries, skipping empty paths and revealing the matching title. Example: two
		// audio_url paths and one empty third_url path yield two type "1" maps and leave the
		// second title untouched. An exception midway still returns the maps gathered so far.
		List vedios = new ArrayList();
		if (jsonObject != null) {
			try {
				JSONArray jsonArray = jsonObject.optJSONArray("audio_url");
				if (jsonArray != null && jsonArray.length() > 0) {
					for (int i = 0; i < jsonArray.length(); i++) {
						String path = jsonArray.optJSONObject(i).optString("path");
						if (path != null && !path.equals("")) {
							CommonUtils.logDebug("TestAA", "1 path:" + path);
							Map<String, String> map = new HashMap<String, String>();
							map.put("url", path);
							map.put("type", "1");
							vedios.add(map);
							tv_client_vedio_title.setVisibility(View.VISIBLE);
						}
					}
				}

				jsonArray = jsonObject.optJSONArray("third_url");

				if (jsonArray != null && jsonArray.length() > 0) {
					for (int i = 0; i < jsonArray.length(); i++) {
						String path = jsonArray.optJSONObject(i).optString("path");
						if (path != null && !path.equals("")) {
							CommonUtils.logDebug("TestAA", "2 path:" + path);
							Map<String, String> map = new HashMap<String, String>();
							map.put("url", path);
							map.put("type", "2");
							vedios.add(map);
							tv_beigao_vedio_title.setVisibility(View.VISIBLE);
						}
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return vedios;
	}

	/**
	 * 判断是否已经添加过该录音
	 * 
	 * @param url
	 */
	private boolean haveThisVedio(String url) {
		// Linear scan over all stored rows comparing the whole URL string.
		boolean have = false;
		for (int i = 0; i < vedioViews.size(); i++) {
			VideoItem item = vedioViews.get(i);
			if (item.getUrl().equals(url)) {
				have = true;
				break;
			}
		}
		return have;
	}

	/**
	 * 添加录音item
	 * 
	 * @param arrayList
	 */
	final void initVedioViews(List arrayList) {
		if (arrayList == null) {
			return;
		}

		for (int position = 0; position < arrayList.size(); position++) {
			// The cast relies on the list holding Map<String, String> entries as produced by
			// parseVedioJson.
			Map<String, String> map = (Map<String, String>) arrayList.get(position);
			final String url = map.get("url");// 获取录音地址
			final String type = map.get("type");// 获取录音的类型
			if (StringUtils.isEmpty(url)) {// 视频地址为空的适合跳过
				continue;
			}
			// A reload from onActivityResult appends to the same layouts, so recordings already
			// shown are skipped. The match requires the whole URL to be equal to a stored one.
			if (haveThisVedio(url)) {// 已经添加过的视频就跳过
				continue;
			}

			View view = LayoutInflater.from(this).inflate(R.layout.vedio_layout, null);
			final VideoItem videoItem = new VideoItem();
			videoItem.setUrl(url);
			videoItem.setType(type);
			videoItem.playButton = (ImageView) view.findViewById(R.id.vedio_play);
			// Each row gets its own listener bound to its VideoItem, so a click knows which
			// recording it belongs to without looking up the view.
			videoItem.playButton.setOnClickListener(new playOnClick(videoItem));
			videoItem.seekBar = (SeekBar) view.findViewById(R.id.vedio_seekBar);
			videoItem.timeText = (TextView) view.findViewById(R.id.allTime);
			videoItem.timeText.setText("0:00");
			vedioViews.add(videoItem);
			// A row whose type is neither "1" nor "2" is still stored in vedioViews but added to
			// neither layout.
			if (videoItem.getType().equals("1")) {
				layout_vedios_client.addView(view);
			} else if (videoItem.getType().equals("2")) {
				layout_vedios_beigao.addView(view);
			}
		}
	}

	/**
	 * 录音播放按钮的点击事件
	 */
	class playOnClick implements OnClickListener {
		private VideoItem vedioView;

		public playOnClick(VideoItem vedioView) {
			this.vedioView = vedioView;
		}

		@Override
		public void onClick(View v) {
			// Clicks are ignored while the shared player has not been created yet.
			if (player != null) {
				// Switching to a different recording stops the player and resets every row's seek
				// bar, icon and time. Only the newly chosen row then shows progress.
				if (!player.getCurrentUrl().equals(vedioView.getUrl())) {
					player.stop();
					player.setCurrentItem(null);
					for (int i = 0; i < vedioViews.size(); i++) {
						VideoItem videoItem = vedioViews.get(i);
						videoItem.seekBar.setOnSeekBarChangeListener(null);
						videoItem.seekBar.setProgress(0);
						videoItem.playButton.setImageResource(R.drawable.repersentative_icon_paly);

						videoItem.timeText.setText("0:00");
					}
				}

				// After any reset, the click toggles the player: it plays this item when not
				// playing and pauses otherwise.
				if (!player.isPlaying()) {
					player.play(vedioView);
				} else {
					player.pause();
				}

			}

		}
	}

	/**
	 * 从后台获取到订单详情和反馈信息
	 */
	private void getOrderData() {
		// Requests the detail with utype "2" and the order id; 82 is the id onComplete and onError
		// test to route the reply.
		RequestParams params = ApiClient.createParams("getOrderDetail");
		params.put("token", MyApplication.getInstance().getUser().getToken());
		params.put("utype", "2");
		params.put("id", orderId);
		ApiClient.sendRequest("https://service.example/api/index.php", 82, params, httpListener);
	}

	/**
	 * 提交电话反馈信息
	 */
	private void tijiaoInfo() {
		// Inputs are trimmed and checked in order; the first empty one shows its own toast and
		// stops before any loading dialog or request.
		String request = et_return1.getText().toString().trim();
		String result = et_return2.getText().toString().trim();
		String proposal = et_return3.getText().toString().trim();
		if (StringUtils.isEmpty(request)) {
			CommonUtils.showShortToast(this, "请填写委托人要求");
			return;
		}

		if (StringUtils.isEmpty(result)) {
			CommonUtils.showShortToast(this, "请填写完成结果");
			return;
		}

		if (StringUtils.isEmpty(proposal)) {
			CommonUtils.showShortToast(this, "请填写律师建议");
			return;
		}

		// The loading dialog is dismissed at the start of both onError and onComplete, whichever
		// arrives.
		CommonUtils.showLoadingDialog(this, "请稍后...");
		RequestParams params = ApiClient.createParams("tijiaoPhoneZixunFeedBack");
		params.put("token", MyApplication.getInstance().getUser().getToken());
		params.put("advice_type", "3");
		params.put("order_id", orderId);
		params.put("request", request);
		params.put("result", result);
		params.put("proposal", proposal);
		ApiClient.sendRequest("https://service.example/api/index.php", 79, params, httpListener);
	}

	private ApiCallback httpListener = new ApiCallback() {

		@Override
		public void onError(Exception e, int id) {
			// For the detail request the page is also marked failed. ApiErrorException shows the
			// not_network text and every other exception shows link_fall. An ApiUnknownException
			// also opens an error dialog with its message.
			CommonUtils.dismissLoadingDialog();

			if (id == 82) {
				loadView.showLoadFailed();
			}

			if (e instanceof ApiUnknownException) {
				DialogUtils.showErrorDialog(RepresentOrderDetailActivity.this, e.getMessage());
			}
			if (e instanceof ApiErrorException) {
				CommonUtils.showShortToast(RepresentOrderDetailActivity.this, getString(R.string.not_network));
			} else {
				CommonUtils.showShortToast(RepresentOrderDetailActivity.this, getString(R.string.link_fall));

			}
		}

		public void onCancel() {
		}

		@Override
		public void onComplete(String content, int id) {
			CommonUtils.dismissLoadingDialog();
			if (id == 79) {// 提交电话反馈的接口

				// parseResult yields a SelectItem whose checked flag means success and whose text
				// carries the server's error message, with a generic toast when that text is
				// empty.
				SelectItem selectItem = JsonParser.parseResult(content);
				if (selectItem.isChecked()) {// 如果成功

					showCertificationDailog();

				} else {// 提交失败
					String errMsg = selectItem.getText();
					if (StringUtils.isEmpty(errMsg)) {
						CommonUtils.showShortToast(RepresentOrderDetailActivity.this, "提交失败");
					} else {
						CommonUtils.showShortToast(RepresentOrderDetailActivity.this, errMsg);
					}
				}
			}

			if (id == 82) {// 获取订单详情和反馈信息的接口
				// Shared fields are reset before parsing, so a reload starts from cleared prices,
				// name and remaining count.
				String orderNum = "";
				client_name = "";
				basePrice = 0d;
				jianliPrice = 0d;
				boolean hadFeedBack = true;
				String request = "";
				String result = "";
				String proposal = "";
				String advice = "";
				shengyuTimes = 0;
				List vedioList = null;
				try {

					JSONObject jsonObject = new JSONObject(content);
					String result2 = jsonObject.optString("result");
					// A non-success result shows the failure state and returns before any view
					// changes.
					if (!result2.equals("success")) {
						loadView.showLoadFailed();
						return;
					}

					JSONObject jsonObject2 = jsonObject.optJSONObject("data");

					// optDouble yields NaN for a missing key, which then flows into price.
					// Example: basic_money 100 and reward_money 50 give price 150.0, shown with
					// the currency sign as 150.0.
					basePrice = jsonObject2.optDouble("basic_money");// 委托人支付的基础价格
					jianliPrice = jsonObject2.optDouble("reward_money");// 成功完成工作的建立赏金
					orderNum = jsonObject2.optString("order_no");// 订单编号
					client_name = jsonObject2.optString("username");// 委托人的姓名
					beigaoName = jsonObject2.optString("thirdname");// 被告知人的姓名
					beigaoPhoneNum = jsonObject2.optString("thirdphone");// 被告知人的手机号码
					shengyuTimes = jsonObject2.optInt("call_num");// 委托人对于被告知人的剩余服务咨询次数
					advice = jsonObject2.optString("feedback");// 查看是否有反馈信息

					// feedback is read as a string first; empty or one of the two placeholder
					// texts means no feedback. Otherwise the same key is read as an object, and if
					// it is not one, the three fields stay empty while the page still goes
					// read-only.
					if (advice == null || advice.equals("") || advice.equals("暂无反馈") || advice.equals("待反馈")) {
						hadFeedBack = false;// 没有反馈
					} else {// 有反馈
						JSONObject object = jsonObject2.optJSONObject("feedback");
						if (object != null) {
							request = object.optString("request");
							result = object.optString("result");
							proposal = object.optString("proposal");
						}
						
					}

					vedioList = parseVedioJson(jsonObject2);
					

				} catch (Exception e) {
					loadView.showLoadFailed();
					return;
				}

				price = basePrice + jianliPrice;
				tv_number.setText(orderNum);
				tv_total_price.setText("￥" + price);// 委托总价格
				tv_client_name.setText(client_name);// 委托人姓名
				tv_beigao_name.setText(beigaoName);// 被告知人姓名

				// With feedback present the page becomes read-only: inputs disabled and filled,
				// and submit, state and call button hidden.
				if (hadFeedBack) {
					tv_title.setText("订单详情");
					tv_commit.setVisibility(View.GONE);
					tv_state.setVisibility(View.GONE);
					et_return1.setEnabled(false);
					et_return2.setEnabled(false);
					et_return3.setEnabled(false);
					et_return1.setText(request);
					et_return2.setText(result);
					et_return3.setText(proposal);
					ll_call_phone.setVisibility(View.GONE);// 隐藏拨打电话的按钮

				} else {
					tv_title.setText("订单反馈");
					tv_commit.setVisibility(View.VISIBLE);
					tv_state.setVisibility(View.VISIBLE);
					et_return1.setEnabled(true);
					et_return2.setEnabled(true);
					et_return3.setEnabled(true);
					// The call button appears only with a positive remaining count. Example:
					// call_num 3 shows it with the count 3, while 0 or a missing value hides it.
					if (shengyuTimes > 0) {// 剩余次数足够
						ll_call_phone.setVisibility(View.VISIBLE);
						tv_phone_times.setText("剩余" + shengyuTimes + "次");
					} else {
						ll_call_phone.setVisibility(View.GONE);// 隐藏拨打电话的按钮
						tv_phone_times.setText("剩余0次");
					}
				}

				// Rows are appended before the player exists on the first load, which is why the
				// play handler checks for null.
				initVedioViews(vedioList);
				if (player == null) {
					player = new AudioPlayer(RepresentOrderDetailActivity.this);
				}
				// The tip follows the parsed list, not the number of new rows, so a reload with
				// only known recordings still shows it.
				if (vedioList != null && vedioList.size() != 0) {
					tv_vedio_tip.setVisibility(View.VISIBLE);
				} else {
					tv_vedio_tip.setVisibility(View.GONE);
				}
				loadView.hide();
			}
		}
	};

	/**
	 * 反馈提交成功的提示框
	 */
	final void showCertificationDailog() {
		if (myDialog != null) {
			myDialog.dismiss();
		}
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_tv, null);
		// The message embeds price as a double, so a total of 150 appears as 150.0.
		myDialog = DialogUtils.createDialog(view, this, "您的反馈已提交，后台经对您的订单进行审核，审核通过后您将获得累计" + price + "元的收益",
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						myDialog.dismiss();
						// Confirming closes the dialog and finishes the screen, so the submitted
						// form is not shown again.
						finishActivity();
					}
				});
		myDialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 30 matches the 0x1e passed when starting the call screen; only result code
		// 100 triggers a reload.
		if (requestCode == 30) {

			if (resultCode == 100) {
				loadView.showLoading();
				getOrderData();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finishActivity();
			break;

		case R.id.tv_commit:// 提交电话反馈
			tijiaoInfo();
			break;
		case R.id.ll_call_phone:// 拨打电话
			// With no remaining calls the click does nothing; with calls left, an empty phone
			// number shows an error toast instead of launching.
			if (shengyuTimes > 0) {
				if (!StringUtils.isEmpty(beigaoPhoneNum)) {
					ActivityLauncher.startLawyerCallBeiGaoServeing(RepresentOrderDetailActivity.this, orderId, beigaoName,
							beigaoPhoneNum, client_name, basePrice, jianliPrice, 0x1e);
				} else {
					CommonUtils.showShortToast(this, "被告知人信息有误");
				}

			}

			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (player != null) {
			// The player is released and nulled so later play clicks find no player.
			player.release();
			player = null;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		
		// Volume keys adjust the music stream directly with the system volume UI and consume the
		// event; other keys, or a null audio manager, fall through to the default handling.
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
