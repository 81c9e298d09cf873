/*
 * Lists posts from a "myreply" request in a pull-to-refresh list paged twenty at a time, either
 * for the logged-in user or for the user given by uid. uid is stored in the fragment arguments so
 * it survives re-creation; onCreate reads it back and getData uses it to choose the request form.
 * Refresh, click and HTTP listener classes work on the fragment's package-private fields. The
 * refresh listener sets rp_start and isRefreshDown, getData sends rp_start, and the HTTP listener
 * reads isRefreshDown.
 */
package com.dalralio.lawyerapp.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.loopj.android.http.RequestParams;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dalralio.lawyerapp.MyApplication;
import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.adapter.DiscussionAdapter2;
import com.dalralio.lawyerapp.net.ApiCallback;
import com.dalralio.lawyerapp.net.ApiClient;
import com.dalralio.lawyerapp.widget.LoadTipView;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class MyDisCommendFragment extends Fragment {
    PullToRefreshListView pull_lv;
    List dataList;
    LoadTipView loadView;

    DiscussionAdapter2 adapter;
    boolean isRefreshDown = true;
    int rp_start = 0;
    private int rp_limit = 20;
    /**
     * An empty string requests the logged-in user's own posts; any other value requests that
     * user's posts.
     */
    private String uid = "";
    private AdapterView.OnItemClickListener itemClickListener = new MyDisCommendItemClickListener(MyDisCommendFragment.this);
    private PullToRefreshBase.OnRefreshListener2 orderOnRefresh = new MyDisCommendRefreshListener(MyDisCommendFragment.this);
    private ApiCallback httpListener = new MyDisCommendHttpListener(MyDisCommendFragment.this);

    /**
     * The framework uses this constructor to re-create the fragment; uid then has to come from the
     * arguments in onCreate.
     */
    public MyDisCommendFragment() {
    }

    /**
     * uid is kept both in the field and in the arguments, because onCreate overwrites the field
     * from the "uid" argument.
     */
    public MyDisCommendFragment(String uid) {
        this.uid = uid;
        Bundle args = new Bundle();
        args.putString("uid", uid);
        setArguments(args);
    }

    final void getData() {
        // getData relies on onCreate having set uid, so every instance needs arguments with a
        // "uid" entry, as the one-argument constructor provides.
        if (uid.equals("")) {
            // For the user's own posts, the user is identified by token and utype, with utype 1
            // for user type "0" and 2 for any other.
            RequestParams rp = ApiClient.createParams("myreply");
            if (MyApplication.getInstance().getUser().getUserType().equals("0")) {
                rp.put("utype", "1");
            } else {
                rp.put("utype", "2");
            }
            rp.put("token", MyApplication.getInstance().getUser().getToken());
            rp.put("start", rp_start);
            rp.put("limit", rp_limit);
            rp.put("onlypost", 1);
            ApiClient.sendRequest("https://app-server.example/api/index.php", 107, rp, httpListener);
        } else {
            // For another user's posts the request carries the uid with type 2 and no token;
            // paging works the same way as in the other branch.
            RequestParams rp = ApiClient.createParams("myreply");
            rp.put("uid", uid);
            rp.put("type", 2);
            rp.put("onlypost",1);
            rp.put("start", rp_start);
            rp.put("limit", rp_limit);
            ApiClient.sendRequest("https://app-server.example/api/index.php", 107, rp, httpListener);
        }
    }

    private void init(View v) {
        pull_lv = (PullToRefreshListView) v.findViewById(R.id.pull_lv);
        pull_lv.setMode(Mode.BOTH);
        dataList = new ArrayList();
        adapter = new DiscussionAdapter2(getActivity(), dataList);
        pull_lv.setAdapter(adapter);
        pull_lv.setOnItemClickListener(itemClickListener);
        pull_lv.setOnRefreshListener(orderOnRefresh);
        loadView = (LoadTipView) v.findViewById(R.id.loadView);
        loadView.setCanLoadAgain(false);
        loadView.setEmptyCanPullRefresh(true);
        loadView.setRelevanceView(pull_lv);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs before onCreateView, so the first getData already sees the restored uid.
        uid = getArguments().getString("uid");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.mydis_commend_fragment_layout,
                null);
        init(v);
        // The loading state stays until MyDisCommendHttpListener shows the list, the no-posts
        // message or the failure state.
        loadView.showLoading();
        getData();
        return v;
    }
}
