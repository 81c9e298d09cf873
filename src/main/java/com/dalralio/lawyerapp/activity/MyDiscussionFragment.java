/*
 * Shows a pull-to-refresh list of forum posts, 20 per page: either the signed-in user's own posts
 * or those of the uid given at construction. onCreateView builds the list and the load-tip view
 * through init, shows the loading state and calls getData. getData sends a request of type 108,
 * and its reply reaches httpListener. Pull-down and pull-up set isRefreshDown and rp_start before
 * calling getData again, and the callback reads isRefreshDown to decide whether to replace or
 * append rows. init must run before any request, because the callback uses dataList, adapter,
 * pull_lv and loadView.
 */
package com.dalralio.lawyerapp.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.loopj.android.http.RequestParams;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dalralio.lawyerapp.MyApplication;
import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.adapter.DiscussionAdapter2;
import com.dalralio.lawyerapp.model.DiscussionModel;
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

/**
 * The uid is passed through a constructor and kept in the arguments, from which a fragment that
 * the system recreates reads it back.
 */
@SuppressLint("ValidFragment")
public class MyDiscussionFragment extends Fragment {
	/**
	 * Handed to the adapter in init and after that only cleared or appended to, never reassigned.
	 */
	List dataList;
    DiscussionAdapter2 adapter;
    PullToRefreshListView pull_lv;
    /**
     * True for a reload from the first page, false for fetching the next page; the refresh
     * listener sets it and both callbacks read it.
     */
    boolean isRefreshDown = true;
	/**
	 * Offset sent as start: 0 on pull-down, the current row count on pull-up.
	 */
	int rp_start = 0;
    private int rp_limit = 20;

    LoadTipView loadView;
    
    private String uid = "";
	public MyDiscussionFragment() {
	}

	/**
	 * Stores uid both in the field and in the arguments; onCreate later overwrites the field from
	 * the arguments.
	 */
	public MyDiscussionFragment(String uid) {
		this.uid = uid;
		Bundle args = new Bundle();
		args.putString("uid", uid);
		setArguments(args);
	}
	
	private ApiCallback httpListener = new ApiCallback() {
		@Override
		   public void onComplete(String strData, int type) {
			   switch (type) {
			   // Handles replies of request type 108, the only type getData sends.
			   case 108:
				   List list = JsonParser.parseDiscussions(strData, "MyDiscussionFragment");
				   // A reload replaces the rows, so the list is cleared before the new page is
				   // added; a pull-up keeps the existing rows and appends.
				   if(isRefreshDown){
			           dataList.clear();
			       }
				   if(list != null && list.size() > 0){
					   dataList.addAll(list);
				   } else {
				       // An empty page after a pull-up means there is no more data; the toast is
				       // shown only while the fragment is attached to an activity.
				       if(!isRefreshDown && isAdded()){
			                CommonUtils.showShortToast(getActivity(), "没有更多数据了");
			           }
				   }
				   adapter.notifyDataSetChanged();
				   pull_lv.onRefreshComplete();
				   // The tip view is chosen from the final list size, so an empty first page shows
				   // the no-posts message and any rows hide the tip.
				   if(dataList.size() == 0){
				       loadView.showMessage("暂无帖子");
			        } else {
                        loadView.hide();
			        }
			   break;
			   }
		   }

	       @Override
	       public void onError(Exception e, int type) {
	           if(e instanceof ApiUnknownException) {
	               DialogUtils.showAlert(getActivity(), e.getMessage());
	           }
	           if(108 == type){
                    // Only a failed reload empties the list and shows the failure state; a failed
                    // pull-up keeps the rows already shown.
                    if(isRefreshDown) {
                        dataList.clear();
                        adapter.notifyDataSetChanged();
                        loadView.showLoadFailed();
                    }
                    pull_lv.onRefreshComplete();
                }
	           // Toasts need an attached activity, so they are skipped once the fragment is
	           // detached.
	           if (!isAdded()) {
	               return;
	           }
	           if (e instanceof ApiErrorException) {
	               CommonUtils.showShortToast(getActivity(), getString(R.string.not_network));
	           } else {
	               CommonUtils.showShortToast(getActivity(), getString(R.string.link_fall));
	           }
	       }

	       public void onCancel() {
	       }
	};
	
    // Without a uid the current user's own posts are loaded, otherwise the posts of the given user
    final void getData(){
        // An empty uid sends the token and loads the signed-in user's posts; any other uid loads
        // that user's posts.
        if(uid.equals("")) {
            RequestParams params = ApiClient.createParams("Forum_mypost");
            // A user type of "0" is sent as utype 1, and any other type as 2.
            if(MyApplication.getInstance().getUser().getUserType().equals("0")){
                params.put("utype", "1");
            } else {
                params.put("utype", "2");
            }
            params.put("token", MyApplication.getInstance().getUser().getToken());
            params.put("start", rp_start);
            params.put("limit", rp_limit);
            ApiClient.sendRequest("https://api.example/index.php", 108, params, httpListener);
        } else {
            RequestParams params = ApiClient.createParams("Forum_mypost");
          if(MyApplication.getInstance().getUser().getUserType().equals("0")){
              params.put("utype", "1");
          } else {
              params.put("utype", "2");
          }
          // For another user, the uid and type 2 are sent in place of the token.
          params.put("uid", uid);
          params.put("type", 2);
          params.put("start", rp_start);
          params.put("limit", rp_limit);
          ApiClient.sendRequest("https://api.example/index.php", 108, params, httpListener);
        }
    }
	
	private void init(View view){
        pull_lv = (PullToRefreshListView) view.findViewById(R.id.pull_lv);
        // BOTH allows pull-down to reload and pull-up to fetch the next page.
        pull_lv.setMode(Mode.BOTH);
        dataList = new ArrayList();
        adapter = new DiscussionAdapter2(getActivity(), dataList);
        pull_lv.setAdapter(adapter);
        pull_lv.setOnItemClickListener(itemClickListener);
        pull_lv.setOnRefreshListener(orderOnRefresh);
               
        loadView = (LoadTipView)view.findViewById(R.id.loadView);
        loadView.setCanLoadAgain(false);
        loadView.setEmptyCanPullRefresh(true);
        loadView.setRelevanceView(pull_lv);
    }
	
	private OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        	// The row id is used as the list index and checked against the size; clicking a
        	// selected row only clears its selection.
        	int i = (int)id;
        	if(i < dataList.size()) {
        		DiscussionModel model = (DiscussionModel)dataList.get(i);
                if(model.isSelected() == true) {
                    model.setSelected(false);
                    adapter.notifyDataSetChanged();
                }
        	}
        }
     };
     
     private OnRefreshListener2 orderOnRefresh = new OnRefreshListener2(){
         @Override
         public void onPullDownToRefresh(PullToRefreshBase refreshView) {
             isRefreshDown = true;
             rp_start = 0;
             getData();
         }

         @Override
         public void onPullUpToRefresh(PullToRefreshBase refreshView) {
             isRefreshDown = false;
             // Example: with 20 rows loaded, the next request asks for start 20 and limit 20.
             rp_start = dataList.size();
             getData();
         }
    };
     
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reads uid back from the arguments, so the field holds whatever was passed to the uid
		// constructor.
		uid = getArguments().getString("uid");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.mydiscussion_fragment_layout, null);
		init(view);
        // Shows the loading state before the first request; the callback later hides it or
        // replaces it with a message.
        loadView.showLoading();
        getData();
		return view;
	}
}
