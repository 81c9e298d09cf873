/*
 * Shows a lawyer's profile page. On creation it first requests the practice-area titles (code
 * 447), and on either success or error then requests the profile (code 233) with uid, start and
 * limit. Each 233 response is parsed into the lawyer fields, rating totals, price and appended
 * comments, and setData pushes them into the header view built by initHead. Pull-down resets
 * paging and replaces the list, while pull-up asks from the current list size and appends. Tapping
 * tv_go opens the payment screen with the parsed price and LawyerInfo.
 */
package com.dalralio.lawyerapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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
import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.adapter.CommentAdapter;
import com.dalralio.lawyerapp.adapter.TextGridAdapter;
import com.dalralio.lawyerapp.model.CommentInfo;
import com.dalralio.lawyerapp.model.LawyerInfo;
import com.dalralio.lawyerapp.net.ApiCallback;
import com.dalralio.lawyerapp.net.ApiClient;
import com.dalralio.lawyerapp.net.ApiErrorException;
import com.dalralio.lawyerapp.net.ApiUnknownException;
import com.dalralio.lawyerapp.utils.CommonUtils;
import com.dalralio.lawyerapp.utils.DialogUtils;
import com.dalralio.lawyerapp.utils.ImageOptions;
import com.dalralio.lawyerapp.utils.JsonParser;
import com.dalralio.lawyerapp.utils.StringUtils;
import com.dalralio.lawyerapp.widget.LoadTipView;
import com.dalralio.lawyerapp.widget.MyGridView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 律师个人信息
 */
