/*
 * Lists the user's serve orders in a pull-to-refresh list, 20 per page, and opens order actions on
 * tap. onCreate builds the views through initView, shows the loading state and calls
 * getMyServeData, whose type 19 reply reaches httpListener. Pull-down and pull-up set
 * isRefreshDown2 and rp_start2 before requesting again, and the callback uses isRefreshDown2 to
 * replace or append rows. Tapping a row either opens a screen for its url or shows its pay status.
 * A result of 100 for request code 27 triggers a reload.
 */
package com.dalralio.lawyerapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;

import com.loopj.android.http.RequestParams;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dalralio.lawyerapp.ActivityLauncher;
import com.dalralio.lawyerapp.MyApplication;
import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.adapter.MyServeAdapter;
import com.dalralio.lawyerapp.model.CaseDocument;
import com.dalralio.lawyerapp.model.LabelUtils;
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

public class MyServeActivity extends BaseActivity implements OnClickListener, OnItemClickListener{
    private ImageView back;
    
    MyServeAdapter adapter;
    /**
     * Handed to the adapter in initView and after that only cleared or appended to.
     */
    ArrayList dataList2;
    private ListView list2;
    PullToRefreshListView pull_lv2;
    /**
     * True for a reload from offset 0, false when fetching the next page.
     */
    boolean isRefreshDown2 = true;
    int rp_start2 = 0;
    private int rp_limit2 = 20;
    
    LoadTipView loadView2;
    
    private ApiCallback httpListener = new ApiCallback() {
        
        @Override
        public void onError(Exception ex, int type) {
            // Only failures of the list request touch the list: a failed reload empties it and
            // shows the failure state, while a failed pull-up keeps the current rows.
            if(type == 19){
                pull_lv2.onRefreshComplete();
                if(isRefreshDown2) {
                    dataList2.clear();
                    adapter.notifyDataSetChanged();
                    loadView2.showLoadFailed();
                }
            }
            if(ex instanceof ApiUnknownException) {
                DialogUtils.showAlert(MyServeActivity.this, ex.getMessage());
            }
            // Every error gets a toast, in addition to the alert shown for ApiUnknownException.
            if (ex instanceof ApiErrorException) {
                CommonUtils.showShortToast(MyServeActivity.this, getString(R.string.not_network));
            } else {
                CommonUtils.showShortToast(MyServeActivity.this, getString(R.string.link_fall));
            }
        }
        
        @Override
        public void onComplete(String strData, int type) {
            switch(type){
            case 19:
                // Clearing before the reply is parsed makes a reload replace the rows and a page
                // load append to them.
                if(isRefreshDown2){
                    dataList2.clear();
                }
                List list = JsonParser.parseConsultOrders(strData);
                if(list != null && list.size() >0){
                    dataList2.addAll(list);
                } else {
                    // An empty page after a pull-up means the end of the data was reached.
                    if(!isRefreshDown2){
                        CommonUtils.showShortToast(MyServeActivity.this, getString(R.string.l_no_more_data));
                    }
                }
                adapter.notifyDataSetChanged();
                pull_lv2.onRefreshComplete();
                
                // Example: a reload that returns no rows leaves the size at 0, so the no-detail
                // message is shown; any rows hide the tip view.
                if(dataList2.size() == 0){
                    loadView2.showMessage(getString(R.string.no_detail));
                } else {
                    loadView2.hide();
                }
                break;
            }
        }
        
        public void onCancel() {
            
        }
    };
    
    private OnRefreshListener2 orderOnRefresh = new OnRefreshListener2(){
        @Override
        public void onPullDownToRefresh(PullToRefreshBase refreshView) {
            isRefreshDown2 = true;
            rp_start2 = 0;
            getMyServeData();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase refreshView) {
            isRefreshDown2 = false;
            // The next page starts after the rows already held; with 40 rows, the request sends
            // start 40.
            rp_start2 = dataList2.size();
            getMyServeData();
        }
   };
    
    final void getMyServeData(){
        RequestParams params = ApiClient.createParams("GetMyServeInfoList");
        params.put("token", MyApplication.getInstance().getUser().getToken());
        // utype is always 2 here, whatever the user type.
        params.put("utype", "2");
        params.put("start", rp_start2);
        params.put("limit", rp_limit2);
        ApiClient.sendRequest("https://api.example/index.php", 19, params, httpListener);
    }
    
    private void initView(){
        back = (ImageView)findViewById(R.id.iv_back);
        back.setOnClickListener(this);
        
        dataList2 = new ArrayList();
        adapter = new MyServeAdapter(this.getApplicationContext(), dataList2);
        pull_lv2 = (PullToRefreshListView) findViewById(R.id.pull_lv2);
        // The adapter and the click listener go on the inner ListView from getRefreshableView,
        // while the refresh listener stays on the wrapper.
        list2 = pull_lv2.getRefreshableView();
        list2.setDividerHeight(10);
        pull_lv2.setMode(Mode.BOTH);
        list2.setAdapter(adapter);
        list2.setOnItemClickListener(this);
        pull_lv2.setOnRefreshListener(orderOnRefresh);
        
        
        loadView2 = (LoadTipView)findViewById(R.id.loadView2);
        loadView2.setCanLoadAgain(false);
        loadView2.setEmptyCanPullRefresh(true);
        loadView2.setRelevanceView(pull_lv2);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 27 is the request code that onItemClick passes to startLawyerWeituo2. With result 100,
        // the list shows its refresh indicator and reloads from the top through the same path as a
        // pull-down.
        if(requestCode == 27 && resultCode == 100){
            pull_lv2.setRefreshing();
            orderOnRefresh.onPullDownToRefresh(pull_lv2);
        }
    }
    
    @Override
    public void onClick(View v) {
        switch(v.getId()){
        case R.id.iv_back:
            finishActivity();
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_serve);
        initView();
        loadView2.showLoading();
        getMyServeData();
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row id is used as the index into dataList2.
        CaseDocument model = (CaseDocument)dataList2.get((int)id);
        // Mode 5 opens a screen only when the page index is 2, and mode 6 only when it is 1,
        // waiting for a result. Otherwise the pay status name is shown in a toast, and other modes
        // do nothing.
        switch(model.getMode()){
        case 5:
            if(model.getPageIndex() == 2){
                ActivityLauncher.startLawyerWeituoQuikuan(this, model.getUrl());
            } else {
                CommonUtils.showShortToast(this, "订单状态："+LabelUtils.getPayStatusName(model.getPageIndex(), -1));
            }
            break;
        case 6:
            if(model.getPageIndex() == 1){
                ActivityLauncher.startLawyerWeituo2(this, model.getUrl(), 27);
            } else {
                CommonUtils.showShortToast(this, "订单状态："+LabelUtils.getPayStatusName(model.getPageIndex(), -1));
            }
            break;
        }
    }
}
