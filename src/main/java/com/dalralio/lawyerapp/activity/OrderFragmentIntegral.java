/*
 * Shows the user's orders as a paged list with pull-to-refresh, filtered by the tab value given to
 * the constructor. onCreateView builds the views in findview and then asks for the first page
 * through getData. Every request the fragment sends (list, delete, finish) reports back to the
 * single httpListener, which branches on request codes 139, 140 and 141. The shared fields
 * isRefreshDown and rp_start decide whether an arriving page replaces dataList or is appended to
 * it. findview must run before any callback, because the callback uses adapter, pull_lv and
 * loadView.
 */
package com.dalralio.lawyerapp.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dalralio.lawyerapp.ActivityLauncher;
import com.dalralio.lawyerapp.MyApplication;
import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.adapter.OrderAdapter;
import com.dalralio.lawyerapp.model.CaseInfo;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单查询
 *
 */
@SuppressLint("ValidFragment")
public class OrderFragmentIntegral extends Fragment {

    /**
     * Covers the list with loading, empty or failed states and is hidden once rows exist.
     */
    LoadTipView loadView;

    PullToRefreshListView pull_lv;
    /**
     * Holds CaseInfo items and is the same list instance the adapter reads, so changes take effect
     * only after notifyDataSetChanged.
     */
    List dataList;
    OrderAdapter adapter;
    /**
     * When true, the next list response replaces dataList; when false, it is appended as a further
     * page.
     */
    boolean isRefreshDown = true;
    /**
     * Offset sent as "start" with the next list request.
     */
    int rp_start = 0;
    public int tab = -1;
    Dialog myDialog;
    /**
     * Page size sent as "limit"; a load-more request asks for up to 20 rows past the current
     * count.
     */
    private int rp_limit = 20;

    /**
     * The tab value picks the type filter in getData, is handed to OrderAdapter, and a value of 3
     * turns off opening order details.
     */
    public OrderFragmentIntegral(int type) {
        tab = type;
    }

