/*
 * Runs the lawyer's screen for a phone-consultation or representation order that is being served:
 * it shows the order, places a VoIP call to the customer through the ECDevice SDK, and reports
 * each service step to the server. onCreate reads the Order extra, builds the views, registers the
 * VoIP listener and requests the order detail (request 82), which seeds overTime for the
 * delay-service clock. Tapping the call button first sends updateServiceTime with time_type 1
 * (request 77); a successful reply stores serviceId and dials. SDK call events then start the
 * ten-minute countdown or reset the call UI through afterCallEnd. Ending the service sends
 * time_type 2 with serviceId (request 78), opens the order-detail screen and returns result 100
 * through myFinish; cancellation (118) and the delay request (210) share the same httpListener.
 */
package com.dalralio.lawyerapp.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.dalralio.lawyerapp.ActivityLauncher;
import com.dalralio.lawyerapp.MyApplication;
import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.im.login.YunConnector;
import com.dalralio.lawyerapp.model.Order;
import com.dalralio.lawyerapp.model.SelectItem;
import com.dalralio.lawyerapp.net.ApiCallback;
import com.dalralio.lawyerapp.net.ApiClient;
import com.dalralio.lawyerapp.net.ApiErrorException;
import com.dalralio.lawyerapp.net.ApiUnknownException;
import com.dalralio.lawyerapp.utils.AppCountDownTimer;
import com.dalralio.lawyerapp.utils.CommonUtils;
import com.dalralio.lawyerapp.utils.DateUtils;
import com.dalralio.lawyerapp.utils.DialogUtils;
import com.dalralio.lawyerapp.utils.ImageOptions;
import com.dalralio.lawyerapp.utils.JsonParser;
import com.dalralio.lawyerapp.utils.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECVoIPCallManager;
import com.yuntongxun.ecsdk.VideoRatio;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 电话咨询、律师代表 客户正在服务
 */
public class LawyerUserServeingActivity2 extends BaseActivity implements View.OnClickListener {
    private ImageView back;
    /**
     * Call button; its click listener is removed while a call attempt is in flight and put back by
     * afterCallEnd, by a failed callPhone or by a failed request 77.
     */
    LinearLayout ll_call;
    /**
     * Countdown panel, shown in place of ll_call only while an answered call is running.
     */
    LinearLayout ll_countdown;
    private LinearLayout ll_end_call;
    private LinearLayout ll_loudspeaker;
    private LinearLayout ll_time;
    private ImageView iv_loudspeaker;
    TextView tv_time;
    private ImageView iv_lawyer_head;
    private ImageView iv_user_head;
    private TextView tv_client_name;
    private TextView tv_info_title;
    private TextView tv_info1;
    private TextView tv_info2;
    private TextView tv_money1;
    private TextView tv_money2;
    TextView tv_tip;
    /**
     * Each field holds the last dialog of one kind (cancel, delay request, reminder), so it can be
     * dismissed before a replacement is created.
     */
    Dialog myDialog, myDialog2, myDialog3;
    TextView time;
    /**
     * End-service button, hidden by initView and only shown after request 77 returns a serviceId.
     */
    TextView view_endServer;
    TextView tv_over_tip;
    /**
     * Delay-service button; disabled and restyled once a delay is applied, either on a successful
     * request 210 or when initData sees a paid order opened with fromWhere 2.
     */
    TextView tv_call_late;
    /**
     * 倒计时时长
     */
    private long daojishiTime = 10 * 60 * 1000;
    /**
     * Order from the "info" intent extra; getOrderName is sent as the order id, getAddress as
     * "auid", getCity as the number dialled, getSerial (1 or 3) picks the order type.
     */
    Order info;
    /**
     * 从哪个页面跳转过来
     */
    private int fromWhere = 1;
    /**
     * 服务开始成功时，服务器返回的服务id
     */
    String serviceId = "";
    /**
     * 服务器是否已经开始
     */
    boolean serverIsStarted = false;
    /**
     * 是否申请了延时服务
     */
    boolean isApplyCallLater = false;
    /**
     * Mirrors the speaker icon and is written only by setImgSpeakerStatus; before a call it
     * records the user's choice, which callPhone then applies to the SDK.
     */
    private boolean userSetLoudSpeakerIsOpen = false;
    /**
     * Non-null only while the countdown of an answered call is running; afterCallEnd, endService
     * and onDestroy cancel it and clear the reference.
     */
    private AppCountDownTimer myCountDownTime;

