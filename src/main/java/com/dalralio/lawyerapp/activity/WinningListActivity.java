/*
 * Shows a paged list of winning-bid entries for the id passed in the intent, with a header row and
 * pull-to-refresh at both ends. Pulling down resets the offset to zero and replaces the list.
 * Pulling up requests the next page starting at the current item count and appends it. One
 * callback, keyed by request code 243, merges each page into dataList and updates the adapter, the
 * refresh indicator and the empty or failure tip.
 */
package com.dalralio.lawyerapp.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ListView;

import com.loopj.android.http.RequestParams;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.adapter.WinningAdapter;
import com.dalralio.lawyerapp.net.ApiCallback;
import com.dalralio.lawyerapp.net.ApiClient;
import com.dalralio.lawyerapp.net.ApiErrorException;
import com.dalralio.lawyerapp.net.ApiUnknownException;
import com.dalralio.lawyerapp.utils.CommonUtils;
import com.dalralio.lawyerapp.utils.DialogUtils;
import com.dalralio.lawyerapp.utils.JsonParser;
import com.dalralio.lawyerapp.widget.LoadTipView;

import java.util.ArrayList;
import java.util.List;

/**
 * 中标列表
 *
 */
public class WinningListActivity extends BaseActivity implements OnClickListener {
    private ImageView back;

    /**
     * Shared with the adapter, so it is mutated in place and followed by notifyDataSetChanged.
     */
    ArrayList dataList;
    WinningAdapter adapter;

    private ListView list;

    PullToRefreshListView pull_lv;
    LoadTipView loadView;

    /**
     * True for a first load or pull-down, where the reply replaces the list; false for pull-up,
     * where it appends.
     */
    boolean isRefreshDown = true;
    /**
     * Offset of the next page. For example, after 20 items a pull-up sends start=20 with limit=20.
     */
    int rp_start = 0;
    private int rp_limit = 20;
    private String id = "0";

    public final static String FROM_USER_TYPE = "1";
    public final static String FROM_LAWYER_TYPE = "2";


    final void getData() {
        RequestParams params = ApiClient.createParams("GetWinningInfoList");
        params.put("id", id);
        params.put("start", String.valueOf(rp_start));
        params.put("limit", String.valueOf(rp_limit));

        ApiClient.sendRequest("https://app-api.example/api/index.php", 243, params, httpListener);

    }

    private ApiCallback httpListener = new ApiCallback() {

        @Override
        public void onError(Exception e, int reqCode) {
            if (reqCode == 243) {
                pull_lv.onRefreshComplete();
                // Only a refresh failure clears the list and shows the failure tip; a failed
                // pull-up keeps the items already loaded.
                if (isRefreshDown) {
                    dataList.clear();
                    adapter.notifyDataSetChanged();
                    loadView.showLoadFailed();
                }
            }
            if (e instanceof ApiUnknownException) {
                DialogUtils.showErrorDialog(WinningListActivity.this,
                        e.getMessage());
            }
            if (e instanceof ApiErrorException)// 网络不给力
            CommonUtils.showShortToast(WinningListActivity.this,
                        getString(R.string.not_network));
            else {
                CommonUtils.showShortToast(WinningListActivity.this,
                        getString(R.string.link_fall));
            }
        }

        @Override
        public void onComplete(String data, int reqCode) {
            if (reqCode == 243) {
                // A refresh clears old items just before the new page is added, so a successful
                // reply fully replaces the list.
                if (isRefreshDown) {
                    dataList.clear();
                }
                List tmp = JsonParser.parseContacts(data);
                if (tmp != null && tmp.size() > 0) {
                    dataList.addAll(tmp);
                } else {
                    // An empty page after a pull-up means the end was reached, so a toast says
                    // there is no more data.
                    if (!isRefreshDown) {
                        CommonUtils.showShortToast(WinningListActivity.this, getString(R.string.l_no_more_data));
                    }
                }
                adapter.notifyDataSetChanged();
                pull_lv.onRefreshComplete();
                // The tip shows the no-detail message only when no items remain after the merge.
                if (dataList.size() == 0) {
                    loadView.showMessage(getString(R.string.no_detail));
                } else {
                    loadView.hide();
                }
            }
        }

        public void onCancel() {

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
            rp_start = dataList.size();
            getData();
        }
    };

    private void initView() {
        // Replaces the "0" default, and with no extra it becomes null.
        id = getIntent().getStringExtra("id");

        back = (ImageView) findViewById(R.id.iv_back);
        back.setOnClickListener(this);
        View view = View.inflate(this, R.layout.winning_head, null);
        dataList = new ArrayList<>();
        adapter = new WinningAdapter(this, dataList);
        pull_lv = (PullToRefreshListView) findViewById(R.id.pull_lv);
        list = pull_lv.getRefreshableView();
        // The header is added before setAdapter, which older ListView versions require.
        list.addHeaderView(view);
        list.setDividerHeight(10);
        // BOTH enables the pull-down refresh and the pull-up load-more that orderOnRefresh
        // handles.
        pull_lv.setMode(Mode.BOTH);
        list.setAdapter(adapter);

        pull_lv.setOnRefreshListener(orderOnRefresh);
        loadView = (LoadTipView) findViewById(R.id.loadView);
        loadView.setCanLoadAgain(false);
        loadView.setEmptyCanPullRefresh(true);
        loadView.setRelevanceView(pull_lv);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finishActivity();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.winning_info);
        initView();
        loadView.showLoading();
        // The first load runs with isRefreshDown true and offset 0, like a pull-down.
        getData();

    }
}
