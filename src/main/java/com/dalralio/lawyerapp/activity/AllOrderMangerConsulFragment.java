/*
 * Shows a mixed list of orders and contracts in a pull-to-refresh list, fetched one page at a time
 * with request code 20, and opens each item by its type when tapped. onCreateView builds the view
 * once, shows the loading tip and asks for the first page. Pull-down resets the offset to 0, and
 * pull-up uses the current list size as the offset; both go through getOrderData. The callback
 * then replaces or extends dataList, which the adapter shares. It switches the tip between the
 * list, an empty message and a load-failed state. isRefreshDown is set before each request and
 * tells the callback whether to clear the list first.
 */
package com.dalralio.lawyerapp.activity;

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
import com.dalralio.lawyerapp.adapter.OrderListAdapter;
import com.dalralio.lawyerapp.model.LabelUtils;
import com.dalralio.lawyerapp.model.Lawyer;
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
 * 文件名: AllOrderMangerConsulFragment
 * 功能说明: 订单管理-全部, 订单(order_type 1)与合同混排, 由 OrderListAdapter 显示
 */
public class AllOrderMangerConsulFragment extends Fragment implements AdapterView.OnItemClickListener {
    PullToRefreshListView pull_lv;
    private ListView list;
    OrderListAdapter adapter;
    ArrayList dataList;
    /**
     * Set by the refresh listener before each request. The callback reads it to choose between
     * replacing and appending, so a response is handled by the most recent pull direction.
     */
    boolean isRefreshDown = true;
    /**
     * Offset of the next page: 0 for a fresh load, otherwise the number of items already held,
     * e.g. 40 after two full pages of 20.
     */
    int rp_start = 0;
    private int rp_limit = 20;
    LoadTipView loadView;
    /**
     * Cached root view, so later onCreateView calls reuse the same list and data, and the first
     * request is sent only once.
     */
    private View thisView = null;

    private PullToRefreshBase.OnRefreshListener2 orderOnRefresh = new PullToRefreshBase.OnRefreshListener2() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase refreshView) {
            isRefreshDown = true;
            rp_start = 0;
            getOrderData();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase refreshView) {
            isRefreshDown = false;
            // The held count becomes the offset, so with 20 rows the next request asks for start
            // 20, limit 20.
            rp_start = dataList.size();
            getOrderData();
        }
    };

    // 不带 advice_type, 取全部订单
    final void getOrderData() {
        // No category parameter is added, so the request is not narrowed by type; the token is
        // read from the user currently set on the application.
        RequestParams rp = ApiClient.createParams("GetOrderManagerInfoList");
        rp.put("token", MyApplication.getInstance().getUser().getToken());
        rp.put("start", rp_start);
        rp.put("limit", rp_limit);
        // Request code 20 is the only code the callback acts on when a response succeeds.
        ApiClient.sendRequest("https://api.service.example/api/index.php", 20, rp, httpListener);
    }

    private ApiCallback httpListener = new ApiCallback() {
        public void onCancel() {
        }

        @Override
        public void onComplete(String result, int requestCode) {
            if (requestCode == 20) {
                if (isRefreshDown) {
                    // The list is cleared only when the response arrives, so old rows stay visible
                    // while a pull-down is in flight.
                    dataList.clear();
                }
                List list = JsonParser.parseMixedOrders(result);
                if (list != null && list.size() > 0) {
                    dataList.addAll(list);
                } else if (!isRefreshDown) {
                    CommonUtils.showShortToast(getActivity(), getString(R.string.l_no_more_data));
                }
                adapter.notifyDataSetChanged();
                // Called in both the success and error paths so the list stops showing its refresh
                // indicator.
                pull_lv.onRefreshComplete();
                if (dataList.size() == 0) {
                    loadView.showMessage("暂无订单");
                } else {
                    loadView.hide();
                }
            }
        }

        @Override
        public void onError(Exception e, int requestCode) {
            if (requestCode == 20) {
                pull_lv.onRefreshComplete();
                // A failed pull-up keeps the rows already loaded; only a failed fresh load empties
                // the list and shows the failure tip.
                if (isRefreshDown) {
                    dataList.clear();
                    adapter.notifyDataSetChanged();
                    loadView.showLoadFailed();
                }
            }
            // The message is chosen by exception type for any request code: ApiUnknownException
            // gets a dialog with its message, the others get a short toast.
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
        adapter = new OrderListAdapter(getActivity(), dataList);
        pull_lv = (PullToRefreshListView) v.findViewById(R.id.pull_lv);
        list = pull_lv.getRefreshableView();
        pull_lv.setMode(PullToRefreshBase.Mode.BOTH);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        pull_lv.setOnRefreshListener(orderOnRefresh);

        loadView = (LoadTipView) v.findViewById(R.id.loadView);
        loadView.setCanLoadAgain(false);
        loadView.setEmptyCanPullRefresh(true);
        loadView.setRelevanceView(pull_lv);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is inflated only on the first call; later calls return the same view without
        // fetching again.
        if (thisView == null) {
            View v = inflater.inflate(R.layout.order_manager_fragment, null);
            initView(v);
            loadView.showLoading();
            getOrderData();
            thisView = v;
        }
        return thisView;
    }

    /**
     * 合同打开合同详情; 订单按咨询类别(level)和状态(years)跳转, 与各分类页相同
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The row id is used as the index into dataList; an id at or past the end is ignored
        // rather than indexing out of range.
        if ((int) l >= dataList.size()) {
            return;
        }
        Lawyer item = (Lawyer) dataList.get((int) l);
        // A score other than 1 marks a contract, which opens the contract detail by its name. The
        // remaining branches handle orders, first by getLevel and then by getYears.
        if (item.getScore() != 1) {
            ActivityLauncher.startContractDetail(getActivity(), item.getName(), 64);
        } else if (item.getLevel() == 1) {
            // Level 1 items open a detail page only when getYears is 2 or 3; other values do
            // nothing on tap.
            if (item.getYears() == 3 || item.getYears() == 2) {
                ActivityLauncher.startOrderDetailZiXunFinish(getActivity(), item.getName());
            }
        } else if (item.getLevel() == 2) {
            switch (item.getYears()) {
                case 0:
                    // Years 0 opens the service template with tag names built from getMorder, plus
                    // the item name and getAvatar.
                    String riskTag = LabelUtils.getRiskTagNames(item.getMorder());
                    ActivityLauncher.startServeTemplet1(getActivity(), riskTag, item.getName(), item.getAvatar());
                    break;
                case 1:
                case 3:
                    ActivityLauncher.startOrderDetailWeiTuoFinish(getActivity(), item.getName());
                    break;
                case 2:
                    // Years 2 opens the payment page. The amount comes from getRating and the real
                    // amount from getPrice, the discount is fixed at "0", getAvatar is passed as
                    // the payment order number and the name as the order id.
                    HashMap<String, String> data = new HashMap<String, String>();
                    data.put("amount", item.getRating() + "");
                    data.put("real_amount", item.getPrice() + "");
                    data.put("youhuiprice", "0");
                    data.put("pay_orderno", item.getAvatar());
                    data.put("orderid", item.getName());
                    ActivityLauncher.startLawyerPayLack(getActivity(), 2, data);
                    break;
            }
        } else if (item.getLevel() == 3) {
            // Level 3 follows the same rule as level 1: only years 2 or 3 open a detail page.
            if (item.getYears() == 3 || item.getYears() == 2) {
                ActivityLauncher.startOrderDetailLawyerFinish(getActivity(), item.getName());
            }
        }
    }
}
