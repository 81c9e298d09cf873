/*
 * Shows a paged, pull-to-refreshable list of orders for one order type, split into six status
 * tabs. A tab click, a pull, the five-second handler tick and updateListInfo all lead into
 * getData. getData tags each request with an id that maps back to a tab; httpListener then caches
 * that tab's first-page JSON in jsonDatas and renders it through set_list only if that tab is
 * still selected. nowSelectedIndex, isRefreshDown and rp_start are shared by every path and must
 * be set before getData runs, because both the request and its later response read them. Item
 * clicks choose a destination screen from orderType and the record's sequence and version.
 */
package com.dalralio.lawyerapp.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dalralio.lawyerapp.ActivityLauncher;
import com.dalralio.lawyerapp.MyApplication;
import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.adapter.OrderItemAdapter;
import com.dalralio.lawyerapp.model.CaseRecord;
import com.dalralio.lawyerapp.model.Order;
import com.dalralio.lawyerapp.net.ApiCallback;
import com.dalralio.lawyerapp.net.ApiClient;
import com.dalralio.lawyerapp.net.ApiErrorException;
import com.dalralio.lawyerapp.net.ApiUnknownException;
import com.dalralio.lawyerapp.utils.CommonUtils;
import com.dalralio.lawyerapp.utils.DialogUtils;
import com.dalralio.lawyerapp.utils.JsonParser;
import com.dalralio.lawyerapp.utils.StringUtils;
import com.dalralio.lawyerapp.widget.LoadTipView;

import io.vov.vitamio.utils.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：代理订单列表，顾问订单列表，套餐订单列表
 */

@SuppressLint("ValidFragment")
public class OrderFragment extends Fragment {
    public static final String OrderUpdate = "OrderUpdate";

    private View thisView = null;
    /**
     * Index 0 to 5 into tv_tips and jsonDatas, and the value getData switches on to pick the
     * status filter and request id.
     */
    int nowSelectedIndex = 0;//当前的选择的项
    TextView[] tv_tips = new TextView[6];

    /**
     * Holds the last first-page JSON for each tab, at the same index as tv_tips. An empty or null
     * entry makes changeData fetch instead of rendering from cache, which is why updateListInfo
     * blanks entries to force a reload.
     */
    String[] jsonDatas = new String[6];

    /**
     * 刷新方向,是否下拉刷新
     */
    boolean isRefreshDown = true;

    /**
     * 刷新列表数据的开始位置
     */
    int rp_start = 0;

    /**
     * 刷新列表数据时，rp_limit
     */
    private int rp_limit = 20;

    private OrderItemAdapter adapter;
    PullToRefreshListView pull_lv;
    LoadTipView loadView;

    /**
     * Sent as advice_type on every request and read by itemClickListener to choose the detail
     * screen; 1, 2 and 3 are the only values given click handling.
     */
    int orderType;

    public OrderFragment(int intExtra) {
        this.orderType = intExtra;
    }

    /**
     * Removing any pending message first keeps a single tick chain alive even though onCreateView
     * calls this every time the view is handed back.
     */
    private void SetBroadcastReceiver() {
        updateHandle.removeMessages(0);
        updateHandle.sendEmptyMessageDelayed(0, updateTime);
    }

    /**
     * Switching tabs always resets to the first page: a cached JSON string is rendered at once,
     * otherwise the loading tip is shown and a fresh first page is requested.
     */
    final void changeData() {
        pull_lv.onRefreshComplete();
        isRefreshDown = true;
        rp_start = 0;

        String str = jsonDatas[nowSelectedIndex];
        if (!StringUtils.isEmpty(str)) {
            set_list(str);
        } else {
            loadView.showLoading();
            getData();
        }

    }

    /**
     * Builds one page request from rp_start and rp_limit. Each tab gets its own request id so
     * httpListener can tell which tab a response belongs to. For example, tab 2 sends type 1 with
     * id 95, and onComplete stores that result in jsonDatas[2].
     */
    final void getData() {
        final String api_url = "https://api.example/app/index.php";

        RequestParams param = ApiClient.createParams("lawyerOrderList");
        param.put("token", MyApplication.getInstance().getUser().getToken());
        param.put("advice_type", orderType + "");
        param.put("start", rp_start);
        param.put("limit", rp_limit);
        switch (nowSelectedIndex) {
            case 0://全部
                // The first tab sends no type parameter, so the server applies no status filter.
                ApiClient.sendRequest(api_url, 93, param, httpListener);
                break;
            case 1://待服务
                param.put("type", "4");
                ApiClient.sendRequest(api_url, 300, param, httpListener);
                break;
            case 2://已完成
                param.put("type", "1");
                ApiClient.sendRequest(api_url, 95, param, httpListener);
                break;
            case 3://未完成
                param.put("type", "2");
                ApiClient.sendRequest(api_url, 96, param, httpListener);
                break;
            case 4://待结果
                param.put("type", "3");
                ApiClient.sendRequest(api_url, 97, param, httpListener);
                break;
            case 5://已取消
                param.put("type", "0");
                ApiClient.sendRequest(api_url, 94, param, httpListener);
                break;
        }
    }

