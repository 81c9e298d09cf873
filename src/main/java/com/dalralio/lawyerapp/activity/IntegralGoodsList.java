/*
 * Shows one category's goods as a paged list, with the category id and header title taken from the
 * launching intent. Pull-down reloads from offset 0 and replaces the rows, and pull-up requests
 * from the current row count and appends. getData sends request code 136, and httpListener uses
 * isRefreshDown to decide whether the reply replaces or extends the shared dataList that backs the
 * adapter. Row taps and the adapter's buy callback both call startGoodsDetail with the item's id
 * and 2. onCreate must run initView before getData, because the callback touches adapter, pull_lv
 * and loadView.
 */
package com.dalralio.lawyerapp.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dalralio.lawyerapp.ActivityLauncher;
import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.adapter.ShopIntegralGoodsAdapter2;
import com.dalralio.lawyerapp.callback.BuyGoodsCallback;
import com.dalralio.lawyerapp.model.GoodsItem;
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
import java.util.List;

/**
 * 在线商品列表界面
 *
 */
public class IntegralGoodsList extends BaseActivity {

    PullToRefreshListView pull_lv;
    ShopIntegralGoodsAdapter2 adapter;
    List dataList;

    LoadTipView loadView;
    /**
     * Starts true, so the first load from onCreate replaces the list. It is set by each pull
     * direction just before getData and read when the reply or error arrives.
     */
    boolean isRefreshDown = true;

    /**
     * Sent as "start". It is 0 on refresh and dataList.size() on pull-up: after two full pages of
     * 20 rows, pull-up sends start=40, limit=20.
     */
    int rp_start = 0;
    private int rp_limit = 20;


    private ImageView iv_back,dingdan;
    private TextView tv_title;
    /**
     * title only sets the header. classifyId is sent as "gcid", and onCreate closes the screen
     * when it is empty.
     */
    private String title,classifyId;


    /**
     * One listener is shared by the back and order icons and switches on the view id.
     */
    private View.OnClickListener viewClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.iv_back:
                    finishActivity();
                    break;
                case R.id.dingdan:
                    Activity a = IntegralGoodsList.this;
                    ActivityLauncher.startMyOrder(a);
                    break;
                default:
                    break;
            }
        }
    };

    /*****************
     * 下拉刷新，上拉加载
     **************************/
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
            // The offset comes from the rows already held, so no separate page counter has to stay
            // in step.
            rp_start = dataList.size();
            getData();
        }

    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long _position) {
            // Indexes dataList with the row id argument cast to int, not with position.
            GoodsItem temp = (GoodsItem) dataList.get((int) _position);
            ActivityLauncher.startGoodsDetail(IntegralGoodsList.this, temp.getId(),2);
        }
    };

    private BuyGoodsCallback buyGoodsCallback = new BuyGoodsCallback() {
        @Override
        public void BuyGoods(int position) {
            // The adapter passes its own row index, which indexes dataList directly.
            GoodsItem temp = (GoodsItem) dataList.get(position);
            ActivityLauncher.startGoodsDetail(IntegralGoodsList.this, temp.getId(),2);

        }
    };



    private ApiCallback httpListener = new ApiCallback() {

        @Override
        public void onComplete(String result, int requestCode) {
            // Only replies tagged 136, the code getData sends, touch the list.
            if (requestCode == 136) {
                List list = JsonParser.parseProducts(result);

                // Only a pull-down or initial load clears, so a pull-up reply is appended after
                // the existing rows.
                if (isRefreshDown) {
                    dataList.clear();
                }
                if (list != null && list.size() > 0) {
                    dataList.addAll(list);

                } else {
                    // An empty or null page shows the "no more data" toast only on pull-up. On
                    // refresh the list simply stays empty.
                    if (!isRefreshDown) {
                        CommonUtils.showShortToast(IntegralGoodsList.this, getString(R.string.no_more_data));
                    }
                }
                adapter.notifyDataSetChanged();
                // Ends the pull spinner whether or not rows arrived.
                pull_lv.onRefreshComplete();
                // Decides the overlay from the list after the update: no rows shows the no-data
                // message, otherwise the overlay is hidden.
                if (dataList.size() == 0) {
                    loadView.showMessage(getString(R.string.no_data));
                } else {
                    loadView.hide();
                }
            }
        }

        @Override
        public void onError(Exception error, int requestCode) {
            if (requestCode == 136) {
                // A failed refresh empties the list and shows the load-failed state. A failed
                // pull-up keeps the rows already loaded and only ends the spinner.
                if (isRefreshDown) {
                    dataList.clear();
                    adapter.notifyDataSetChanged();
                    loadView.showLoadFailed();
                    pull_lv.onRefreshComplete();
                } else {
                    pull_lv.onRefreshComplete();
                }
            }

            // The message is chosen by exception type whatever the request code.
            // ApiUnknownException shows a dialog with its own message, ApiErrorException shows the
            // not_network toast, and anything else shows link_fall.
            if (error instanceof ApiUnknownException) {
                DialogUtils.showTipDialog(IntegralGoodsList.this, error.getMessage());
            } else if (error instanceof ApiErrorException) {
                CommonUtils.showShortToast(IntegralGoodsList.this, getString(R.string.not_network));
            } else {
                CommonUtils.showShortToast(IntegralGoodsList.this, getString(R.string.link_fall));
            }
        }

        public void onCancel() {

        }
    };

    /**
     * Reads rp_start when called, so callers must set the offset and isRefreshDown first.
     */
    final void getData() {
        RequestParams params = ApiClient.createParams("onlineGoodsList");
        params.put("gtype", "2");
        params.put("gcid", classifyId);
        params.put("start", rp_start);
        params.put("limit", rp_limit);

        ApiClient.sendRequest("https://app.example/api/chinalawyer/index.php", 136, params, httpListener);
    }

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(viewClick);

        tv_title = (TextView) findViewById(R.id.tv_title);
        // Falls back to a fixed header when the intent carries no title.
        if(StringUtils.isEmpty(title))
            tv_title.setText("商品分类");
        else
            tv_title.setText(title);

        // 下拉刷新
        pull_lv = (PullToRefreshListView) findViewById(R.id.pull_lv);
        // BOTH enables the pull-down and pull-up gestures, so both listener methods can fire.
        pull_lv.setMode(PullToRefreshBase.Mode.BOTH);
        // This one list instance is given to the adapter and later changed in place by the
        // callback, so replacing it would detach the adapter.
        dataList = new ArrayList();
        adapter = new ShopIntegralGoodsAdapter2(this, dataList,buyGoodsCallback);
        pull_lv.setAdapter(adapter);
        pull_lv.setOnItemClickListener(itemClickListener);
        pull_lv.setOnRefreshListener(orderOnRefresh);

        loadView = (LoadTipView) findViewById(R.id.loadView);
        loadView.setCanLoadAgain(false);
        loadView.setEmptyCanPullRefresh(true);
        loadView.setRelevanceView(pull_lv);

        dingdan = (ImageView) findViewById(R.id.dingdan);
        dingdan.setOnClickListener(viewClick);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.online_goods_list);

        title = getIntent().getStringExtra("title");
        classifyId = getIntent().getStringExtra("classifyId");
        // Without a category id the screen toasts, finishes and returns before initView, so no
        // request is sent.
        if(StringUtils.isEmpty(classifyId)){
            CommonUtils.showShortToast(IntegralGoodsList.this, "抱歉，分类信息有误");
            finish();
            return;
        }
        initView();
        // Shows the loading overlay before the first request, which uses rp_start 0 and
        // isRefreshDown true.
        loadView.showLoading();
        getData();
    }
}