    private OnItemLongClickListener clickListener = new OnItemLongClickListener() {

        // The value of getLawyerName is used as the order id for deletion, and returning true
        // consumes the long press.
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
                                       long rowId) {
            // list positions are shifted by one because of the pull-to-refresh header
            CaseInfo item = (CaseInfo) dataList.get(position - 1);
            showDialogDelete(item.getLawyerName());
            return true;
        }
    };
    private OnRefreshListener2 orderOnRefresh = new OnRefreshListener2() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase refreshView) {
            // A pull-down reloads from offset 0 and replaces the list.
            isRefreshDown = true;
            rp_start = 0;
            getData();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase refreshView) {
            isRefreshDown = false;
            // The offset equals the number of rows already loaded, so after two full pages it is
            // 40.
            rp_start = dataList.size();
            getData();
        }
    };
    private OnItemClickListener itemClickListener = new OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // Rows on tab 3 do nothing when tapped.
            if (tab != 3) {
                // This indexes by the row id the list reports, not by position, so it depends on
                // OrderAdapter's item ids matching list indexes.
                CaseInfo item = (CaseInfo) dataList.get((int) id);
                ActivityLauncher.startOrderDetail(getActivity(), item);
            }
        }

    };
    // request codes: 139 delete orders, 140 order list, 141 finish order
    ApiCallback httpListener = new ApiCallback() {

        @Override
        public void onComplete(String json, int function) {
            CommonUtils.logDebug("aaa", json);
            // A successful delete reloads the first page, and a failed result leaves the list as
            // it is.
            if (139 == function) {
                CommonUtils.dismissLoadingDialog();
                try {
                    JSONObject obj = new JSONObject(json);

                    if (obj.optString("result").equals("success")) {
                        isRefreshDown = true;
                        rp_start = 0;
                        getData();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            try {
                // A successful finish reloads the first page and sets the static change flag on
                // MyOrderActivity.
                if (141 == function) {
                    JSONObject obj = new JSONObject(json);
                    if (obj.optString("result").equals("success")) {
                        isRefreshDown = true;
                        rp_start = 0;
                        getData();
                        MyOrderActivity.change = true;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (function == 140) {
                // A null or empty result means there are no further rows.
                List list = JsonParser.parseGoodsOrders(json);
                // The list is cleared only for a refresh, so a load-more keeps the existing rows.
                if (isRefreshDown) {
                    dataList.clear();
                }
                if (list != null && list.size() > 0) {
                    dataList.addAll(list);
                } else {
                    // The "no more data" toast appears only for an empty load-more, and only while
                    // attached, since getString needs a context.
                    if (!isRefreshDown && isAdded()) {
                        CommonUtils.showShortToast(getActivity(),
                                getString(R.string.no_more_data));
                    }
                }
                adapter.notifyDataSetChanged();
                // Stops the pull indicator in either direction once the rows are in place.
                pull_lv.onRefreshComplete();

                // After a refresh with no rows, the empty message shows only when attached, and
                // otherwise the tip view is hidden.
                if (dataList.size() == 0) {
                    if (isAdded())
                        loadView.showMessage(getString(R.string.no_data));
                    else {
                        loadView.hide();
                    }
                } else {
                    loadView.hide();
                }
            }
        }

        @Override
        public void onError(Exception error, int function) {
            // Dismisses the loading dialog that clean_all opened, even when the request failed.
            if (139 == function) {
                CommonUtils.dismissLoadingDialog();
            }
            if (function == 140) {
                // A failed refresh clears the rows and shows the failure state, while a failed
                // load-more keeps the rows already shown.
                if (isRefreshDown) {
                    dataList.clear();
                    adapter.notifyDataSetChanged();
                    loadView.showLoadFailed();
                    pull_lv.onRefreshComplete();
                } else {
                    pull_lv.onRefreshComplete();
                }
            }
            // getString() needs the fragment to be attached, so an error after detaching shows
            // nothing.
            if (!isAdded()) {
                return;
            }

            // The exception type picks the message: a dialog with the server text, a network
            // toast, or a generic link-failure toast.
            if (error instanceof ApiUnknownException) {
                DialogUtils.showMessageDialog(getActivity(), error.getMessage());
            } else if (error instanceof ApiErrorException) {
                CommonUtils.showShortToast(getActivity(),
                        getString(R.string.not_network));
            } else {
                CommonUtils.showShortToast(getActivity(),
                        getString(R.string.link_fall));
            }
        }

        public void onCancel() {

        }
    };

    private void findview(View view) {
        pull_lv = (PullToRefreshListView) view.findViewById(R.id.pull_lv);
        // Allows both pull-down refresh and pull-up load-more.
        pull_lv.setMode(Mode.BOTH);
        dataList = new ArrayList();
        adapter = new OrderAdapter(getActivity(), dataList, tab);
        pull_lv.setAdapter(adapter);

        pull_lv.setOnItemClickListener(itemClickListener);
        pull_lv.setOnRefreshListener(orderOnRefresh);

        // The long-click listener goes on the inner ListView that getRefreshableView returns, not
        // on the pull-to-refresh wrapper.
        pull_lv.getRefreshableView()
                .setOnItemLongClickListener(clickListener);

        loadView = (LoadTipView) view.findViewById(R.id.loadView);
        // The tip view will not reload on tap, but it lets an empty list still be pulled to
        // refresh.
        loadView.setCanLoadAgain(false);
        loadView.setEmptyCanPullRefresh(true);
        loadView.setRelevanceView(pull_lv);
    }

    /**
     * @Description 获取订单列表
     */
    final void getData() {
        // gtype is always 2, and the user token comes from the application's current user.
        RequestParams params = ApiClient.createParams("userOrders");
        params.put("token", MyApplication.getInstance().getUser().getToken());
        params.put("gtype", 2);
        // Tab 1 sends type "2" and tab 2 sends type "3", while any other tab sends no type filter.
        if (tab == 1) {
            params.put("type", "2");
        } else if (tab == 2)
            params.put("type", "3");
        params.put("start", rp_start);
        params.put("limit", rp_limit);
        // The response comes back to httpListener under code 140.
        ApiClient.sendRequest("https://api.example/service/index.php", 140, params, httpListener);
    }

    final void showDialogDelete(String s) {
        // Copied to a final local so the click listener below can capture it.
        final String ids = s;
        View convertView = View.inflate(getActivity(), R.layout.dialog_tv, null);
        TextView tv = (TextView) convertView.findViewById(R.id.tv_tishi);
        tv.setText("确定删除订单？");
        myDialog = DialogUtils.createConfirmDialog(convertView,
                getActivity(), true, "提示", false, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Closes the confirm dialog before sending the delete. This path shows no
                        // loading dialog, but the 139 callback still calls dismissLoadingDialog.
                        myDialog.dismiss();
                        RequestParams params = ApiClient
                                .createParams("order_del");
                        params.put("token", MyApplication.getInstance().getUser().getToken());
                        params.put("id", ids);
                        ApiClient.sendRequest("https://api.example/service/index.php", 139, params,
                                httpListener);
                    }
                });
        myDialog.show();
    }

    protected void ShopingCartData(String s) {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void clean_all() {
        // The loading dialog stays up until the 139 callback dismisses it, whether the request
        // succeeds or fails.
        CommonUtils.showLoadingDialog(getActivity(), "删除中...");
        StringBuilder sb = new StringBuilder();
        // Joins every loaded item's getLawyerName with commas, so items A, B and C give "A,B,C",
        // and all are deleted in one request.
        for (int i = 0; i < dataList.size(); i++) {
            CaseInfo cart = (CaseInfo) dataList.get(i);

            if (i == 0) {
                sb.append(cart.getLawyerName());
            } else {
                sb.append("," + cart.getLawyerName());
            }
        }

        RequestParams params = ApiClient.createParams("order_del");
        params.put("token", MyApplication.getInstance().getUser().getToken());
        params.put("id", sb.toString());

        ApiClient.sendRequest("https://api.example/service/index.php", 139, params, httpListener);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        // Inflated with a null root, so the layout's own root parameters are not applied against
        // the container.
        View view = inflater.inflate(R.layout.order_fragment2, null);
        findview(view);
        // The loading state stays until the first list response or error arrives.
        loadView.showLoading();
        getData();
        return view;
    }

    public void shou_ok(String id) {
        // Marks one order finished under code 141, and on success the list reloads from the start.
        RequestParams params = ApiClient.createParams("order_finish");
        params.put("token", MyApplication.getInstance().getUser().getToken());
        params.put("id", id);
        ApiClient.sendRequest("https://api.example/service/index.php", 141, params,
                httpListener);
    }

    /**
     * Lets callers force a full reload from offset 0, just as a pull-down does.
     */
    public void update() {
        isRefreshDown = true;
        rp_start = 0;
        getData();
    }


}
