/*
 * Shows one service order to the user. It reads the order id from the launching intent and
 * requests the detail (code 82), and on confirmation a cancel (code 118). Both answers go to one
 * OrderDetailListener, which fills this activity's package-private views and sets Uid, mobile and
 * lawyerInfo for the click handlers. Audio attachments become rows driven by a shared AudioPlayer,
 * and switching to another row resets every row. The player is released in onDestroy, and the
 * volume keys adjust the music stream.
 */
package com.dalralio.lawyerapp.activity;

import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.dalralio.lawyerapp.ActivityLauncher;
import com.dalralio.lawyerapp.MyApplication;
import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.model.VideoItem;
import com.dalralio.lawyerapp.model.LawyerInfo;
import com.dalralio.lawyerapp.net.ApiCallback;
import com.dalralio.lawyerapp.net.ApiClient;
import com.dalralio.lawyerapp.utils.AudioPlayer;
import com.dalralio.lawyerapp.utils.CommonUtils;
import com.dalralio.lawyerapp.utils.DialogUtils;
import com.dalralio.lawyerapp.utils.StringUtils;
import com.dalralio.lawyerapp.widget.LoadTipView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 委托服务订单详情（待反馈、完成）
 */
public class OrderDetailWeiTuoFinishActivity extends BaseActivity implements View.OnClickListener {
	private ImageView back;
	private ScrollView parent;

	/**
	 * Package-private so that OrderDetailListener can fill these views from the detail answer.
	 */
	ImageView iv_head;
	TextView tv_name, tv_grade, tv_type, tv_li, tv_state;
	TextView tv_number, tv_amoun, tv_money, tv_pay, tv_detail, tv_fankui,
			tv_baojia;
	TextView pingjia;
	TextView tv_question;
	LinearLayout ll_bottom;
	LoadTipView loadView;
	/**
	 * The cancel-confirmation dialog; CancelOrderClickListener dismisses it before sending the
	 * cancel.
	 */
	Dialog myDialog;
	LinearLayout layout_cancle_order;
	private LinearLayout layout_vedios;
	TextView tv_vedio_tip;
	private Button btn_cancle_order;
	// 委托单id
	private String id = "";

	/**
	 * One item per distinct audio URL, in the order added; the play handler walks it to reset
	 * every row.
	 */
	List<VideoItem> vedioViews = new ArrayList<VideoItem>();
	/**
	 * Null until the first detail answer creates it, and null again after onDestroy.
	 */
	AudioPlayer player;
	/**
	 * Null until a detail answer is parsed.
	 */
	LawyerInfo lawyerInfo = null;

	/** 律师的uid **/
	String Uid = "";
	/** 电话号码 **/
	String mobile = "";

    /**
     * One callback serves both requests and tells them apart by request code.
     */
    private ApiCallback httpListener = new OrderDetailListener(this);