    /**
     * Binds the views and routes every clickable one to onClick; must run before initData, which
     * writes into these views.
     */
    private void initView() {
        back = (ImageView) findViewById(R.id.iv_back);
        ll_call = (LinearLayout) findViewById(R.id.ll_call);
        ll_countdown = (LinearLayout) findViewById(R.id.ll_countdown);
        ll_end_call = (LinearLayout) findViewById(R.id.ll_end_call);
        ll_loudspeaker = (LinearLayout) findViewById(R.id.ll_loudspeaker);
        ll_time = (LinearLayout) findViewById(R.id.ll_time);
        iv_loudspeaker = (ImageView) findViewById(R.id.iv_loudspeaker);
        tv_time = (TextView) findViewById(R.id.tv_time);
        iv_lawyer_head = (ImageView) findViewById(R.id.iv_lawyer_head);
        iv_user_head = (ImageView) findViewById(R.id.iv_user_head);
        tv_client_name = (TextView) findViewById(R.id.tv_client_name);
        tv_info_title = (TextView) findViewById(R.id.tv_info_title);
        tv_info1 = (TextView) findViewById(R.id.tv_info1);
        tv_info2 = (TextView) findViewById(R.id.tv_info2);
        tv_money1 = (TextView) findViewById(R.id.tv_money1);
        tv_money2 = (TextView) findViewById(R.id.tv_money2);
        tv_tip = (TextView) findViewById(R.id.tv_tip);
        time = (TextView) findViewById(R.id.time);
        view_endServer = (TextView) findViewById(R.id.view_endServer);
        tv_over_tip = (TextView) findViewById(R.id.tv_over_tip);
        // Both stay hidden until request 77 succeeds, so the service cannot be ended from here
        // before the server has issued a serviceId.
        view_endServer.setVisibility(View.GONE);
        tv_over_tip.setVisibility(View.GONE);
        tv_call_late = (TextView) findViewById(R.id.tv_call_late);

        back.setOnClickListener(this);
        ll_call.setOnClickListener(this);
        ll_end_call.setOnClickListener(this);
        ll_loudspeaker.setOnClickListener(this);
        view_endServer.setOnClickListener(this);
        tv_call_late.setOnClickListener(this);
    }

