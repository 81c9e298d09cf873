/*
 * Shows one PK topic: a header with title, image, period, participant count and a two-page pager
 * of opposing views, above a pull-to-refresh list of replies and a reply box. Opening loads the
 * detail by topic id. The detail supplies the discussion post id, and that id drives the reply
 * list, so replies are fetched only after a detail response. Both requests go to httpListener and
 * are told apart by GET_DETAIL and GET_REPLIES; isRefreshDown and rp_start decide whether a reply
 * page replaces or extends the list.
 */
package com.dalralio.lawyerapp.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dalralio.lawyerapp.ActivityLauncher;
import com.dalralio.lawyerapp.AppConfig;
import com.dalralio.lawyerapp.MyApplication;
import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.adapter.DiscussionContentAdapter;
import com.dalralio.lawyerapp.adapter.HtmlPagerAdapter;
import com.dalralio.lawyerapp.model.Contact;
import com.dalralio.lawyerapp.model.SelectItem;
import com.dalralio.lawyerapp.net.ApiCallback;
import com.dalralio.lawyerapp.net.ApiClient;
import com.dalralio.lawyerapp.net.ApiErrorException;
import com.dalralio.lawyerapp.net.ApiUnknownException;
import com.dalralio.lawyerapp.utils.CommonUtils;
import com.dalralio.lawyerapp.utils.DialogUtils;
import com.dalralio.lawyerapp.utils.ImageOptions;
import com.dalralio.lawyerapp.utils.JsonParser;
import com.dalralio.lawyerapp.utils.StringUtils;
import com.dalralio.lawyerapp.widget.ReplyLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 话题PK：一期话题（"ideaInfo"：name 是话题 id，remark 标题，mobile 图片，email 期数，address 参与人数）
 * 的正反两方观点、网友在这期话题讨论帖（详情里的 postid）下的回复和回复框；可查看这期的中奖名单。
 */
public class ThemePKActivity extends BaseActivity {

	private static final int GET_DETAIL = 301;
	private static final int GET_REPLIES = 104;

