/*
 * Shows the current user's collected discussions in a pull-to-refresh list that is paged twenty
 * items at a time. onCreateView builds the list and tip view, shows the loading state and calls
 * getData. The refresh listener sets rp_start and isRefreshDown before calling getData again.
 * MyDisCollectionHttpListener reads isRefreshDown to decide whether the response replaces or
 * extends dataListCollect. The three helper listeners keep a reference to this fragment and work
 * directly on its package-private fields.
 */
package com.dalralio.lawyerapp.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.loopj.android.http.RequestParams;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dalralio.lawyerapp.MyApplication;
import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.adapter.CollectionListAdapter;
import com.dalralio.lawyerapp.net.ApiCallback;
import com.dalralio.lawyerapp.net.ApiClient;
import com.dalralio.lawyerapp.widget.LoadTipView;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class MyDisCollectionFragment extends Fragment {
	PullToRefreshListView pull_lv;
	/**
	 * The adapter is built over this same list instance, so the listeners change it in place and
	 * call notifyDataSetChanged instead of assigning a new list.
	 */
	List dataListCollect;
	LoadTipView loadView;
	CollectionListAdapter adapterCollect;

	/**
	 * True means the next response replaces the list (first load or pull-down); false means it is
	 * appended (pull-up).
	 */
	boolean isRefreshDown = true;
	/**
	 * Offset of the first item requested: 0 for a fresh load, otherwise the number of rows already
	 * held, so with 20 rows loaded the next page asks for start=20.
	 */
	int rp_start = 0;
	private int rp_limit = 20;
	/**
	 * These listeners are created during field initialisation with a reference to this fragment;
	 * they read its fields only when invoked, after init has run.
	 */
	private AdapterView.OnItemClickListener itemClickListenerCollection = new MyDisCollectionItemClickListener(MyDisCollectionFragment.this);
	private PullToRefreshBase.OnRefreshListener2 orderOnRefresh = new MyDisCollectionRefreshListener(MyDisCollectionFragment.this);
	private ApiCallback httpListener = new MyDisCollectionHttpListener(MyDisCollectionFragment.this);

	/**
	 * Sends the collection request under tag 100, which is the only tag
	 * MyDisCollectionHttpListener acts on; the token and user type come from the application's
	 * current user, which must be set.
	 */
	final void getData() {
		RequestParams rp = ApiClient.createParams("MyCollection");
		// User type "0" maps to utype 1 and every other value maps to utype 2.
		if (MyApplication.getInstance().getUser().getUserType().equals("0")) {
			rp.put("utype", "1");
		} else {
			rp.put("utype", "2");
		}
		rp.put("token", MyApplication.getInstance().getUser().getToken());
		rp.put("start", rp_start);
		rp.put("limit", rp_limit);
		ApiClient.sendRequest("https://app-server.example/api/index.php", 100, rp, httpListener);
	}
	private void init(View v) {
        pull_lv = (PullToRefreshListView) v.findViewById(R.id.pull_lv);
		// BOTH enables pull-down, which reloads from offset 0, and pull-up, which fetches the next
		// page.
		pull_lv.setMode(Mode.BOTH);
		dataListCollect = new ArrayList();
		adapterCollect = new CollectionListAdapter(getActivity(), dataListCollect, 0); // PullToRefreshListView has no right slide-out view (getRightViewWidth)
		pull_lv.setAdapter(adapterCollect);
		pull_lv.setOnItemClickListener(itemClickListenerCollection);
		pull_lv.setOnRefreshListener(orderOnRefresh);
		loadView = (LoadTipView) v.findViewById(R.id.loadView);
		loadView.setCanLoadAgain(false);
		loadView.setEmptyCanPullRefresh(true);
		loadView.setRelevanceView(pull_lv);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.mydiscussion_fragment_layout,
				null);
		init(v);
		// The loading state stays visible until the HTTP listener replaces it with the list, an
		// empty message or the failure state.
		loadView.showLoading();
		getData();
		return v;
	}
}