public class LawyerPersonInfoActivity3 extends BaseActivity implements
		View.OnClickListener {
	private ImageView iv_back;
	/**
	 * Display names of the lawyer's practice areas, rebuilt by setData from skilled_in and shown
	 * in grid.
	 */
	private ArrayList strArray; // GridView数据数组

	private String avatar; // 头像
	private String realname; // 名字
	private String pract_no; // 律师证号
	private String pract_bodies; // 执业机构
	private String city; // 所在城市
	private String work_year; // 工作年限
	private String skilled_in; // 擅长领域
	private String star; // 星级评分
	private String good;
	private String medium;
	private String bad;
	private String patient_star_total; // 耐心、仔细、态度评分
	private String careful_star_total;
	private String attitude_star_total;
	/**
	 * Raw server text; setData shows it unchanged when it is "暂无评价", otherwise cut at the decimal
	 * point with "%" appended.
	 */
	private String scale; // 好评率

	private TextView tv_show_money;
	/**
	 * Price and price id read from lawyer_info; both are passed to the payment screen, and setData
	 * compares money with "0".
	 */
	private String money, moneyID;
	private LawyerInfo lawyerInfo;
	private String uid;

	private TextView tv_name;
	private TextView tv_lawyer_num;
	private TextView tv_lawyer_company;
	private TextView tv_work_year;
	private TextView tv_lawyer_address;

	private TextView tv_star;
	private TextView tv_good;
	private TextView tv_medium;
	private TextView tv_bad;
	private TextView tv_details;
	private MyGridView grid;
	private RatingBar ratingBar;
	private TextView tv_go;

	private ImageView iv_head;

	/**
	 * Decides whether a 233 response replaces dataList (pull-down) or appends to it (pull-up);
	 * starts true so the first load replaces.
	 */
	boolean isRefreshDown = true;
	/**
	 * Offset sent as "start"; reset to 0 on pull-down and set to the list size on pull-up.
	 */
	int rp_start = 0; // 起始值
	private int rp_limit = 20; // 每页返回的条数

	PullToRefreshListView pull_lv;
	private ListView list;
	CommentAdapter adapter;
	ArrayList dataList;
	LoadTipView loadView;

	/**
	 * Overwritten by the split in setData, so the initial 11 slots only matter before the first
	 * profile arrives.
	 */
	private String[] array = new String[11]; // 律师擅长领域---data数组
	/**
	 * Default titles indexed by area code minus one, e.g. code "3" maps to iconName[2] "财产权益";
	 * replaced by the server's titles when the 447 response parses.
	 */
	String[] iconName = new String[] { "合同纠纷", "劳动人事", "财产权益", "知识竞争", "物权纠纷",
			"婚姻家庭", "债权纠纷", "公司金融", "人格纠纷", "交通意外", "侵权纠纷", "劳动用工" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lawyer_person_info3);

		// initView must run first, since it finds the views that initListener and showLoading use.
		initView();
		initListener();
		loadView.showLoading();
		initiconName(); // 获取律师擅长领域
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		// Created once, then filled by every profile response and handed to the payment screen.
		if (lawyerInfo == null) {
			lawyerInfo = new LawyerInfo();
		}
		// Sent with every profile request.
		uid = getIntent().getStringExtra("uid");
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_show_money = (TextView) findViewById(R.id.tv_show_money);
		tv_go = (TextView) findViewById(R.id.tv_go);

		dataList = new ArrayList();
		adapter = new CommentAdapter(this, dataList, true);
		pull_lv = (PullToRefreshListView) findViewById(R.id.pull_lv);
		list = pull_lv.getRefreshableView();
		// BOTH enables pull-down refresh and pull-up load-more on the same list.
		pull_lv.setMode(PullToRefreshBase.Mode.BOTH);
		list.setAdapter(adapter);
		// The profile header is added as a list header so it scrolls together with the comments.
		list.addHeaderView(initHead());
		// 设置上下拉刷新事件监听器
		pull_lv.setOnRefreshListener(orderOnRefresh);

		loadView = (LoadTipView) findViewById(R.id.loadView);
		loadView.setCanLoadAgain(false);
		loadView.setEmptyCanPullRefresh(true); // 设置空布局可下拉刷新
		loadView.setRelevanceView(pull_lv);
	}

	/**
	 * 初始化头部信息
	 */
	private View initHead() {
		// 填充数据
		View headView = View.inflate(this, R.layout.lawyer_person_info_head,
				null);
		iv_head = (ImageView) headView.findViewById(R.id.iv_head);
		TextView tv_time = (TextView) headView.findViewById(R.id.tv_time);
		TextView tv_choose = (TextView) headView.findViewById(R.id.tv_choose);
		// These two header fields have no data on this page, so they are hidden while still taking
		// their space.
		tv_time.setVisibility(View.INVISIBLE);
		tv_choose.setVisibility(View.INVISIBLE);

		tv_name = (TextView) headView.findViewById(R.id.tv_name);
		tv_lawyer_num = (TextView) headView.findViewById(R.id.tv_lawyer_num);
		tv_lawyer_company = (TextView) headView
				.findViewById(R.id.tv_lawyer_company);
		tv_lawyer_address = (TextView) headView
				.findViewById(R.id.tv_lawyer_address);
		tv_work_year = (TextView) headView.findViewById(R.id.tv_work_year);
		grid = (MyGridView) headView.findViewById(R.id.grid);
		// Allocated here so setData can clear and refill it on each response.
		strArray = new ArrayList<String>();

		tv_star = (TextView) headView.findViewById(R.id.tv_star);
		tv_good = (TextView) headView.findViewById(R.id.tv_good);
		tv_medium = (TextView) headView.findViewById(R.id.tv_medium);
		tv_bad = (TextView) headView.findViewById(R.id.tv_bad);
		tv_details = (TextView) headView.findViewById(R.id.tv_details);
		ratingBar = (RatingBar) headView.findViewById(R.id.ratingBar);
		return headView;
	}

	/**
	 * 设置点击事件
	 */
	private void initListener() {
		iv_back.setOnClickListener(this);
		tv_go.setOnClickListener(this);
	}

	/**
	 * 界面数据
	 */
	private void setData() {
		CommonUtils.logDebug("LawyerPersonInfoActivity", "strArray=" + strArray);
		try {
			// Cleared first so repeated responses do not stack duplicate areas; with "1,3" and
			// default titles the grid shows 合同纠纷 and 财产权益, and empty pieces such as in "1,,3" are
			// skipped.
			strArray.clear();
			if (skilled_in.contains(",")) {
				array = skilled_in.split(",");
				for (int i = 0; i < array.length; i++) {
					if (array.length != 0&&!array[i].equals("")) {
						// A non-numeric or out-of-range code throws; the catch below keeps
						// whatever areas were added before it.
						strArray.add(iconName[Integer.parseInt(array[i]) - 1]);
					}
				}
			} else {
				// A single code without a comma, e.g. "5", maps to iconName[4] "物权纠纷".
				strArray.add(iconName[Integer.parseInt(skilled_in) - 1]);
			}
		} catch (Exception e) {
			CommonUtils.logDebug("LawyerPersonInfoActivity",
					"获取律师擅长领域失败");
		}
		grid.setAdapter(new TextGridAdapter(this, strArray));
		CommonUtils.logDebug("=--=", strArray + "");

		CommonUtils.setTextOrDefault(tv_name, realname + "      律师", "---");
		CommonUtils.setTextOrDefault(tv_lawyer_num, "律师证号：" + pract_no, "---");
		CommonUtils.setTextOrDefault(tv_lawyer_company, "执业机构：" + pract_bodies,
				"---");
		CommonUtils
				.setTextOrDefault(tv_work_year, "从业年限：" + work_year + "年", "---");
		CommonUtils.setTextOrDefault(tv_lawyer_address, "城       市：" + city,
				"---");
		CommonUtils.setTextOrDefault(tv_star, star, "0");
		CommonUtils.setTextOrDefault(tv_good, "好评" + good, "0");
		CommonUtils.setTextOrDefault(tv_medium, "中评" + medium, "0");
		CommonUtils.setTextOrDefault(tv_bad, "差评" + bad, "0");
		// An empty or non-numeric star throws here; setData runs inside parseAllCommentList's try,
		// so the remaining fields (details, price, avatar) are then left untouched.
		ratingBar.setRating(Float.parseFloat(star));
		// Otherwise "85.7" shows as "好评率85%" and "90" as "好评率90%".
		if (scale.equals("暂无评价")) {
			tv_details.setText("够耐心" + patient_star_total + " | 够仔细"
					+ careful_star_total + " | 态度好" + attitude_star_total
					+ "      好评率" + scale);
		} else {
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

		// Only the exact string "0" shows as free; any other value, empty included, is shown as a
		// price.
		if (money.equals("0")) {
			tv_show_money.setText("免费");
		}
		if (!money.equals("0")) {
			tv_show_money.setText("快速咨询律师：" + money + "元");
		}

		int headWH = getResources().getDimensionPixelOffset(R.dimen.my_headimg_wh);
		// Corner radius of half the square size makes the avatar round, with the header drawable
		// as placeholder.
		DisplayImageOptions options = ImageOptions.createRoundedOptions(headWH / 2, R.drawable.header);
		String headImgUrl = ImageOptions.buildImageUrl(avatar, headWH, headWH, 2);
		ImageLoader.getInstance().displayImage(headImgUrl, iv_head, options);
	}

	/**
	 * 访问网络初始化律师擅长领域
	 */
	private void initiconName() {
		// Answered through httpListener with code 447, which then starts the profile load.
		RequestParams params = ApiClient.createParams("Get_law_type");
		ApiClient.sendRequest("https://service.example/api/app/index.php", 447, params, httpListener);
	}

	/**
	 * 访问网络获取数据
	 */
	final void getData() {
		// Paging example: first page sends start 0 and limit 20; a pull-up with 20 comments held
		// sends start 20.
		RequestParams params = ApiClient.createParams("LawyerPersonInfo");
		params.put("uid", uid);
		CommonUtils.logDebug("aaa", uid);
		params.put("start", rp_start);
		params.put("limit", rp_limit);
		ApiClient.sendRequest("https://service.example/api/app/index.php", 233, params, httpListener);
	}

	private ApiCallback httpListener = new ApiCallback() {

		@Override
		public void onComplete(String json, int requestCode) {

			// Titles are installed before getData so setData maps area codes with the server list
			// rather than the defaults.
			if (requestCode == 447) {
				// 律师擅长领域
				String[] iconName1 = JsonParser.parseTitles(json);
				if (iconName1 != null) {
					iconName = iconName1;
				}
				getData();
			}

			if (requestCode == 233) { // 更新数据
				// The size is taken after any clearing, so only a pull-up that adds no comments
				// shows the no-more-data toast.
				if (isRefreshDown) {
					dataList.clear();
				}
				int size = dataList.size();
				parseAllCommentList(json);
				if (size == dataList.size() && !isRefreshDown) {
					CommonUtils.showShortToast(LawyerPersonInfoActivity3.this,
							getString(R.string.l_no_more_data));
				}

				// Ends the refresh indicator and hides the loading view even when the list stayed
				// empty.
				adapter.notifyDataSetChanged();
				pull_lv.onRefreshComplete();

				loadView.hide();
			}
		}

		@Override
		public void onError(Exception e, int requestCode) {
			// A failed title request still loads the profile, which then uses the default titles.
			if (requestCode == 447) {
				getData();
			}
			if (requestCode == 233) { // 更新数据
				pull_lv.onRefreshComplete();
				// A failed pull-up keeps the comments already shown; only pull-down clears them
				// and shows the failure state.
				if (isRefreshDown) { // 当为下拉刷新则清空list,赋上错误提示
					dataList.clear();
					adapter.notifyDataSetChanged();
					loadView.showLoadFailed();
				}
			}

            // ApiUnknownException gets a dialog and then also the link_fall toast, since the else
            // branch below catches every type other than ApiErrorException.
            if (e instanceof ApiUnknownException) {
                DialogUtils.showMessage(LawyerPersonInfoActivity3.this, e.getMessage());
            }
            if (e instanceof ApiErrorException) {
            	CommonUtils.showShortToast(LawyerPersonInfoActivity3.this, getString(R.string.not_network));
            } else {
            	CommonUtils.showShortToast(LawyerPersonInfoActivity3.this, getString(R.string.link_fall));
            }
		}

		@Override
		public void onCancel() {
		}
	};

	/**
	 * pull_lv 下拉、上拉事件
	 */
	private PullToRefreshBase.OnRefreshListener2 orderOnRefresh = new PullToRefreshBase.OnRefreshListener2() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase refreshView) {
			isRefreshDown = true; // 下拉刷新,请求头部数据
			rp_start = 0; // 下拉刷新时重置起始行

			getData();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase refreshView) {
			isRefreshDown = false; // 上拉加载,请求更多数据
			// Offset equals the count already held, so the next page continues where the list
			// ends.
			rp_start = dataList.size();

			getData();
		}
	};

	/**
	 * Re-reads lawyer fields and totals on every response and appends comments; a missing "data"
	 * or "lawyer_info" object throws, is logged, and nothing is shown.
	 */
	public void parseAllCommentList(String json) {
		try {
			JSONObject object = new JSONObject(json);

			JSONObject data = object.optJSONObject("data");

			// 解析律师信息
			JSONObject lawyer_info = data.optJSONObject("lawyer_info");
			avatar = lawyer_info.optString("avatar");
			realname = lawyer_info.optString("realname");
			pract_no = lawyer_info.optString("pract_no");
			pract_bodies = lawyer_info.optString("pract_bodies");
			city = lawyer_info.optString("city");
			work_year = lawyer_info.optString("work_year");
			skilled_in = lawyer_info.optString("skilled_in");

			// 星评
			star = data.optString("star");
			good = data.optString("good");
			medium = data.optString("medium");
			bad = data.optString("bad");
			patient_star_total = data.optString("patient_star_total");
			// Empty or literal "null" totals become "0" so the details line never shows "null".
			if (StringUtils.isEmpty(patient_star_total)
					|| patient_star_total.equals("null")) {
				patient_star_total = "0";
			}
			careful_star_total = data.optString("careful_star_total");
			if (StringUtils.isEmpty(careful_star_total)
					|| careful_star_total.equals("null")) {
				careful_star_total = "0";
			}
			attitude_star_total = data.optString("attitude_star_total");
			if (StringUtils.isEmpty(attitude_star_total)
					|| attitude_star_total.equals("null")) {
				attitude_star_total = "0";
			}
			scale = data.optString("scale");

			// 评论列表
			JSONArray comArry = data.optJSONArray("comment_list");
			if ((null != comArry) && (0 < comArry.length())) {
				for (int i = 0; i < comArry.length(); i++) {
					CommentInfo ci = new CommentInfo();
					JSONObject comment = comArry.optJSONObject(i);
					ci.setId(comment.optString("id"));
					ci.setMbUsername(comment.optString("mb_username"));
					ci.setMbAvatar(comment.optString("mb_avatar"));
					ci.setCreatTime(comment.optString("creat_time"));
					ci.setServiceType(comment.optString("service_type"));
					ci.setCommentType(comment.optString("comment_type"));
					ci.setPatientStar(comment.optString("patient_star"));
					ci.setCarefulStar(comment.optString("careful_star"));
					ci.setAttitudeStar(comment.optString("attitude_star"));
					ci.setAdviceType(comment.optString("advice_type"));
					ci.setOrderNo(comment.optString("order_no"));
					ci.setLawType(comment.optString("law_type"));
					ci.setContent(comment.optString("content"));
					// Comments get the raw totals from data, not the "0"-substituted values above.
					ci.setPatientStarTotal(data.optString("patient_star_total"));
					ci.setCarefulStarTotal(data.optString("careful_star_total"));
					ci.setAttitudeStarTotal(data.optString("attitude_star_total"));
					CommonUtils.logDebug("LawyerPersonInfoActivity", data.optString("count")+"="+ comment.optString("comment_type"));
					ci.setCount(data.optString("count"));
					dataList.add(ci);
				}
			}

			// 服务（价格）
			money = lawyer_info.optString("price");
			moneyID = lawyer_info.optString("price_id");

			// lawyerInfo is refreshed on each response, so the payment screen receives the latest
			// parsed values.
			lawyerInfo.setUid(uid);
			lawyerInfo.setRealName(realname);
			lawyerInfo.setTaking(lawyer_info.optString("taking"));
			lawyerInfo.setScale(scale);
			lawyerInfo.setPatientStarTotal(patient_star_total);
			lawyerInfo.setCarefulStarTotal(careful_star_total);
			lawyerInfo.setAttitudeStarTotal(attitude_star_total);
			lawyerInfo.setLawyerLevel(lawyer_info
					.optString("lawyer_level"));
			lawyerInfo.setAvatar(avatar);
			// Called last because it reads every field parsed above, including money and scale.
			setData();
		} catch (Exception e) {
			CommonUtils.logDebug("zixunTest", "e:" + e.getMessage());
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 根据返回结果关闭本页
		if (requestCode == 26
				&& resultCode == 100) {
			setResult(100);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finishActivity();
			break;
		case R.id.tv_go:
			// lawyerInfo is set in initView and never cleared, so this branch always runs, even
			// before any profile has loaded.
			if (lawyerInfo != null) {
				ActivityLauncher.startLawyerPromotePay(LawyerPersonInfoActivity3.this, money,
						lawyerInfo, "15", "直接咨询", moneyID);
			}
			break;
		}
	}
}
