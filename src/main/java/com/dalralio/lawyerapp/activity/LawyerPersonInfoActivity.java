/*
 * Shows one lawyer's profile, ratings and paged comments for the user to pick that lawyer, under a
 * countdown that closes the screen when time runs short. onCreate reads the intent extras, builds
 * the list with a header view, starts the timer and requests the category labels; that response,
 * or its failure, then triggers the first profile and comment request. All replies come through
 * one ApiCallback and are routed by request code: 447 for labels, 233 for profile and comments, 73
 * for selection. parseAllCommentList fills the profile fields and appends comments, then setData
 * renders the header. Pull-to-refresh and the select button reuse the same request and callback
 * path.
 */
package com.dalralio.lawyerapp.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dalralio.lawyerapp.ActivityLauncher;
import com.dalralio.lawyerapp.MyApplication;
import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.adapter.CommentAdapter;
import com.dalralio.lawyerapp.adapter.TextGridAdapter;
import com.dalralio.lawyerapp.model.CommentInfo;
import com.dalralio.lawyerapp.model.LawyerInfo;
import com.dalralio.lawyerapp.model.SelectItem;
import com.dalralio.lawyerapp.net.ApiCallback;
import com.dalralio.lawyerapp.net.ApiClient;
import com.dalralio.lawyerapp.net.ApiErrorException;
import com.dalralio.lawyerapp.net.ApiUnknownException;
import com.dalralio.lawyerapp.utils.AppCountDownTimer;
import com.dalralio.lawyerapp.utils.CommonUtils;
import com.dalralio.lawyerapp.utils.DateUtils;
import com.dalralio.lawyerapp.utils.DialogUtils;
import com.dalralio.lawyerapp.utils.ImageOptions;
import com.dalralio.lawyerapp.utils.JsonParser;
import com.dalralio.lawyerapp.utils.StringUtils;
import com.dalralio.lawyerapp.widget.LoadTipView;
import com.dalralio.lawyerapp.widget.MyGridView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LawyerPersonInfoActivity extends BaseActivity implements
		OnClickListener {
	PullToRefreshListView pull_lv;
	private ListView list;
	/**
	 * True for a reload from the top, false when the next page is appended; the callback reads it
	 * to decide whether to clear the list.
	 */
	boolean isRefreshDown = true;
	/**
	 * Offset sent as "start"; pull-up sets it to the number of comments already held.
	 */
	int rp_start = 0;
	/**
	 * Page size sent as "limit".
	 */
	private int rp_limit = 20;
	LoadTipView loadView;
	CommentAdapter adapter;
	ArrayList dataList;
	private String skilled_in;
	private String city;
	private String pract_no;
	private String realname;
	private String uid;
	private MyGridView grid;
	private ImageView iv_back, iv_head;
	TextView tv_time;
	private TextView tv_choose, tv_name,
			tv_lawyer_num, tv_lawyer_company, tv_work_year, tv_lawyer_address,
			tv_star, tv_good, tv_medium, tv_bad, tv_details;
	private RatingBar ratingBar;
	private String pract_bodies;
	private String work_year;
	private String star;
	private String good;
	private String medium;
	private String bad;
	private String careful_star_total;
	private String attitude_star_total;
	private String patient_star_total;
	private String scale;
	private String avatar;
	private ArrayList strArray;
	/**
	 * Replaced wholesale by the split result in setData, so its initial length of 11 has no
	 * effect.
	 */
	private String[] array = new String[11];

	/**
	 * Fallback labels indexed by skill code minus one; the 447 response replaces them when parsing
	 * yields a non-null array.
	 */
	String[] iconName = { "合同纠纷", "劳动人事", "财产权益", "知识竞争", "物权纠纷", "婚姻家庭",
			"债权纠纷", "公司金融", "人格纠纷", "交通意外", "侵权纠纷", "劳动用工" };

	/**
	 * Read from the intent; when true together with fromWho 1, a successful selection shows a
	 * notice instead of opening the next screen.
	 */
	boolean isDaixiao = false;
	int fromWho = 0;
	/**
	 * Set only in the timer's onFinish; after that, a failed selection also closes the screen.
	 */
	boolean isTimeOver = false;

	AppCountDownTimer myCountDownTime;

	/**
	 * Countdown length in milliseconds from the intent, defaulting to 0 when absent.
	 */
	private long durationTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lawyer_person_info);
		initView();
		initListener();
		// The timer starts before any data arrives, so the countdown runs while the profile is
		// still loading.
		setCountDownTimer();
		loadView.showLoading();
		// Only the label request is sent here; getData is chained from its callback so the skill
		// codes map through the newest labels.
		initiconName();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling here stops ticks from updating views or finishing an already destroyed
		// activity.
		if (myCountDownTime != null) {
			myCountDownTime.cancel();
			myCountDownTime = null;
		}
		if (myDialog2 != null) {
			myDialog2.dismiss();
		}
	}

	/**
	 * Each call sends the current rp_start and rp_limit, so callers must set both paging fields
	 * first.
	 */
	final void getData() {
		RequestParams params = ApiClient.createParams("LawyerPersonInfo");
		params.put("uid", uid);
		params.put("start", rp_start);
		params.put("limit", rp_limit);
		ApiClient.sendRequest("https://service.example/api/index.php", 233, params, httpListener);
	}

	private void initListener() {
		iv_back.setOnClickListener(this);
		tv_choose.setOnClickListener(this);
	}

	private void initView() {
		uid = getIntent().getStringExtra("uid");
		durationTime = getIntent().getLongExtra("durationTime", 0);
		fromWho = getIntent().getIntExtra("fromWho", 0);
		// Used as the selection target in onClick and passed on to the next screen after a
		// successful selection.
		theSelected = (LawyerInfo) getIntent().getSerializableExtra(
				"theSelected");
		isDaixiao = getIntent().getBooleanExtra("isDaixiao", false);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		dataList = new ArrayList();
		adapter = new CommentAdapter(this, dataList, true);
		pull_lv = (PullToRefreshListView) findViewById(R.id.pull_lv);
		list = pull_lv.getRefreshableView();
		pull_lv.setMode(PullToRefreshBase.Mode.BOTH);
		list.setAdapter(adapter);
		// The header holds all the profile views that setData later fills; it scrolls with the
		// comments.
		list.addHeaderView(initHead());
		pull_lv.setOnRefreshListener(orderOnRefresh);
		loadView = (LoadTipView) findViewById(R.id.loadView);
		// Reloads go through pull-to-refresh instead of the tip view, even when the list is empty.
		loadView.setCanLoadAgain(false);
		loadView.setEmptyCanPullRefresh(true);
		loadView.setRelevanceView(pull_lv);
		CommonUtils.logDebug("=======", uid);
	}

	/**
	 * 第一步
	 */
	private void initiconName() {

		RequestParams params = ApiClient.createParams("Get_law_type");
		ApiClient.sendRequest("https://service.example/api/index.php", 447, params, httpListener);
	}

	/** 头部控件 */
	private View initHead() {
		View view = View.inflate(this, R.layout.lawyer_person_info_head, null);

		iv_head = (ImageView) view.findViewById(R.id.iv_head);
		tv_time = (TextView) view.findViewById(R.id.tv_time);
		tv_choose = (TextView) view.findViewById(R.id.tv_choose);
		tv_name = (TextView) view.findViewById(R.id.tv_name);
		tv_lawyer_num = (TextView) view.findViewById(R.id.tv_lawyer_num);
		tv_lawyer_company = (TextView) view
				.findViewById(R.id.tv_lawyer_company);
		tv_work_year = (TextView) view.findViewById(R.id.tv_work_year);
		tv_lawyer_address = (TextView) view
				.findViewById(R.id.tv_lawyer_address);
		grid = (MyGridView) view.findViewById(R.id.grid);
		strArray = new ArrayList();
		tv_star = (TextView) view.findViewById(R.id.tv_star);
		tv_good = (TextView) view.findViewById(R.id.tv_good);
		tv_medium = (TextView) view.findViewById(R.id.tv_medium);
		tv_bad = (TextView) view.findViewById(R.id.tv_bad);
		tv_details = (TextView) view.findViewById(R.id.tv_details);
		ratingBar = (RatingBar) view.findViewById(R.id.ratingBar);
		return view;
	}

	private void setCountDownTimer() {
		// Ticks come once per second, and each remaining-millisecond value is cut down to whole
		// seconds.
		myCountDownTime = new AppCountDownTimer(durationTime, 1000) {
			@Override
			public void onTick(long arg0) {
				// For example, 59999 ms becomes 59, so the 60-second warning fires on the tick
				// that truncates to exactly 60.
				long ti = arg0 / 1000;
				if (ti > 0) {
					tv_time.setText("剩余时间\n   " + DateUtils.formatTime(ti));
				} else {
					tv_time.setText("剩余时间\n   0");
				}

				if (ti == 60) {
					showTipDailog2("剩余1分钟，请尽快选择律师");
				}
				// The screen closes about five seconds before the timer runs out.
				if (ti == 5) {
					thisFinishAc(false);
				}
			}

			@Override
			public void onFinish() {
				// Closes without a result; isTimeOver is set afterwards so a selection reply still
				// in flight will also close the screen if it fails.
				thisFinishAc(false);
				isTimeOver = true;
			}
		};
		myCountDownTime.start();
	}

	/**
	 * Runs after every comment response, so the header is redrawn on each page, using whatever
	 * fields the last parse left.
	 */
	private void setData() {
		// 获取律师擅长领域
		try {
			strArray.clear();
			// Codes are 1-based: "1,3" maps to iconName[0] and iconName[2], and a single "5" maps
			// to iconName[4]. Empty pieces are skipped.
			if (skilled_in.contains(",")) {
				array = skilled_in.split(",");
				for (int i = 0; i < array.length; i++) {
					if (array.length == 0 || array[i].equals("")) {
					} else {
						strArray.add(iconName[Integer.parseInt(array[i]) - 1]);
					}
				}
			} else {
				strArray.add(iconName[Integer.parseInt(skilled_in) - 1]);
			}
		} catch (Exception e) {
			CommonUtils.logDebug("LawyerPersonInfoActivity", "获取律师擅长领域失败");
		}
		grid.setAdapter(new TextGridAdapter(this, strArray));
		CommonUtils.logDebug("=--=", strArray + "");
		// The fallback dash applies only to an empty text, and this text always carries a prefix.
		CommonUtils.setTextOrDefault(tv_name, realname + "      律师", "---");
		CommonUtils.setTextOrDefault(tv_lawyer_num, "律师证号：" + pract_no, "---");
		CommonUtils.setTextOrDefault(tv_lawyer_company, "执业机构：" + pract_bodies,
				"---");
		CommonUtils.setTextOrDefault(tv_work_year, "从业年限：" + work_year + "年", "---");
		CommonUtils.setTextOrDefault(tv_lawyer_address, "城       市：" + city, "---");
		CommonUtils.setTextOrDefault(tv_star, star, "0");
		CommonUtils.setTextOrDefault(tv_good, "好评" + good, "0");
		CommonUtils.setTextOrDefault(tv_medium, "中评" + medium, "0");
		CommonUtils.setTextOrDefault(tv_bad, "差评" + bad, "0");
		ratingBar.setRating(Float.parseFloat(star));
		// That literal placeholder is shown as is, with no percent sign.
		if (scale.equals("暂无评价")) {
			tv_details.setText("够耐心" + patient_star_total + " | 够仔细"
					+ careful_star_total + " | 态度好" + attitude_star_total
					+ "      好评率" + scale);
		} else {
			// A decimal rate is truncated, not rounded: "87.9" is shown as "87%".
			if (scale.contains(".")) {
				tv_details.setText("够耐心" + patient_star_total + " | 够仔细"
						+ careful_star_total + " | 态度好" + attitude_star_total
						+ "      好评率" + scale.split("\\.")[0] + "%");
			}
			if (!scale.contains(".")) {
				tv_details.setText("够耐心" + patient_star_total + " | 够仔细"
						+ careful_star_total + " | 态度好" + attitude_star_total
						+ "      好评率" + scale + "%");
			}
		}
		int size = getResources().getDimensionPixelOffset(
				R.dimen.my_headimg_wh);
		DisplayImageOptions options = ImageOptions.createRoundedOptions(size / 2, R.drawable.header);
		// The image URL asks for a square of the header dimension, and the rounding radius is half
		// that size, which gives a circle.
		String imageUrl = ImageOptions.buildImageUrl(avatar, size, size, 2);
		CommonUtils.logDebug("------d---", imageUrl);
		ImageLoader.getInstance().displayImage(imageUrl, iv_head, options);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finishActivity();
			break;
		case R.id.tv_choose:
			// Sends the selection request for the lawyer passed in through the intent; the reply
			// comes back with code 73.
			toSelectLawyer(theSelected.getId());
			break;
		default:
			break;
		}
	}

	Dialog myDialog = null;
	Dialog myDialog2 = null;

	/**
	 * Dismisses any earlier dialog of this kind first, so only one is open; its button also closes
	 * the activity.
	 */
	final void showTipDailog(String content) {
		if (myDialog != null) {
			myDialog.dismiss();
		}
		myDialog = DialogUtils.showCustomDialog(LayoutInflater.from(this)
				.inflate(R.layout.dialog_tv, null), this, content,
				new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						myDialog.dismiss();
						finishActivity();
					}
				});
		myDialog.show();
	}

	/**
	 * Informational only: its button just dismisses it, and onDestroy dismisses it too.
	 */
	final void showTipDailog2(String content) {
		if (myDialog2 != null) {
			myDialog2.dismiss();
		}
		myDialog2 = DialogUtils.showCustomDialog(LayoutInflater.from(this)
				.inflate(R.layout.dialog_tv, null), this, content,
				new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						myDialog2.dismiss();
					}
				});
		myDialog2.show();
	}

	/**
	 * Cancels the timer first so no later tick or onFinish calls this again; result 100 is set
	 * only for a successful selection.
	 */
	final void thisFinishAc(boolean selectOK) {
		if (myCountDownTime != null) {
			myCountDownTime.cancel();
			myCountDownTime = null;
		}
		if (selectOK) {
			this.setResult(100);
		}
		finishActivity();
	}

	private ApiCallback httpListener = new ApiCallback() {

		@Override
		public void onError(Exception ex, int reqcode) {
			// A failed label request still loads the profile, using the built-in labels.
			if(reqcode==447){
				getData();
			}
			if (reqcode == 233) {
				pull_lv.onRefreshComplete();
				// After a failed first load or reload, the list is emptied and the failure tip
				// shown; a failed page append leaves the loaded comments in place.
				if (isRefreshDown) {
					dataList.clear();
					adapter.notifyDataSetChanged();
					loadView.showLoadFailed();
				}
			} else if (reqcode == 73) {
				CommonUtils.dismissLoadingDialog();
				// A failed selection closes the screen only once the countdown has finished;
				// otherwise the user may try again.
				if (isTimeOver) {
					CommonUtils.showLongToast(LawyerPersonInfoActivity.this,
							"选择律师失败");
					thisFinishAc(false);
				}
			}
			if (ex instanceof ApiUnknownException) {
				DialogUtils.showDialogMessage(LawyerPersonInfoActivity.this,
						ex.getMessage());
			}
			// A short toast follows every error, whatever the request code.
			if (ex instanceof ApiErrorException) {
				CommonUtils.showShortToast(LawyerPersonInfoActivity.this,
						getString(R.string.not_network));
			} else {
				CommonUtils.showShortToast(LawyerPersonInfoActivity.this,
						getString(R.string.link_fall));
			}
		}

		@Override
		public void onCancel() {

		}

		@Override
		public void onComplete(String result, int reqcode) {
			if(reqcode==447){
				String[] iconNames = JsonParser.parseTitles(result);
				if(iconNames!=null){
					iconName=iconNames;
				}
				getData();
			}
			if (reqcode == 233) {
				CommonUtils.logDebug("=======", result);
				if (isRefreshDown) {
					dataList.clear();
				}
				int before = dataList.size();
				parseAllCommentList(result);
				if (before == dataList.size() && !isRefreshDown) {
					CommonUtils.showShortToast(LawyerPersonInfoActivity.this,
							getString(R.string.l_no_more_data));
				}
				adapter.notifyDataSetChanged();
				pull_lv.onRefreshComplete();
				loadView.hide();
			} else if (reqcode == 73) {
				CommonUtils.logDebug("====SelectLawyer", result);
				CommonUtils.dismissLoadingDialog();
				SelectItem selectitem = JsonParser.parseResult(result);
				// Success with fromWho 1 and isDaixiao stops the timer and shows a notice whose
				// button closes the screen. Success with fromWho 1 alone, or with 3, opens the
				// serving screen and finishes with result 100. Any other fromWho does nothing.
				if (selectitem.isChecked()) {
					if (fromWho == 1) {
						if (isDaixiao) {
							if (myCountDownTime != null) {
								myCountDownTime.cancel();
								myCountDownTime = null;
							}
							showTipDailog("选择律师成功，律师会主动联系客户");
						} else {
							ActivityLauncher.startLawyerServeing(LawyerPersonInfoActivity.this, fromWho, theSelected);
							thisFinishAc(true);
						}
					} else if (fromWho == 3) {
						ActivityLauncher.startLawyerServeing(LawyerPersonInfoActivity.this, fromWho, theSelected);
						thisFinishAc(true);
					}
				} else {
					// The server's text is preferred over the generic failure message when it is
					// not empty.
					String servermes = selectitem.getText();
					if (!StringUtils.isEmpty(servermes)) {
						CommonUtils.showShortToast(
								LawyerPersonInfoActivity.this, servermes);
					} else {
						CommonUtils.showShortToast(
								LawyerPersonInfoActivity.this, "选择律师失败");

					}
					if (isTimeOver) {
						thisFinishAc(false);
					}
				}

			}
		}
	};

	private PullToRefreshBase.OnRefreshListener2 orderOnRefresh = new PullToRefreshBase.OnRefreshListener2() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase refreshView) {
			isRefreshDown = true;
			rp_start = 0;
			getData();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase refreshView) {
			isRefreshDown = false;
			// For example, with 20 comments loaded the next request asks for start 20 and limit
			// 20.
			rp_start = dataList.size();
			getData();
		}
	};

	/**
	 * 功能：解析律师评论列表
	 */
	public void parseAllCommentList(String result) {
		try {
			// An exception anywhere here, such as a missing "data" or "lawyer_info" object, skips
			// setData and any comments not yet added.
			JSONObject jsonObject1 = new JSONObject(result);
			JSONObject result1 = jsonObject1.optJSONObject("data");
			JSONObject lawyer_info = result1.optJSONObject("lawyer_info");
			avatar = lawyer_info.optString("avatar");
			realname = lawyer_info.optString("realname");
			pract_no = lawyer_info.optString("pract_no");
			pract_bodies = lawyer_info.optString("pract_bodies");
			city = lawyer_info.optString("city");
			work_year = lawyer_info.optString("work_year");
			skilled_in = lawyer_info.optString("skilled_in");

			star = result1.optString("star");
			good = result1.optString("good");
			medium = result1.optString("medium");
			bad = result1.optString("bad");
			patient_star_total = result1.optString("patient_star_total");
			// optString turns a JSON null into the text "null", so both that text and an empty
			// value become "0" for display.
			if (StringUtils.isEmpty(patient_star_total)
					|| patient_star_total.equals("null")) {
				patient_star_total = "0";
			}
			careful_star_total = result1.optString("careful_star_total");
			if (StringUtils.isEmpty(careful_star_total)
					|| careful_star_total.equals("null")) {
				careful_star_total = "0";
			}
			attitude_star_total = result1.optString("attitude_star_total");
			if (StringUtils.isEmpty(attitude_star_total)
					|| attitude_star_total.equals("null")) {
				attitude_star_total = "0";
			}

			scale = result1.optString("scale");

			JSONArray comment_list = result1.optJSONArray("comment_list");

			if (comment_list != null) {
				if (comment_list.length() > 0) {
					for (int i = 0; i < comment_list.length(); i++) {
						CommentInfo commentInfo = new CommentInfo();
						JSONObject jsonObject = comment_list.optJSONObject(i);
						commentInfo.setId(jsonObject.optString("id"));
						commentInfo
								.setUsername(jsonObject.optString("mb_username"));
						commentInfo.setAvatar(jsonObject
								.optString("mb_avatar"));
						commentInfo
								.setCreateTime(jsonObject.optString("creat_time"));
						commentInfo.setServiceType(jsonObject
								.optString("service_type"));
						commentInfo.setCommentType(jsonObject
								.optString("comment_type"));
						commentInfo.setPatientStar(jsonObject
								.optString("patient_star"));
						commentInfo.setCarefulStar(jsonObject
								.optString("careful_star"));
						commentInfo.setAttitudeStar(jsonObject
								.optString("attitude_star"));
						commentInfo.setAdviceType(jsonObject
								.optString("advice_type"));
						commentInfo.setOrderNo(jsonObject.optString("order_no"));
						commentInfo.setLawType(jsonObject.optString("law_type"));
						commentInfo.setContent(jsonObject.optString("content"));
						// Each comment gets the raw totals from the response, without the "0"
						// substitution applied to the header fields.
						commentInfo.setPatientStarTotal(result1
								.optString("patient_star_total"));
						commentInfo.setCarefulStarTotal(result1
								.optString("careful_star_total"));
						commentInfo.setAttitudeStarTotal(result1
								.optString("attitude_star_total"));
						dataList.add(commentInfo);

					}
				}
			}
			setData();
		} catch (Exception e) {
			CommonUtils.logDebug("zixunTest", "e:" + e.getMessage());

		}

	}

	LawyerInfo theSelected = null;

	/**
	 * Shows a blocking loading dialog that both the success and error paths of the 73 reply
	 * dismiss.
	 */
	private void toSelectLawyer(String id) {
		CommonUtils.logDebug("zixunTest", "toSelectLawyer id:" + id);
		CommonUtils.showLoadingDialog(this, getString(R.string.wait));
		RequestParams params = ApiClient.createParams("SelectLawyer");
		// The request carries the signed-in user's token and the chosen lawyer's id.
		params.put("token", MyApplication.getInstance().getUser().getToken());
		params.put("id", id);
		ApiClient.sendRequest("https://service.example/api/index.php", 73, params, httpListener);
	}

}
