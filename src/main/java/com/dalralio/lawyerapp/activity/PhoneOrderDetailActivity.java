/*
 * Shows one phone-consultation order and lets the lawyer submit written feedback for it. onCreate
 * reads the order id and requests the order detail; the shared httpListener handles that reply
 * (request id 82) by filling the labels, choosing read-only or editable mode, and building one
 * playback row per audio URL. Submitting the three feedback fields sends request id 79 through the
 * same listener, and success opens a dialog that closes the screen. One AudioPlayer serves every
 * row, and the rows reset each other when playback switches.
 */
package com.dalralio.lawyerapp.activity;

import android.app.Dialog;
import android.content.Context;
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
import com.dalralio.lawyerapp.MyApplication;
import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.net.ApiCallback;
import com.dalralio.lawyerapp.net.ApiClient;
import com.dalralio.lawyerapp.net.ApiErrorException;
import com.dalralio.lawyerapp.net.ApiUnknownException;
import com.dalralio.lawyerapp.model.SelectItem;
import com.dalralio.lawyerapp.model.VideoItem;
import com.dalralio.lawyerapp.utils.AudioPlayer;
import com.dalralio.lawyerapp.utils.CommonUtils;
import com.dalralio.lawyerapp.utils.DialogUtils;
import com.dalralio.lawyerapp.utils.JsonParser;
import com.dalralio.lawyerapp.utils.StringUtils;
import com.dalralio.lawyerapp.widget.LoadTipView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhoneOrderDetailActivity extends BaseActivity implements OnClickListener {
	TextView tv_commit, tv_state, tv_number, tv_total_price,
			tv_info1, tv_info2, tv_money1, tv_money2, tv_vedio_tip, tv_title;
	EditText et_return1, et_return2, et_return3;

	private ImageView back;
	private LinearLayout layout_vedios;
	private ScrollView parent;
	LoadTipView loadView;
	/**
	 * One VideoItem per audio row added to layout_vedios, in display order; its URLs are used to
	 * skip duplicates.
	 */
	List vedioViews = new ArrayList();
	private String orderId = "";
	/**
	 * Sum of basic and reward money from the detail reply; the confirmation dialog reuses it, so
	 * it is 0 until the detail has loaded.
	 */
	double price = 0;
	AudioPlayer player;
	public AudioManager mAudioManager;
	Dialog myDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phone_order_detail);
		// A missing or empty id ends the activity before any view or request is set up.
		orderId = getIntent().getStringExtra("orderId");
		if (StringUtils.isEmpty(orderId)) {
			CommonUtils.showShortToast(this, "订单信息有误");
			finish();
			return;
		}
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		initView();
		loadView.showLoading();
		getOrderData();
	}

	private void getOrderData() {
		RequestParams params = ApiClient.createParams("getOrderDetail");

		params.put("token", MyApplication.getInstance().getUser().getToken());
		params.put("utype", "2");
		params.put("id", orderId);
		ApiClient.sendRequest("https://api.example/lawapi/index.php", 82, params, httpListener);
	}

	/**
	 * Handles both requests, told apart by requestId: 79 is the feedback submission and 82 is the
	 * order detail.
	 */
	private ApiCallback httpListener = new ApiCallback() {

		public void onCancel() {

		}

		@Override
		public void onComplete(String content, int requestId) {
			CommonUtils.dismissLoadingDialog();
			if (requestId == 79) {
				SelectItem selectItem = JsonParser.parseResult(content);
				// isChecked marks a successful submission; otherwise the server's message is
				// shown, or a generic failure text when it is empty.
				if (selectItem.isChecked()) {

					showCertificationDailog();

				} else {
					String msg = selectItem.getText();
					if (StringUtils.isEmpty(msg)) {
						CommonUtils.showShortToast(PhoneOrderDetailActivity.this, "提交失败");
					} else {
						CommonUtils.showShortToast(PhoneOrderDetailActivity.this, msg);
					}
				}
			}

			if (requestId == 82) {
				boolean haveFeedBack = false;
				String number = "";
				String advisory = "";
				String legal_basis = "";
				String proposal = "";
				String infoType = "";
				String info2 = "";
				double basicMoney = 0;
				double rewardMoney = 0;
				List vedios = null;
				try {
					JSONObject json = new JSONObject(content);
					JSONObject data;
					if (json.optString("result").equals("success")) {
						data = json.optJSONObject("data");
						basicMoney = data.optDouble("basic_money");
						rewardMoney = data.optDouble("reward_money");
						number = data.optString("order_no");
						infoType = data.optString("law_type");
						info2 = data.optString("lang");
						vedios = parseVedioJson(data);
						String feedback = data.optString("feedback");
						// optString returns an object value as its JSON text, so a feedback object
						// passes this check. The two placeholder strings, or a missing value, mean
						// no feedback yet and keep the form editable.
						if (feedback != null && !feedback.equals("")
								&& !feedback.equals("暂无反馈")
								&& !feedback.equals("待反馈")) {

							JSONObject feedbackData = data.optJSONObject("feedback");
							if(feedbackData != null){
								haveFeedBack = true;
								advisory = feedbackData.optString("advisory");
								legal_basis = feedbackData.optString("legal_basis");
								proposal = feedbackData.optString("proposal");
							}
						} else {
							haveFeedBack = false;
						}
					} else {
						loadView.showLoadFailed();
						return;
					}
				} catch (Exception e) {

				}
				// If parsing throws partway, the values read before the throw are shown and the
				// rest keep their defaults. For basic 50 and reward 20, price is 70.0 and the
				// label reads "￥70.0".
				price = basicMoney + rewardMoney;
				tv_number.setText(number);
				tv_total_price.setText("￥" + price);
				tv_info1.setText("咨询类型：" + infoType);
				tv_info2.setText("方言要求：" + info2);
				tv_money1.setText("基础费用：" + basicMoney);
				tv_money2.setText("奖励费用：" + rewardMoney);

				// Existing feedback turns the screen into a read-only view with the commit button
				// hidden; otherwise the three fields stay open for input.
				if (haveFeedBack) {
					tv_title.setText("订单详情");
					tv_commit.setVisibility(View.GONE);
					tv_state.setVisibility(View.GONE);
					et_return1.setEnabled(false);
					et_return2.setEnabled(false);
					et_return3.setEnabled(false);
					et_return1.setText(advisory);
					et_return2.setText(legal_basis);
					et_return3.setText(proposal);
				} else {
					tv_title.setText("订单反馈");
					tv_commit.setVisibility(View.VISIBLE);
					tv_state.setVisibility(View.VISIBLE);
					et_return1.setEnabled(true);
					et_return2.setEnabled(true);
					et_return3.setEnabled(true);
				}

				initVedioViews(vedios);
				// The player is created only once, so a later reload reuses it along with its
				// current item.
				if (player == null) {
					player = new AudioPlayer(PhoneOrderDetailActivity.this);
				}
				if (vedios == null || vedios.size() == 0) {
					tv_vedio_tip.setVisibility(View.GONE);
				} else {
					tv_vedio_tip.setVisibility(View.VISIBLE);
				}

				loadView.hide();
			}
		}

		@Override
		public void onError(final Exception error, int requestId) {
			CommonUtils.dismissLoadingDialog();
			// Only a failed detail load replaces the page with the failure view; a failed
			// submission just dismisses the loading dialog.
			if (requestId == 82) {
				loadView.showLoadFailed();
			}
			// An ApiUnknownException shows the alert and then also the link_fall toast, because
			// the second check is a separate if/else.
			if (error instanceof ApiUnknownException) {
				DialogUtils.showAlert(PhoneOrderDetailActivity.this, error.getMessage());
			}
			if (error instanceof ApiErrorException) {
				CommonUtils.showShortToast(PhoneOrderDetailActivity.this,
						getString(R.string.not_network));
			} else {
				CommonUtils.showShortToast(PhoneOrderDetailActivity.this,
						getString(R.string.link_fall));
			}
		}
	};

	/**
	 * Linear scan over the existing rows; returns false for an empty list.
	 */
	private boolean haveThisVedio(String url) {
		boolean have = false;
		for (int i = 0; i < vedioViews.size(); i++) {
			VideoItem item = (VideoItem) vedioViews.get(i);
			// A row counts as present only when its URL equals the given one.
			if (item.getUrl().equals(url)) {
				have = true;
				break;
			}
		}
		return have;
	}

	/**
	 * Only appends rows for URLs not already present, so calling it again with the same list adds
	 * nothing.
	 */
	final void initVedioViews(List vedios) {
		if (vedios != null) {
			for (int i = 0; i < vedios.size(); i++) {
				String url = (String) vedios.get(i);
				if (haveThisVedio(url)) {
					continue;
				}
				LayoutInflater inflater = LayoutInflater.from(this);
				View view = inflater.inflate(R.layout.vedio_layout, null);
				final VideoItem vedioItem = new VideoItem();
				vedioItem.setUrl(url);
				vedioItem.playButton = (ImageView) view.findViewById(R.id.vedio_play);
				vedioItem.playButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (player != null) {

							// Compares the player's current URL with this row's to decide whether
							// to continue or pause the same audio, or switch to another one.
							String url = player.getCurrentUrl();
							boolean reset = true;
							if (url.equals(vedioItem.getUrl())) {
								reset = false;
							}

							// another item was selected: stop playback and reset every item
							if (reset) {
								player.stop();
								player.setCurrentItem(null);
								for (int j = 0; j < vedioViews.size(); j++) {
									VideoItem item = (VideoItem) vedioViews.get(j);
									// The listener is cleared before the progress is reset, so the
									// reset is not reported back as a user seek.
									item.seekBar.setOnSeekBarChangeListener(null);
									item.seekBar.setProgress(0);
									item.playButton.setImageResource(R.drawable.repersentative_icon_paly);
									item.timeText.setText("0:00");
								}
							}
							// After a reset the player is no longer playing, so a tap on a
							// different row always starts it; a tap on the playing row pauses it.
							if (!player.isPlaying()) {
								player.play(vedioItem);
							} else {
								player.pause();
							}
						}
					}
				});

				// seekBar and timeText are assigned after the click listener is attached; this
				// works because the listener reads them only when tapped.
				vedioItem.seekBar = (SeekBar) view.findViewById(R.id.vedio_seekBar);
				vedioItem.timeText = (TextView) view.findViewById(R.id.allTime);
				vedioItem.timeText.setText("0:00");
				vedioViews.add(vedioItem);
				layout_vedios.addView(view);
			}
		}
	}

	private void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		back = (ImageView) findViewById(R.id.iv_back);
		tv_commit = (TextView) findViewById(R.id.tv_commit);
		tv_state = (TextView) findViewById(R.id.tv_state);
		tv_number = (TextView) findViewById(R.id.tv_number);
		tv_total_price = (TextView) findViewById(R.id.tv_total_price);
		tv_info1 = (TextView) findViewById(R.id.tv_info1);
		tv_info2 = (TextView) findViewById(R.id.tv_info2);

		tv_money1 = (TextView) findViewById(R.id.tv_money1);
		tv_money2 = (TextView) findViewById(R.id.tv_money2);

		et_return1 = (EditText) findViewById(R.id.et_return1);
		et_return2 = (EditText) findViewById(R.id.et_return2);
		et_return3 = (EditText) findViewById(R.id.et_return3);

		layout_vedios = (LinearLayout) findViewById(R.id.layout_vedios);
		tv_vedio_tip = (TextView) findViewById(R.id.tv_vedio_tip);
		tv_vedio_tip.setVisibility(View.GONE);
		parent = (ScrollView) findViewById(R.id.parent);
		loadView = (LoadTipView) findViewById(R.id.loadView);
		// Loading, failure and hiding of the page are driven through loadView, which is tied to
		// the scroll view holding the content.
		loadView.setCanLoadAgain(false);
		loadView.setEmptyCanPullRefresh(false);
		loadView.setRelevanceView(parent);

		back.setOnClickListener(this);
		tv_commit.setOnClickListener(this);
	}

	/**
	 * 解析视频数据
	 */
	final List parseVedioJson(JSONObject data) {
		// Reads the audio_url array, whose entries are objects with a path; empty paths are
		// skipped. A non-object entry throws, and the URLs gathered before it are still returned.
		// Null data gives an empty list.
		List vedios = new ArrayList();
		if (data != null) {

			try {
				JSONArray voices = data.optJSONArray("audio_url");
				if (voices != null && voices.length() > 0) {
					for (int j = 0; j < voices.length(); j++) {
						JSONObject jsonObject = voices.getJSONObject(j);
						String url = jsonObject.optString("path");
						if (url != null && !url.equals("")) {

							vedios.add(url);
						}
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return vedios;
	}

	final void showCertificationDailog() {
		// Dismissing an earlier dialog first keeps repeated successful submissions from stacking
		// dialogs.
		if (myDialog != null) {
			myDialog.dismiss();
		}
		myDialog = DialogUtils.createDialog(LayoutInflater.from(this).inflate(R.layout.dialog_tv, null), this,
				"您的反馈已提交，后台经对您的订单进行审核，审核通过后您将获得累计" + price + "元的收益", new OnClickListener() {
					@Override
					public void onClick(View v) {
						myDialog.dismiss();
						// Confirming the dialog also closes the activity, since the feedback is
						// then on the server.
						finishActivity();
					}
				});
		myDialog.show();
	}

	private void tijiaoInfo() {
		String con1 = et_return1.getText().toString().trim();
		String con2 = et_return2.getText().toString().trim();
		String con3 = et_return3.getText().toString().trim();
		// Fields are checked in screen order and only the first empty one is reported; nothing is
		// sent until all three have text.
		if (StringUtils.isEmpty(con1)) {
			CommonUtils.showShortToast(this, "请填写咨询案由");
		} else {
			if (StringUtils.isEmpty(con2)) {
				CommonUtils.showShortToast(this, "请填写法律依据");
			} else {
				if (StringUtils.isEmpty(con3)) {
					CommonUtils.showShortToast(this, "请填写律师建议");
				} else {
					// The loading dialog stays up until the listener dismisses it in onComplete or
					// onError.
					CommonUtils.showLoadingDialog(this, "请稍后...");
					RequestParams params = ApiClient.createParams("tijiaoPhoneZixunFeedBack");

					params.put("token", MyApplication.getInstance().getUser().getToken());
					params.put("advice_type", "1");
					params.put("order_id", orderId);// 订单ID
					params.put("advisory", con1);// 咨询案由
					params.put("legal_basis", con2);// 法律依据
					params.put("proposal", con3);

					// Request id 79 routes the reply to the submission branch of httpListener.
					ApiClient.sendRequest("https://api.example/lawapi/index.php", 79, params, httpListener);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finishActivity();
			break;
		case R.id.tv_commit:
			tijiaoInfo();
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
		// Releases the shared player and drops the reference so no row can use it after the screen
		// is gone.
		if (player != null) {
			player.release();
			player = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Volume keys adjust the music stream and return true, which consumes the event; every
		// other key goes to the default handling.
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN && mAudioManager != null) {
			// 调低音量
			mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER,
					AudioManager.FLAG_SHOW_UI);
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP && mAudioManager != null) {
			// 调整音量
			mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE,
					AudioManager.FLAG_SHOW_UI);
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
}
