/*
 * Hosts two panes that the slide toggle switches between: a ViewPager of five order-list fragments
 * with a matching row of tab labels, and a pull-to-refresh list of service records loaded from the
 * server. Each toggle change is committed under "state" in preferences, and the service list is
 * fetched only the first time its pane is shown. Tab clicks move the pager and page changes
 * recolour the tabs. Pull gestures set the paging offset and mode before getMyServeData sends
 * request 19, whose callback merges the parsed page into dataList2. Results from screens launched
 * here trigger reloads of the affected fragment or list.
 */
package com.dalralio.lawyerapp.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dalralio.lawyerapp.ActivityLauncher;
import com.dalralio.lawyerapp.MyApplication;
import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.adapter.FragmentListPagerAdapter;
import com.dalralio.lawyerapp.adapter.MyServeAdapter;
import com.dalralio.lawyerapp.model.CaseDocument;
import com.dalralio.lawyerapp.model.LabelUtils;
import com.dalralio.lawyerapp.net.ApiCallback;
import com.dalralio.lawyerapp.net.ApiClient;
import com.dalralio.lawyerapp.net.ApiErrorException;
import com.dalralio.lawyerapp.net.ApiUnknownException;
import com.dalralio.lawyerapp.utils.CommonUtils;
import com.dalralio.lawyerapp.utils.JsonParser;
import com.dalralio.lawyerapp.widget.LoadTipView;
import com.dalralio.lawyerapp.widget.ToggleButton;
import com.dalralio.lawyerapp.widget.ToggleStateListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 文件名: OrderManagerActivity
 */