    /**
     * Fills the header and order card from info, choosing labels and icon by serial; a serial
     * other than 1 or 3 leaves the card as laid out.
     */
    private void initData() {
        if (info != null) {
            CommonUtils.logDebug("ZiXunTest", "orderId:" + info.getOrderName());
            CommonUtils.setTextOrDefault(tv_client_name, info.getCustomer(), "客户");
            // The corner radius is half the avatar size, so the heads render as circles; a 100 px
            // dimension gives a 50 px radius.
            int head_wh = getResources().getDimensionPixelOffset(R.dimen.lawyer_head_wh2);
            DisplayImageOptions options = ImageOptions.createRoundedOptions(head_wh / 2, R.drawable.header);
            // The lawyer's head comes from the logged-in user and the customer's from
            // info.getPhone(); both use the same rounded options and size.
            String uri = ImageOptions.buildImageUrl(MyApplication.getInstance().getUser().getHeadUrl(), head_wh, head_wh, 2);
            ImageLoader.getInstance().displayImage(uri, iv_lawyer_head, options);
            String uri2 = ImageOptions.buildImageUrl(info.getPhone(), head_wh, head_wh, 2);
            ImageLoader.getInstance().displayImage(uri2, iv_user_head, options);
            if (info.getSerial() == 3) {
                tv_info_title.setText("律师代表");
                tv_info1.setText("委托人姓名：" + info.getCustomer());
                tv_info2.setText("被告知人姓名：" + info.getNote());
                tv_money1.setText("基础费用：" + info.getPrice());
                tv_money2.setText("奖励费用：" + info.getFee());
                Drawable drawable = getResources().getDrawable(
                        R.drawable.barrister_icon_lsdb);
                int dp = CommonUtils.dpToPx(this, 5.0F);
                // setCompoundDrawables draws nothing unless the drawable has bounds, so they are
                // set to its intrinsic minimum size first.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                tv_info_title.setCompoundDrawables(drawable, null, null, null);
            } else if (info.getSerial() == 1) {
                tv_info_title.setText("电话咨询");
                tv_info1.setText("咨询类型：" + info.getArea());
                tv_info2.setText("方言要求：" + info.getDeadline());
                tv_money1.setText("基础费用：" + info.getPrice());
                tv_money2.setText("奖励费用：" + info.getFee());
                Drawable drawable = getResources().getDrawable(
                        R.drawable.piangdan_icon_consuktcall);
                int dp = CommonUtils.dpToPx(this, 5.0F);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                tv_info_title.setCompoundDrawables(drawable, null, null, null);
            }
            // A paid order opened with fromWhere 2 already has a delay applied: the delay button
            // is locked, the remaining-time panel shown and the one-second updateHandle tick
            // started.
            if (info.isPaid() && fromWhere == 2) {// 如果已申请延时服务
                tv_call_late.setEnabled(false);
                tv_call_late.setBackgroundResource(R.drawable.yuanjiao_btn2);
                ll_time.setVisibility(View.VISIBLE);
                sendMessageDetail(what_updateData, 1000);
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lawyer_user_serveing);
        // Static flag shared with IndexLawyerQiandan; this class only ever sets it to true.
        IndexLawyerQiandan.isPauseQiangdang = true;
        info = (Order) getIntent().getSerializableExtra("info");
        // Defaults to 1; only 2 changes initData's behaviour, and the value is handed back in
        // myFinish's result.
        fromWhere = getIntent().getIntExtra("fromWhere", 1);
        // Per-launch call and service state starts clear, so a call press always begins with
        // startService.
        serviceId = "";
        callIsBeJieTing = false;
        serverIsStarted = false;
        if (info != null) {// 是否申请延时服务
            // A paid order counts as an applied delay, which makes the back key finish directly in
            // thisFinishOption.
            isApplyCallLater = info.isPaid();
        }
        initView();
        initData();
        // Registers the listener before any call can be placed; if the SDK manager is absent,
        // voipListener stays null and the call button reports a configuration error.
        initVoIPListener();
        // Request 82 loads service_time into overTime for the delay clock.
        getOrderData();
        // Starts with the speaker shown off; the stored choice is applied to the SDK only when a
        // call is placed.
        setImgSpeakerStatus(false);

    }

    @Override
    public void onClick(View v) {
        // Single dispatcher for every listener set in initView.
        switch (v.getId()) {
            case R.id.iv_back:
                thisFinishOption();
                break;
            // Checks run in order (order present, number present, SDK listener registered, SDK
            // logged in), each stopping with its own message before anything is sent.
            case R.id.ll_call:
                if (info == null) {
                    CommonUtils.showShortToast(this, "信息有误");
                    return;
                }
                if (StringUtils.isEmpty(info.getCity())) {
                    CommonUtils.showShortToast(this, "电话号码有误");
                    tv_tip.setText("电话号码有误");
                    return;
                }
                if (voipListener == null) {// 如果没有初始化成功
                    CommonUtils.showShortToast(this, "云通讯配置有误");
                    tv_tip.setText("抱歉，呼叫失败");
                    return;
                }
                if (!YunConnector.isConnected()) {
                    CommonUtils.showShortToast(this, "云通讯未登录");
                    return;

                }
                //点击后不可再次点击
                ll_call.setOnClickListener(null);
                // An empty serviceId means the server has not been told the service started, so
                // request 77 goes first and its success handler dials; otherwise, as on a redial
                // after an earlier call ended, the number is dialled directly.
                if (StringUtils.isEmpty(this.serviceId)) {
                    startService();
                } else {// 如果已经开始服务，直接呼叫
                    callPhone(info.getCity());
                }
                break;
            case R.id.ll_loudspeaker:
                changeLoudSpeakerStatus();
                break;
            case R.id.ll_end_call:
                endCall();
                break;
            // With a call answered it ends the call and then the service; otherwise it offers to
            // cancel the order.
            case R.id.view_endServer:
                if (callIsBeJieTing) {// 如果通讯被接听，结束通话并结束服务
                    endCallAndEndServer();
                } else {
                    showCancleDailog();
                }
                break;
            case R.id.tv_call_late:// 申请延时服务
                if (info == null) {
                    CommonUtils.showShortToast(this, "信息有误");
                } else {
                    // A delay cannot be requested during an answered call or while tv_tip still
                    // shows the exact text callPhone writes after dialling; "calling" is detected
                    // by comparing that text.
                    if (callIsBeJieTing) {// 如果通讯被接听
                        CommonUtils.showShortToast(this, "服务中，不能申请延时服务");
                    } else if (tv_tip.getText().toString()
                            .equals("呼叫客户中......")) {// 如果正在呼叫中
                        CommonUtils.showShortToast(this, "服务中，不能申请延时服务");
                    } else {
                        showCallLaterDailog();
                    }
                }
                break;
            default:
                break;
        }

    }

    /**
     * 开始服务
     */
    private boolean startService() {
        // Sends updateServiceTime with time_type 1 under request code 77; the reply is handled in
        // httpListener, which stores serviceId and dials. The return value is always true.
        CommonUtils.showLoadingDialog(this, "请稍后...");
        RequestParams params = ApiClient.createParams("updateServiceTime");
        params.put("token", MyApplication.getInstance().getUser().getToken());
        params.put("auid", info.getAddress());
        params.put("time_type", "1");
        params.put("order_id", info.getOrderName());
        ApiClient.sendRequest("https://service.example/api/index.php", 77, params, httpListener);
        tv_tip.setText("正在通知服务器...");
        return true;
    }

    /**
     * 取消订单
     */
    final void cancleService() {
        // Sends cancleOrder with type 2 under request code 118; a success reply finishes the
        // screen through myFinish.
        if (info == null) {
            CommonUtils.showShortToast(this, "信息有误");
        } else {
            CommonUtils.showLoadingDialog(this, "正在取消订单...");
            RequestParams params = ApiClient.createParams("cancleOrder");
            params.put("type", "2");
            params.put("token", MyApplication.getInstance().getUser().getToken());
            params.put("order_id", info.getOrderName());
            ApiClient.sendRequest("https://service.example/api/index.php", 118, params, httpListener);
        }
    }

    /**
     * 结束服务
     */
    final void endService() {
        // Needs the serviceId from a successful request 77; the countdown is stopped before
        // request 78, whose success opens the order-detail screen for the serial and finishes.
        if (info == null) {
            CommonUtils.showShortToast(this, "信息有误");
        } else if (StringUtils.isEmpty(serviceId)) { // 服务未开始时没有服务器id
            CommonUtils.showShortToast(this, "请先拨打电话，开始服务");
        } else {
            if (myCountDownTime != null) {
                myCountDownTime.cancel();
                myCountDownTime = null;
            }
            CommonUtils.showLoadingDialog(this, "请稍后...");
            RequestParams params = ApiClient
                    .createParams("updateServiceTime");
            params.put("token", MyApplication.getInstance().getUser().getToken());
            params.put("auid", info.getAddress());
            params.put("time_type", "2");
            params.put("order_id", info.getOrderName());
            params.put("id", serviceId);
            ApiClient.sendRequest("https://service.example/api/index.php", 78, params,
                    httpListener);
        }
    }

    /**
     * 取消呼叫
     */
    final void endCall() {
        // Releases the SDK call only if one was placed; the resulting ECCALL_RELEASED event calls
        // afterCallEnd again, which leaves the same state.
        if (!TextUtils.isEmpty(mCurrentCallId)) {
            ECDevice.getECVoIPCallManager().releaseCall(mCurrentCallId);
        }
        tv_tip.setText("电话结束");
        afterCallEnd();
    }

    /**
     * 结束通话 并 结束服务
     */
    private void endCallAndEndServer() {
        // With a live call, ending the service is deferred: isEndServerAfterEndCall makes the
        // ECCALL_RELEASED handler send request 78 once the line is freed, and the loading dialog
        // stays up until that reply arrives.
        if (!TextUtils.isEmpty(mCurrentCallId)) {
            ECDevice.getECVoIPCallManager().releaseCall(mCurrentCallId);
            CommonUtils
                    .showLoadingDialog(this, "请稍后...");
            isEndServerAfterEndCall = true;

        } else {
            endService();
        }
        tv_tip.setText("电话结束");
        afterCallEnd();
    }

    /**
     * 呼叫结束后执行
     */
    final void afterCallEnd() {
        // Clears the call id and restores the call button and countdown label; every call-ending
        // path funnels here, and calling it twice leaves the same state.
        mCurrentCallId = "";
        ll_call.setOnClickListener(this);
        ll_call.setVisibility(View.VISIBLE);
        ll_countdown.setVisibility(View.GONE);
        tv_time.setText("倒 计 时");
        if (myCountDownTime != null) {
            myCountDownTime.cancel();
            myCountDownTime = null;
        }
    }

    /**
     * Replaces any running countdown with a new one of daojishiTime (ten minutes) and a 1000 ms
     * step; it is started when the customer answers.
     */
    final void setCountDownTimer() {
        if (myCountDownTime != null) {
            myCountDownTime.cancel();
        }
        myCountDownTime = new AppCountDownTimer(daojishiTime,
                1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Whole seconds left pick the label: 45000 ms shows "45s", 605000 ms gives m 10
                // and s 5, shown as "10:05"; at 0 the label is left unchanged.
                long l = millisUntilFinished / 1000;
                if (l > 0) {
                    if (l < 60) {
                        tv_time.setText("倒 计 时\n " + l
                                + "s");
                    } else {
                        long m = l / 60;
                        long s = l % 60;
                        if (s < 10) {
                            tv_time.setText("倒 计 时 \n"
                                    + m + ":0" + s);
                        } else {
                            tv_time.setText("倒 计 时 \n"
                                    + m + ":" + s);
                        }
                    }
                }
            }

            @Override
            public void onFinish() {
                CommonUtils.logDebug("PhoneTesh_ZiXunTest", "倒计时结束");
                tv_tip.setText("通话时间结束");
                endCall();
            }
        };
        myCountDownTime.start();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown and the delay tick, releases any call and detaches the VoIP
        // listener, so no SDK or handler callback reaches the finished activity.
        if (myCountDownTime != null) {
            myCountDownTime.cancel();
            myCountDownTime = null;
        }
        endCall();
        updateHandle.removeMessages(what_updateData);
        ECVoIPCallManager manager = ECDevice.getECVoIPCallManager();
        if (manager != null && voipListener != null) {
            manager.setOnVoIPCallListener(null);
        }
    }

