/*
 * Lists orders of one advice type, fixed by the constructor argument, with pull-down refresh and
 * pull-up paging, as a page of the order pager. getOrderData sends request 20 with the type,
 * paging offset and token. httpListener then either replaces or extends dataList depending on
 * isRefreshDown, refreshes the adapter and shows the empty or failed tip. The view is inflated and
 * its first load started once, then reused. Row taps open a screen chosen by the type and the
 * row's getYears value, and updateList lets the host activity force a fresh reload.
 */
package com.dalralio.lawyerapp.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.loopj.android.http.RequestParams;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dalralio.lawyerapp.ActivityLauncher;
import com.dalralio.lawyerapp.MyApplication;
import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.adapter.OrderManagerAdapter;
import com.dalralio.lawyerapp.model.Lawyer;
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
import java.util.HashMap;
import java.util.List;

/**
 * 文件名: OrderMangerConsulFragment
 * 功能说明: 订单管理-咨询类
 */
@SuppressLint("ValidFragment")
public class OrderMangerConsulFragment extends Fragment implements AdapterView.OnItemClickListener {
    /**
     * Set by the constructor; sent as advice_type and used by onItemClick to choose what a tap
     * does.
     */
    private int orderType = 0;
    PullToRefreshListView pull_lv;
    private ListView list;
    OrderManagerAdapter adapter;
    /**
     * Accumulates all loaded rows; the adapter reads this same list, so it is only cleared and
     * appended in place.
     */
    ArrayList dataList;
    /**
     * True makes the callback replace the list (refresh); false makes it append (next page).
     */
    boolean isRefreshDown = true;
    int rp_start = 0;
    private int rp_limit = 20;
    LoadTipView loadView;
    /**
     * Cached root view; once set, onCreateView returns it instead of inflating and loading again.
     */
    private View thisView = null;

    public OrderMangerConsulFragment(int atype) {
        orderType = atype;
    }

