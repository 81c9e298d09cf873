/*
 * Home tab fragment: on view creation it binds the banner pager, hot-consult pager and lawyer list
 * to adapters over lists the fragment owns, then fires four requests to one endpoint that are told
 * apart by request codes 41, 42, 44 and 45. A single httpListener handles every reply by its code,
 * refilling the lists in place and notifying the matching adapter. The lawyer request (43) is only
 * sent from the reply or failure of request 42, so categories are tried first and `iconName` is
 * set before lawyers arrive. The static unread counter is shared with other screens and is redrawn
 * on every resume. The notice row's URL and title come from request 44 or from MainActivity
 * through setNotice.
 */
package com.dalralio.lawyerapp.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.dalralio.lawyerapp.ActivityLauncher;
import com.dalralio.lawyerapp.AppConfig;
import com.dalralio.lawyerapp.MyApplication;
import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.adapter.AdPagerAdapter2;
import com.dalralio.lawyerapp.adapter.HotConsultPagerAdapter;
import com.dalralio.lawyerapp.adapter.LawyerInfoAdapter;
import com.dalralio.lawyerapp.model.LawyerSummary;
import com.dalralio.lawyerapp.net.ApiCallback;
import com.dalralio.lawyerapp.net.ApiClient;
import com.dalralio.lawyerapp.net.ApiErrorException;
import com.dalralio.lawyerapp.utils.CommonUtils;
import com.dalralio.lawyerapp.utils.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** 首页--首页：轮播广告、交通和律师服务入口、热门咨询、公告、未读消息数、推荐律师 */
public class IndexFirst extends Fragment {
	/**
	 * MainActivity uses this value as the fragment tag, and log lines also use it.
	 */
	public static String TAG = "IndexFirst";
	/** 未查阅的消息个数，消息界面查阅后减一 */
	public static int messageUnLookNum = 0;
	/** 法律分类名称，按分类 id（从 1 起）取 */
	public static String[] iconName;

	/**
	 * Endpoint shared by all five requests of this fragment.
	 */
	private static final String URL = "https://app.example/api/chinalawyer/index.php";

	private TextView tv_unlook;
	private TextView tv_notice;
	private AdPagerAdapter2 bannerAdapter;
	private HotConsultPagerAdapter hotAdapter;
	private LawyerInfoAdapter lawyerAdapter;
	/**
	 * The adapters keep these same list objects, so a reply updates them with clear/addAll plus
	 * notifyDataSetChanged instead of replacing them.
	 */
	private List adList = new ArrayList();
	private List hotList = new ArrayList();
	private List lawyerList = new ArrayList();
	/**
	 * Parallel to lawyerList: index i holds the uid of lawyer i. Both lists are cleared and filled
	 * together, so a list click position maps directly to a uid.
	 */
	private List<String> lawyerUids = new ArrayList<String>();
	/**
	 * Stays empty until a notice arrives; while empty, tapping the notice row does nothing.
	 */
	private String noticeUrl = "";
	private String noticeTitle = "";

