/*
 * Shows a paged list of quick-reply entries fetched from the server and returns the chosen entry's
 * name to the calling activity. onCreate builds the views and sends the first request. Pull-down
 * and pull-up gestures reset or advance the start offset and request again. The shared callback
 * merges each page into dataList, which the adapter displays. isRefreshDown and rp_start are set
 * before each getData call and read when its response arrives, so they must be assigned first.
 */
package com.dalralio.lawyerapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.loopj.android.http.RequestParams;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dalralio.lawyerapp.MyApplication;
import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.adapter.QuickReplyAdapter;
import com.dalralio.lawyerapp.model.Tag;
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
 * 快捷回复
 */
public class QuickReplyActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private ImageView back;
    QuickReplyAdapter adapter;
    PullToRefreshListView pull_lv;
    private ListView list;
    ArrayList<Tag> dataList;
    /**
     * True while the pending request replaces the list (first load or pull-down), false when it
     * appends a page.
     */
    boolean isRefreshDown = true;
    /**
     * Offset of the first entry to request; with rp_limit 20, two full pages make the next pull-up
     * request start at 40.
     */
    int rp_start = 0;
    private int rp_limit = 20;
    LoadTipView loadView;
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
            // Using the current size as the offset continues where the list ends, e.g. 20 loaded
            // entries request from 20 onward.
            rp_start = dataList.size();
            getData();
        }

    };

    /**
     * Sends an asynchronous request tagged 125 with the current offset and page size; httpListener
     * handles the reply by checking that tag.
     */
    final void getData() {
        RequestParams params = ApiClient
                .createParams("GetQuickReplyInfoList");
        params.put("token", MyApplication.getInstance().getUser().getToken());
        params.put("start", rp_start);
        params.put("limit", rp_limit);
        ApiClient.sendRequest("https://app-server.example/api/index.php", 125, params, httpListener);
    }

    private ApiCallback httpListener = new ApiCallback() {

        public void onCancel() {

        }

        @Override
        public void onComplete(String response, int what) {

            switch (what) {
                case 125:
                    // Clearing only on a reset keeps earlier pages when a pull-up appends.
                    if (isRefreshDown) {
                        dataList.clear();
                    }
                    List<Tag> pageMsgs = JsonParser.parseTitleList(response);
                    if (pageMsgs != null && pageMsgs.size() > 0) {
                        dataList.addAll(pageMsgs);
                    } else {
                        // An empty page on pull-up means nothing is left to load; on a reset it
                        // simply leaves the list empty.
                        if (!isRefreshDown) {
                            CommonUtils.showShortToast(QuickReplyActivity.this, getString(R.string.l_no_more_data));
                        }
                    }
                    adapter.notifyDataSetChanged();
                    // Ends the refresh animation whether or not any data arrived.
                    pull_lv.onRefreshComplete();
                    // The tip view shows a message when the list ends up empty and hides
                    // otherwise.
                    if (dataList.size() == 0) {
                        loadView.showMessage("\u6682\u65e0\u4f18\u60e0\u5377");
                    } else {
                        loadView.hide();
                    }
                    break;
            }
        }

        @Override
        public void onError(Exception e, int what) {

            switch (what) {
                case 125:
                    pull_lv.onRefreshComplete();
                    // A failed pull-up keeps the loaded entries; only a failed reset empties the
                    // list and shows the load-failed state.
                    if (isRefreshDown) {
                        dataList.clear();
                        adapter.notifyDataSetChanged();
                        loadView.showLoadFailed();
                    }
                    break;

            }
            // Unknown errors also show their message in a dialog; every error then gets a toast,
            // one text for ApiErrorException and another for all others.
            if (e instanceof ApiUnknownException) {
                DialogUtils.showMessage(
                        QuickReplyActivity.this,
                        e.getMessage());
            }
            if (e instanceof ApiErrorException) {
                CommonUtils.showShortToast(
                        QuickReplyActivity.this,
                        getString(R.string.not_network));
            } else
                CommonUtils.showShortToast(QuickReplyActivity.this,
                        getString(R.string.link_fall));
        }
    };

    private void initListener() {
        back.setOnClickListener(this);
    }

    private void initView() {
        back = (ImageView) findViewById(R.id.iv_back);
        // The adapter holds this same list, and the callback only clears and refills it, so
        // replacing it would detach the adapter from the data.
        dataList = new ArrayList<>();
        adapter = new QuickReplyAdapter(this, dataList);
        pull_lv = (PullToRefreshListView) this.findViewById(R.id.pull_lv);
        list = pull_lv.getRefreshableView();
        // BOTH enables pull-down and pull-up, both routed to orderOnRefresh.
        pull_lv.setMode(PullToRefreshBase.Mode.BOTH);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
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
            default:

                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quick_reply);
        initView();
        initListener();
        // The loading state stays until the first response replaces it with the list, the empty
        // message or the failure state.
        loadView.showLoading();
        getData();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        Tag item = dataList.get((int) id);
        Intent intent = new Intent();
        // The entry's name goes back under the key textStr with result code 100 before the
        // activity closes.
        intent.putExtra("textStr", item.getName());
        setResult(100, intent);
        finishActivity();
    }

}