    /**
     * Binds the six tab labels and the list, then gives the adapter the same dataList instance
     * that set_list later fills. The adapter only sees changes because that list is mutated in
     * place.
     */
    private void initview(View rootview) {
        tv_tips[0] = (TextView) rootview.findViewById(R.id.tv_all);
        tv_tips[1] = (TextView) rootview.findViewById(R.id.tv_no_service);
        tv_tips[2] = (TextView) rootview.findViewById(R.id.tv_ok);
        tv_tips[3] = (TextView) rootview.findViewById(R.id.tv_fail);
        tv_tips[4] = (TextView) rootview.findViewById(R.id.tv_wait);
        tv_tips[5] = (TextView) rootview.findViewById(R.id.tv_result);
        for (int i = 0; i != tv_tips.length; i++) {
            tv_tips[i].setOnClickListener(viewOnClick);
        }
        pull_lv = (PullToRefreshListView) rootview.findViewById(R.id.pull_lv);
        // BOTH enables pull-down, which reloads page one, and pull-up, which loads the next page,
        // through orderOnRefresh.
        pull_lv.setMode(Mode.BOTH);
        dataList = new ArrayList();
        adapter = new OrderItemAdapter(getActivity(), dataList, orderType);
        pull_lv.setAdapter(adapter);
        pull_lv.setOnItemClickListener(itemClickListener);
        pull_lv.setOnRefreshListener(orderOnRefresh);
        loadView = (LoadTipView) rootview.findViewById(R.id.loadView);
        loadView.setCanLoadAgain(false);
        loadView.setEmptyCanPullRefresh(true);
        loadView.setRelevanceView(pull_lv);
        // Only the first label is highlighted here because nowSelectedIndex starts at 0; later
        // changes go through colour_change.
        tv_tips[0].setTextColor(getResources().getColor(R.color.app_maincolor));
    }

