/*
 * Shows a paged list of online legal goods fetched from the server, with a search box that filters
 * the loaded goods locally. onCreate builds the views and requests the first page. Pull-down
 * reloads from offset 0 and pull-up appends from the current list size, both through Getdata with
 * request code 136. Each successful page rebuilds the auto-complete suggestions from every loaded
 * name. Typing switches the adapter to a filtered list, and clearing the box restores the full
 * list and both pull directions. The shared fields isRefreshDown and rp_start tell the callback
 * whether to replace or append.
 */
package com.dalralio.lawyerapp.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.adapter.ShopGoodsAdapter;
import com.dalralio.lawyerapp.model.GoodsItem;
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

public class SearchGoodActivity extends BaseActivity {

    LoadTipView loadView;
    PullToRefreshListView pull_lv;
    ShopGoodsAdapter adapter;
    TextView tv_finish;
    /**
     * True for a reload from the top, false for a next-page load. The callback reads it to choose
     * between clearing and appending, so it must be set before each request.
     */
    boolean isRefreshDown = true;
    /**
     * Offset sent as start: 0 on a reload, otherwise the number of items already loaded.
     */
    int rp_start = 0;
    /**
     * Page size; with 15, after a first page of 15 items a pull-up asks for start=15.
     */
    private int rp_limit = 15;
    /**
     * Every goods item loaded so far. The adapter is built over this same list, so changes made
     * here show after notifyDataSetChanged.
     */
    List tuijianList = new ArrayList();
    private AutoCompleteTextView et_search;
    private ArrayAdapter adapter_auto;
    private String[] autoString;

    /**
     * Holds the matches of the last search; it is reused and cleared on each search.
     */
    private java.util.List list_search = new ArrayList();