    private PullToRefreshBase.OnRefreshListener2 orderOnRefresh = new PullToRefreshBase.OnRefreshListener2() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase refreshView) {
            isRefreshDown = true;
            // A refresh restarts from offset 0.
            rp_start = 0;
            getOrderData();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase refreshView) {
            isRefreshDown = false;
            // The next page starts after the rows held: 20 rows loaded gives start 20.
            rp_start = dataList.size();
            getOrderData();
        }
    };

    final void getOrderData() {
        RequestParams rp = ApiClient.createParams("GetOrderManagerInfoList");
        rp.put("token", MyApplication.getInstance().getUser().getToken());
        rp.put("advice_type", "" + orderType);
        // Types 1 and 3 add the same type filter; type 2 sends none.
        if (orderType == 1) {
            rp.put("type", "2,3,5,-1");
        } else if (orderType == 3) {
            rp.put("type", "2,3,5,-1");
        }
        rp.put("start", rp_start);
        rp.put("limit", rp_limit);
        // Tagged 20 so that the callback handles only this request's reply.
        ApiClient.sendRequest("https://api.service.example/api/index.php", 20, rp, httpListener);
    }

    private ApiCallback httpListener = new ApiCallback() {
        @Override
        public void onCancel() {

        }

        @Override
        public void onComplete(String result, int requestCode) {
            switch (requestCode) {
                case 20:
                    // A refresh clears old rows before merging; paging keeps them and appends.
                    if (isRefreshDown) {
                        dataList.clear();
                    }
                    List list = JsonParser.parseOrders(result);
                    if (list != null && list.size() > 0) {
                        dataList.addAll(list);
                    } else if (!isRefreshDown) {
                        CommonUtils.showShortToast(getActivity(), getString(R.string.l_no_more_data));
                    }
                    adapter.notifyDataSetChanged();
                    pull_lv.onRefreshComplete();
                    // An empty list after merging shows the no-orders message; otherwise the tip
                    // is hidden.
                    if (dataList.size() == 0) {
                        loadView.showMessage("暂无订单");
                    } else {
                        loadView.hide();
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onError(Exception e, int requestCode) {
            switch (requestCode) {
                case 20:
                    pull_lv.onRefreshComplete();
                    // Only a failed refresh drops rows and shows load failed; a failed page load
                    // keeps existing rows.
                    if (isRefreshDown) {
                        dataList.clear();
                        adapter.notifyDataSetChanged();
                        loadView.showLoadFailed();
                    }
                    break;
                default:
                    break;
            }
            // ApiUnknownException shows its message in a dialog, while the other errors use
            // toasts.
            if (e instanceof ApiUnknownException) {
                DialogUtils.showErrorDialog(getActivity(), e.getMessage());
            } else if (e instanceof ApiErrorException) {
                CommonUtils.showShortToast(getActivity(), getString(R.string.not_network));
            } else {
                CommonUtils.showShortToast(getActivity(), getString(R.string.link_fall));
            }
        }
    };

    private void initView(View v) {
        dataList = new ArrayList();
        adapter = new OrderManagerAdapter(getActivity(), dataList);
        pull_lv = (PullToRefreshListView) v.findViewById(R.id.pull_lv);
        list = pull_lv.getRefreshableView();
        pull_lv.setMode(PullToRefreshBase.Mode.BOTH);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        pull_lv.setOnRefreshListener(orderOnRefresh);

        loadView = (LoadTipView) v
                .findViewById(R.id.loadView);
        loadView.setCanLoadAgain(false);
        loadView.setEmptyCanPullRefresh(true);
        loadView.setRelevanceView(pull_lv);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflates, wires and starts the first load only on the first call, so later calls keep
        // the loaded rows.
        if (thisView == null) {
            View v = inflater.inflate(R.layout.order_manager_fragment, null);
            initView(v);
            loadView.showLoading();
            getOrderData();
            thisView = v;
        }
        return thisView;
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // An id past the loaded rows only toasts the id.
        if ((int) l >= dataList.size()) {
            CommonUtils.showShortToast(getActivity(), (int) l + "");
        } else {
            // 按咨询类别及订单状态跳转
            if (orderType == 1) {
                // Type 1 opens startOrderDetailZiXunFinish only when getYears is 2 or 3; other
                // values do nothing.
                Lawyer item = (Lawyer) dataList.get((int) l);
                if (item.getYears() == 3 || item.getYears() == 2) {
                    ActivityLauncher.startOrderDetailZiXunFinish(getActivity(), item.getName());
                }
            } else if (orderType == 2) {
                Lawyer item = (Lawyer) dataList.get((int) l);
                // For type 2, getYears 0 opens the templet with getRiskTagNames of getMorder, and
                // 1 and 3 open startOrderDetailWeiTuoFinish. Value 2 opens payment using getRating
                // and getPrice as the amounts and getAvatar as the order number.
                switch (item.getYears()) {
                    case 0:
                        String riskTag = LabelUtils.getRiskTagNames(item.getMorder());
                        ActivityLauncher.startServeTemplet1(getActivity(), riskTag, item.getName(), item.getAvatar());
                        break;
                    case 1:
                        ActivityLauncher.startOrderDetailWeiTuoFinish(getActivity(), item.getName());
                        break;
                    case 2:
                        HashMap<String, String> data = new HashMap<String, String>();
                        data.put("amount", item.getRating() + "");
                        data.put("real_amount", item.getPrice() + "");
                        data.put("youhuiprice", "0");
                        data.put("pay_orderno", item.getAvatar());
                        data.put("orderid", item.getName());
                        ActivityLauncher.startLawyerPayLack(getActivity(), 2, data);
                        break;
                    case 3:
                        ActivityLauncher.startOrderDetailWeiTuoFinish(getActivity(), item.getName());
                        break;
                }
            } else if (orderType == 3) {
                Lawyer item = (Lawyer) dataList.get((int) l);
                // For type 3, getYears 2 or 3 opens startOrderDetailLawyerFinish; other values do
                // nothing.
                switch (item.getYears()) {
                    case 2:
                        ActivityLauncher.startOrderDetailLawyerFinish(getActivity(), item.getName());
                        break;
                    case 3:
                        ActivityLauncher.startOrderDetailLawyerFinish(getActivity(), item.getName());
                        break;
                }
            }
        }

    }

    /**
     * Called by the host activity after a returned result. It does nothing before the view exists,
     * since pull_lv is built in initView; otherwise it shows the spinner and runs the pull-down
     * path.
     */
    public void updateList() {
        if (thisView != null) {
            pull_lv.setRefreshing();//更新UI
            orderOnRefresh.onPullDownToRefresh(pull_lv);
        }
    }

}
