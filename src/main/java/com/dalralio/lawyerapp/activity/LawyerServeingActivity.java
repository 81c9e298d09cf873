/*
 * Shows a waiting screen while a lawyer is expected to call the user about an order, and decides
 * when to leave it. onCreate requires a LawyerInfo extra, then initView fills the texts and
 * avatars and starts a 3-second polling loop on updateHandle; each tick sends an OrderSelectDelay
 * request, and a success reply opens a one-time notice dialog. Meanwhile a PhoneStateListener
 * watches the call state. Once a call has rung or been answered and the line goes idle again, the
 * page closes, first opening the comment page when fromWho is 1. finishActivity and onDestroy both
 * unregister the listener and drop pending polls.
 */
package com.dalralio.lawyerapp.activity;

import android.app.Dialog;
import android.app.Service;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalralio.lawyerapp.ActivityLauncher;
import com.dalralio.lawyerapp.MyApplication;
import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.model.LawyerInfo;
import com.dalralio.lawyerapp.net.ApiCallback;
import com.dalralio.lawyerapp.net.ApiClient;
import com.dalralio.lawyerapp.net.ApiErrorException;
import com.dalralio.lawyerapp.net.ApiUnknownException;
import com.dalralio.lawyerapp.utils.CommonUtils;
import com.dalralio.lawyerapp.utils.DialogUtils;
import com.dalralio.lawyerapp.utils.ImageOptions;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务中的页面
 * 
 */
public class LawyerServeingActivity extends BaseActivity {

	private ImageView back;
	private ImageView iv_lawyer_head;

	private TextView tv_grade;
	private TextView tv_1;
	private TextView tv_2;
	private TextView tv_3;
	private ImageView iv_my_head;
	/**
	 * Created lazily by showCancleDailog; once it is non-null, later success replies cannot open a
	 * second dialog.
	 */
	Dialog myDialog;

	/**
	 * Read from the intent extra; only the value 1 makes a finished call open the comment page.
	 */
	int fromWho = 0;
	
