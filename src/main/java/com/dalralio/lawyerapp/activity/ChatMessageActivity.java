/*
 * Runs a location-scoped group chat screen: it loads a page of messages, polls for newer ones, and
 * posts text or image messages along with the stored coordinates and address. Every request goes
 * through ApiClient with httpListener as the callback, and the integer request code routes each
 * reply: 126 is a page load, 127 a poll, 128 a text send, 21 an image upload and 129 an image
 * message. A Handler re-posts a poll every updateTime ms, and the connectivity receiver pauses or
 * resumes it. Nothing is sent or fetched while initLoaction reports a zero coordinate. The
 * location comes from LocationHelper, the application singleton and the saved preferences.
 */
package com.dalralio.lawyerapp.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.dalralio.lawyerapp.adapter.ChatMessageAdapter;
import com.dalralio.lawyerapp.model.ChatMessage;
import com.dalralio.lawyerapp.model.SelectItem;
import com.dalralio.lawyerapp.model.UserInfo;
import com.dalralio.lawyerapp.net.ApiCallback;
import com.dalralio.lawyerapp.net.ApiClient;
import com.dalralio.lawyerapp.net.ApiErrorException;
import com.dalralio.lawyerapp.net.ApiUnknownException;
import com.dalralio.lawyerapp.utils.BitmapUtils;
import com.dalralio.lawyerapp.utils.CommonUtils;
import com.dalralio.lawyerapp.utils.DateUtils;
import com.dalralio.lawyerapp.utils.DialogUtils;
import com.dalralio.lawyerapp.utils.ImageOptions;
import com.dalralio.lawyerapp.utils.JsonParser;
import com.dalralio.lawyerapp.utils.NetworkUtils;
import com.dalralio.lawyerapp.utils.PrefsHelper;
import com.dalralio.lawyerapp.utils.StringUtils;
import com.dalralio.lawyerapp.utils.location.LocationCallback;
import com.dalralio.lawyerapp.utils.location.LocationHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天室页面
 */
public class ChatMessageActivity extends BaseActivity {

	private ImageView back;
	private ImageView head;
	EditText chat_content;
	private Button chat_send;
	ImageView chat_img;
	TextView tv_tip;
	/**
	 * Messages kept oldest first. Index 0 is the before_time anchor for older pages, and the last
	 * element is the after_time anchor; synchronizeddata keeps this order.
	 */
	List chatList = new ArrayList();
	ChatMessageAdapter adapter;
	PullToRefreshListView pull_lv;
	/**
	 * True means fetch newer messages and scroll to the end; false means prepend an older page. It
	 * is set just before each getData call and read again when the 126 reply arrives.
	 */
	boolean isRefreshDown = true;//获取数据的方式，false：下拉加载更多
	/**
	 * Page size, sent as "limit" on both page loads and polls.
	 */
	private int rp_limit = 10;

	private BroadcastReceiver connectionReceiver;

	private UserInfo userInfo;



