/*
 * Shows a lawyer's profile and a paged list of reviews for the "uid" passed in the launching
 * intent. onCreate builds the list with a header view, shows a loading tip and requests the
 * category labels (tag 447). Whether that request succeeds or fails, the callback then requests
 * the profile page (tag 233). Each profile response is parsed into the string fields, its review
 * items are appended to dataList, and setData refreshes the header. Pull-to-refresh works in both
 * directions and re-sends the profile request, with isRefreshDown and rp_start deciding whether
 * the list is replaced or extended.
 */
package com.dalralio.lawyerapp.activity;

import android.os.Bundle;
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
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.adapter.CommentAdapter;
import com.dalralio.lawyerapp.adapter.TextGridAdapter;
import com.dalralio.lawyerapp.model.CommentInfo;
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

public class LawyerPersonInfoActivity2 extends BaseActivity implements
		OnClickListener {
	CommentAdapter adapter;
	/**
	 * Backing list shared with the adapter; it is changed in place, so the adapter has to be
	 * notified after each change.
	 */
	ArrayList dataList;
	/**
	 * True for the first load and for pull-down, false for pull-up; the callback uses it to decide
	 * whether to clear the list before appending and whether an unchanged size means there is no
	 * more data.
	 */
	boolean isRefreshDown = true;
	/**
	 * Offset sent as "start"; pull-down resets it to 0 and pull-up sets it to the number of
	 * reviews already loaded.
	 */
	int rp_start = 0;
	private int rp_limit = 20;
	LoadTipView loadView;
	PullToRefreshListView pull_lv;
	private ListView list;
	private ImageView iv_head, iv_back;
	private TextView tv_name, tv_lawyer_num, tv_lawyer_company,
			tv_lawyer_address, tv_star, tv_good, tv_medium, tv_bad,
			tv_work_year, tv_details;
	private RatingBar ratingBar;
	private MyGridView grid;
	private ArrayList strArray;
	private String uid, avatar, realname, pract_no, pract_bodies, city,
			work_year, star, good, medium, patient_star_total, bad,
			careful_star_total, attitude_star_total, skilled_in, scale;
	/**
	 * Replaced by the result of the split in setData, so the initial length of 11 is not what the
	 * loop there sees.
	 */
	private String[] array = new String[11];
	/**
	 * Built-in labels used when the category request fails or its result can't be parsed; setData
	 * maps a one-based code from skilled_in to an entry here, so code 1 selects the first label.
	 */
	String[] iconName = { "合同纠纷", "劳动人事", "财产权益", "知识竞争", "物权纠纷", "婚姻家庭",
			"债权纠纷", "公司金融", "人格纠纷", "交通意外", "侵权纠纷", "劳动用工" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lawyer_person_info);
		initView();
		initListener();
		loadView.showLoading();
		initiconName();
	}

	/**
	 * One callback serves both requests, told apart by the tag given to sendRequest.
	 */
	private ApiCallback httpListener = new ApiCallback() {

		public void onCancel() {
		}

		@Override
		public void onComplete(String data, int tag) {
			// The category response always leads to the profile request, so the profile loads only
			// after the label table is settled and setData reads the final table.
			if (tag == 447) {
				String[] result = JsonParser.parseTitles(data);
				if (result != null) {
					iconName = result;// 获取法律分类成功
				}
				getData();
			}
			if (tag == 233) {
				if (isRefreshDown) {
					dataList.clear();
				}
				// Comparing sizes before and after parsing detects a pull-up that added nothing;
				// for example, 40 reviews before and 40 after gives the no-more-data toast.
				int oldsize = dataList.size();
				parseAllCommentList(data);
				if (oldsize == dataList.size() && !isRefreshDown) {
					CommonUtils.showShortToast(LawyerPersonInfoActivity2.this,
							getString(R.string.l_no_more_data));
				}
				adapter.notifyDataSetChanged();
				pull_lv.onRefreshComplete();
				loadView.hide();
			}
		}

		@Override
		public void onError(final Exception e, int tag) {
			// A failed category request still loads the profile, which then falls back to the
			// built-in labels.
			if (tag == 447) {
				getData();
			}
			if (tag == 233) {
				pull_lv.onRefreshComplete();
				// Only a failed first load or pull-down empties the list and shows the failure
				// tip; a failed pull-up keeps the reviews already shown.
				if (isRefreshDown) {
					dataList.clear();
					adapter.notifyDataSetChanged();
					loadView.showLoadFailed();
				}
			}
			// The message shown depends on the exception type and is added on top of the per-tag
			// handling above.
			if (e instanceof ApiUnknownException) {
				DialogUtils.showMessage(LawyerPersonInfoActivity2.this, e.getMessage());
			} else if (e instanceof ApiErrorException) {
				CommonUtils
						.showShortToast(LawyerPersonInfoActivity2.this,
								getString(R.string.not_network));
			} else {
				CommonUtils
						.showShortToast(LawyerPersonInfoActivity2.this,
								getString(R.string.link_fall));
			}
		}
	};

	/**
	 * Sends the paged profile request with the current rp_start and rp_limit; callers set
	 * isRefreshDown and rp_start first, because the response handler reads them.
	 */
	final void getData() {
		RequestParams params = ApiClient.createParams("LawyerPersonInfo");
		params.put("uid", uid);
		params.put("start", rp_start);
		params.put("limit", rp_limit);
		ApiClient.sendRequest("https://app.example/api/index.php", 233, params,
				httpListener);
	}

	/**
	 * The header views are kept in fields because setData fills them again on every profile
	 * response, not only the first.
	 */
	private View initHead() {
		View head = View.inflate(this, R.layout.lawyer_person_info_head, null);
		iv_head = (ImageView) head.findViewById(R.id.iv_head);
		TextView tv_time = (TextView) head.findViewById(R.id.tv_time);
		TextView tv_choose = (TextView) head.findViewById(R.id.tv_choose);

		tv_time.setVisibility(View.INVISIBLE);
		tv_choose.setVisibility(View.INVISIBLE);

		tv_name = (TextView) head.findViewById(R.id.tv_name);
		tv_lawyer_num = (TextView) head.findViewById(R.id.tv_lawyer_num);
		tv_lawyer_company = (TextView) head
				.findViewById(R.id.tv_lawyer_company);
		tv_lawyer_address = (TextView) head
				.findViewById(R.id.tv_lawyer_address);
		tv_work_year = (TextView) head.findViewById(R.id.tv_work_year);
		grid = (MyGridView) head.findViewById(R.id.grid);
		strArray = new ArrayList();

		tv_star = (TextView) head.findViewById(R.id.tv_star);
		tv_good = (TextView) head.findViewById(R.id.tv_good);
		tv_medium = (TextView) head.findViewById(R.id.tv_medium);
		tv_bad = (TextView) head.findViewById(R.id.tv_bad);
		tv_details = (TextView) head.findViewById(R.id.tv_details);

		ratingBar = (RatingBar) head.findViewById(R.id.ratingBar);
		return head;
	}

	private void initListener() {
		iv_back.setOnClickListener(this);
	}

	private void initView() {
		uid = getIntent().getStringExtra("uid");
		iv_back = (ImageView) findViewById(R.id.iv_back);
		dataList = new ArrayList();
		adapter = new CommentAdapter(this, dataList, true);
		pull_lv = (PullToRefreshListView) findViewById(R.id.pull_lv);
		list = pull_lv.getRefreshableView();
		// Mode.BOTH turns on both pull-down (reload from offset 0) and pull-up (next page).
		pull_lv.setMode(Mode.BOTH);
		list.setAdapter(adapter);
		// The header sits above the review rows, so the profile fields appear before the comments.
		list.addHeaderView(initHead());
		pull_lv.setOnRefreshListener(orderOnRefresh);
		loadView = (LoadTipView) findViewById(R.id.loadView);
		loadView.setCanLoadAgain(false);
		loadView.setEmptyCanPullRefresh(true);
		loadView.setRelevanceView(pull_lv);
	}

	private OnRefreshListener2 orderOnRefresh = new OnRefreshListener2() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase refreshView) {
			isRefreshDown = true;
			rp_start = 0;
			getData();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase refreshView) {
			isRefreshDown = false;
			// With 20 reviews loaded, start becomes 20, which requests the next page of up to
			// rp_limit items.
			rp_start = dataList.size();
			getData();
		}

	};

	private void initiconName() {
		RequestParams params = ApiClient.createParams("Get_law_type");
		ApiClient.sendRequest("https://app.example/api/index.php",
				447, params, httpListener);
	}

	/**
	 * Fills the header from the fields set by parseAllCommentList, so it has to run after that
	 * parsing.
	 */
	private void setData() {
		CommonUtils.logDebug("LawyerPersonInfoActivity", "strArray=" + strArray);
		try {
			strArray.clear();
			// skilled_in holds one-based codes, comma separated when there are several: "2,5" adds
			// iconName[1] and iconName[4], while "3" alone adds iconName[2]. Empty parts from
			// stray commas are skipped.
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
			// A non-numeric or out-of-range code stops the mapping at that point, but the labels
			// already added still reach the grid below.
			CommonUtils.logDebug("LawyerPersonInfoActivity", "获取律师擅长领域失败");
		}
		grid.setAdapter(new TextGridAdapter(this, strArray));
		CommonUtils.logDebug("=--=", strArray + "");
		CommonUtils.setTextOrDefault(tv_name, realname + "      律师", "---");
		CommonUtils.setTextOrDefault(tv_lawyer_num, "律师证号：" + pract_no, "---");
		CommonUtils.setTextOrDefault(tv_lawyer_company, "执业机构：" + pract_bodies,
				"---");
		CommonUtils.setTextOrDefault(tv_work_year, "从业年限：" + work_year + "年",
				"---");
		CommonUtils.setTextOrDefault(tv_lawyer_address, "城       市：" + city, "---");
		CommonUtils.setTextOrDefault(tv_star, star, "0");
		CommonUtils.setTextOrDefault(tv_good, "好评" + good, "0");
		CommonUtils.setTextOrDefault(tv_medium, "中评" + medium, "0");
		CommonUtils.setTextOrDefault(tv_bad, "差评" + bad, "0");
		ratingBar.setRating(Float.parseFloat(star));
		// When scale equals this fixed text it is shown unchanged. Otherwise it gets a percent
		// sign, and a decimal value is cut at the dot, so "87.5" becomes "87%".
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

		// One pixel size from a dimension resource is used both for the rounded display options
		// and as the width and height in the image URL.
		int image_w_h = getResources().getDimensionPixelOffset(
				R.dimen.my_headimg_wh);
		DisplayImageOptions options = ImageOptions.createRoundedOptions(
				image_w_h / 2, R.drawable.header);
		String url = ImageOptions.buildImageUrl(avatar, image_w_h, image_w_h,
				2);
		ImageLoader.getInstance().displayImage(url, iv_head, options);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finishActivity();
			break;
		default:
			break;
		}
	}

	/**
	 * Overwrites every profile field from the "data" object, appends one CommentInfo per entry of
	 * "comment_list", then calls setData. Any parsing or display exception is only logged, so the
	 * list keeps whatever was added before the failure.
	 */
	public void parseAllCommentList(final String json) {
		try {
			JSONObject obj = new JSONObject(json);
			JSONObject listObj = obj.optJSONObject("data");
			JSONObject lawyer_info = listObj.optJSONObject("lawyer_info");
			avatar = lawyer_info.optString("avatar");
			realname = lawyer_info.optString("realname");
			pract_no = lawyer_info.optString("pract_no");
			pract_bodies = lawyer_info.optString("pract_bodies");
			city = lawyer_info.optString("city");
			work_year = lawyer_info.optString("work_year");
			skilled_in = lawyer_info.optString("skilled_in");
			star = listObj.optString("star");
			good = listObj.optString("good");
			medium = listObj.optString("medium");
			bad = listObj.optString("bad");
			patient_star_total = listObj.optString("patient_star_total");
			// A missing total, or the literal text "null", becomes "0", so the details line shows
			// a number.
			if (StringUtils.isEmpty(patient_star_total)
					|| patient_star_total.equals("null"))
				patient_star_total = "0";
			careful_star_total = listObj.optString("careful_star_total");
			if (StringUtils.isEmpty(careful_star_total)
					|| careful_star_total.equals("null"))
				careful_star_total = "0";
			attitude_star_total = listObj.optString("attitude_star_total");
			if (StringUtils.isEmpty(attitude_star_total)
					|| attitude_star_total.equals("null"))
				attitude_star_total = "0";
			scale = listObj.optString("scale");
			JSONArray array = listObj.optJSONArray("comment_list");
			if (array != null && array.length() > 0) {
				for (int i = 0; i < array.length(); i++) {
					CommentInfo c = new CommentInfo();
					JSONObject itemObj = array.optJSONObject(i);
					c.setId(itemObj.optString("id"));
					c.setUsername(itemObj.optString("mb_username"));
					c.setAvatar(itemObj.optString("mb_avatar"));
					c.setCreateTime(itemObj.optString("creat_time"));
					c.setServiceType(itemObj.optString("service_type"));
					c.setCommentType(itemObj.optString("comment_type"));
					c.setPatientStar(itemObj.optString("patient_star"));
					c.setCarefulStar(itemObj.optString("careful_star"));
					c.setAttitudeStar(itemObj.optString("attitude_star"));
					c.setAdviceType(itemObj.optString("advice_type"));
					c.setOrderNo(itemObj.optString("order_no"));
					c.setLawType(itemObj.optString("law_type"));
					c.setContent(itemObj.optString("content"));
					// Each review also carries the page-level totals and count, read raw here
					// without the "0" substitution applied above.
					c.setPatientStarTotal(listObj.optString("patient_star_total"));
					c.setCarefulStarTotal(listObj.optString("careful_star_total"));
					c.setAttitudeStarTotal(listObj.optString("attitude_star_total"));
					c.setCount(listObj.optString("count"));
					c.setCommentType(itemObj.optString("comment_type"));
					dataList.add(c);
				}
			}
			setData();
		} catch (Exception e) {
			CommonUtils.logDebug("zixunTest", "e:" + e.getMessage());
		}
	}

}