	LawyerInfo lawyerInfo=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.lawyer_serveing);
		fromWho = getIntent().getIntExtra("fromWho", 0);
		lawyerInfo = (LawyerInfo) getIntent().getSerializableExtra("lawyerInfo");
		// Every later step reads lawyerInfo (grade, avatar, order id), so the page closes before
		// initView or the phone listener is set up.
		if(lawyerInfo==null){
			CommonUtils.showShortToast(this, "律师信息有误");
			finish();
			return;
		}
		initView();
		initPhoneListen();

	}


	/**
	 * Called only from the polling handler; the request id 245 is what onComplete checks to
	 * recognise the reply.
	 */
	final void getData(){
		RequestParams params=ApiClient.createParams("OrderSelectDelay");
		params.put("token",MyApplication.getInstance().getUser().getToken());
		params.put("order_id",lawyerInfo.getOrderId());
		ApiClient.sendRequest("https://lawyer.example/api/index.php", 245, params, httpListener2);
	}
	
	private ApiCallback httpListener2 = new ApiCallback() {
		@Override
		public void onError(Exception e, int id) {

			// The two checks are separate ifs, so an ApiUnknownException shows the message dialog
			// and then also the link_fall toast; only ApiErrorException gets the not_network
			// toast.
			if (e instanceof ApiUnknownException) {
				DialogUtils.showMessageDialog(LawyerServeingActivity.this, e.getMessage());
			}
			if (e instanceof ApiErrorException) {
				CommonUtils.showShortToast(LawyerServeingActivity.this,
						getString(R.string.not_network));
			} else {
				CommonUtils.showShortToast(LawyerServeingActivity.this,
						getString(R.string.link_fall));
			}
		}

		@Override
		public void onComplete(String response, int what) {
			if (what == 245) {
				try {
					JSONObject obj = new JSONObject(response);

					
					String result = obj.optString("result");
					// Either casing of success counts; any other result only logs, and polling
					// carries on.
					if(result.equals("success")||result.equals("SUCCESS")){//成功
						showCancleDailog();
						Log.d("==", "-------Success");
					}else{//失败
						Log.d("==", "-------False");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		public void onCancel() {

		}
	};
	
	/**
	 * Set by the RINGING or OFFHOOK states and cleared on the next IDLE, so an IDLE with no call
	 * before it leaves the page open.
	 */
	boolean isRinging = false;
	private View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_back:
				finishActivity();

				break;
			}

		}
	};
	
	private void initPhoneListen() {
		TelephonyManager telephonyManager = (TelephonyManager) this
				.getSystemService(Service.TELEPHONY_SERVICE);
		telephonyManager.listen(mPhoneStateListener,
				PhoneStateListener.LISTEN_CALL_STATE);

	}

	@Override
	protected void onDestroy() {
		TelephonyManager telephonyManager = (TelephonyManager) this
				.getSystemService(Service.TELEPHONY_SERVICE);
		telephonyManager.listen(mPhoneStateListener,
				PhoneStateListener.LISTEN_NONE);
		// Without this, the handler would keep reposting the poll and sending requests after the
		// activity is gone.
		updateHandle.removeMessages(what_updateData);
		super.onDestroy();
	}

	private PhoneStateListener mPhoneStateListener = new PhoneStateListener() {

		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:
				CommonUtils.logDebug("ZiXunTest", "手机空闲起来了");
				// Example: RINGING, then OFFHOOK, then IDLE closes the page once; a second IDLE
				// finds isRinging false and does nothing.
				if (isRinging) {
					isRinging = false;
					if(fromWho==1){
						//进入评论页面
						
						ActivityLauncher.startLawyerComment(LawyerServeingActivity.this, lawyerInfo);
					}
					
					finishActivity();
				}
				break;
			case TelephonyManager.CALL_STATE_RINGING:
				CommonUtils.logDebug("ZiXunTest", "用户 来电：" + incomingNumber);
				isRinging = true;
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				CommonUtils.logDebug("ZiXunTest", "用户 处于打电话的状态");
				isRinging = true;
				break;
			}

		}
	};

	private void initView() {
		back = ((ImageView) findViewById(R.id.iv_back));
		back.setOnClickListener(click);
		tv_grade = (TextView) findViewById(R.id.tv_grade);
		tv_grade.setText(lawyerInfo.getGrade());

		tv_1 = (TextView) findViewById(R.id.tv_1);
		tv_2 = (TextView) findViewById(R.id.tv_2);
		tv_3 = (TextView) findViewById(R.id.tv_3);
		tv_1.setText(Html
				.fromHtml("<font color='#666666'>1.律师可能会使用一个</font><font color='#697DD6'>【陌生电话】</font><font color='#666666'>打给您，请及时接听电话</font>"));
		tv_2.setText(Html.fromHtml("<font color='#666666'>2.如果通话过程中中断，律师会重新打您的电话</font>"));
		tv_3.setText(Html.fromHtml("<font color='#666666'>3.本次通话会进行</font><font color='#697DD6'>【录音】</font>"));

		
		iv_lawyer_head = (ImageView) findViewById(R.id.iv_lawyer_head);
		iv_my_head = (ImageView) findViewById(R.id.iv_my_head);
		// Starts polling: the first OrderSelectDelay request goes out about 3000 ms later.
		sendMessageDetail(what_updateData, updateTime);

		
		// This pixel size is passed as both image dimensions, and half of it is the rounding
		// radius; the same options serve both avatars.
		int imgRadio = getResources()
				.getDimensionPixelOffset(R.dimen.lawyer_head_wh2);

		DisplayImageOptions options = ImageOptions.createRoundedOptions(imgRadio / 2,
				R.drawable.header);
		String url = ImageOptions.buildImageUrl((lawyerInfo.getAvatar()), imgRadio,imgRadio,2);
		ImageLoader.getInstance().displayImage(url, iv_lawyer_head, options);
		
		String myUrl=ImageOptions.buildImageUrl((MyApplication.getInstance().getUser().getAvatar()), imgRadio,imgRadio,2);
		ImageLoader.getInstance().displayImage(myUrl, iv_my_head, options);
	}

	
	private final int updateTime=3000;
	private final int what_updateData=2;
	
	Handler updateHandle = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			
			// The message being handled has already left the queue, so sendMessageDetail's
			// hasMessages check passes and the next poll is queued; polls therefore repeat every 3
			// s until removed.
			if (msg.what == what_updateData) {
				//发送请求 判断
				getData();
				sendMessageDetail(what_updateData, updateTime);
				Log.d("==", "-------");
			}
		}
	};
	

	/**
	 * 结束活动页面
	 */
	@Override
	public void finishActivity() {
		
		TelephonyManager telephonyManager = (TelephonyManager) this
				.getSystemService(Service.TELEPHONY_SERVICE);
		if (mPhoneStateListener != null) {
			telephonyManager.listen(mPhoneStateListener,
					PhoneStateListener.LISTEN_NONE);
		}
		// stop polling once the page is left
		updateHandle.removeMessages(what_updateData);

		super.finishActivity();
	}
	
	final void showCancleDailog() {
		// Polling keeps running while the dialog is open, so further success replies reach this
		// method and are ignored by this check.
		if(myDialog==null){
			LayoutInflater inflater=LayoutInflater.from(this);
			View view=inflater.inflate(R.layout.dialog_tv, null);
			TextView mTextView=(TextView) view.findViewById(R.id.tv_tishi);
			mTextView.setText("您选择的律师暂时不方便联络您，将在1小时内与您联系!");
			myDialog=	DialogUtils.createDialog(view, LawyerServeingActivity.this,"您选择的律师暂时不方便联络您，将在1小时内与您联系!", new View.OnClickListener(){

				@Override
				public void onClick(View arg0) {
					ActivityLauncher.startMain(
							LawyerServeingActivity.this);
					// Polling stops only here, in finishActivity, or in onDestroy.
					updateHandle.removeMessages(what_updateData);
					myDialog.dismiss();
				}
				
			});
			
			
			myDialog.show();
			
		}
	}
	
	final void sendMessageDetail(int what, int delayMillis) {
		// Skipping when a message with this what is already queued keeps a second call from
		// starting a parallel polling chain.
		if (!updateHandle.hasMessages(what)) {
			updateHandle.sendEmptyMessageDelayed(what, delayMillis);
		}
	}

}