    public AudioManager mAudioManager = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView has to run before getOrderData because it reads the order id and binds
		// loadView; the loading state lasts until the listener hides it or shows a tip.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_detail_weituo_finish);
		initView();
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		loadView.showLoading();
		getOrderData();
	}

	/**
	 * 用户选择“是”后取消咨询订单
	 */
	final void cancleService() {
		// The listener dismisses this dialog for code 118 on both success and error.
		CommonUtils.showLoadingDialog(this, "正在取消订单...");
		RequestParams params = ApiClient.createParams("cancleOrder");
		params.put("type", "1");
		params.put("token", MyApplication.getInstance().getUser().getToken());
		params.put("order_id", id);
		ApiClient.sendRequest("https://service.example/api/index.php", 118,
				params, httpListener);
	}

    /**
     * 获取委托订单详情
     */
    private void getOrderData() {
        // The answer arrives at the listener with request code 82.
        RequestParams params = ApiClient.createParams("getOrderDetail");
        params.put("token", MyApplication.getInstance().getUser().getToken());
        params.put("utype", "1");
        params.put("id", id);
        ApiClient.sendRequest("https://service.example/api/index.php", 82, params, httpListener);
    }

	/** 当前数据集合中是否有该播放源 **/
	private boolean haveThisVedio(String url) {
		boolean bln = false;
		// A linear scan that compares the stored URL of each row.
		for (int i = 0; i < vedioViews.size(); i++) {
			VideoItem item = vedioViews.get(i);
			// This matches on equals, so only an identical URL counts as present and gets no row.
			if (item.getUrl().equals(url)) {
				bln = true;
				break;
			}
		}
		return bln;
	}

	/** 初始化播放源 **/
	final void initVedioViews(List<String> vedios) {
		// A null list adds nothing, and URLs that already have a row are skipped, so a repeated
		// detail answer does not duplicate rows.
		if (vedios != null) {
			String url = "";
			for (int i = 0; i < vedios.size(); i++) {
				url = vedios.get(i);
				if (!haveThisVedio(url)) {
					final View view = LayoutInflater.from(this).inflate(R.layout.vedio_layout, null);
					final VideoItem videoItem = new VideoItem();
					videoItem.setUrl(url);
					videoItem.playButton = (ImageView) view.findViewById(R.id.vedio_play);
					videoItem.playButton.setOnClickListener(new playOnClick(videoItem));
					videoItem.seekBar = (SeekBar) view.findViewById(R.id.vedio_seekBar);
					videoItem.timeText = (TextView) view.findViewById(R.id.allTime);
					// player must already be set here; the listener creates it just before calling
					// this method.
					videoItem.timeText.setText(player.loadDuration(videoItem));
					vedioViews.add(videoItem);
					layout_vedios.addView(view);
				}
			}
		}
	}

	/**
	 * Each audio row gets its own handler bound to that row's item.
	 */
	private class playOnClick implements View.OnClickListener {
		private VideoItem vedioView;

		public playOnClick(VideoItem vedioView) {
			this.vedioView = vedioView;
		}

		@Override
		public void onClick(View v) {
			// Clicks before the player exists or after it is released do nothing.
			if (player == null) {
				return;
			}
			// Tapping a row other than the current one stops playback and resets every row before
			// starting the new one. For example, with A playing, a tap on B resets all rows and
			// then plays B, while a second tap on A pauses it.
			if (!player.getCurrentUrl().equals(vedioView.getUrl())) {
				player.stop();
				player.setCurrentItem(null);
				VideoItem view;
				for (int i = 0; i < vedioViews.size(); i++) {
					view = vedioViews.get(i);
					// The listener is detached first so that resetting the progress to 0 fires no
					// seek callback.
					view.seekBar.setOnSeekBarChangeListener(null);
					view.seekBar.setProgress(0);
					view.playButton.setImageResource(R.drawable.repersentative_icon_paly);
					view.timeText.setText(player.getItemTitle(view));
				}
			}
			// On the same row, a tap toggles between play and pause.
			if (!player.isPlaying()) {
				player.play(vedioView);
			} else {
				player.pause();
			}
		}
	}

	private void initView() {
		// Besides binding the views, this reads the order id from the intent extra "id" with
		// whitespace trimmed.
		back = (ImageView) findViewById(R.id.iv_back);
		parent = (ScrollView) findViewById(R.id.parent);
		iv_head = (ImageView) findViewById(R.id.iv_head);
		pingjia = (TextView) findViewById(R.id.pingjia);
		// The rating button stays hidden until the listener finds a completed, unrated order.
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
		tv_detail = (TextView) findViewById(R.id.tv_detail);
		tv_baojia = (TextView) findViewById(R.id.tv_baojia);
		tv_fankui = (TextView) findViewById(R.id.tv_fankui);
		tv_question = (TextView) findViewById(R.id.tv_question);
		layout_vedios = (LinearLayout) findViewById(R.id.layout_vedios);
		tv_vedio_tip = (TextView) findViewById(R.id.tv_vedio_tip);
		tv_vedio_tip.setVisibility(View.GONE);
		layout_cancle_order = (LinearLayout) findViewById(R.id.layout_cancle_order);
		layout_cancle_order.setVisibility(View.GONE);
		btn_cancle_order = (Button) findViewById(R.id.btn_cancle_order);
		btn_cancle_order.setOnClickListener(this);
		ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);

		/** 委托单id **/
		id = getIntent().getStringExtra("id").trim();

		back.setOnClickListener(this);
		pingjia.setOnClickListener(this);
		iv_head.setOnClickListener(this);
		tv_question.setOnClickListener(this);

		loadView = (LoadTipView) findViewById(R.id.loadView);
		// No reload and no pull-to-refresh; the load view takes the scroll view as its related
		// view.
		loadView.setCanLoadAgain(false);
		loadView.setEmptyCanPullRefresh(false);
		loadView.setRelevanceView(parent);
	}

	private void showCancleDailog() {
		// A previous dialog is dismissed so that at most one confirmation is open.
		if (myDialog != null) {
			myDialog.dismiss();
		}
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_tv, null);
		((TextView) view.findViewById(R.id.tv_tishi)).setText("你确定要取消这张订单？");
		// On confirm, the listener dismisses this dialog and calls cancleService.
		myDialog = DialogUtils.showDialog(view, this, true, "提示", false,
				new CancelOrderClickListener(this));

		myDialog.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finishActivity();
			break;
        // Uid is empty until the detail answer sets it.
        case R.id.iv_head: {
            ActivityLauncher.startLawyerPersonInfo2(this, Uid);
        }
            break;
        // lawyerInfo is null until the detail answer arrives; the button becomes visible only
        // after that.
        case R.id.pingjia: { // 去评价律师
            ActivityLauncher.startLawyerComment(this, lawyerInfo);
        }
            break;
            case R.id.btn_cancle_order:
                showCancleDailog();
                break;
            case R.id.tv_question: { // 直接打电话给律师
                String phoneNumber = mobile;
			CommonUtils.logDebug("aaa",phoneNumber);
			// With no mobile from the detail answer, a toast is shown and no call is made.
			if (StringUtils.isEmpty(phoneNumber)) {
				CommonUtils.showShortToast(this, "律师暂无电话号码");
				return;
			}
			CommonUtils.callPhone(this, phoneNumber);
		}
			break;

		default:
			break;
		}
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Setting the player to null after releasing it makes later play clicks return early.
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // Volume keys always change the music stream with the system UI and are consumed, whatever
        // is playing.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN && mAudioManager != null) {
            mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
            result = true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP && mAudioManager != null) {
            mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /** 解析播放源 **/
    final List<String> parseVedioJson(JSONObject data) {
		// A null object gives an empty list.
		List<String> vedios = new ArrayList<String>();
		if (data == null) {
			return vedios;
		}
		try {
			JSONArray audioArray = data.optJSONArray("audio_url");
			if (audioArray != null && audioArray.length() > 0) {
				JSONObject audioJson = null;
				String path = "";
				for (int i = 0; i < audioArray.length(); i++) {
					audioJson = audioArray.getJSONObject(i);
					path = audioJson.optString("path");
					// Empty paths are skipped, so [{"path":"a.mp3"},{"path":""}] yields ["a.mp3"].
					if (path != null && !path.equals("")) {
						vedios.add(path);
					}
				}
			}
		} catch (JSONException e) {
			// A JSONException, for example an element that is not an object, stops the loop, and
			// the paths collected so far are returned.
			e.printStackTrace();
		}
		return vedios;
	}

}