	/**
	 * Milliseconds. It is the poll delay and the short location retry interval; times 12 (60000
	 * ms) it is the normal location interval.
	 */
	private final int updateTime = 5000;//自动刷新的时间间隔
	LinearLayout img_option_bar;//打开拍照/选择文件
	private LinearLayout view_camera;//打开相机
	private LinearLayout view_select_pic;//打开相册
	private LinearLayout view_kuaijie;//打开快捷回复
	Uri imageUri;//拍照图片的保存路径
	/**
	 * Time of the newest message, reassigned at the end of every synchronizeddata call. getData2
	 * sends it as after_time so a poll asks only for newer messages.
	 */
	private String now_time = "";
	final String imghead_dir = AppConfig.externalDir+"/"+"LawyerApp"+"/chatImg";
	/**
	 * Regenerated each time the option bar opens. Camera output and every compressed upload are
	 * written under this name in imghead_dir.
	 */
	String imghead_fileName = "";
	LocationHelper locationUtils;
	/**
	 * Zero in either coordinate is treated as "no location" by initLoaction, the location callback
	 * and the failure back-off.
	 */
	double latitude = 0.00;
    double longitude = 0.00;
    String address = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_message_activity);
		userInfo = MyApplication.getInstance().getUser();
		initView();
		// Location starts before getSpuLocation, so a fix that arrives early can be overwritten by
		// the saved values read at the end of onCreate.
		startBaiduLocation();
		setNetConnectionReceiver();


		// File.mkdir creates only the final directory, so this succeeds only when the parent of
		// imghead_dir already exists.
		File headfile = new File(imghead_dir);
		if(!headfile.exists()){
			headfile.mkdir();
		}

		getSpuLocation();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		myDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The first load happens only while the list is empty, so returning to the screen keeps
		// the loaded messages and relies on polling. Polling is scheduled on every start;
		// sendMessageDetail ignores the call if one is already pending.
		if(chatList.size() == 0){
			tv_tip.setText("加载中...");
			tv_tip.setVisibility(View.VISIBLE);
			isRefreshDown = true;
			getData();
		}
		sendMessageDetail(what_updateData,updateTime);
	}



	private final int what_updateData = 2;
	/**
	 * The handler is created on the main thread, so each poll and reschedule runs there. The loop
	 * continues until what_updateData is removed, which happens on disconnect, on an
	 * ApiUnknownException, or in myDestroy.
	 */
	Handler updateHandle = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if(msg.what == what_updateData){
				getData2();
				sendMessageDetail(what_updateData,updateTime);
			}
		};
	};


	/**
	 * When connectivity comes back, the receiver polls at once and rearms the timer; on loss it
	 * cancels the pending poll and stops location updates. Each connectivity broadcast takes one
	 * branch or the other.
	 */
	private void setNetConnectionReceiver() {
		connectionReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context arg0, Intent intent) {
				boolean result = CommonUtils.isNetworkConnected();
				if (result) {
					getData2();
					sendMessageDetail(what_updateData,updateTime);
					if(locationUtils != null){
						locationUtils.start();
					}
				} else {
					updateHandle.removeMessages(what_updateData);
					if(locationUtils != null){
						locationUtils.stop();
					}
				}
			}
		};
		IntentFilter itFilter = new IntentFilter(); // 注册广播
		itFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(connectionReceiver, itFilter);
	}
	
	/**
	 * Allows at most one pending message per what, so repeated calls from onStart, the handler and
	 * the receiver never stack into parallel poll loops.
	 */
	final void sendMessageDetail(int what, int time){
		if (!updateHandle.hasMessages(what)) {//尚无待处理的定时消息
			updateHandle.sendEmptyMessageDelayed(what, time);
		}
	}
	
	
	/**
	 * Called from both finishActivity and onDestroy. Nulling connectionReceiver makes the second
	 * call skip unregisterReceiver, which would throw for a receiver that is no longer registered.
	 */
	public void myDestroy() {
		if (connectionReceiver != null) {
			unregisterReceiver(connectionReceiver);
			connectionReceiver = null;
		}
		if (updateHandle != null) {
			updateHandle.removeMessages(what_updateData);
		}
		if (locationUtils != null) {
			locationUtils.destroy();
		}
	}

	@Override
	public void finishActivity() {
		// The current coordinates and address are written before teardown, so getSpuLocation can
		// restore them on the next launch.
		saveSpuLocation();
		super.finishActivity();
		myDestroy();
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.iv_back);
		head = (ImageView) findViewById(R.id.iv_head);
		back.setOnClickListener(viewClickListener);
		chat_content = (EditText) findViewById(R.id.chat_content);
		chat_content.setOnEditorActionListener(editorActionListener);
		chat_send = (Button) findViewById(R.id.chat_send);
		chat_send.setOnClickListener(viewClickListener);
		chat_img = (ImageView) findViewById(R.id.chat_img);
		chat_img.setOnClickListener(viewClickListener);
		tv_tip = (TextView) findViewById(R.id.tv_tip);
		pull_lv = (PullToRefreshListView) findViewById(R.id.pull_lv);
		pull_lv.setMode(Mode.PULL_FROM_START);
		pull_lv.setOnRefreshListener(orderOnRefresh);
		adapter = new ChatMessageAdapter(this, chatList);
		pull_lv.setAdapter(adapter);
		SetPullToRefreshText(pull_lv);

		img_option_bar = (LinearLayout) findViewById(R.id.img_option_bar);
		view_camera = (LinearLayout) findViewById(R.id.view_camera);
		view_select_pic = (LinearLayout) findViewById(R.id.view_select_pic);
		view_kuaijie = (LinearLayout) findViewById(R.id.view_kuaijie);
		view_camera.setOnClickListener(viewClickListener);
		view_select_pic.setOnClickListener(viewClickListener);
		view_kuaijie.setOnClickListener(viewClickListener);

		initHeadImg();
	}

	/**
	 * 添加监听事件
	 */
	private View.OnClickListener viewClickListener = new View.OnClickListener() {
		public void onClick(View v) {

			switch (v.getId()) {
				case R.id.iv_back:
					finishActivity();
					break;
				case R.id.chat_img:
					if(img_option_bar.getVisibility() == View.GONE){
						img_option_bar.setVisibility(View.VISIBLE);
						chat_img.setImageResource(R.drawable.add_img_btn2);

						imghead_fileName = "publish_select"+DateUtils.formatCurrentTime("MMddHHmmss")+".jpg";
						imageUri = Uri.parse("file://"
								+ imghead_dir + "/" + imghead_fileName);

					}else{
						img_option_bar.setVisibility(View.GONE);
						chat_img.setImageResource(R.drawable.add_img_btn);
					}
					break;
				case R.id.chat_send:
					CommonUtils.hideKeyboard(ChatMessageActivity.this,v);
					sendText(chat_content.getText().toString());
					break;
				case R.id.view_camera:
					ToCamera(imageUri);
					img_option_bar.setVisibility(View.GONE);
					chat_img.setImageResource(R.drawable.add_img_btn);
					break;
				case R.id.view_select_pic:
					toSelectPhoto();
					img_option_bar.setVisibility(View.GONE);
					chat_img.setImageResource(R.drawable.add_img_btn);
					break;
				case R.id.view_kuaijie:
					img_option_bar.setVisibility(View.GONE);
					chat_img.setImageResource(R.drawable.add_img_btn);
					// Request code 52 is matched in onActivityResult together with result code
					// 100, and the chosen reply arrives as the "textStr" extra.
					ActivityLauncher.startQuickReply(ChatMessageActivity.this,52);
					break;

			}
		}
	};



	/**
	 * 打开系统相册
	 */
	final void toSelectPhoto(){
		Intent in_pic = new Intent(
				Intent.ACTION_PICK,
				android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		// Request code 11 is handled in onActivityResult by resolving the picked content Uri to a
		// file path.
		startActivityForResult(in_pic, 11);

	}

	/**
	 * Decodes the chosen file and recompresses it at quality 60 into imghead_dir under
	 * imghead_fileName, then uploads the result. If decoding or compression yields nothing, the
	 * method returns without any message to the user.
	 */
	private void toSendImg(String filePath){
		Bitmap uploadBitmap = BitmapUtils.decodeFile(filePath);

		if(uploadBitmap != null){
			File mfile = BitmapUtils.compressBitmap(uploadBitmap,60,imghead_dir, imghead_fileName);//压缩Bitmap
			if(mfile != null && mfile.exists()){

				uplaodImageFile(mfile);
			}
		}
	}

	private void uplaodImageFile(File file){
		if (!NetworkUtils.isNetworkAvailable(this)) {
			CommonUtils.showShortToast(this, "请检查网络设置");
			return;
		}

		// An upload needs a usable location even though the upload itself sends no coordinates.
		// The coordinates are attached later by sendImg, once the upload reply arrives.
		if (initLoaction()) {
			CommonUtils.showLoadingDialog(this, "图片发送中...");
			RequestParams params = ApiClient.createParams("Upload_img");
			params.put("token", MyApplication.getInstance().getUser().getToken());
			params.put("type","image");
			params.put("filename","image");
			try {
				params.put("image",file);
			} catch (IOException e) {
				e.printStackTrace();
			}

			// Reply code 21 is handled in httpListener. On success the returned image id is posted
			// as a type "2" message through sendImg.
			ApiClient.sendRequest("https://api.example/app/index.php", 21, params, httpListener);
		} else {
			CommonUtils.showShortToast(ChatMessageActivity.this, "抱歉，定位失败，无法发送消息");
		}

	}
	
	/*小图片拍照上传*/
	public void ToCamera(Uri imageUri2) {
		Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
		// 指定调用相机拍照后照片的储存路径
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri2);
		// Request code 12 is handled in onActivityResult, which reads back the imageUri set when
		// the option bar opened, not anything from the result Intent.
		startActivityForResult(intent, 12);

	}
	
	
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		CommonUtils.logError("myFragment", "resultCode=" + resultCode);
		// A quick reply is sent as plain text only when the picker returns code 100 with a
		// non-empty "textStr". Every other non-OK result is ignored.
		if (requestCode == 52 && resultCode == 100) {
			if (data != null) {
				String origendata = data.getStringExtra("textStr");
				if (!StringUtils.isEmpty(origendata)) {
					sendText(origendata);
				}
			}
		} else {
			if (resultCode == Activity.RESULT_OK) {
				String path="";
				if(requestCode == 11){
					
					if (resultCode == Activity.RESULT_OK) {
						String[] filePathColumn = { MediaStore.Images.Media.DATA };
						Uri originalUri = data.getData();//获得源文件路径

						// loadInBackground is called directly, so the MediaStore query runs
						// synchronously here. The first row's DATA column gives the file path, and
						// the cursor is closed in finally even if reading fails.
						CursorLoader loader = new CursorLoader(this,originalUri,filePathColumn, null, null, null);
						Cursor cursor = loader.loadInBackground();

						if (cursor != null) {
							try {
								if (cursor.moveToFirst())
									path = cursor.getString(cursor
											.getColumnIndex(filePathColumn[0]));
							} finally {
								cursor.close();
							}
						}
						if (path != null && path.length() > 0) {
							CommonUtils.logError("", "path===" + path);
							toSendImg(path);
						}
					}
					
			   }else if (requestCode == 12) {//打开操作相机
					// The path comes from the Uri created when the option bar opened. If the bar
					// was never opened, imageUri is null and nothing is sent.
					if(imageUri != null){
						 path = imageUri.getPath();	
						 if (!StringUtils.isEmpty(path)) {
								CommonUtils.logError("", "path===" + path);
								toSendImg(path);
						}
					}
				  
			   }
			}
		}

	}
	
	
	private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
		
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			boolean flag = false;
			// Returning true only for IME_ACTION_SEND consumes the send key. Any other editor
			// action falls through to the default handling.
			if (actionId == EditorInfo.IME_ACTION_SEND) {
				CommonUtils.hideKeyboard(ChatMessageActivity.this,chat_content);
				sendText(chat_content.getText().toString());
				flag = true;
			} else {
				flag = false;
			}
			return flag;
		}
	};
	
	
	/**
	 * Checks run in order: empty text, then network, then location. Each failure shows its own
	 * toast and sends nothing. A successful send (reply 128) clears the input and polls right
	 * away.
	 */
	final void sendText(String text){
		if(StringUtils.isEmpty(text)){
			CommonUtils.showShortToast(ChatMessageActivity.this, "请输入发送内容");
		}else if(!NetworkUtils.isNetworkAvailable(ChatMessageActivity.this)){
			CommonUtils.showShortToast(ChatMessageActivity.this, "请检查网络设置");
		}else{
			if(initLoaction()){
				RequestParams params = ApiClient.createParams("GroupMessageSent");
				params.put("token", userInfo.getToken());
				params.put("latitude", latitude);
				params.put("longitude", longitude);
				params.put("address", address);
				params.put("content", text);
				params.put("type","1");
				ApiClient.sendRequest("https://api.example/app/index.php", 128, params, httpListener);
			}else{
				CommonUtils.showShortToast(ChatMessageActivity.this, "抱歉，定位失败，无法发送消息");
			}
		}
	}
	

	
	/**
	 * Posts an already uploaded image as message type "2", with the image id as the content. The
	 * text path uses type "1"; both go to the same "GroupMessageSent" call.
	 */
	final void sendImg(String img){

		RequestParams params = ApiClient.createParams("GroupMessageSent");
		params.put("token", userInfo.getToken());
		params.put("latitude", latitude);
		params.put("longitude", longitude);
		params.put("address", address);
		params.put("content", img);
		params.put("type","2");
		ApiClient.sendRequest("https://api.example/app/index.php", 129, params, httpListener);

	}


	/**设置pullToRefresh刷新文本*/
	private void SetPullToRefreshText(PullToRefreshListView listview){
		// 设置下拉刷新(加载更多)
		listview.getLoadingLayoutProxy(true,
				false).setPullLabel("下拉加载更多");
		listview.getLoadingLayoutProxy(true,
				false).setRefreshingLabel("加载中");
		listview.getLoadingLayoutProxy(true,
				false).setReleaseLabel("松开加载");
		// 设置上拉刷新
		listview.getLoadingLayoutProxy(false,
				true).setPullLabel("上拉刷新");
		listview.getLoadingLayoutProxy(false,
				true).setRefreshingLabel("刷新中");
		listview.getLoadingLayoutProxy(false,
				true).setReleaseLabel("松开刷新");
		//刷新时允许滚动
		listview.setScrollingWhileRefreshingEnabled(true);
	}



	/**
	 * With an empty list neither anchor is sent, so the server decides which first page comes
	 * back. Otherwise a pull for older messages sends before_time from chatList.get(0), and a
	 * refresh sends after_time from the last element. Without a location it only ends the refresh
	 * spinner.
	 */
	final void getData(){
        if(initLoaction()){
			RequestParams params = ApiClient.createParams("groupMessageList");
			params.put("token", userInfo.getToken());
			params.put("latitude", latitude);
			params.put("longitude", longitude);

			params.put("limit",rp_limit);
			if(!isRefreshDown){//由上而下刷新，加载更多
				if(chatList.size() > 0){
					params.put("before_time", ((ChatMessage)(chatList.get(0))).getTime());
				}
			}else{
				if(chatList.size() > 0){
					params.put("after_time", ((ChatMessage)(chatList.get(chatList.size()-1))).getTime());
				}
			}
			ApiClient.sendRequest("https://api.example/app/index.php", 126, params, httpListener);
		}else{
			pull_lv.onRefreshComplete();
		}
	}

	/**
	 * The poll request always sends after_time = now_time and uses code 127, so its reply always
	 * merges as newer messages. If the location is unusable the poll is silently skipped, and the
	 * handler will try again later.
	 */
	final void getData2(){
		if(initLoaction()){
			RequestParams params = ApiClient.createParams("groupMessageList");
			params.put("token", userInfo.getToken());
			params.put("latitude", latitude);
			params.put("longitude", longitude);
			params.put("after_time", now_time);
			params.put("limit",rp_limit);
			ApiClient.sendRequest("https://api.example/app/index.php", 127, params, httpListener);
		}

	}
	
	
	private ApiCallback httpListener = new ApiCallback() {
		
		@Override
		public void onError(Exception paramException, int requstCode) {
			// Only a failed page load (126) resets the pull spinner; a failed poll (127) shows
			// nothing at all. An ApiErrorException maps to the not_network text, and any other
			// error maps to link_fall.
			if(requstCode == 126){
				pull_lv.onRefreshComplete();
				if (paramException instanceof ApiErrorException) {
					CommonUtils.showShortToast(ChatMessageActivity.this,
							getString(R.string.not_network));
				} else {
					CommonUtils.showShortToast(ChatMessageActivity.this,
							getString(R.string.link_fall));
				}
			}else if(requstCode == 21){
				CommonUtils.showShortToast(ChatMessageActivity.this,
						"图片上传失败");
				CommonUtils.dismissLoadingDialog();
			}else if (requstCode == 128) {//发消息
				CommonUtils.showShortToast(ChatMessageActivity.this,
						"发送失败");
				CommonUtils.dismissLoadingDialog();
			}else if(requstCode == 129){//图片消息
				CommonUtils.showShortToast(ChatMessageActivity.this,
						"发送图片失败");
				CommonUtils.dismissLoadingDialog();
			}
			// Whatever the request code, an ApiUnknownException shows its message in a dialog and
			// cancels the pending poll. Polling stays off until the connectivity receiver or
			// onStart schedules it again.
			if (paramException instanceof ApiUnknownException) {
				DialogUtils.showErrorDialog(
						ChatMessageActivity.this, paramException.getMessage());
				updateHandle.removeMessages(what_updateData);

			}
		}

		public void onCancel() {

		}

		@Override
		public void onComplete(String paramString, int requstCode) {


			if(requstCode == 126){
				pull_lv.onRefreshComplete();
				// An empty or null page merges nothing. When the load was for older messages, the
				// user is told there are no more. The empty-state tip is then set from the list
				// size either way.
				List chatList_pre =  JsonParser.parseChatMessages(paramString);

				if(chatList_pre != null && chatList_pre.size() > 0){
					synchronizeddata(isRefreshDown,chatList_pre);
				}else{
					if(!isRefreshDown){
						CommonUtils.showShortToast(ChatMessageActivity.this,
								"没有更多了");
					}

				}
				if (chatList.size() == 0) {
					tv_tip.setText("暂无聊天数据");
					tv_tip.setVisibility(View.VISIBLE);
				} else {
					tv_tip.setVisibility(View.GONE);
				}
			}

			if(requstCode == 127){
				List temp =  JsonParser
						.parseChatMessages(paramString);
				// An empty poll returns early, so the list does not jump to the bottom every 5 s
				// when nothing is new.
				if(temp == null || temp.size() <= 0){
					return;
				}

				if(temp != null && temp.size() > 0){
					synchronizeddata(true,temp);
				}
				pull_lv.onRefreshComplete();
				pull_lv.setMode(Mode.PULL_FROM_START);
				adapter.notifyDataSetChanged();
				pull_lv.getRefreshableView().setSelection(chatList.size()-1);

				if (chatList.size() == 0) {
					tv_tip.setText("暂无聊天数据");
					tv_tip.setVisibility(View.VISIBLE);
				} else {
					tv_tip.setVisibility(View.GONE);
				}
			}

			if (requstCode == 128) {//发表文字聊天

				CommonUtils.dismissLoadingDialog();
				// isChecked marks success. On failure the server text is shown when present,
				// otherwise a default message.
				SelectItem result = JsonParser
						.parseResult(paramString);
				if(result.isChecked()){
					chat_content.setText("");
					getData2();
					CommonUtils.showShortToast(ChatMessageActivity.this,
							"发送成功");
				}else{
					String msg = result.getText();
					if (!StringUtils.isEmpty(msg)) {
						CommonUtils.showShortToast(ChatMessageActivity.this,
								msg);
					} else {
						CommonUtils.showShortToast(ChatMessageActivity.this,
								"发送失败");
					}
				}
			}

			if (requstCode == 129) {//发表图片聊天

				CommonUtils.dismissLoadingDialog();
				SelectItem result = JsonParser
						.parseResult(paramString);
				if(result.isChecked()){
					getData2();
					CommonUtils.showShortToast(ChatMessageActivity.this,
							"发送图片成功");
				}else{
					String msg = result.getText();
					if (!StringUtils.isEmpty(msg)) {
						CommonUtils.showShortToast(ChatMessageActivity.this,
								msg);
					} else {
						CommonUtils.showShortToast(ChatMessageActivity.this,
								"发送图片失败");
					}
				}
			}

			if(requstCode == 21){
				String img_thumb_path = paramString;
				boolean isSendImg = false;
				// The reply fails when the body is "FAIL" or its "result" is not "success".
				// Otherwise the image id is read from data.imageid. A JSON parse error leaves
				// imgid empty, so the isSendImg check below reports the failure and closes the
				// dialog.
				if(!img_thumb_path.equalsIgnoreCase("FAIL")){
					String imgid = "";
					try {
						JSONObject jsonObject = new JSONObject(paramString);
						String result = jsonObject.optString("result");
						if(!result.equals("success")){
							CommonUtils.showShortToast(ChatMessageActivity.this,
									"图片上传失败");
							CommonUtils.dismissLoadingDialog();
							return;
						}
						//图片上传成功，获得图片id和路径
						JSONObject dataObject = jsonObject.optJSONObject("data");
						imgid = dataObject.optString("imageid");
						String img_medium_path = "https://api.example/app/"+dataObject.optString("path");

					} catch (JSONException e) {
						e.printStackTrace();
					}
					if(!StringUtils.isEmpty(imgid)){
						sendImg(imgid);
						isSendImg = true;
					}

				}
				if(!isSendImg){
					CommonUtils.showShortToast(ChatMessageActivity.this,
							"图片上传失败");
					CommonUtils.dismissLoadingDialog();
				}

			}

			
		
			
			
		}
	};

	
	/**
	 * Merges a page while skipping any message whose id is already listed. Older pages are walked
	 * backwards and each item inserted at index 0, so the page's own order is kept: with list
	 * [C,D] and page [A,B], B goes in first, giving [B,C,D], then [A,B,C,D]. Newer pages are
	 * appended in order and the list scrolls to the end. Callers pass only non-empty pages, so the
	 * list is never empty when now_time is read from its last element.
	 */
	final synchronized void synchronizeddata(boolean isDownrefresh,List chatList_pre){
		if (!isDownrefresh) {//下拉加载更多
			for(int i = chatList_pre.size()-1; i >= 0 ; i --){
				ChatMessage chatmessage = (ChatMessage) chatList_pre.get(i);

				boolean isMessageSame = false;
				for(int j = 0; j < chatList.size(); j ++){
					ChatMessage temp = (ChatMessage) chatList.get(j);
					if(temp.getId().equals(chatmessage.getId())){
						isMessageSame = true;
						break;
					}
				}

				if(!isMessageSame){
					chatList.add(0,chatmessage);
				}

			}
			adapter.notifyDataSetChanged();
		}else{
			for(int i = 0 ; i < chatList_pre.size(); i ++){
				ChatMessage chatmessage = (ChatMessage) chatList_pre.get(i);
				boolean isMessageSame = false;
				for(int j = 0; j < chatList.size(); j ++){
					ChatMessage temp = (ChatMessage) chatList.get(j);
					if(temp.getId().equals(chatmessage.getId())){
						isMessageSame = true;
						break;
					}
				}

				if(!isMessageSame){//没有相同的消息记录
					chatList.add(chatmessage);
				}

			}

			adapter.notifyDataSetChanged();
			pull_lv.getRefreshableView().setSelection(chatList.size()-1);
		}

		now_time = ((ChatMessage) chatList.get(chatList.size() -1)).getTime();
	}
	
	
	private OnRefreshListener2 orderOnRefresh = new OnRefreshListener2() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase refreshView) {
			// The list uses PULL_FROM_START, so the top pull is the gesture that fires; it loads
			// older messages through before_time.
			isRefreshDown = false;
			getData();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase refreshView) {
			isRefreshDown = true;
			getData();

		}
	};
	
	

	private void initHeadImg(){

		int head_wh = getResources().getDimensionPixelOffset(R.dimen.discusion_userimg_wh);
		// Builds the image URL from the current user's head image at the dimension's pixel size in
		// both width and height, then shows it rounded with a placeholder.
		DisplayImageOptions options = ImageOptions.createRoundedOptions(360, R.drawable.discusslon_touxiang);
		String userIcon ="";
		userIcon = ImageOptions.buildImageUrl(MyApplication.getInstance().getUser().getHeadImg(),head_wh,head_wh, 2);
		ImageLoader.getInstance().displayImage(userIcon, head,
				options);

	}

	/**百度地位功能*/
	private void startBaiduLocation() {
		// The helper is created only once. Later calls only reset the interval to 60000 ms and
		// restart it.
		if(locationUtils == null){
			locationUtils = new LocationHelper(ChatMessageActivity.this, new LocationCallback() {

				@Override
				public void onCurrentLocation(double lat, double lon, String addr,
											  String address) {
					boolean restart = false;
					// restart is true when either the stored or the new value is zero, so a first
					// usable fix can trigger the initial load the empty list has been waiting for.
					if(latitude == 0.00 || lat == 0.00){
						restart = true;
					}

					MyApplication.getInstance().setLongitude(lon);
					MyApplication.getInstance().setLatitude(lat);
					MyApplication.getInstance().setUserId(addr);
					latitude = lon;
					longitude = lat;
					ChatMessageActivity.this.address = addr;
					if(restart && chatList.size() == 0){
						tv_tip.setText("加载中...");
						tv_tip.setVisibility(View.VISIBLE);
						isRefreshDown = true;
						getData();
					}
				}

				@Override
				public void providerDisabled() {
					CommonUtils.logDebug("ChatMessageTest", "定位失败");
					// Each failure first retries at 5000 ms. From the sixth failure on (count
					// above 5), while the list is still empty, the interval goes back to 60000 ms
					// and the screen shows the location-failure tip.
					updateLocationFailTimes ++;
					locationUtils.setInterval(updateTime);
					if(updateLocationFailTimes > 5 && chatList.size() == 0){
						locationUtils.setInterval(updateTime*12);
						tv_tip.setText("定位失败，暂无聊天记录");
						tv_tip.setVisibility(View.VISIBLE);
					}

				}
			});

		}
		locationUtils.setInterval(updateTime*12);//定位更新时间间隔，单位ms
		locationUtils.start();

	}


	int updateLocationFailTimes = 0;
	/**
	 * Fills zero fields from the application singleton and an empty address from the same object,
	 * then reports usable only when both fields are non-zero. Every send, page load and poll calls
	 * it first.
	 */
	private boolean initLoaction(){
		if(longitude == 0.00 || latitude == 0.00){
			latitude = MyApplication.getInstance().getLongitude();
			longitude = MyApplication.getInstance().getLatitude();
		}
		if(StringUtils.isEmpty(address)){
			address = MyApplication.getInstance().getUserId();
		}
		if(longitude == 0.00 || latitude == 0.00){
			return false;
		}else{
			return true;
		}
	}


	/**读取本地保存的定位信息*/
	private void getSpuLocation(){
		MyApplication myapplication = MyApplication.getInstance();
		PrefsHelper prefs = PrefsHelper.getInstance(ChatMessageActivity.this);
		String lat = "";
		String log = "";
		String addessStr = "";
		lat = prefs.getValue("latitude");
		log = prefs.getValue("longitude");
		addessStr = prefs.getValue("address");
		if (!StringUtils.isEmpty(lat)) {
			try {
				latitude = Double.parseDouble(lat);
				myapplication.setLongitude(latitude);
			} catch (Exception e) {
				latitude = 0.00;
			}

		}
		if (!StringUtils.isEmpty(log)) {
			try {
				longitude = Double.parseDouble(log);
				myapplication.setLatitude(longitude);
			} catch (Exception e) {
				longitude = 0.00;
			}

		}
		if (!StringUtils.isEmpty(addessStr)) {
			address = addessStr;
			myapplication.setUserId(address);
		}
		CommonUtils.logDebug("ChatMessageTest", "getSpuLocation:lat:"+latitude);
		CommonUtils.logDebug("ChatMessageTest", "getSpuLocation:lng:"+longitude);
		CommonUtils.logDebug("ChatMessageTest", "getSpuLocation:addrStr:"+address);
	}


	/**
	 * Values are saved by string concatenation, in the same keys getSpuLocation parses with
	 * Double.parseDouble on the next launch.
	 */
	private void saveSpuLocation(){
		PrefsHelper prefs = PrefsHelper.getInstance(ChatMessageActivity.this);
		prefs.putValue("latitude", "" + latitude);
		prefs.putValue("longitude", "" + longitude);
		prefs.putValue("address", "" + address);
	}

}