    /**
     * 回调监听 HTTP 请求的结果返回
     */
    private ApiCallback httpListener = new ApiCallback() {

        // Every request code lands here on failure; only request 77 restores the call button,
        // while the other codes just show messages.
        @Override
        public void onError(Exception error, int requestCode) {
            CommonUtils.dismissLoadingDialog();
            if (requestCode == 77) {// 通知服务器开始失败
                CommonUtils.showShortToast(LawyerUserServeingActivity2.this,
                        "通知服务器失败，请重新拨打电话");
                tv_tip.setText("通知服务器失败，请重新拨打电话");
                //重新设置点击事件
                ll_call.setOnClickListener(LawyerUserServeingActivity2.this);
            }
            // An ApiUnknownException shows its message in a dialog as well as the link-failure
            // toast below; an ApiErrorException gets the no-network toast instead.
            if (error instanceof ApiUnknownException) {
                DialogUtils.showMessageDialog(LawyerUserServeingActivity2.this,
                        error.getMessage());
            }
            if (error instanceof ApiErrorException) {
                CommonUtils.showShortToast(LawyerUserServeingActivity2.this,
                        getString(R.string.not_network));
            } else {
                CommonUtils.showShortToast(LawyerUserServeingActivity2.this,
                        getString(R.string.link_fall));
            }
        }

        @Override
        public void onComplete(String response, int requestCode) {
            CommonUtils.dismissLoadingDialog();
            // serverIsStarted is set on any reply to request 77, before the result is parsed.
            if (requestCode == 77) {// 在这里获取serviceId
                serverIsStarted = true;

                boolean success = false;
                String msg = "通知服务器失败，请重新拨打电话";
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String result = jsonObject.optString("result");
                    // Success needs result "success" or "SUCCESS"; the id in data becomes
                    // serviceId, which endService sends back as "id".
                    if (result.equals("success") || result.equals("SUCCESS")) {
                        success = true;
                        JSONObject data = jsonObject.optJSONObject("data");
                        serviceId = data.optString("id");
                        CommonUtils.logDebug("PhoneTesh_ZiXunTest", "serviceId:" + serviceId);
                        view_endServer.setVisibility(View.VISIBLE);
                        tv_over_tip.setVisibility(View.VISIBLE);
                        // Dials straight away, so one tap of the call button both starts the
                        // service and places the call.
                        callPhone(info.getCity());// 通知服务器成功则直接呼叫电话
                    } else {
                        CommonUtils.logDebug("LUSTest", "reponse:" + response);
                        String reason = jsonObject.optString("reason");
                        String code = jsonObject.optString("code");
                        // Codes 0014 and 0011 show the server's reason and close the screen with
                        // result 100; other failures append a non-empty reason to the message in
                        // full-width parentheses.
                        if (code.equals("0014") || code.equals("0011")) {
                            CommonUtils.showShortToast(LawyerUserServeingActivity2.this, reason);
                            myFinish();
                            return;
                        } else if (!StringUtils.isEmpty(reason)) {
                            msg += "（" + reason + "）";
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                }
                // Any failure, including a reply that is not valid JSON, restores the call button
                // so the lawyer can retry.
                if (!success) {
                    CommonUtils.showShortToast(LawyerUserServeingActivity2.this, msg);
                    tv_tip.setText("通知服务器失败，请重新拨打电话");
                    //重新设置点击事件
                    ll_call.setOnClickListener(LawyerUserServeingActivity2.this);
                }


            } else if (requestCode == 78) {// 服务结束
                boolean success = false;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String result = jsonObject.optString("result");
                    // Request 78 also accepts "update" as success; a successful end routes serial
                    // 1 to the phone-order detail and serial 3 to the representation detail, then
                    // finishes.
                    if ("update".equals(result) || "success".equals(result)
                            || "SUCCESS".equals(result)) {
                        success = true;
                    } else {
                        CommonUtils.logDebug("LUSTest", "reponse:" + response);
                        String reason = jsonObject.optString("reason");
                        String code = jsonObject.optString("code");
                        if (code.equals("0014") || code.equals("0011")) {
                            CommonUtils.showShortToast(LawyerUserServeingActivity2.this, reason);
                            myFinish();
                            return;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (success) {
                    if (info.getSerial() == 1) {
                        CommonUtils.logDebug("PhoneTesh_ZiXunTest", "去电话咨询页面");
                        ActivityLauncher.startPhoneOrderDetail(LawyerUserServeingActivity2.this, info.getOrderName());
                    } else if (info.getSerial() == 3) {
                        CommonUtils.logDebug("PhoneTesh_ZiXunTest", "去律师代表页面");
                        ActivityLauncher.startRepresentOrderDetail(LawyerUserServeingActivity2.this, info.getOrderName());
                    }

                    myFinish();
                } else {
                    CommonUtils.showShortToast(LawyerUserServeingActivity2.this, "结束服务失败");
                }

            } else if (requestCode == 118) {// 取消
                SelectItem item = JsonParser.parseResult(response);
                if (item.isChecked()) {
                    CommonUtils.showShortToast(LawyerUserServeingActivity2.this, "取消订单成功");
                    myFinish();
                } else {
                    String text = item.getText();
                    String hint = item.getHint();
                    if (hint.equals("0014") || hint.equals("0011")) {
                        CommonUtils.showShortToast(LawyerUserServeingActivity2.this, text);
                        myFinish();
                        return;
                    } else {
                        if (StringUtils.isEmpty(text)) {
                            text = "取消订单失败";
                        }
                        CommonUtils.showShortToast(LawyerUserServeingActivity2.this, text);
                    }
                }
            } else if (requestCode == 210) {// 申请延时
                CommonUtils.logDebug("AAA", "reponse:" + response);
                SelectItem item = JsonParser.parseResult(response);
                if (item.isChecked()) {
                    CommonUtils.showShortToast(LawyerUserServeingActivity2.this, "申请成功");
                    tv_call_late.setEnabled(false);
                    tv_call_late.setBackgroundResource(R.drawable.yuanjiao_btn2);
                    isApplyCallLater = true;
                } else {
                    String text = item.getText();
                    String hint = item.getHint();
                    if (hint.equals("0014") || hint.equals("0011")) {
                        CommonUtils.showShortToast(LawyerUserServeingActivity2.this, text);
                        myFinish();
                        return;
                    } else {

                        if (StringUtils.isEmpty(text)) {
                            text = "申请失败";
                        }
                        CommonUtils.showShortToast(LawyerUserServeingActivity2.this, text);
                    }
                }
            } else if (requestCode == 82) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String result = jsonObject.optString("result");
                    if (result.equals("success")) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        Log.d("overTime==", "-------" + data.optLong("service_time"));

                        if (data.optLong("service_time", 0) == 0) {
                            Log.d("Service_time=", info.getCreatedAt() + "--");
                            overTime = info.getCreatedAt();

                            Log.d("overTime==", overTime + "-------");
                        } else {
                            overTime = data.optLong("service_time", 0);
                        }
                    }

                } catch (Exception e) {

                }
            }
        }

        public void onCancel() {

        }
    };