    /**
     * Repaints every label so that only the label at nowSelectedIndex has the theme colour and the
     * rest revert to the fixed grey.
     */
    protected void colour_change() {
        for (int i = 0; i != tv_tips.length; i++) {
            if (i == nowSelectedIndex) {
                tv_tips[i].setTextColor(getResources().getColor(R.color.app_maincolor)); // 选中主题色
            } else {
                tv_tips[i].setTextColor(Color.parseColor("#3A3A3A")); // 默认字色
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and kept, so the first load runs only on the first call; later
        // calls return the same view and just restart the timer.
        if (thisView == null) {
            // 解析根视图
            thisView = inflater.inflate(R.layout.order_fragment, null);
            initview(thisView);
            loadView.showLoading();
            getData();
        }
        SetBroadcastReceiver();
        return thisView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The handler keeps ticking while paused, but this flag stops it from sending requests
        // until onResume sets it again.
        update_list = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        update_list = true;
    }

    @Override
    public void onDestroy() {
        // Clears every pending tick so the handler stops posting after the fragment is gone.
        updateHandle.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * 刷新列表数据
     */
    protected void set_list(String json) {
        // Replaces the list on a pull-down or first load and appends on a pull-up. An empty or
        // null parse result on a pull-up only shows the "no more data" toast and leaves the list
        // as it was. For example, a pull-up after 40 rows that returns nothing keeps all 40.
        List list = JsonParser.parseLawyerOrders(json);
        if (isRefreshDown) {
            dataList.clear();
        }
        if (list != null && list.size() > 0) {
            dataList.addAll(list);
        } else {
            if (!isRefreshDown)
                CommonUtils.showShortToast(getActivity(), "没有更多数据了");
        }
        adapter.notifyDataSetChanged();
        pull_lv.onRefreshComplete();
        // This runs after the merge, so the empty message appears only when there is nothing at
        // all to show, not merely when the last page was empty.
        if (dataList.size() == 0) {
            loadView.showMessage("暂无订单");
        } else {
            loadView.hide();
        }
    }

    /**
     * Any non-null intent whose orderType extra is 2, or whose fromWhere extra is missing or 2,
     * blanks the cache for tabs 0, 1 and 4 and starts a pull-down refresh of the current tab. A
     * null intent does nothing.
     */
    public void updateListInfo(Intent myIntent) {
        if (myIntent != null) {
            if (myIntent.getIntExtra("orderType", -1) == 2) {
                jsonDatas[0] = "";
                jsonDatas[1] = "";
                jsonDatas[4] = "";
                // setRefreshing only shows the spinner; the direct onPullDownToRefresh call is
                // what resets paging and sends the request.
                pull_lv.setRefreshing();
                orderOnRefresh.onPullDownToRefresh(pull_lv);
            } else if (myIntent.getIntExtra("fromWhere", 2) == 2) {//2拨打电话结束后
                jsonDatas[0] = "";
                jsonDatas[1] = "";
                jsonDatas[4] = "";
                pull_lv.setRefreshing();
                orderOnRefresh.onPullDownToRefresh(pull_lv);
            }
        }
    }

    /**
     * Shared by the adapter, set_list and itemClickListener, and its size is the next pull-up
     * offset.
     */
    List dataList;

    boolean update_list;
    /**
     * Delay in milliseconds between handler ticks: 5 * 1000 = 5000.
     */
    private final int updateTime = 5 * 1000;
    /**
     * While update_list is true and no pull is in progress, every tick reloads the first page of the selected tab, replacing
     * the list and its cached JSON. The next tick is always scheduled, whether or not a request
     * was sent.
     */
    Handler updateHandle = new Handler() {
        public void handleMessage(Message msg) {
            // Skipping the tick while a pull is showing keeps the timer from resetting rp_start
            // and isRefreshDown under a pull-up that is still in flight.
            if (update_list && !pull_lv.isRefreshing()) {
                CommonUtils.logDebug("aaa", "updateHandle");
                isRefreshDown = true;
                rp_start = 0;
                getData();
            }
            updateHandle.sendEmptyMessageDelayed(0, updateTime);
        }
    };
    private OnClickListener viewOnClick = new OnClickListener() {
        public void onClick(View v) {
            // Finds which label was clicked by comparing view ids; the loop stops at the first
            // match and ignores clicks from any other view.
            for (int i = 0; i != tv_tips.length; i++) {
                if (v.getId() == tv_tips[i].getId()) {
                    nowSelectedIndex = i;
                    colour_change();
                    changeData();
                    break;
                }
            }
        }
    };
    private OnItemClickListener itemClickListener = new OnItemClickListener() {

        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The row id, narrowed to int, is used directly as the index into dataList.
            CaseRecord data = (CaseRecord) dataList.get((int) id);
            if (data != null) {
                // Sequences 5 and 6 open nothing for any order type. Sequence 4 either builds an
                // Order from the record or, for types 3 and 2, picks a screen by version; every
                // other sequence opens the detail screen for that type by case number.
                if (orderType == 1) {//套餐跳转
                    if (data.getSequence() == 4) {//套餐待服务
                        // Copies record fields into an Order one setter at a time, as the field
                        // pairs below show, and passes it on instead of a case number.
                        Order order = new Order();
                        order.setPaid(true);
                        order.setSerial(1);//套餐
                        order.setOrderName(data.getCaseNo());//订单的编号
                        order.setCancelReason(data.getClientName());//客户名字
                        order.setDeadline(data.getTitle());//订单时间
                        order.setArea(data.getCourtName());//地区
                        order.setAddress(data.getEmail());//客户地址
                        order.setPrice(data.getLatitude());//每次服务费用
                        order.setFee(data.getLongitude());//律师酬金模特
                        order.setCity(data.getRemark());//城市
                        order.setCustomer(data.getLawyerName());//顾客名称
                        order.setPhone(data.getPhone());//顾客电话
                        order.setCreatedAt(data.getTimestamp());//服务时间

                        Log.d("Service_time1==", data.getTimestamp() + "-----");

                        ActivityLauncher.startLawyerUserServeing(getActivity(), order, 2, 68);
                    } else if (data.getSequence() != 6 && data.getSequence() != 5) {
                        ActivityLauncher.startPhoneOrderDetail(getActivity(), data.getCaseNo());//电话咨询订单详情
                    }
                } else if (orderType == 3) {//代理判断
                    if (data.getSequence() == 4) {//代理待服务
                        if (data.getVersion() == 0) {//等于0新订单
                            Order order = new Order();
                            order.setPaid(true);
                            order.setSerial(3);//1.电话，2.顾问。3代理
                            order.setOrderName(data.getCaseNo());//订单的编号
                            order.setCancelReason(data.getClientName());//客户名字
                            order.setAddress(data.getEmail());//客户地址
                            order.setNote(data.getStatus());//状态
                            order.setPrice(data.getLatitude());//每次服务费用
                            order.setFee(data.getLongitude());//律师酬金模特
                            order.setCity(data.getRemark());//城市
                            order.setCustomer(data.getLawyerName());//顾客名称
                            order.setPhone(data.getPhone());//顾客电话
                            order.setCreatedAt(data.getTimestamp());//服务时间
                            Log.d("Service_time1==", data.getTimestamp() + "-----");

                            ActivityLauncher.startLawyerUserServeing(getActivity(), order, 2, 68);
                        } else if (data.getVersion() == 1) {//等于1老订单
                            ActivityLauncher.startRepresentOrderDetail(getActivity(), data.getCaseNo());//代理老订单详情
                        }
                    } else if (data.getSequence() != 6 && data.getSequence() != 5) {
                        ActivityLauncher.startRepresentOrderDetail(getActivity(), data.getCaseNo());//代理订单详情
                    }
                } else if (orderType == 2) {//微托跳转
                    if (data.getSequence() == 4) {//微托待服务
                        // Here version 0 opens the weituo screen and version 1 opens the order
                        // detail; a version other than 0 or 1 opens nothing.
                        if (data.getVersion() == 0) {//等于0老订单
                            ActivityLauncher.startLawyerWeituo2(getActivity(), data.getCaseNo(), 27);
                        } else if (data.getVersion() == 1) {//等于1新订单
                            ActivityLauncher.startWeituoOrderDetail(getActivity(), data.getCaseNo());//微托新订单详情
                        }
                    } else if (data.getSequence() != 6 && data.getSequence() != 5) {
                        ActivityLauncher.startWeituoOrderDetail(getActivity(), data.getCaseNo());//微托新订单详情
                    }
                }
            }
        }
    };

    /**
     * 下拉刷新
     */
    private OnRefreshListener2<ListView> orderOnRefresh = new OnRefreshListener2<ListView>() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            isRefreshDown = true;
            rp_start = 0;
            getData();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            isRefreshDown = false;
            // Offset-based paging: with 40 rows loaded, the next request sends start=40 and
            // limit=20, and set_list appends the reply.
            rp_start = dataList.size();
            getData();
        }
    };
    private ApiCallback httpListener = new ApiCallback() {

        @Override
        public void onError(Exception exception, int requestId) {
            // Only a failure whose request id matches the tab still on screen ends the spinner and
            // shows the load-failed tip; a late failure from another tab leaves the current view
            // alone.
            if (requestId == 93 && nowSelectedIndex == 0) {
                pull_lv.onRefreshComplete();
                loadView.showLoadFailed();
            } else if (requestId == 300 && nowSelectedIndex == 1) {
                pull_lv.onRefreshComplete();
                loadView.showLoadFailed();
            } else if (requestId == 95 && nowSelectedIndex == 2) {
                pull_lv.onRefreshComplete();
                loadView.showLoadFailed();
            } else if (requestId == 96 && nowSelectedIndex == 3) {
                pull_lv.onRefreshComplete();
                loadView.showLoadFailed();
            } else if (requestId == 97 && nowSelectedIndex == 4) {
                pull_lv.onRefreshComplete();
                loadView.showLoadFailed();
            } else if (requestId == 94 && nowSelectedIndex == 5) {
                pull_lv.onRefreshComplete();
                loadView.showLoadFailed();
            }
            // An ApiUnknownException shows its message in a dialog and then also gets the generic
            // link-failure toast, because it is not an ApiErrorException.
            if (exception instanceof ApiUnknownException) {
                DialogUtils.showDialog(getActivity(), exception.getMessage());
            }
            if (exception instanceof ApiErrorException) {
                CommonUtils.showShortToast(getActivity(), getString(R.string.not_network));
            } else {
                CommonUtils.showShortToast(getActivity(), getString(R.string.link_fall));
            }
        }

        @Override
        public void onComplete(String result, int requestId) {
            // isRefreshDown is read when the response arrives, so only a reply handled while it is
            // true is cached as that tab's first page. A result for a tab that is no longer
            // selected is cached but not drawn.
            if (requestId == 93) {
                if (isRefreshDown) {
                    jsonDatas[0] = result;
                }
                if (nowSelectedIndex == 0)
                    set_list(result);
            } else if (requestId == 300) {
                if (isRefreshDown) {
                    jsonDatas[1] = result;
                }
                if (nowSelectedIndex == 1)
                    set_list(result);
            } else if (requestId == 95) {
                if (isRefreshDown) {
                    jsonDatas[2] = result;
                }
                if (nowSelectedIndex == 2)
                    set_list(result);
            } else if (requestId == 96) {
                if (isRefreshDown) {
                    jsonDatas[3] = result;
                }
                if (nowSelectedIndex == 3)
                    set_list(result);
            } else if (requestId == 97) {
                if (isRefreshDown) {
                    jsonDatas[4] = result;
                }
                if (nowSelectedIndex == 4)
                    set_list(result);
            } else if (requestId == 94) {
                if (isRefreshDown) {
                    jsonDatas[5] = result;
                }
                if (nowSelectedIndex == 5)
                    set_list(result);
            }
        }

        public void onCancel() {
        }
    };
}
