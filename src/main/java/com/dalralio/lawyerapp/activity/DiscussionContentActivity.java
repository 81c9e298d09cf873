/*
 * Shows one forum post with its paged replies: onCreate reads the DiscussionModel from the intent,
 * builds a header view for the post above a pull-to-refresh reply list, then sends the
 * post-detail, first reply page and my-collections requests. Every request goes through ApiClient
 * with the shared httpListener, which routes each response by its integer request code (100
 * collections, 101 detail, 102 like, 103 collect, 104 reply page, 105 report) to code that parses
 * the JSON and updates the header or the list. The list field, isRefreshDown and rp_start are the
 * paging state shared by the refresh listener, RelpyRefresh and the reply-page branch. Each
 * request sends utype 1 when the user type is "0" and 2 otherwise.
 */
package com.dalralio.lawyerapp.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dalralio.lawyerapp.ActivityLauncher;
import com.dalralio.lawyerapp.AppConfig;
import com.dalralio.lawyerapp.MyApplication;
import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.adapter.DiscussionContentAdapter;
import com.dalralio.lawyerapp.model.DiscussionModel;
import com.dalralio.lawyerapp.net.ApiCallback;
import com.dalralio.lawyerapp.net.ApiClient;
import com.dalralio.lawyerapp.net.ApiErrorException;
import com.dalralio.lawyerapp.net.ApiUnknownException;
import com.dalralio.lawyerapp.net.ImageClickListener;
import com.dalralio.lawyerapp.utils.CommonUtils;
import com.dalralio.lawyerapp.utils.DateUtils;
import com.dalralio.lawyerapp.utils.DialogUtils;
import com.dalralio.lawyerapp.utils.ImageOptions;
import com.dalralio.lawyerapp.utils.JsonParser;
import com.dalralio.lawyerapp.widget.ReplyLayout;
import com.dalralio.lawyerapp.widget.SimplePopup;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscussionContentActivity extends BaseActivity{
	/**
	 * Replies shown under the post header; the reply-page branch of httpListener changes it and
	 * then calls notifyDataSetChanged, and its size is the start offset for the next page.
	 */
	List list=new ArrayList();
	private SimplePopup mReportPop;
	ImageView back;
	/**
	 * Chosen by whichever call sent the last reply request; the response branch reads it to decide
	 * between replacing the list (true) and appending to it (false).
	 */
	boolean isRefreshDown = true;//下啦还是上拉
	/**
	 * Offset sent as "start"; reset to 0 for a fresh load and set to the loaded count for the next
	 * page.
	 */
	int rp_start=0;
	private int rp_limit=10;
	LinearLayout ll_item3;
	LinearLayout ll_item4;
	private ImageView iv_zan;
	private ImageView iv_collection;
	private TextView content_title; 
	private TextView tv_description;
	private TextView tv_num1;
	private TextView tv_num2;
	private TextView tv_num3;
	private TextView tv_num4;
	private TextView tv_username;
	private TextView tv_time;
	private String view_number;
	public String replyTotal = "0";
	//回复列表
	PullToRefreshListView mPullToRefreshListView;
	private ListView mListView;
	//图片
	private LinearLayout layout_imgs;
	DiscussionContentAdapter adapter;
	private DiscussionModel discussionmodel;
	RelativeLayout view_user_heard;//用户头像
	private ImageView iv_user_heard;
	private ImageView iv_img_user;//楼主图像
	private View topTitleView;//头部
	private ReplyLayout mReplyLayout;
	/**
	 * Set by RelpyRefresh so that the next reply page, once shown, scrolls toward the end of the
	 * list; cleared after that one scroll.
	 */
	boolean send_msg=false;
	
	/**
	 * Requests one page of replies (request code 104) from rp_start with at most rp_limit rows;
	 * the caller must set isRefreshDown and rp_start first, because the response is merged using
	 * them.
	 */
	final void GetContent(){
		RequestParams params = ApiClient.createParams("reply_list");
		if ((MyApplication.getInstance().getUser().getUserType().equals("0"))) {
			params.put("utype", "1");
		} else {
			params.put("utype", "2");
		}
		params.put("post_id", discussionmodel.getPostId());
		params.put("start",rp_start);
		params.put("limit",rp_limit);
		ApiClient.sendRequest("https://api.forum.example/v1/index.php", 104, params, httpListener);
	}
	//论坛举报
	final void ToReport_topic(int reporttype){
		// Sends a report for the current post (request code 105); the only caller here, the
		// handler, passes report type 1.
		RequestParams params = ApiClient.createParams("forum_report");
		if ((MyApplication.getInstance().getUser().getUserType().equals("0"))) {
			params.put("utype", "1");
		} else {
			params.put("utype", "2");
		}
		params.put("post_id", discussionmodel.getPostId());
		params.put("report_type", reporttype);
		params.put("token", MyApplication.getInstance().getUser().getToken());
		ApiClient.sendRequest("https://api.forum.example/v1/index.php", 105, params, httpListener);
	}
	/**
	 * Pull down reloads from offset 0; pull up asks for the page after what is loaded, e.g. with
	 * 20 replies it requests start 20, limit 10.
	 */
	private OnRefreshListener2 OnRefresh=new OnRefreshListener2() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase refreshView) {
			isRefreshDown = true;
			rp_start=0;
			GetContent();
		}
		@Override
		public void onPullUpToRefresh(
				PullToRefreshBase refreshView) {
			isRefreshDown = false;
			rp_start=list.size();
			GetContent();
		}};
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.discussioncontent_activity);
		
		// Every request and findview read discussionmodel, so a missing extra ends the activity
		// before any view or request is set up.
		discussionmodel = (DiscussionModel) getIntent().getSerializableExtra("discussionmodel");
		if (discussionmodel == null) {			
			CommonUtils.showShortToast(this, "帖子信息有误");
			finish();
			return;
		}
		
		// findview must run before setBaseData and the requests, since they write into the views
		// it looks up.
		findview();
		setBaseData();
		getdate();
		GetContent();
		get_mycollect();
	}
	//各种事件
	private View.OnClickListener viewClickListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == back.getId()) {
				finishActivity();
			}else if(v.getId() == ll_item4.getId()){//点击收藏
				go_Collection();
			}else if(v.getId() == ll_item3.getId()){//点赞赞
				go_zan();
			}else if(v.getId() == view_user_heard.getId()){//用户头像
				ActivityLauncher.startMyDiscussion(DiscussionContentActivity.this);
			}else if(v.getId() == R.id.tv_report){//举报
				// Posts what=1 with arg2=1; the handler turns arg2 into the report type.
				handler.obtainMessage(1, 0, 1).sendToTarget();
			}
		}
	};
	//长按事件
	private AdapterView.OnItemLongClickListener listViewOnItemLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			list.size();
			return false;
		};
	};
	//定义接收
	private ApiCallback httpListener = new ApiCallback() {
		@Override
		public void onComplete(String result, int requestCode) {
			// Code 99 is dispatched here, although no request in this activity sends it.
			if(requestCode==99){//回复
				forum_reply(result);
			}else if(requestCode==101){//文章内容
				update_txt(result);
			}else if(requestCode==100){//是否收藏
				forum_MyCollection(result);
			}else if(requestCode==103){//收藏
				update_Collection(result);
			}else if(requestCode==102){//点赞
				update_zan(result);
			}else if(requestCode==104){//回复列表
				// A pull-down result replaces the list even when it is empty; an empty or
				// unparseable pull-up result leaves the list as is and tells the user there is no
				// more data.
				List replies = JsonParser.parseReplies(result);
				if (isRefreshDown==true) {
					list.clear();
				}
				if(replies!=null && replies.size()>0){
					list.addAll(replies);
				}else if(isRefreshDown==false){
					CommonUtils.showShortToast(DiscussionContentActivity.this, "没有更多数据了");
				}
				adapter.notifyDataSetChanged();
				// Ends the pull animation the refresh listener started; onError does the same for
				// code 104.
				mPullToRefreshListView.onRefreshComplete();
				if(send_msg==true){
					send_msg=false;
					ListView lv_itlist1=mPullToRefreshListView.getRefreshableView();
					lv_itlist1.setSelection(adapter.getCount());
				}
			}else if(105==requestCode){//举报
				// Any result other than "success" counts as a failed report; unparseable JSON only
				// logs and shows nothing.
				try {
					JSONObject json = new JSONObject(result);
					String resultString = json.optString("result");
					if (resultString.equals("success")) {
						Toast.makeText(DiscussionContentActivity.this, "举报成功", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(DiscussionContentActivity.this, "举报失败", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			
		}
		@Override
		public void onError(Exception e, int requestCode) {
            // Only the reply-page request drives the pull-to-refresh spinner, so only that failure
            // has to stop it; every error code then falls through to the same message choice by
            // exception type.
            if(requestCode==104)mPullToRefreshListView.onRefreshComplete();
			if (e instanceof ApiUnknownException) {
				DialogUtils.showMessageDialog(DiscussionContentActivity.this,
						e.getMessage());
			} else if (e instanceof ApiErrorException) {
				CommonUtils.showShortToast(DiscussionContentActivity.this,
						getString(R.string.not_network));
			} else {
				CommonUtils.showShortToast(DiscussionContentActivity.this,
						getString(R.string.link_fall));
			}			
		}

		public void onCancel() {
			
		}
	};
	
	
	private void findview(){
		back = (ImageView)findViewById(R.id.iv_back);
		back.setOnClickListener(viewClickListener);
		
		view_user_heard = (RelativeLayout) findViewById(R.id.view_user_heard);
		view_user_heard.setOnClickListener(viewClickListener);
		iv_user_heard = (ImageView) findViewById(R.id.iv_user_heard);
		findViewById(R.id.tv_report).setOnClickListener(viewClickListener);
        
		mPullToRefreshListView=(PullToRefreshListView)findViewById(R.id.content_lv);
		// BOTH enables pull-down reload and pull-up paging.
		mPullToRefreshListView.setMode(Mode.BOTH);
		mPullToRefreshListView.setOnRefreshListener(OnRefresh);
		
		// Post details sit in a list header, so they scroll together with the replies.
		topTitleView = LayoutInflater.from(this).inflate(R.layout.discussioncontent_top2, null);
		
		tv_num3 = (TextView) topTitleView.findViewById(R.id.tv_num3);//点赞数
		tv_num4 = (TextView) topTitleView.findViewById(R.id.tv_num4);//收藏量
		iv_zan = (ImageView) topTitleView.findViewById(R.id.iv_zan);//点赞图标
		iv_collection = (ImageView) topTitleView.findViewById(R.id.iv_collection);//收藏图标
		
		ll_item3 = (LinearLayout) topTitleView.findViewById(R.id.ll_item3);//点赞
		ll_item4 = (LinearLayout) topTitleView.findViewById(R.id.ll_item4);//收藏
		ll_item4.setOnClickListener(viewClickListener);
		ll_item3.setOnClickListener(viewClickListener);
		
		tv_num2 = (TextView) topTitleView.findViewById(R.id.tv_num2);//回复数
		tv_num1 = (TextView) topTitleView.findViewById(R.id.tv_num1);//浏览量
		iv_img_user = (ImageView) topTitleView.findViewById(R.id.iv_img);//楼主头像
		tv_username = (TextView) topTitleView.findViewById(R.id.tv_username);//楼主名字
		tv_description = (TextView) topTitleView.findViewById(R.id.tv_description);//内容
		tv_time = (TextView) topTitleView.findViewById(R.id.tv_time);//时间
		
		content_title = (TextView) topTitleView.findViewById(R.id.content_title);//文章标题
		layout_imgs = (LinearLayout) topTitleView.findViewById(R.id.layout_imgs);
		
		//下面列表
		
		mListView = mPullToRefreshListView.getRefreshableView();
		// addHeaderView comes before setAdapter, which older platform versions require.
		mListView.addHeaderView(topTitleView);
		adapter = new DiscussionContentAdapter(this,list);
		mListView.setSelector(new ColorDrawable(Color.WHITE));
		mListView.setCacheColorHint(Color.WHITE);
		mListView.setAdapter(adapter);
		mListView.setOnItemLongClickListener(listViewOnItemLongClickListener);
		
		mReplyLayout = (ReplyLayout) findViewById(R.id.myreplylayout);
		mReplyLayout.setFormWho("DiscussionContentActivity");
		mReplyLayout.setPostId(discussionmodel.getPostId());
	}
	
	//是否收藏
	private void get_mycollect(){
		// Asks for the user's collected posts (request code 100); forum_MyCollection marks the
		// icon if the current post is among them.
		RequestParams params = ApiClient.createParams("MyCollection");
		
		if ((MyApplication.getInstance().getUser().getUserType().equals("0"))) {
		    params.put("utype", "1");
		} else {
		   params.put("utype", "2");
		}
		params.put("token", MyApplication.getInstance().getUser().getToken());
		
		ApiClient.sendRequest("https://api.forum.example/v1/index.php", 100,
		    params, httpListener);
	}
	
	//获取这片文章详情
	private void getdate(){
		// Loads the post details (request code 101); update_txt fills the header from the "data"
		// object.
		RequestParams params = ApiClient.createParams("Postdetailed");
		
		if ((MyApplication.getInstance().getUser().getUserType().equals("0"))) {
		    params.put("utype", "1");
		} else {
		   params.put("utype", "2");
		}
		params.put("token", MyApplication.getInstance().getUser().getToken());
		params.put("postid", discussionmodel.getPostId());
		
		ApiClient.sendRequest("https://api.forum.example/v1/index.php", 101,
		    params, httpListener);
	}	
	//设置头像
	private void setBaseData() {
		// The dimension is used as both width and height of the requested avatar, and half of it
		// is passed to the rounded display options.
		int radius = getResources().getDimensionPixelOffset(
				R.dimen.discusion_userimg_wh);
		DisplayImageOptions options = ImageOptions
				.createRoundedOptions(radius/2,
						R.drawable.discusslon_touxiang);
		String imgUrl = ImageOptions.buildImageUrl(MyApplication.getInstance()
				.getUser().getAvatar(), radius, radius,
				2);
		
		ImageLoader.getInstance().displayImage(imgUrl, iv_user_heard,options);//用户头像
		
		if(discussionmodel!=null){
			imgUrl=ImageOptions.buildImageUrl(discussionmodel.getUserAvatar(), radius, radius,
					2);
			ImageLoader.getInstance().displayImage(imgUrl,iv_img_user, options);//楼主头像
		}
	}
	
	
	//设置图片
	private void setImgsView(ArrayList<String> list) {
		// Here list is the parameter, the image URLs, not the reply field; an empty or null list
		// leaves any earlier images in place.
		if (list != null && list.size() > 0) {
			layout_imgs.removeAllViews();
			
			// Images fit the screen width less 85dp; a lone image gets that width and 60% of it as
			// height, e.g. 600px wide gives 600×360.
			int twidth = AppConfig.getScreenWidth(this)
					- CommonUtils.dpToPx(this, 85.0F);
			int twidth2 = (int) (twidth * 0.6);
			int mwidth = twidth / 3 - CommonUtils.dpToPx(this, 6.0F);
			
			DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.mr_picture)
					.showImageForEmptyUri(R.drawable.mr_picture).showImageOnFail(R.drawable.mr_picture).cacheInMemory(true).cacheOnDisk(true).build();
			// A single image is shown large with FIT_START; two or more go in a grid of square
			// CENTER_CROP thumbnails, each a third of the width less 6dp, with 2dp margins.
			if(list.size()==1){
				ImageView imageview=new ImageView(this);
				LinearLayout.LayoutParams para1 = new LinearLayout.LayoutParams(twidth,twidth2);
				imageview.setScaleType(ScaleType.FIT_START);
				imageview.setLayoutParams(para1);
				if(!list.get(0).startsWith("http"))list.add("https://api.forum.example/v1/"+list.get(0));
				
				String url = ImageOptions.buildImageUrl(list.get(0), 
						twidth, twidth2, 0);
				ImageLoader.getInstance().displayImage(url, imageview, options);
				imageview.setOnClickListener(new ImageClickListener(DiscussionContentActivity.this, 0, list));
				layout_imgs.addView(imageview);
			}else{
				// Rows are size/3, at least one, plus one for a partial last row above three
				// images: 2 images give 1 row, 5 give 2 (3+2), 7 give 3.
				int numrow= list.size()/3;
				if(numrow==0){
					numrow=1;
				}
				if(list.size()>3 && list.size()%3!=0){
					numrow+=1;
				}
				int margines = CommonUtils.dpToPx(this, 2.0F);
				for (int j = 0; j < numrow; j++) {//行
					LinearLayout layout_img = new LinearLayout(this);
					for (int i = 0; i < 3; i++) {
						// Images go row-major, three per row; the break ends the last, partial
						// row.
						int index = j * 3 + i;
						if(index<list.size()){
							
							ImageView imageview = new ImageView(this);
							LinearLayout.LayoutParams para=new LinearLayout.LayoutParams(mwidth,mwidth);
							para.setMargins(margines, margines, margines,margines);
							
							imageview.setScaleType(ScaleType.CENTER_CROP);
							imageview.setLayoutParams(para);
							String url = ImageOptions.buildImageUrl(list.get(index),mwidth, mwidth, 2);
							ImageLoader.getInstance().displayImage(url, imageview, options);
							imageview.setOnClickListener(new ImageClickListener(
									DiscussionContentActivity.this, index, list));
							layout_img.addView(imageview);
							
						}else{
							break;
						}
					}
					layout_imgs.addView(layout_img);
				}
				
				
			}
			
		}
	}
	
	
	//回复刷新
	public void RelpyRefresh(){
		// Reloads the first reply page like a pull-down, but with send_msg set so the list scrolls
		// down after it arrives.
		send_msg=true;
		isRefreshDown = true;
		rp_start=0;
		GetContent();
		// Adds one to the shown reply count, e.g. "7" becomes "8"; non-numeric text makes parseInt
		// throw, and the count is then left unchanged.
		try {
			StringBuilder sb = new StringBuilder();
			sb.append(tv_num2.getText().toString().trim());
			int count = Integer.parseInt(sb.toString());
			count += 1;
			tv_num2.setText(count + "");
		} catch (Exception e) {

		}

	}
	
	//handler处理
	private Handler handler= new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// Only what=1, the report request, is handled.
			switch (msg.what) {
			case 1:
				ToReport_topic(msg.arg2);//举报
				break;
			}
		};
		
	};
	protected void forum_MyCollection(String result) {
		try {
			JSONObject json = new JSONObject(result);
			String resultString = json.optString("result");
			// On success the icon is reset first and set to collected only if some entry's postid
			// equals this post's id; update_txt also sets this icon, so whichever response is
			// handled later decides it.
			if (resultString.equals("success")) {
				iv_collection.setImageResource(R.drawable.tiezi_shoucang_normal);
				JSONArray list = json.getJSONArray("list");
				for (int i = 0; i < list.length(); i++) {
					JSONObject postjson = list.getJSONObject(i);
					if(postjson.optString("postid").equals(discussionmodel.getPostId())){
						iv_collection.setImageResource(R.drawable.tiezi_shoucang_pre);
					}
				}
			}else{
				iv_collection.setImageResource(R.drawable.tiezi_shoucang_normal);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	protected void forum_reply(String result) {
		 try {
			JSONObject json = new JSONObject(result);
			json.optString("result").equals("success");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	//点击收藏
	protected void go_Collection() {
		// Collect and like share the "Zambia" action and differ only in type and request code (103
		// here, 102 for like).
		RequestParams params = ApiClient.createParams("Zambia");
		
		if ((MyApplication.getInstance().getUser().getUserType().equals("0"))) {
		    params.put("utype", "1");
		} else {
		   params.put("utype", "2");
		}
		params.put("token", MyApplication.getInstance().getUser().getToken());
		params.put("postid", discussionmodel.getPostId());
		params.put("type", "2");//1 点赞  2 收藏
		
		ApiClient.sendRequest("https://api.forum.example/v1/index.php", 103,
		    params, httpListener);
	}
	//点赞
	protected void go_zan() {
		RequestParams params = ApiClient.createParams("Zambia");
		
		if ((MyApplication.getInstance().getUser().getUserType().equals("0"))) {
		    params.put("utype", "1");
		} else {
		   params.put("utype", "2");
		}
		params.put("token", MyApplication.getInstance().getUser().getToken());
		params.put("postid", discussionmodel.getPostId());
		params.put("type", "1");//1 点赞  2 收藏
		
		ApiClient.sendRequest("https://api.forum.example/v1/index.php", 102,
		    params, httpListener);
	}
	
	
	
	protected void update_txt(String result) {
		try {
			// A JSONException at any step ends the update there, so fields after the failing one
			// keep their old text; a missing "data" object leaves the whole header unchanged.
			JSONObject json = new JSONObject(result);
			JSONObject data =json.getJSONObject("data");
			
			content_title.setText(data.optString("title"));//文章标题
			tv_description.setText(data.optString("content"));//内容
			tv_num1.setText(view_number=data.optString("view_number"));//浏览量
			
			tv_time.setText(DateUtils.formatTime(DateUtils.getDefaultFormat(), 
					data.optString("creat_time")));//日期处理
			//楼主（名字）
			CommonUtils.setTextOrDefault(tv_username,
					discussionmodel.getUserName(), "新用户");
			
			tv_num2.setText(data.optString("replynum"));//回复数
			tv_num3.setText(data.optString("likes"));//点赞数
			tv_num4.setText(data.optString("collect"));//收藏量
			
			if (data.optInt("islike")==1) {//是否点赞
				iv_zan.setImageResource(R.drawable.zan);
			} else {
				iv_zan.setImageResource(R.drawable.zan_grey);
			}
			
			if (data.optInt("iscollect")==1) {//是否收藏
				iv_collection.setImageResource(R.drawable.tiezi_shoucang_pre);
			} else {
				iv_collection.setImageResource(R.drawable.tiezi_shoucang_normal);
			}
			
			//图片
			String img = data.optString("image");
			// The image field is a JSON text that may arrive HTML-escaped, e.g. &quot;images&quot;
			// must become "images" before it can be parsed.
			if(!img.equals("")){
				//含有HTML标签处理
				if(img.contains("&")){
					// &amp; is decoded last so that "&amp;quot;" becomes "&quot;" rather than a
					// quote character.
					img=img.replace("&#039;", "'");
					img=img.replace("&quot;", "\"");
					img=img.replace("&lt;", "<");
					img=img.replace("&gt;", ">");
					img=img.replace("&amp;", "&");
				}
				// Expects an object with an "images" array.
				JSONObject img_json = new JSONObject(img);
				JSONArray image = img_json.getJSONArray("images");
				if(image!=null){
					ArrayList<String> contentImgs=new ArrayList<String>();
					for (int j = 0; j < image.length(); j++) {
						img = image.optString(j);
						// Relative image paths are prefixed with the server base so that the image
						// loader gets a full URL.
						if(!img.startsWith("http")){
							img="https://api.forum.example/v1/"+img;
						}
						contentImgs.add(img);
					}
					
					discussionmodel.setImages(contentImgs);
					setImgsView(discussionmodel.getImages());
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	protected void update_Collection(String result) {
		try {
			JSONObject json = new JSONObject(result);
			String resultString = json.optString("result");
			// The icon state follows the server's reason text: only the collect-success message
			// marks it collected, any other success reason shows it uncollected; "postcount"
			// becomes the shown collect total.
			if (resultString.equals("success")) {
				String reason = json.optString("reason");
				Toast.makeText(DiscussionContentActivity.this, reason, Toast.LENGTH_SHORT).show();
				// The match must be exact; unlike update_zan, the reason is not trimmed.
				if(reason.equals("收藏成功")){
					iv_collection.setImageResource(R.drawable.tiezi_shoucang_pre);
				}else{
					iv_collection.setImageResource(R.drawable.tiezi_shoucang_normal);
				}
				
				  tv_num4.setText(json.optString("postcount"));//刷新 下方数据
			}
			if (resultString.equals("fail")) {
				Toast.makeText(DiscussionContentActivity.this, json.optString("reason"), Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	protected void update_zan(String result) {
	     try {
			JSONObject json = new JSONObject(result);
			String resultString = json.optString("result");
			// Like update_Collection: the reason is shown, "postcount" becomes the shown like
			// total, and only the like-success message, after trim, marks the icon liked.
			if (resultString.equals("success")) {
				 
				Toast.makeText(DiscussionContentActivity.this, json.optString("reason"), Toast.LENGTH_SHORT).show();
				  
				  tv_num3.setText(json.optString("postcount"));//点赞数
				if(json.optString("reason").trim().equals("点赞成功")){
					iv_zan.setImageResource(R.drawable.zan);
				}else{
					iv_zan.setImageResource(R.drawable.zan_grey);
				}
			}
			// A "fail" result only shows the reason; counts and icon are not changed.
			if (resultString.equals("fail")) {
				Toast.makeText(DiscussionContentActivity.this, json.optString("reason"), Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

}