    /**
     * Builds the SDK listener only when the manager exists; its call events drive the tip text,
     * the countdown and the deferred end of service.
     */
    private void initVoIPListener() {
        ECVoIPCallManager manager = ECDevice.getECVoIPCallManager();
        if (manager != null) {
            voipListener = new ECVoIPCallManager.OnVoIPListener() {

                @Override
                public void onCallEvents(ECVoIPCallManager.VoIPCall voipCall) {
                    // 处理呼叫事件回调
                    if (voipCall == null) {
                        CommonUtils.logDebug("PhoneTesh", "voipCall == null");
                    } else {
                        ECVoIPCallManager.ECCallState state = voipCall.callState;
                        switch (state) {
                            case ECCALL_PROCEEDING:// 服务器处理请求
                                tv_tip.setText("正在连接服务器...");
                                CommonUtils.logDebug("PhoneTesh", "呼叫客户中...");
                                break;
                            case ECCALL_ALERTING:// 呼叫到达对方客户端，对方正在振铃
                                tv_tip.setText("等待对方接电话...");
                                CommonUtils.logDebug("PhoneTesh", "呼叫到达对方客户端，对方正在振铃");
                                break;
                            // Marks the call answered and clears isApplyCallLater, so the back key
                            // now ends call and service; the call button gives way to the
                            // countdown.
                            case ECCALL_ANSWERED: // 对方接听本次呼叫
                                callIsBeJieTing = true;
                                isApplyCallLater = false;
                                tv_tip.setText("通话中...");
                                CommonUtils.logDebug("PhoneTesh", "对方接听本次呼叫");
                                ll_call.setVisibility(View.GONE);
                                ll_countdown.setVisibility(View.VISIBLE);
                                setCountDownTimer();
                                break;
                            // Runs the deferred endService set by endCallAndEndServer, then resets
                            // the call UI.
                            case ECCALL_RELEASED:// 完成一次呼叫 通话释放
                                tv_tip.setText("电话结束");
                                if (isEndServerAfterEndCall) {
                                    isEndServerAfterEndCall = false;
                                    endService();
                                }
                                afterCallEnd();
                                CommonUtils.logDebug("PhoneTesh", "通话释放[完成一次呼叫]");
                                break;
                            case ECCALL_FAILED:// 本次呼叫失败
                                String peason = "";
                                // Each known SDK reason maps to a message; any other reason falls
                                // back to the generic failure text below.
                                switch (voipCall.reason) {
                                    case 175480:// 对方挂断 或 呼叫异常
                                        peason = "对方挂断 或 呼叫异常";
                                        break;
                                    case 175403:// 呼叫号码格式有误
                                        peason = "呼叫号码格式有误";
                                        break;
                                    case 175486:// 对方线路被占用
                                        peason = "对方线路被占用,请稍后再拨";
                                        break;
                                    case 175408:// 呼叫超时
                                        peason = "呼叫超时";
                                        break;
                                    case 175704:// 应用未上线限制外呼
                                        peason = "应用未上线限制外呼";
                                        break;
                                    case 175603:// 对方线路忙,
                                        peason = "对方线路忙,请稍后再拨";
                                        break;
                                    default:
                                        break;
                                }
                                if (StringUtils.isEmpty(peason)) {
                                    peason = "呼叫失败";
                                }
                                tv_tip.setText(peason);
                                afterCallEnd();
                                CommonUtils.logDebug("PhoneTesh", "本次呼叫失败，voipCall.reason:"
                                        + voipCall.reason);
                                break;
                            default:
                                CommonUtils.logDebug("PhoneTesh", "handle call event error"
                                        + " , callState " + state);
                                break;
                        }
                    }
                }

                @Override
                public void onVideoRatioChanged(VideoRatio videoratio) {
                    /*
                     * 视频分辨率发送变化，以做出相对应的本地界面大小调整
                     */
                }

                @Override
                public void onSwitchCallMediaTypeRequest(String callid, ECVoIPCallManager.CallType callType) {
                    /**
                     * 对方请求切换呼叫 模式 ECCallType
                     */
                }

                @Override
                public void onSwitchCallMediaTypeResponse(String callid, ECVoIPCallManager.CallType mediaType) {
                    /**
                     * 处理请求切换呼叫模式的回复
                     */
                }

                @Override
                public void onDtmfReceived(String callids, char dtmf) {
                    /**
                     * DTMF
                     */
                }
            };
            // Registered once per activity and detached again in onDestroy.
            manager.setOnVoIPCallListener(voipListener);
        }
    }