	/**
	 * The adapters must exist before onCreateView fires the requests, because every reply calls
	 * notifyDataSetChanged on them.
	 */
	private void findview(View view) {
		tv_unlook = (TextView) view.findViewById(R.id.tv_unlook);
		tv_notice = (TextView) view.findViewById(R.id.tv_notice);
		ViewPager vp_banner = (ViewPager) view.findViewById(R.id.vp_banner);
		// Banner height is a quarter of the screen height, e.g. 1920 px gives 480 px.
		bannerAdapter = new AdPagerAdapter2(getActivity(), adList, (int) (AppConfig.getScreenHeight(getActivity()) * 0.25));
		vp_banner.setAdapter(bannerAdapter);
		ViewPager vp_hot = (ViewPager) view.findViewById(R.id.vp_hot);
		hotAdapter = new HotConsultPagerAdapter(getActivity(), hotList);
		vp_hot.setAdapter(hotAdapter);
		ListView lv_lawyer = (ListView) view.findViewById(R.id.lv_lawyer);
		lawyerAdapter = new LawyerInfoAdapter(getActivity(), lawyerList);
		lv_lawyer.setAdapter(lawyerAdapter);
		lv_lawyer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				ActivityLauncher.startLawyerPersonInfo3(getActivity(), lawyerUids.get(position));
			}
		});
		view.findViewById(R.id.view_message).setOnClickListener(click);
		view.findViewById(R.id.ll_notice).setOnClickListener(click);
		view.findViewById(R.id.view_jiaotong).setOnClickListener(click);
		view.findViewById(R.id.view_lawyer_serve).setOnClickListener(click);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.index_first, null);
		findview(view);
		// All requests are asynchronous and their replies can arrive in any order; lawyers are
		// requested later, from the category reply.
		getBanner();
		getHotConsul();
		getNotice();
		getUnlook();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-reads the shared static counter so a change made by another screen while this one was
		// paused is shown.
		showUnlook();
	}

	private void getBanner() {
		RequestParams params = ApiClient.createParams("promotion_ads_getlist");
		params.put("pid", "1");
		ApiClient.sendRequest(URL, 41, params, httpListener);
	}

	/** 热门咨询分类，到达后再取律师（律师的擅长领域按分类名显示） */
	private void getHotConsul() {
		RequestParams params = ApiClient.createParams("GetHotConsul_getlist");
		ApiClient.sendRequest(URL, 42, params, httpListener);
	}

	private void getLawyers() {
		RequestParams params = ApiClient.createParams("lawyer_to_index");
		// First page only: the first 10 lawyers.
		params.put("start", 0);
		params.put("limit", 10);
		ApiClient.sendRequest(URL, 43, params, httpListener);
	}

	private void getNotice() {
		RequestParams params = ApiClient.createParams("GetNotices");
		params.put("token", MyApplication.getInstance().getUser().getToken());
		params.put("type", "1");
		ApiClient.sendRequest(URL, 44, params, httpListener);
	}

	private void getUnlook() {
		RequestParams params = ApiClient.createParams("Unlook");
		params.put("token", MyApplication.getInstance().getUser().getToken());
		ApiClient.sendRequest(URL, 45, params, httpListener);
	}

	private void showUnlook() {
		// The view may not exist yet when this runs.
		if (tv_unlook == null) {
			return;
		}
		tv_unlook.setText(String.valueOf(messageUnLookNum));
		// INVISIBLE keeps the badge's space in the layout; e.g. 0 hides it and 3 shows "3".
		tv_unlook.setVisibility(messageUnLookNum > 0 ? View.VISIBLE : View.INVISIBLE);
	}

	/** 显示一条公告（也由推送设置） */
	public void setNotice(String url, String title) {
		// The fields are kept even when the view is not there, so a later tap can still open the
		// page; the label is only written if the view exists.
		noticeUrl = url;
		noticeTitle = title;
		if (tv_notice != null) {
			// E.g. title "X" is shown as "【X】".
			tv_notice.setText("【" + title + "】");
		}
	}

	/**
	 * Replaces the whole list. A missing "data" object throws into onComplete's catch, and a
	 * missing "list" leaves both lists empty.
	 */
	private void showLawyers(String response) throws Exception {
		lawyerList.clear();
		lawyerUids.clear();
		JSONArray list = new JSONObject(response).getJSONObject("data").optJSONArray("list");
		for (int i = 0; list != null && i < list.length(); i++) {
			JSONObject obj = list.getJSONObject(i);
			LawyerSummary lawyer = new LawyerSummary();
			lawyer.setHeadUrl(obj.optString("avatar"));
			lawyer.setTitle(obj.optString("realname"));
			lawyer.setSubtitle(obj.optString("work_years"));
			// The work-years value is shown with a fixed suffix from resources.
			lawyer.setSubtitleSuffix(getString(R.string.first_work_years));
			// law_type is stored as-is as the lawyer's category ids.
			lawyer.setCategoryIds(obj.optString("law_type"));
			lawyerList.add(lawyer);
			lawyerUids.add(obj.optString("uid"));
		}
		lawyerAdapter.notifyDataSetChanged();
	}

	private View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.view_message:
				ActivityLauncher.startCenterInfo2(getActivity(), CenterInfoActivity.FROM_USER_TYPE);
				break;
			case R.id.ll_notice:
				// Only opens a page once a notice URL has been set.
				if (!noticeUrl.equals("")) {
					ActivityLauncher.startMyWeb(getActivity(), noticeUrl, noticeTitle, true);
				}
				break;
			case R.id.view_jiaotong:
				ActivityLauncher.startJiaoTong(getActivity());
				break;
			case R.id.view_lawyer_serve:
				ActivityLauncher.startLawyerServe(getActivity());
				break;
			default:
				break;
			}
		}
	};

	/**
	 * One callback for all requests of this fragment, dispatched on the request code.
	 */
	private ApiCallback httpListener = new ApiCallback() {

		@Override
		public void onComplete(String response, int requestCode) {
			// Once the fragment is detached, getActivity() is null; returning early avoids
			// getString and adapter calls on a detached fragment.
			if (getActivity() == null) {
				return;
			}
			// A parse failure is logged per request and dropped, leaving the other sections
			// untouched.
			try {
				if (requestCode == 41) {
					List list = JsonParser.parseTopicArticles(response);
					adList.clear();
					if (list != null) {
						adList.addAll(list);
					}
					bannerAdapter.notifyDataSetChanged();
				} else if (requestCode == 42) {
					String[] names = JsonParser.parseTitles(response);
					// Keeps the previous category names when the reply has none.
					if (names != null) {
						iconName = names;
					}
					List items = JsonParser.parseGridItems(response, 0);
					hotList.clear();
					if (items != null) {
						hotList.addAll(items);
					}
					hotAdapter.notifyDataSetChanged();
					// Lawyers are fetched only after the category names have been handled.
					getLawyers();
				} else if (requestCode == 43) {
					showLawyers(response);
				} else if (requestCode == 44) {
					JSONArray list = new JSONObject(response).getJSONObject("data").optJSONArray("list");
					// Only the first notice in the list is shown.
					if (list != null && list.length() > 0) {
						setNotice(list.getJSONObject(0).optString("url"), list.getJSONObject(0).optString("title"));
					}
				} else if (requestCode == 45) {
					// optInt yields 0 when "num" is missing, which hides the badge.
					messageUnLookNum = new JSONObject(response).getJSONObject("data").optInt("num");
					showUnlook();
				}
			} catch (Exception e) {
				CommonUtils.logError(TAG, "request " + requestCode + ": " + e);
			}
		}

		@Override
		public void onError(Exception e, int requestCode) {
			if (getActivity() == null) {
				return;
			}
			if (requestCode == 42) {
				// 分类取不到时律师照样显示，只是不带擅长领域
				getLawyers();
			}
			// ApiErrorException shows the not_network message; any other failure shows link_fall.
			if (e instanceof ApiErrorException) {
				CommonUtils.showShortToast(getActivity(), getString(R.string.not_network));
			} else {
				CommonUtils.showShortToast(getActivity(), getString(R.string.link_fall));
			}
		}

		// Cancellation needs no handling here.
		public void onCancel() {
		}
	};
}