    /**
     * itemclick监听
     */
    private AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        }
    };

    /**
     * view 点击事件监听
     */
    private View.OnClickListener viewOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the finish text view closes the screen.
            if (v.getId() == tv_finish.getId()) {
                finish();
            }
        }
    };

    private OnRefreshListener2 orderOnRefresh = new OnRefreshListener2() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase refreshView) {
            isRefreshDown = true;
            rp_start = 0;
            Getdata();//在线法律产品列表
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase refreshView) {
            isRefreshDown = false;
            // The next page starts after the items already held; for example, 30 loaded items give
            // start=30.
            rp_start = tuijianList.size();
            Getdata();//在线法律产品列表
        }
    };

    /**
     * text 变化监听器
     */
    private TextWatcher watcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable inputed) {
            // The text is trimmed, so a box holding only spaces counts as empty.
            String text = inputed.toString().trim();
            if (text.equals("")) {
                // Empty input restores the full list and allows pull-up paging again.
                pull_lv.setMode(Mode.BOTH);
                adapter.setItems(tuijianList);
                adapter.notifyDataSetChanged();
            } else {
                // While a filter is shown, only pull-down stays enabled, so no next page can be
                // requested.
                pull_lv.setMode(Mode.PULL_FROM_START);
                search(text);
            }
        }
    };



    //接口回调
    private ApiCallback httpListener = new ApiCallback() {

        @Override
        public void onComplete(String json, int requestCode) {
            // 136 marks the goods-list request sent by Getdata; other codes are ignored here.
            if (requestCode == 136) {
                List list = JsonParser.parseProducts(json);
                // A reload drops the old items before adding the new page, while a next-page load
                // keeps them.
                if (isRefreshDown) {
                    tuijianList.clear();
                }

                if (list != null && list.size() > 0) {
                    tuijianList.addAll(list);
                } else {
                    // An empty page on pull-up means the end of the list; on a reload the empty
                    // state is shown below instead.
                    if (!isRefreshDown) {
                        CommonUtils.showShortToast(SearchGoodActivity.this, getString(R.string.no_more_data));
                    }
                }

                adapter.notifyDataSetChanged();
                // Stops the pull spinner whether or not items came back.
                pull_lv.onRefreshComplete();

                // Suggestions are rebuilt from all loaded names, not only the new page.
                set_auto(tuijianList);
                if (tuijianList.size() == 0) {
                    loadView.showMessage(getString(R.string.no_data));
                } else {
                    loadView.hide();
                }
            }
        }

        @Override
        public void onError(Exception e, int requestCode) {
            if (requestCode == 136) {
                // A failed reload empties the list and shows the failure tip; a failed next page
                // keeps what is already loaded.
                if (isRefreshDown) {
                    tuijianList.clear();
                    adapter.notifyDataSetChanged();
                    loadView.showLoadFailed();
                    pull_lv.onRefreshComplete();
                } else {
                    pull_lv.onRefreshComplete();
                }
            }

            // The message is chosen by exception type and shown for any request code.
            if (e instanceof ApiUnknownException) {
                DialogUtils.showMessageDialog(SearchGoodActivity.this, e.getMessage());
            } else if (e instanceof ApiErrorException) {
                CommonUtils.showShortToast(SearchGoodActivity.this, getString(R.string.not_network));
            } else {
                CommonUtils.showShortToast(SearchGoodActivity.this, getString(R.string.link_fall));
            }
        }

        public void onCancel() {
        }
    };

    /**
     * 在线法律产品
     */
    final void Getdata() {
        RequestParams params = ApiClient.createParams("onlineGoodsList");
        // gtype is sent as the string "2". start and limit come from the paging fields, which
        // callers set first.
        params.put("gtype", 2 + "");
        params.put("start", rp_start);
        params.put("limit", rp_limit);
        ApiClient.sendRequest("https://api.service.example/index.php", 136, params, httpListener);
    }

    private void initView() {
        pull_lv = (PullToRefreshListView) this.findViewById(R.id.pull_lv);
        pull_lv.setMode(Mode.BOTH);
        // The adapter wraps tuijianList directly, so the callback's changes to that list reach the
        // screen.
        adapter = new ShopGoodsAdapter(this, tuijianList);
        pull_lv.setAdapter(adapter);
        pull_lv.setOnRefreshListener(orderOnRefresh);
        loadView = (LoadTipView) findViewById(R.id.loadView);
        loadView.setCanLoadAgain(false);
        loadView.setEmptyCanPullRefresh(true);
        loadView.setRelevanceView(pull_lv);

        et_search = (AutoCompleteTextView) findViewById(R.id.et_search);
        et_search.addTextChangedListener(watcher);

        tv_finish = (TextView) findViewById(R.id.tv_finish);
        tv_finish.setOnClickListener(viewOnClick);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.searchgood_online);
        initView();
        // The first page loads with the initial values isRefreshDown=true and rp_start=0.
        Getdata();
    }

    /**
     * 搜索
     */
    protected void search(String key) {
        // Matches only names that, once trimmed, equal the key exactly; for example, the key
        // "will" does not match "will draft".
        list_search.clear();
        for (int i = 0; i < tuijianList.size(); i++) {
            GoodsItem s = (GoodsItem) tuijianList.get(i);
            if (s.getName().trim().equals(key)) {
                list_search.add(s);
            }
        }
        // The adapter shows list_search until the box is cleared.
        adapter.setItems(list_search);
        adapter.notifyDataSetChanged();
    }

    protected void set_auto(List list) {
        List list_all = new ArrayList();
        for (int i = 0; i < list.size(); i++) {
            GoodsItem g = (GoodsItem) list.get(i);
            String name = g.getName();
            list_all.add(name);
        }
        // Copies the names into a String array for the ArrayAdapter; an empty list gives an empty
        // array and no suggestions.
        autoString = new String[list_all.size()];
        autoString = (String[]) list_all.toArray(autoString);
        // A new adapter replaces the previous one each time, so the suggestions follow the latest
        // loaded list.
        adapter_auto = new ArrayAdapter(this, R.layout.auto_dropdown_item, autoString);
        et_search.setDropDownBackgroundResource(R.drawable.item_click_bg);
        et_search.setAdapter(adapter_auto);
    }

}