    /**
     * 执行呼叫
     */
    final void callPhone(String number) {
        // Places a DIRECT call to the given number; an empty returned id means the SDK could not
        // start it, and the call button is re-enabled.
        mCurrentCallId = ECDevice.getECVoIPCallManager().makeCall(
                ECVoIPCallManager.CallType.DIRECT, number);
        if (TextUtils.isEmpty(mCurrentCallId)) {
            CommonUtils.showShortToast(this, "无法连接服务器，请稍后再试");
            tv_tip.setText("无法连接云通讯服务器，请稍后再试");
            // 重新设置点击事件
            ll_call.setOnClickListener(this);
        } else {
            tv_tip.setText("呼叫客户中......");
            CommonUtils.showShortToast(this, "呼叫客户中...");
            CommonUtils.logDebug("PhoneTesh", "打电话 mCurrentCallId:" + mCurrentCallId);
            // 按用户设置开关扬声器
            ECDevice.getECVoIPSetupManager().enableLoudSpeaker(userSetLoudSpeakerIsOpen);
            setImgSpeakerStatus(getLoudSpeakerStatus());
        }
    }

    private ECVoIPCallManager.OnVoIPListener voipListener = null;

    private boolean getLoudSpeakerStatus() {
        return ECDevice.getECVoIPSetupManager().getLoudSpeakerStatus();
    }