	private Contact topic;
	/** 这期话题的讨论帖，回复都挂在它下面 */
	private String postId = "";
	PullToRefreshListView pull_lv;
	private ListView mListView;
	private TextView tv_title, tv_number_theme, tv_number_people;
	private ImageView iv_img;
	ViewPager idea_pager;
	/** 正反两方观点（HTML），HtmlPagerAdapter 总是显示两页 */
	ArrayList ideas = new ArrayList();
	/**
	 * Reply rows shared with the adapter; changed only in the GET_REPLIES branch, which then calls
	 * notifyDataSetChanged.
	 */
	List list = new ArrayList();
	DiscussionContentAdapter adapter;
	private ReplyLayout mReplyLayout;
	/**
	 * True means the next reply response replaces the list; false means it is appended.
	 */
	boolean isRefreshDown = true;
	/**
	 * Offset of the next reply page: 0 on refresh, list.size() when loading more.
	 */
	int rp_start = 0;
	private int rp_limit = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.theme_pk);
		topic = (Contact) getIntent().getSerializableExtra("ideaInfo");
		// The topic id is carried in name, so without it there is nothing to request.
		if (topic == null || StringUtils.isEmpty(topic.getName())) {
			CommonUtils.showShortToast(this, getString(R.string.pk_info_error));
			finish();
			return;
		}
		findview();
		// Shows the intent's values at once; the detail response overwrites them later.
		setTopic(topic.getRemark(), topic.getMobile(), topic.getEmail(), topic.getAddress());
		getDetail();
	}

	private void findview() {
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishActivity();
			}
		});
		// The topic block is a list header, so it scrolls together with the replies.
		View head = LayoutInflater.from(this).inflate(R.layout.theme_pk_head, null);
		tv_title = (TextView) head.findViewById(R.id.tv_title);
		tv_number_theme = (TextView) head.findViewById(R.id.tv_number_theme);
		tv_number_people = (TextView) head.findViewById(R.id.tv_number_people);
		iv_img = (ImageView) head.findViewById(R.id.iv_img);
		idea_pager = (ViewPager) head.findViewById(R.id.idea_pager);
		head.findViewById(R.id.tv_winning).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityLauncher.startWinningList(ThemePKActivity.this, topic.getName());
			}
		});

		pull_lv = (PullToRefreshListView) findViewById(R.id.pull_lv);
		pull_lv.setMode(PullToRefreshBase.Mode.BOTH);
		pull_lv.setOnRefreshListener(onRefresh);
		mListView = pull_lv.getRefreshableView();
		// The header is added before setAdapter, which older ListView versions require.
		mListView.addHeaderView(head);
		adapter = new DiscussionContentAdapter(this, list);
		mListView.setAdapter(adapter);

		mReplyLayout = (ReplyLayout) findViewById(R.id.myreplylayout);
		// The post id is not known yet; showDetail hands it to the reply box later.
		mReplyLayout.setFormWho("ThemePKActivity");
	}

	private void setTopic(String title, String image, String periods, String joinNum) {
		CommonUtils.setTextOrDefault(tv_title, title, "");
		// A missing period shows as empty text and a missing participant count as 0.
		tv_number_theme.setText(getString(R.string.pk_periods, StringUtils.isEmpty(periods) ? "" : periods));
		tv_number_people.setText(getString(R.string.pk_join, StringUtils.isEmpty(joinNum) ? "0" : joinNum));
		int height = getResources().getDimensionPixelOffset(R.dimen.theme_userimg_h);
		DisplayImageOptions options = ImageOptions.createOptions(R.drawable.content_bg);
		ImageLoader.getInstance().displayImage(ImageOptions.buildImageUrl(image, AppConfig.getScreenWidth(this), height, 2), iv_img, options);
	}

	private String utype() {
		// 用户类型 "0" 发 utype "1"，其余发 "2"
		return MyApplication.getInstance().getUser().getUserType().equals("0") ? "1" : "2";
	}

	final void getDetail() {
		RequestParams params = ApiClient.createParams("GetDetailInfo");
		params.put("utype", utype());
		params.put("token", MyApplication.getInstance().getUser().getToken());
		params.put("id", topic.getName());
		ApiClient.sendRequest("https://api.forum.example/v1/index.php", GET_DETAIL, params, httpListener);
	}

	final void getReplies() {
		RequestParams params = ApiClient.createParams("reply_list");
		params.put("utype", utype());
		params.put("post_id", postId);
		params.put("start", rp_start);
		params.put("limit", rp_limit);
		ApiClient.sendRequest("https://api.forum.example/v1/index.php", GET_REPLIES, params, httpListener);
	}

	/** data：title、image、periods、join_num，ideas 是正反两方观点，postid 是讨论帖 */
	final void showDetail(String result) {
		// Ends the refresh spinner before any of the early returns below.
		pull_lv.onRefreshComplete();
		SelectItem item = JsonParser.parseResult(result);
		if (!item.isChecked()) {
			if (!StringUtils.isEmpty(item.getText())) {
				CommonUtils.showShortToast(this, item.getText());
			}
			return;
		}
		try {
			JSONObject data = new JSONObject(result).optJSONObject("data");
			if (data == null) {
				return;
			}
			// Each field falls back to the intent's value when the response lacks it.
			setTopic(data.optString("title", topic.getRemark()), data.optString("image", topic.getMobile()),
					data.optString("periods", topic.getEmail()), data.optString("join_num", topic.getAddress()));
			ideas.clear();
			JSONArray array = data.optJSONArray("ideas");
			// Keeps at most the first two views, and the loop below pads with empty strings, so
			// the pager always gets exactly two; e.g. one view gives [view, ""].
			for (int i = 0; array != null && i < array.length() && i < 2; i++) {
				ideas.add(array.optString(i));
			}
			while (ideas.size() < 2) {
				ideas.add("");
			}
			idea_pager.setAdapter(new HtmlPagerAdapter(this, ideas));
			// optString returns "" when postid is missing; then no replies are requested and the
			// list keeps its current rows.
			postId = data.optString("postid");
			mReplyLayout.setPostId(postId);
			if (!StringUtils.isEmpty(postId)) {
				getReplies();
			}
		} catch (Exception e) {
			CommonUtils.logDebug("ThemePKActivity", "e:" + e.getMessage());
		}
	}

	/** 回复成功后由 ReplyRequestCallback 调用：从头重新取回复 */
	public void RelpyRefresh() {
		isRefreshDown = true;
		rp_start = 0;
		getReplies();
	}

	private ApiCallback httpListener = new ApiCallback() {

		@Override
		public void onComplete(String result, int requestCode) {
			if (requestCode == GET_DETAIL) {
				showDetail(result);
			} else if (requestCode == GET_REPLIES) {
				List replies = JsonParser.parseReplies(result);
				// A refresh clears the list even when the new page is empty, so a pull-down on a
				// post with no replies leaves the list empty.
				if (isRefreshDown) {
					list.clear();
				}
				if (replies != null && replies.size() > 0) {
					list.addAll(replies);
				} else if (!isRefreshDown) {
					CommonUtils.showShortToast(ThemePKActivity.this, getString(R.string.l_no_more_data));
				}
				adapter.notifyDataSetChanged();
				pull_lv.onRefreshComplete();
			}
		}

		@Override
		public void onError(Exception e, int requestCode) {
			pull_lv.onRefreshComplete();
			// Unknown server errors show their message in a dialog; network and other errors get a
			// short toast.
			if (e instanceof ApiUnknownException) {
				DialogUtils.showMessageDialog(ThemePKActivity.this, e.getMessage());
			} else if (e instanceof ApiErrorException) {
				CommonUtils.showShortToast(ThemePKActivity.this, getString(R.string.not_network));
			} else {
				CommonUtils.showShortToast(ThemePKActivity.this, getString(R.string.link_fall));
			}
		}
	};

	private PullToRefreshBase.OnRefreshListener2 onRefresh = new PullToRefreshBase.OnRefreshListener2() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase refreshView) {
			// Pull-down reloads the detail as well, and the detail response then fetches replies
			// from offset 0.
			isRefreshDown = true;
			rp_start = 0;
			getDetail();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase refreshView) {
			isRefreshDown = false;
			// The next page starts after the rows already shown; e.g. with 20 rows loaded, start
			// is 20 and limit 10.
			rp_start = list.size();
			getReplies();
		}
	};
}
