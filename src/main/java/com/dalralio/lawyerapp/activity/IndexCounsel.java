/*
 * Fragment that loads the consultation categories from the server and shows them in a grid.
 * onCreateView shows the loading tip and sends request 112; the callback replaces counselList with
 * the parsed items, refreshes the grid's adapter and either shows an empty message or hides the
 * tip and reveals the zixun label. On failure the tip shows its load-failed state, and its retry
 * calls loadAgain, which repeats the same request.
 */
package com.dalralio.lawyerapp.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.adapter.CounselAdapter;
import com.dalralio.lawyerapp.callback.ReloadCallback;
import com.dalralio.lawyerapp.net.ApiCallback;
import com.dalralio.lawyerapp.net.ApiClient;
import com.dalralio.lawyerapp.net.ApiErrorException;
import com.dalralio.lawyerapp.net.ApiUnknownException;
import com.dalralio.lawyerapp.utils.CommonUtils;
import com.dalralio.lawyerapp.utils.DialogUtils;
import com.dalralio.lawyerapp.utils.JsonParser;
import com.dalralio.lawyerapp.widget.LoadTipView;
import com.dalralio.lawyerapp.widget.TopBarView;

import java.util.ArrayList;
import java.util.List;

/** 首页--资讯 */
public class IndexCounsel extends Fragment implements ReloadCallback {
	public static String TAG = "IndexCounsel";
	/**
	 * Type value passed to JsonParser.parseGridItems along with the category response.
	 */
	public static final int COUNSEL =1;

	LoadTipView consul_loadView;
	private TopBarView top_view;
	private GridView grid;
	/**
	 * List handed to CounselAdapter; it is cleared and refilled in place so the existing adapter
	 * is notified rather than replaced.
	 */
	List counselList = new ArrayList();
	TextView zixun;

	private void findview(View view) {
		top_view = (TopBarView) view.findViewById(R.id.top_view);
		top_view.setTitle(getString(R.string.index_zixun_title));
		top_view.getIv_left().setVisibility(View.GONE);
		zixun = (TextView)view.findViewById(R.id.tv_zixun);
		grid = (GridView) view.findViewById(R.id.grid);
		grid.setAdapter(new CounselAdapter(getActivity(), counselList));

		consul_loadView = (LoadTipView) view.findViewById(R.id.tuijian_loadView);
		// The tip allows retrying after a failure but not pull-to-refresh on an empty result.
		consul_loadView.setEmptyCanPullRefresh(false);
		consul_loadView.setCanLoadAgain(true);
		consul_loadView.setLoadViewCallback(this);
		consul_loadView.setRelevanceView(grid);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.index_counsel, null);
		findview(view);
		consul_loadView.showLoading();
		getData();
		return view;
	}

	@Override
	public void loadAgain() {
		// Retry hook from LoadTipView; it resends the request without calling showLoading first.
		getData();
	}

	/**
	 * 获取全部咨询分类
	 */
	
	private void getData() {
		RequestParams params = ApiClient.createParams("GetAllType");
		ApiClient.sendRequest("https://api.example/index.php",
				112, params, httpListener);
	}

	private ApiCallback httpListener = new ApiCallback() {
		public void onCancel() {
		}

		@Override
		public void onComplete(String response, int whichRequest) {
			if (whichRequest == 112) {
				List list = JsonParser.parseGridItems(response,COUNSEL);
				CommonUtils.logDebug("=====",""+ list.size());
				// Cleared before refilling, so a reload that returns no items empties the grid and
				// shows the no_HotConsul message.
				counselList.clear();
				if (list != null && list.size() > 0) {
					counselList.addAll(list);
				}
				((BaseAdapter) grid.getAdapter()).notifyDataSetChanged();
				if (counselList.size() == 0) {
					consul_loadView.showMessage(getString(R.string.no_HotConsul));
				} else {
					consul_loadView.hide();
					// The label is only shown once at least one category has arrived; a later
					// empty load does not hide it again.
					zixun.setEnabled(true);
					zixun.setVisibility(View.VISIBLE);
					
				}
			}

		}

		@Override
		public void onError(Exception e, int whichRequest) {
			if (whichRequest == 112) {
				// Only request 112 drives the tip, while the error messages below are shown for
				// any request code.
				consul_loadView.showLoadFailed();
			}
			if (e instanceof ApiUnknownException) {
				DialogUtils.showErrorDialog(getActivity(),
						e.getMessage());
			} else if (e instanceof ApiErrorException) {
				CommonUtils.showShortToast(getActivity(),
						getString(R.string.not_network));
			} else {
				CommonUtils.showShortToast(getActivity(),
						getString(R.string.link_fall));
			}
		}
	};

	private View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
		}
	};

}