    /**
     * Non-empty from a successful makeCall until afterCallEnd; endCall, endCallAndEndServer and
     * changeLoudSpeakerStatus use it to know whether a call exists.
     */
    private String mCurrentCallId = "";// 本次电话返回的Id
    private final int what_updateData = 1;

    /**
     * Counts overTime up against 3600: with overTime 3000 a tick shows formatDuration(600) and
     * moves to 3001; once it passes 3600 the label shows 00:00:00 and no further tick is
     * scheduled.
     */
    private Handler updateHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case what_updateData:
                    // 延时服务剩余时间（1小时内），每秒刷新
                    if (3600L - overTime >= 0L) {
                        time.setText(DateUtils.formatDuration(3600L - overTime));
                        overTime = overTime + 1L;
                        sendMessageDetail(what_updateData, 1000);
                        Log.d("==", "-------");
                    } else {
                        time.setText("00:00:00");
                    }
                    break;
            }
        }
    };
    /**
     * 结束通话后是否结束服务
     */
    boolean isEndServerAfterEndCall = false;

    /**
     * Schedules only when no message of that kind is pending, so repeated calls keep at most one
     * queued tick.
     */
    final void sendMessageDetail(int what, int time) {
        if (!updateHandle.hasMessages(what)) {
            updateHandle.sendEmptyMessageDelayed(what, time);
        }
    }

    /**
     * Seeded by request 82 and advanced by one on each updateHandle tick.
     */
    long overTime = 0;

    /**
     * With no call, only the stored choice and icon flip; during a call the SDK speaker is
     * switched and the icon follows the status read back.
     */
    private void changeLoudSpeakerStatus() {
        if (TextUtils.isEmpty(mCurrentCallId)) {// 未点击“呼叫客户”，整个通话都不存在
            boolean backSize = !userSetLoudSpeakerIsOpen;
            setImgSpeakerStatus(backSize);
        } else {
            boolean backSize = !userSetLoudSpeakerIsOpen;
            ECDevice.getECVoIPSetupManager().enableLoudSpeaker(backSize);
            setImgSpeakerStatus(getLoudSpeakerStatus());
        }
    }

    /**
     * Stores the flag and repaints the icon together, so the two always match.
     */
    private void setImgSpeakerStatus(boolean enable) {
        userSetLoudSpeakerIsOpen = enable;
        if (userSetLoudSpeakerIsOpen) {
            iv_loudspeaker.setImageResource(R.drawable.loudspeaker_open);
        } else {
            iv_loudspeaker.setImageResource(R.drawable.loudspeaker_clost);
        }
    }

    /**
     * Returns result code 100 carrying the order serial and fromWhere to the caller; it reads
     * info, so the order must be present.
     */
    final void myFinish() {
        Intent intent = new Intent();
        intent.putExtra("orderType", info.getSerial());
        intent.putExtra("fromWhere", fromWhere);
        setResult(100, intent);
        finishActivity();
    }

    /**
     * Shared by the back icon and the back key: an applied delay finishes without a result, an
     * answered call ends call and service, and every other case asks to cancel the order.
     */
    private void thisFinishOption() {
        if (isApplyCallLater) {// 如果在延时中，直接结束
            finishActivity();
        } else if (serverIsStarted) {
            if (callIsBeJieTing) {// 通话已接听，结束通话并结束服务
                endCallAndEndServer();
            } else {
                showCancleDailog();
            }
        } else {// 服务未开始，提示取消订单
            showCancleDailog();
        }
    }

    /**
     * 取消订单弹窗
     */
    private void showCancleDailog() {
        // Replaces any open cancel dialog; confirming dismisses it and sends the cancel request.
        if (myDialog != null) {
            myDialog.dismiss();
        }
        View dialogView = LayoutInflater.from(this).inflate(
                R.layout.dialog_tv, null);
        TextView tishi = (TextView) dialogView.findViewById(R.id.tv_tishi);
        tishi.setText("服务尚未完成，确定取消订单？");
        myDialog = DialogUtils.createDialog(dialogView, this, true,
                "提示", false, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        myDialog.dismiss();
                        cancleService();
                    }
                });
        myDialog.show();
    }

    /**
     * 提示先完成服务弹窗
     */
    private void showTipDailog() {
        // Replaces any open reminder dialog; its listener only dismisses it.
        if (myDialog3 != null) {
            myDialog3.dismiss();
        }
        View dialogView = LayoutInflater.from(this).inflate(
                R.layout.dialog_tv, null);
        TextView tishi = (TextView) dialogView.findViewById(R.id.tv_tishi);
        tishi.setText("服务未完成，请先完成服务");
        myDialog3 = DialogUtils.createDialog(dialogView, this, false, "提示",
                false, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        myDialog3.dismiss();
                    }
                });
        myDialog3.show();
    }

    /**
     * 申请延时服务弹窗
     */
    private void showCallLaterDailog() {
        // Replaces any open delay dialog; confirming dismisses it and sends request 210.
        if (myDialog2 != null) {
            myDialog2.dismiss();
        }
        View dialogView = LayoutInflater.from(this).inflate(
                R.layout.dialog_tv, null);
        TextView tishi = (TextView) dialogView.findViewById(R.id.tv_tishi);
        tishi.setText("您正在申请延时服务，请在1小时有效服务时间内联系用户，过时订单将自动失效!");
        myDialog2 = DialogUtils.createDialog(dialogView, this, true, "提示",
                false, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        myDialog2.dismiss();
                        applyCallLater();
                    }
                });
        myDialog2.show();
    }

    /**
     * Sends call_later with the order id as "id" under request code 210; the reply sets
     * isApplyCallLater on success.
     */
    final void applyCallLater() {
        CommonUtils.showLoadingDialog(this, "请稍后...");
        RequestParams params = ApiClient
                .createParams("call_later");
        params.put("token", MyApplication.getInstance().getUser().getToken());
        params.put("id", info.getOrderName());
        ApiClient.sendRequest("https://service.example/api/index.php", 210, params, httpListener);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and routed through thisFinishOption, so the screen never closes
        // without that decision.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            thisFinishOption();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void getOrderData() {
        // Sends getOrderDetail with utype 2 under request code 82; it reads info directly, so the
        // launching screen must supply the order.
        CommonUtils.showLoadingDialog(this, "请稍后...");
        RequestParams params = ApiClient
                .createParams("getOrderDetail");
        params.put("token", MyApplication.getInstance().getUser().getToken());
        params.put("utype", "2");
        params.put("id", info.getOrderName());
        ApiClient.sendRequest("https://service.example/api/index.php", 82, params, httpListener);

    }

    /**
     * 对方接听电话后标记为true
     */
    boolean callIsBeJieTing = false;
}
