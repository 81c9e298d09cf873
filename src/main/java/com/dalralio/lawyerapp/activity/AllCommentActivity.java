/*
 * Lists the current user's received comments page by page in a list that can be pulled both ways.
 * The first load and each pull down set isRefreshDown and start 0, so the reply replaces dataList;
 * a pull up keeps the list and requests from its current size, appending. Each successful reply
 * also refreshes tv_count from the totals in data, and loadView shows an empty message, a failure
 * or nothing according to the result.
 */
package com.dalralio.lawyerapp.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dalralio.lawyerapp.MyApplication;
import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.adapter.CommentAdapter;
import com.dalralio.lawyerapp.model.CommentInfo;
import com.dalralio.lawyerapp.model.SelectItem;
import com.dalralio.lawyerapp.net.ApiCallback;
import com.dalralio.lawyerapp.net.ApiClient;
import com.dalralio.lawyerapp.net.ApiErrorException;
import com.dalralio.lawyerapp.net.ApiUnknownException;
import com.dalralio.lawyerapp.utils.CommonUtils;
import com.dalralio.lawyerapp.utils.DialogUtils;
import com.dalralio.lawyerapp.utils.JsonParser;
import com.dalralio.lawyerapp.utils.StringUtils;
import com.dalralio.lawyerapp.widget.LoadTipView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 全部评论：律师收到的全部评价，上拉分页；点一条进入评价详情
 */
public class AllCommentActivity extends BaseActivity {

	/**
	 * Both callbacks match this code, so replies to other requests are ignored.
	 */
	private static final int GET_COMMENTS = 234;

	PullToRefreshListView pull_lv;
	private ListView list;
	LoadTipView loadView;
	CommentAdapter adapter;
	ArrayList dataList = new ArrayList();
	TextView tv_count;
	/**
	 * True for the first load and pull downs, false for pull ups; decides whether a reply replaces
	 * or extends dataList.
	 */
	boolean isRefreshDown = true;
	int rp_start = 0;
	private int rp_limit = 20;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.all_comment);
		initView();
		loadView.showLoading();
		getData();
	}

	private void initView() {
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishActivity();
			}
		});
		tv_count = (TextView) findViewById(R.id.tv_count);
		pull_lv = (PullToRefreshListView) findViewById(R.id.pull_lv);
		// BOTH lets the list call both onPullDownToRefresh and onPullUpToRefresh.
		pull_lv.setMode(PullToRefreshBase.Mode.BOTH);
		pull_lv.setOnRefreshListener(orderOnRefresh);
		list = pull_lv.getRefreshableView();
		adapter = new CommentAdapter(this, dataList, true);
		list.setAdapter(adapter);
		loadView = (LoadTipView) findViewById(R.id.loadView);
		loadView.setCanLoadAgain(false);
		loadView.setEmptyCanPullRefresh(true);
		loadView.setRelevanceView(pull_lv);
	}

	final void getData() {
		RequestParams params = ApiClient.createParams("getAllCommentList");
		params.put("uid", MyApplication.getInstance().getUser().getUid());
		params.put("start", rp_start);
		params.put("limit", rp_limit);
		ApiClient.sendRequest("https://service.example/api/index.php", GET_COMMENTS, params, httpListener);
	}

	/** data：好评/中评/差评数和好评率，comment_list 是这一页的评价 */
	final void parseAllCommentList(String result) {
		try {
			// Without data nothing changes; any exception is only logged, so items parsed before
			// it stay in dataList.
			JSONObject data = new JSONObject(result).optJSONObject("data");
			if (data == null) {
				return;
			}
			// Each count falls back to "0" when missing, so the label always gets its four values.
			tv_count.setText(getString(R.string.comment_count, data.optString("good", "0"), data.optString("medium", "0"),
					data.optString("bad", "0"), data.optString("scale", "0")));
			JSONArray comment_list = data.optJSONArray("comment_list");
			if (comment_list == null) {
				return;
			}
			for (int i = 0; i < comment_list.length(); i++) {
				JSONObject obj = comment_list.optJSONObject(i);
				CommentInfo info = new CommentInfo();
				info.setId(obj.optString("id"));
				info.setUsername(obj.optString("mb_username"));
				info.setAvatar(obj.optString("mb_avatar"));
				info.setCreateTime(obj.optString("creat_time"));
				info.setServiceType(obj.optString("service_type"));
				info.setCommentType(obj.optString("comment_type"));
				info.setPatientStar(obj.optString("patient_star"));
				info.setCarefulStar(obj.optString("careful_star"));
				info.setAttitudeStar(obj.optString("attitude_star"));
				info.setAdviceType(obj.optString("advice_type"));
				info.setOrderNo(obj.optString("order_no"));
				info.setLawType(obj.optString("law_type"));
				info.setContent(obj.optString("content"));
				dataList.add(info);
			}
		} catch (Exception e) {
			CommonUtils.logDebug("AllCommentActivity", "e:" + e.getMessage());
		}
	}

	private ApiCallback httpListener = new ApiCallback() {

		@Override
		public void onComplete(String result, int requestCode) {
			if (requestCode != GET_COMMENTS) {
				return;
			}
			// The refresh indicator is ended before any other check, so it stops on every reply to
			// this request.
			pull_lv.onRefreshComplete();
			SelectItem item = JsonParser.parseResult(result);
			// A failed result leaves dataList unchanged and shows the server's text or a default
			// message in loadView.
			if (!item.isChecked()) {
				loadView.showMessage(StringUtils.isEmpty(item.getText()) ? getString(R.string.get_data_fail) : item.getText());
				return;
			}
			if (isRefreshDown) {
				dataList.clear();
			}
			int before = dataList.size();
			parseAllCommentList(result);
			// A pull up that added nothing means there are no more pages; comparing the size
			// before and after parsing detects it.
			if (!isRefreshDown && before == dataList.size()) {
				CommonUtils.showShortToast(AllCommentActivity.this, getString(R.string.l_no_more_data));
			}
			adapter.notifyDataSetChanged();
			if (dataList.size() == 0) {
				loadView.showMessage(getString(R.string.comment_empty));
			} else {
				loadView.hide();
			}
		}

		@Override
		public void onError(Exception e, int requestCode) {
			if (requestCode == GET_COMMENTS) {
				pull_lv.onRefreshComplete();
				// A failed pull down empties the list and shows the failure view, while a failed
				// pull up keeps the pages already shown.
				if (isRefreshDown) {
					dataList.clear();
					adapter.notifyDataSetChanged();
					loadView.showLoadFailed();
				}
			}
			// The error message is shown whatever the request code.
			if (e instanceof ApiUnknownException) {
				DialogUtils.showMessageDialog(AllCommentActivity.this, e.getMessage());
			} else if (e instanceof ApiErrorException) {
				CommonUtils.showShortToast(AllCommentActivity.this, getString(R.string.not_network));
			} else {
				CommonUtils.showShortToast(AllCommentActivity.this, getString(R.string.link_fall));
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
			// The next page starts after the items held now; for example, with 20 loaded the
			// request asks for start 20 and limit 20.
			rp_start = dataList.size();
			getData();
		}
	};
}