public class OrderManagerActivity extends BaseFragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener, ToggleStateListener {
    private ImageView back;
    private TextView tv_title1, tv_title2;
    private LinearLayout ll_title2;
    private RelativeLayout rl_myserve_content;
    private TextView tv_1, tv_2, tv_3, tv_4, tv_0;
    /**
     * Tab labels indexed by pager position, so tables[i] is highlighted when page i is selected;
     * initView fills them in the order tv_0 to tv_4.
     */
    TextView[] tables = new TextView[5];
    private ViewPager order_viewpager;
    /**
     * Pager pages in display order: the AllOrderMangerConsulFragment, then consult fragments of
     * types 1 and 3, the contract fragment, and a consult fragment of type 2. Tab index equals
     * position in this list.
     */
    private List fragments = new ArrayList();
    private FragmentListPagerAdapter mViewPagerFragmentAdapter;
    private OrderMangerConsulFragment one, two, four;
    private OrderMangerContractFragment three;
    private ToggleButton mToggleButton;
    MyServeAdapter adapter2;
    /**
     * Holds every service record loaded so far; the adapter reads this same list, so it is cleared
     * and appended in place, never replaced.
     */
    ArrayList dataList2;
    /**
     * Tells the callback whether to replace the list (pull-down, true) or append to it (pull-up,
     * false).
     */
    boolean isRefreshDown2 = true;
    /**
     * Offset sent as "start"; 0 for a refresh, the current row count for the next page.
     */
    int rp_start2 = 0;
    private int rp_limit2 = 20;
    LoadTipView loadView2;
    PullToRefreshListView pull_lv2;
    private ListView list2;
    /**
     * Values of the "flag" intent extra: SERVERS switches to the service pane and ORDER to the
     * order pager.
     */
    public static final int SERVERS = 1;
    public static final int ORDER = 2;
    private SharedPreferences sp;
    /**
     * True until the service pane is first shown; it gates the first load and keeps
     * onActivityResult from refreshing a list that was never loaded.
     */
    private boolean serverFirstIn = true;
    private int tag = 0;

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int i1) {

        }

        @Override
        public void onPageSelected(int position) {
            // Ignores positions outside the five labels; the selected label takes the main colour
            // and the rest turn black.
            if (position >= 0 && position < tables.length) {
                for (int i = 0; i < tables.length; i++) {
                    if (i == position) {
                        tables[i].setTextColor(getResources().getColor(R.color.app_maincolor));
                    } else {
                        tables[i].setTextColor(getResources().getColor(R.color.law_black));
                    }
                }
            }

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };
    private ApiCallback httpListener = new ApiCallback() {
        @Override
        public void onCancel() {

        }

        @Override
        public void onComplete(String result, int requestCode) {
            // Only request code 19, the service-list request, is handled here; other codes fall
            // through.
            switch (requestCode) {
                case 19:
                    // A pull-down replaces the list, so old rows are dropped before the new page
                    // is added.
                    if (isRefreshDown2) {
                        dataList2.clear();
                    }
                    List list = JsonParser.parseConsultOrders(result);
                    if (list != null && list.size() > 0) {
                        dataList2.addAll(list);
                    } else if (!isRefreshDown2) {
                        CommonUtils.showShortToast(OrderManagerActivity.this, getString(R.string.l_no_more_data));
                    }
                    adapter2.notifyDataSetChanged();
                    // Ends the pull animation whether or not rows arrived.
                    pull_lv2.onRefreshComplete();
                    // Example: a pull-down that returns zero rows leaves dataList2 empty and shows
                    // the no-detail message; any rows hide the tip view.
                    if (dataList2.size() == 0) {
                        loadView2.showMessage(getString(R.string.no_detail));
                    } else {
                        loadView2.hide();
                    }
                    break;
                default:
                    break;

            }
        }

        @Override
        public void onError(Exception e, int requestCode) {
            switch (requestCode) {
                case 19:
                    pull_lv2.onRefreshComplete();
                    // Only a failed pull-down clears the list and shows the load-failed tip; a
                    // failed pull-up keeps the rows already shown.
                    if (isRefreshDown2) {
                        dataList2.clear();
                        adapter2.notifyDataSetChanged();
                        loadView2.showLoadFailed();
                    }
                    break;
                default:
                    break;

            }
            // The toast text depends on the exception type: ApiUnknownException shows its own
            // message, ApiErrorException the not_network string, anything else the link_fall
            // string.
            if (e instanceof ApiUnknownException) {
                CommonUtils.showShortToast(OrderManagerActivity.this, e.getMessage());
            } else if (e instanceof ApiErrorException) {
                CommonUtils.showShortToast(OrderManagerActivity.this, getString(R.string.not_network));
            } else {
                CommonUtils.showShortToast(OrderManagerActivity.this, getString(R.string.link_fall));
            }
        }
    };
    private PullToRefreshBase.OnRefreshListener2 orderOnRefresh2 = new PullToRefreshBase.OnRefreshListener2() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase refreshView) {
            // Pull-down restarts paging from offset 0.
            isRefreshDown2 = true;
            rp_start2 = 0;
            getMyServeData();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase refreshView) {
            isRefreshDown2 = false;
            // Pull-up continues from the number of rows held: with 40 rows loaded and a limit of
            // 20, start is 40.
            rp_start2 = dataList2.size();
            getMyServeData();
        }
    };

    /**
     * 请求服务列表数据
     */
    final void getMyServeData() {
        // Sends GetMyServeInfoList with the user's token, utype 1 and the current start and limit,
        // tagged 19 so httpListener can route the reply. Callers must set rp_start2 and
        // isRefreshDown2 first, because the callback reads them when the reply arrives.
        RequestParams rp = ApiClient.createParams("GetMyServeInfoList");
        rp.put("token", MyApplication.getInstance().getUser().getToken());
        rp.put("utype", "1");
        rp.put("start", rp_start2);
        rp.put("limit", rp_limit2);
        ApiClient.sendRequest("https://api.service.example/api/index.php", 19, rp, httpListener);
    }

    private void initView() {
        back = (ImageView) findViewById(R.id.iv_back);
        rl_myserve_content = (RelativeLayout) findViewById(R.id.rl_myserve_content);
        ll_title2 = (LinearLayout) findViewById(R.id.ll_title2);
        tv_title1 = (TextView) findViewById(R.id.tv_title1);
        tv_title2 = (TextView) findViewById(R.id.tv_title2);
        tv_1 = (TextView) findViewById(R.id.tv_1);
        tv_2 = (TextView) findViewById(R.id.tv_2);
        tv_3 = (TextView) findViewById(R.id.tv_3);
        tv_4 = (TextView) findViewById(R.id.tv_4);
        tv_0 = (TextView) findViewById(R.id.tv_0);
        back.setOnClickListener(this);
        tv_1.setOnClickListener(this);
        tv_2.setOnClickListener(this);
        tv_3.setOnClickListener(this);
        tv_4.setOnClickListener(this);
        tv_0.setOnClickListener(this);

        // Array order must match pager order, or onPageSelected would colour the wrong label.
        tables[0] = tv_0;
        tables[1] = tv_1;
        tables[2] = tv_2;
        tables[3] = tv_3;
        tables[4] = tv_4;

        // The int given to each consult fragment becomes its orderType, sent as advice_type: pages
        // 1, 2 and 4 use types 1, 3 and 2.
        one = new OrderMangerConsulFragment(1);
        two = new OrderMangerConsulFragment(3);
        three = new OrderMangerContractFragment();
        four = new OrderMangerConsulFragment(2);
        fragments.add(new AllOrderMangerConsulFragment());
        fragments.add(one);
        fragments.add(two);
        fragments.add(three);
        fragments.add(four);

        order_viewpager = (ViewPager) findViewById(R.id.computer_viewpager);
        mViewPagerFragmentAdapter = new FragmentListPagerAdapter(getSupportFragmentManager(), fragments);
        order_viewpager.setAdapter(mViewPagerFragmentAdapter);
        order_viewpager.setOnPageChangeListener(pageChangeListener);

        dataList2 = new ArrayList();
        adapter2 = new MyServeAdapter(getApplicationContext(), dataList2);
        pull_lv2 = (PullToRefreshListView) findViewById(R.id.pull_lv2);
        list2 = pull_lv2.getRefreshableView();
        list2.setDividerHeight(10);
        // BOTH enables pull-down refresh and pull-up paging on the service list.
        pull_lv2.setMode(PullToRefreshBase.Mode.BOTH);
        list2.setAdapter(adapter2);
        list2.setOnItemClickListener(this);
        pull_lv2.setOnRefreshListener(orderOnRefresh2);

        loadView2 = (LoadTipView) findViewById(R.id.loadView2);
        loadView2.setCanLoadAgain(false);
        loadView2.setEmptyCanPullRefresh(true);
        loadView2.setRelevanceView(pull_lv2);
        // Starts on the first page; its label has no highlight until a page change fires
        // onPageSelected.
        order_viewpager.setCurrentItem(0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes 25 or 26 with result 100 reload the type-2 fragment and, once it has been
        // loaded, the service list. setRefreshing shows the spinner while the pull-down handler
        // resets the offset and fetches again.
        if ((requestCode == 26 || requestCode == 25) && resultCode == 100) {
            if (four != null) {
                four.updateList();//更新UI
            }
            if (!serverFirstIn) {
                pull_lv2.setRefreshing();//更新UI
                orderOnRefresh2.onPullDownToRefresh(pull_lv2);
            }
        }
        // Code 64 is the one onItemClick passes when opening contract detail, so a result of 100
        // reloads the contract tab.
        if (requestCode == 64 && resultCode == 100) {
            if (three != null) {
                three.updateList();//更新UI
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Back closes the screen. Each tab label moves the pager to its own index, which then
        // fires onPageSelected to recolour the labels.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_1:
                order_viewpager.setCurrentItem(1);
                break;
            case R.id.tv_2:
                order_viewpager.setCurrentItem(2);
                break;
            case R.id.tv_3:
                order_viewpager.setCurrentItem(3);
                break;
            case R.id.tv_4:
                order_viewpager.setCurrentItem(4);
                break;
            case R.id.tv_0:
                order_viewpager.setCurrentItem(0);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_manager);
        // The flag defaults to 0, which matches neither SERVERS nor ORDER, so no pane switch is
        // forced.
        tag = getIntent().getIntExtra("flag", 0);
        // Views must exist before onToggleStateChanged below, which changes their colours and
        // visibility.
        initView();
        // Preferences must be opened before onToggleStateChanged, which writes the toggle state
        // into them.
        sp = getSharedPreferences("config.txt", Context.MODE_PRIVATE);
        mToggleButton = (ToggleButton) findViewById(R.id.bt_sliding);
        if (tag == SERVERS) {
            onToggleStateChanged(false);
        }
        if (tag == ORDER) {
            onToggleStateChanged(true);
        }
        if (sp != null) {
            // Restores the saved toggle position, true when none is stored, and only then
            // registers this activity for later changes.
            mToggleButton.setToggleState(sp.getBoolean("state", true));
            mToggleButton.setOnToggleStateChangedListener(this);
        } else {
            mToggleButton.setToggleState(true);
            mToggleButton.setOnToggleStateChangedListener(this);
        }

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The row id is used as the index into dataList2.
        CaseDocument data = (CaseDocument) dataList2.get((int) l);
        // 按订单类别及状态跳转
        switch (data.getMode()) {
            // Mode 2 opens contract detail with code 64 so that onActivityResult can reload the
            // contract tab.
            case 2:
                ActivityLauncher.startContractDetail(this, data.getUrl(), 64);
                break;
            case 3:
                // Only page index 2 opens payment. It takes amount from getLongitude and
                // real_amount from getLatitude, sets youhuiprice to 0, and takes the order number
                // and id from getRemark and getUrl. Other indexes only toast the status name.
                if (data.getPageIndex() == 2) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("amount", data.getLongitude() + "");
                    map.put("real_amount", data.getLatitude() + "");
                    map.put("youhuiprice", "0");
                    map.put("pay_orderno", data.getRemark());
                    map.put("orderid", data.getUrl());
                    ActivityLauncher.startLawyerPayLack(OrderManagerActivity.this, 2, map);
                } else {
                    CommonUtils.showShortToast(OrderManagerActivity.this, "订单状态：" + LabelUtils.getPayStatusName(data.getPageIndex(), -1));
                }
                break;
            case 4:
                // Page count 1, 2 or 3 picks which finished-detail screen opens; other counts do
                // nothing.
                if (data.getPageCount() == 1) {
                    ActivityLauncher.startOrderDetailZiXunFinish(this, data.getUrl());
                } else if (data.getPageCount() == 2) {
                    ActivityLauncher.startOrderDetailWeiTuoFinish(this, data.getUrl());
                } else if (data.getPageCount() == 3) {
                    ActivityLauncher.startOrderDetailLawyerFinish(this, data.getUrl());
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onToggleStateChanged(boolean isSlideRight) {
        // Sliding right shows the order pager and its tab row and hides the service pane; sliding
        // left does the reverse. Either way the choice is committed to "state" before the views
        // change.
        if (isSlideRight) {
            SharedPreferences.Editor e = sp.edit();
            e.putBoolean("state", true);
            e.commit();

            tv_title1.setTextColor(getResources().getColor(R.color.black));
            tv_title2.setTextColor(getResources().getColor(R.color.white));
            ll_title2.setVisibility(View.VISIBLE);
            order_viewpager.setVisibility(View.VISIBLE);
            rl_myserve_content.setVisibility(View.GONE);
        } else {
            SharedPreferences.Editor ee = sp.edit();
            ee.putBoolean("state", false);
            ee.commit();

            tv_title1.setTextColor(getResources().getColor(R.color.white));
            tv_title2.setTextColor(getResources().getColor(R.color.black));
            ll_title2.setVisibility(View.GONE);
            order_viewpager.setVisibility(View.GONE);
            rl_myserve_content.setVisibility(View.VISIBLE);

            // The first switch to the service pane shows the loading tip and fetches the first
            // page. Later switches reuse the rows already loaded.
            if (serverFirstIn) {
                serverFirstIn = false;
                loadView2.showLoading();
                getMyServeData();//进来的时候去加载数据
            }
        }
    }

}
