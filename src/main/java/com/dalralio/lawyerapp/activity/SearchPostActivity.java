/*
 * Searches forum posts by title and shows the results in a paged pull-to-refresh list. Nothing
 * loads when the screen opens. Pressing the keyboard's search action stores the trimmed text in
 * title, resets paging and calls getData, which sends the title with start and limit under request
 * code 113. The callback replaces the list on a fresh search or pull-down and appends on pull-up,
 * using the shared isRefreshDown and rp_start fields set before each request. The clear button
 * empties the input box only.
 */
package com.dalralio.lawyerapp.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.adapter.DiscussionAdapter;
import com.dalralio.lawyerapp.net.ApiCallback;
import com.dalralio.lawyerapp.net.ApiClient;
import com.dalralio.lawyerapp.net.ApiErrorException;
import com.dalralio.lawyerapp.utils.CommonUtils;
import com.dalralio.lawyerapp.utils.JsonParser;
import com.dalralio.lawyerapp.utils.StringUtils;
import com.dalralio.lawyerapp.widget.LoadTipView;

import java.util.ArrayList;
import java.util.List;

public class SearchPostActivity extends BaseActivity implements View.OnClickListener {
    EditText et_content;
    private TextView tv_start;
    PullToRefreshListView pull_lv;
    DiscussionAdapter adapter;
    List dataList = new ArrayList();

    boolean isRefreshDown = true;
    int rp_start = 0;
    /**
     * Page size; with 20, the second page requested by a pull-up asks for start=20.
     */
    private int rp_limit = 20;
    LoadTipView loadView;

    /**
     * Text of the last submitted search. getData sends it and skips the request while it is empty.
     */
    String title;

    private ApiCallback httpListener = new ApiCallback() {

        @Override
        public void onComplete(String json, int requestCode) {
            if (requestCode == 113) {
                List list = JsonParser.parseDiscussions(json, "SearchPostActivity");
                CommonUtils.logDebug("SearchPostActivity", list.size() + "=" + list);

                // A new search or pull-down replaces the results, while a pull-up keeps them and
                // adds the page.
                if (isRefreshDown) {
                    dataList.clear();
                }

                if (list != null && list.size() > 0) {
                    dataList.addAll(list);
                } else {
                    // An empty page on pull-up means there are no more posts; after a fresh search
                    // the empty-list message covers that case.
                    if (!isRefreshDown) {
                        CommonUtils.showShortToast(SearchPostActivity.this, "没有更多数据了");
                    }
                }
                adapter.notifyDataSetChanged();
                pull_lv.onRefreshComplete();
                // Empty results show a no-posts message over the list.
                if (dataList.size() == 0) {
                    loadView.showMessage("暂无帖子");
                } else {
                    loadView.hide();
                }
            }
        }

        @Override
        public void onError(Exception e, int requestCode) {
            if (requestCode == 113) {
                // Only a failed fresh load clears the results and shows the failure tip; the
                // spinner stops in both cases.
                if (isRefreshDown) {
                    dataList.clear();
                    adapter.notifyDataSetChanged();
                    loadView.showLoadFailed();
                }
                pull_lv.onRefreshComplete();
            }

            // Chooses the toast by exception type for any failing request.
            if (e instanceof ApiErrorException) {
                CommonUtils.showShortToast(SearchPostActivity.this, SearchPostActivity.this.getString(R.string.not_network));
            } else {
                CommonUtils.showShortToast(SearchPostActivity.this, SearchPostActivity.this.getString(R.string.link_fall));
            }
        }

        public void onCancel() {
        }
    };

    OnRefreshListener2 orderOnRefresh = new OnRefreshListener2() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase refreshView) {
            isRefreshDown = true;
            rp_start = 0;
            getData();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase refreshView) {
            isRefreshDown = false;
            // The next page begins after the posts already shown.
            rp_start = dataList.size();
            getData();
        }
    };

    /**
     * 获取帖子数据
     */
    final void getData() {
        // Before any search there is no title, so a pull sends no request and just stops the spinner.
        if (StringUtils.isEmpty(title)) {
            pull_lv.onRefreshComplete();
            return;
        }
        RequestParams params = ApiClient.createParams("getSearchPost");
        params.put("title", title);
        params.put("start", rp_start);
        params.put("limit", rp_limit);
        ApiClient.sendRequest("https://api.service.example/index.php", 113, params, httpListener);
    }

    private void initListener() {
        tv_start.setOnClickListener(this);
    }

    private void initView() {
        et_content = (EditText) findViewById(R.id.et_content);
        tv_start = (TextView) findViewById(R.id.tv_start);
        pull_lv = (PullToRefreshListView) findViewById(R.id.pull_lv);
        pull_lv.setMode(Mode.BOTH);
        pull_lv.setOnRefreshListener(orderOnRefresh);
        adapter = new DiscussionAdapter(this, dataList);
        pull_lv.setAdapter(adapter);
        loadView = (LoadTipView) findViewById(R.id.loadView);
        loadView.setCanLoadAgain(false);
        loadView.setEmptyCanPullRefresh(true);
        loadView.setRelevanceView(pull_lv);

        // Only the keyboard search action starts a search; other actions return false so the
        // default handling runs.
        et_content.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                CommonUtils.logDebug("===", "1--11");

                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // The title is stored even when empty, so after an empty submit later pulls
                    // send no request.
                    title = et_content.getText().toString().trim();
                    if (StringUtils.isEmpty(title)) {
                        CommonUtils.showShortToast(SearchPostActivity.this, "输入内容不能为空");
                    } else {
                        CommonUtils.logDebug("===", "1--22");
                        isRefreshDown = true;
                        rp_start = 0;
                        // The loading tip stays until the callback hides it or shows a message.
                        loadView.showLoading();
                        getData();
                    }
                    CommonUtils.logDebug("===", "1--33");
                    // The search action is consumed in both branches.
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_start:
                // Clears the input only. The stored title and the results stay, so later pulls
                // still repeat the last search.
                et_content.setText("");
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_posts);
        initView();
        // No request is made here; the list stays empty until the first search.
        initListener();
    }
}
