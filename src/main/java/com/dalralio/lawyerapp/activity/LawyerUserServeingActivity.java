/*
 * Runs a timed service session between a lawyer and a client for one Order taken from the
 * launching intent. Tapping the call row sends a start request (ID 77); on success it stores the
 * returned service id, swaps the call row for a ten-minute countdown and dials. The session ends
 * through the end-call button, the countdown's onFinish, or the phone going idle after being off
 * hook, and each of these calls endService, which sends an end request (ID 78). The isOverServer
 * flag, once set, blocks further end requests and lets back navigation close the page. A
 * PhoneStateListener is registered in onCreate and unregistered when ending, finishing or being
 * destroyed.
 */
package com.dalralio.lawyerapp.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalralio.lawyerapp.ActivityLauncher;
import com.dalralio.lawyerapp.MyApplication;
import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.model.Order;
import com.dalralio.lawyerapp.net.ApiCallback;
import com.dalralio.lawyerapp.net.ApiClient;
import com.dalralio.lawyerapp.net.ApiErrorException;
import com.dalralio.lawyerapp.net.ApiUnknownException;
import com.dalralio.lawyerapp.utils.AppCountDownTimer;
import com.dalralio.lawyerapp.utils.CommonUtils;
import com.dalralio.lawyerapp.utils.DialogUtils;
import com.dalralio.lawyerapp.utils.ImageOptions;
import com.dalralio.lawyerapp.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 律师的 开始服务 或者 结束服务的 计时功能
 */
public class LawyerUserServeingActivity extends BaseActivity implements View.OnClickListener {


    private ImageView back;
    LinearLayout ll_call, ll_countdown;
    private LinearLayout ll_end_call;
    TextView tv_time;
    /**
     * 10 * 60 * 1000 = 600000 ms, the total handed to AppCountDownTimer on each setCountDownTimer
     * call.
     */
    private long daojishiTime = 10 * 60 * 1000;//10分钟
    private AppCountDownTimer myCountDownTime;
    private ImageView iv_lawyer_head, iv_user_head;
    private TextView tv_client_name, tv_info1, tv_info2, tv_money1, tv_money2;
    Order info;

    private LinearLayout ll_order_info;

    /**
     * Empty until a start response (77) succeeds, so endService only shows a toast if the lawyer
     * tries to end before the call has started.
     */
    String serviceId = "";

    /**
     * Checked first in endService, so once set, no later trigger (timer, hang-up or button) sends
     * a second end request; thisFinishOption also reads it to choose between closing and warning.
     */
    boolean isOverServer = false;

    /**
     * 获取网络数据的回调
     */
    private ApiCallback httpListener = new ApiCallback() {
        @Override
        public void onComplete(String response, int requestID) {
            CommonUtils.dismissLoadingDialog();
            JSONObject jObject;
            // The request ID is the one passed to sendRequest: 77 comes from startService and 78
            // from endService.
            switch (requestID) {
                case 77:
                    try {
                        jObject = new JSONObject(response);
                        String result = jObject.optString("result");
                        // Only these two exact spellings count as success; any other value, or a
                        // missing result (optString gives ""), falls into the failure branch.
                        if (result.equals("success") || result.equals("SUCCESS")) {
                            jObject = jObject.optJSONObject("data");
                            serviceId = jObject.optString("id");
                            CommonUtils.logDebug("ZiXunTest", "serviceId:" + serviceId);

                            ll_call.setVisibility(View.GONE);
                            ll_countdown.setVisibility(View.VISIBLE);
                            // The countdown starts before the dial call, so its ten minutes run
                            // from the server's acceptance, not from when the call connects.
                            setCountDownTimer();
                            // The number dialed is the value of info.getCity().
                            CommonUtils.callPhone(LawyerUserServeingActivity.this, info.getCity());// 拨打电话


                        } else {
                            String reason = jObject.optString("reason");
                            if (!StringUtils.isEmpty(reason)) {
                                CommonUtils.showShortToast(LawyerUserServeingActivity.this, reason);
                            } else {
                                CommonUtils.showShortToast(LawyerUserServeingActivity.this, "拨打电话失败");
                            }
                            // onClick cleared the call row's listener when the request was sent;
                            // restoring it here lets the lawyer retry.
                            ll_call.setOnClickListener(LawyerUserServeingActivity.this);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A malformed response also restores the call row so a new start can be
                        // tried.
                        ll_call.setOnClickListener(LawyerUserServeingActivity.this);
                    }

                    break;
                case 78:
                    try {
                        jObject = new JSONObject(response);
                        String result = jObject.optString("result");
                        // For the end request, "update", "success" and "SUCCESS" all mean the
                        // service ended; any other result reports the reason and stops here.
                        if (!result.equals("update") && !result.equals("success") && !result.equals("SUCCESS")) {
                            String reason = jObject.optString("reason");
                            if (!StringUtils.isEmpty(reason)) {
                                CommonUtils.showShortToast(LawyerUserServeingActivity.this, reason);
                            } else {
                                CommonUtils.showShortToast(LawyerUserServeingActivity.this, "结束服务失败");
                            }
                            // 0014/0011: the order is no longer in service, so the page closes.
                            String code = jObject.optString("code");
                            if (code.equals("0014") || code.equals("0011")) {
                                isOverServer = true;
                                finish();
                            }
                            // isOverServer stays false, and since endService already cancelled the
                            // timer and unregistered the phone listener, only the end-call button
                            // can send another end request.
                            break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A parse failure likewise leaves the service open.
                        break;
                    }
                    // Reached only when the end request reported success.
                    isOverServer = true;
                    // Serial 1 opens the phone order detail and serial 3 the represent order
                    // detail, both keyed by getOrderName; any other serial just closes this page.
                    if (info.getSerial() == 1) {// 电话咨询页面
                        CommonUtils.logDebug("ZiXunTest", "去电话咨询页面");
                        ActivityLauncher.startPhoneOrderDetail(LawyerUserServeingActivity.this, info.getOrderName());
                    } else if (info.getSerial() == 3) {// 律师代表页面
                        CommonUtils.logDebug("ZiXunTest", "去律师代表页面");
                        ActivityLauncher.startRepresentOrderDetail(LawyerUserServeingActivity.this, info.getOrderName());
                    }
                    finish();
                    break;
            }
        }

        @Override
        public void onError(Exception e, int requestID) {
            CommonUtils.dismissLoadingDialog();
            // Only the start request restores the call row; a failed end request leaves
            // isOverServer false, so the button can try again.
            if (requestID == 77) {// 拨打电话失败 重新设置 呼叫功能
                ll_call.setOnClickListener(LawyerUserServeingActivity.this);
            }
            // An ApiUnknownException gets this dialog and then, via the else branch below, the
            // link_fall toast as well.
            if (e instanceof ApiUnknownException) {
                DialogUtils.showMessageDialog(LawyerUserServeingActivity.this, e.getMessage());
            }
            if (e instanceof ApiErrorException) {
                CommonUtils.showShortToast(LawyerUserServeingActivity.this, getString(R.string.not_network));
            } else {
                CommonUtils.showShortToast(LawyerUserServeingActivity.this, getString(R.string.link_fall));
            }

        }

        @Override
        public void onCancel() {

        }
    };


    /**
     * 结束服务
     */
    final void endService() {
        if (!isOverServer) {
            if (info == null) {
                CommonUtils.showShortToast(this, "信息有误");
            } else {
                if (StringUtils.isEmpty(serviceId)) {
                    CommonUtils.showShortToast(this, "请拨打电话，开始服务");
                } else {
                    // Cancelling and nulling the timer keeps its onFinish from calling endService
                    // again while the end request is pending.
                    if (myCountDownTime != null) {
                        myCountDownTime.cancel();
                        myCountDownTime = null;
                    }
                    /* 停止监听*/
                    TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
                    // Unregistering here keeps the idle event that follows the hang-up from
                    // re-entering endService.
                    tm.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
                    CommonUtils.showLoadingDialog(this, "请稍后...");
                    RequestParams params = ApiClient.createParams("updateServiceTime");
                    params.put("token", MyApplication.getInstance().getUser().getToken());
                    // time_type "2" marks the end of service, matching "1" in startService; auid
                    // is taken from info.getAddress().
                    params.put("auid", info.getAddress());// 注意这是 用户id
                    params.put("time_type", "2");
                    params.put("order_id", info.getOrderName());
                    params.put("id", serviceId);// 此次 服务的 id
                    // Integer division truncates to whole seconds, e.g. 1234567 ms becomes "1234".
                    params.put("end_time", (System.currentTimeMillis() / 1000) + "");
                    ApiClient.sendRequest("https://service.example/api/index.php", 78, params, httpListener);
                }
            }
        }
    }

    private void initData() {
        if (info != null) {
            CommonUtils.logDebug("ZiXunTest", "orderId:" + info.getOrderName());
            CommonUtils.setTextOrDefault(tv_client_name, info.getCustomer(), "客户");
            // The corner radius is half the size, so the avatar is round: a 120 px size gives
            // radius 60.
            int head_wh = getResources().getDimensionPixelOffset(R.dimen.lawyer_head_wh2);
            DisplayImageOptions opt = ImageOptions.createRoundedOptions(head_wh / 2, R.drawable.header);
            String url = ImageOptions.buildImageUrl(MyApplication.getInstance().getUser().getHeadImage(), head_wh, head_wh, 2);
            ImageLoader.getInstance().displayImage(url, iv_lawyer_head, opt);
            // The client avatar URL is built from info.getPhone().
            url = ImageOptions.buildImageUrl(info.getPhone(), head_wh, head_wh, 2);
            ImageLoader.getInstance().displayImage(url, iv_user_head, opt);

            // Serial 3 hides the order info block; serial 1 fills the four rows; other serials
            // leave the layout's defaults.
            if (info.getSerial() == 3) {
                ll_order_info.setVisibility(View.GONE);
            } else if (info.getSerial() == 1) {
                tv_info1.setText("咨询类型：" + info.getArea());
                tv_info2.setText("方言要求：" + info.getDeadline());
                tv_money1.setText("基础费用：" + info.getPrice());
                tv_money2.setText("奖励费用：" + info.getFee());
            }
        }
    }

    /**
     * 监听电话
     */
    boolean isRinging = false;

    private void initPhoneListen() {
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // Call state changes then arrive in mPhoneStateListener until a LISTEN_NONE call removes
        // it.
        tm.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    private void initView() {
        back = (ImageView) findViewById(R.id.iv_back);
        ll_call = (LinearLayout) findViewById(R.id.ll_call);
        ll_countdown = (LinearLayout) findViewById(R.id.ll_countdown);
        ll_end_call = (LinearLayout) findViewById(R.id.ll_end_call);
        tv_time = (TextView) findViewById(R.id.tv_time);
        iv_lawyer_head = (ImageView) findViewById(R.id.iv_lawyer_head);
        iv_user_head = (ImageView) findViewById(R.id.iv_user_head);
        tv_client_name = (TextView) findViewById(R.id.tv_client_name);
        tv_info1 = (TextView) findViewById(R.id.tv_info1);
        tv_info2 = (TextView) findViewById(R.id.tv_info2);
        tv_money1 = (TextView) findViewById(R.id.tv_money1);
        tv_money2 = (TextView) findViewById(R.id.tv_money2);
        ll_order_info = (LinearLayout) findViewById(R.id.ll_order_info);
        back.setOnClickListener(this);
        ll_call.setOnClickListener(this);
        ll_end_call.setOnClickListener(this);
    }

    /**
     * 设置服务倒计时
     */
    final void setCountDownTimer() {
        // Cancelling any earlier timer keeps two countdowns from updating tv_time and both calling
        // endService.
        if (myCountDownTime != null) {
            myCountDownTime.cancel();
        }
        myCountDownTime = new AppCountDownTimer(daojishiTime, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Whole seconds left: 605000 ms gives 605, shown as "10:05"; 65 gives "1:05";
                // below 60 only seconds show, e.g. "59s"; at 0 the text is left unchanged.
                long mss = millisUntilFinished / 1000;
                if (mss > 0) {
                    if (mss < 60) {
                        tv_time.setText("倒 计 时 " + mss + "s");
                    } else {
                        long minutes = mss / 60;
                        long seconds = mss % 60;
                        String s = minutes + "";
                        // Pads the seconds to two digits, so 5 s after a minute shows ":05", not
                        // ":5".
                        if (seconds < 10)//时间格式化00:00
                            s += ":0" + seconds;
                        else
                            s += ":" + seconds;
                        tv_time.setText("倒 计 时 " + "\n" + s);
                    }
                }
            }

            @Override
            public void onFinish() {
                CommonUtils.logDebug("ZiXunTest", "endService() 来自倒计时结束");
                // When the full time runs out, the service is ended as if the button had been
                // pressed.
                endService();// 去处理 结束服务
            }
        };
        myCountDownTime.start();
    }

    Dialog myDialog;

    /**
     * 让用户退出 要挂电话 或者 完成服务的 提示
     */
    private void showOutDailog() {
        // Dismissing the previous dialog keeps repeated back presses from stacking dialogs.
        if (myDialog != null) {
            myDialog.dismiss();
        }
        View tcustomerView = LayoutInflater.from(this).inflate(R.layout.dialog_tv, null);
        TextView tvtisi = (TextView) tcustomerView.findViewById(R.id.tv_tishi);
        tvtisi.setText("服务尚未完成，请先完成服务\n(如果服务已经完成，请点击结束通话)");
        // The dialog's only button just dismisses it; it never ends the service.
        myDialog = DialogUtils.createCustomDialog(tcustomerView, LawyerUserServeingActivity.this, false, "提示", false,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        myDialog.dismiss();
                    }
                }
        );
        myDialog.show();
    }

    private PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:  // 手机无任何状态时,表示空闲状态
                    CommonUtils.logDebug("ZiXunTest", "律师 手机空闲起来了");
                    // isRinging is set only on OFFHOOK, so an idle report without a prior call,
                    // such as at registration, does not end the service.
                    if (isRinging) {
                        isRinging = false;
                        CommonUtils.logDebug("ZiXunTest", "endService() 来自挂电话");
                        endService();// 去处理 结束服务
                    }
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK: // 接起电话时
                    CommonUtils.logDebug("ZiXunTest", "律师 处于打电话的状态");
                    isRinging = true;
                    break;
                // Ringing only logs; it does not set isRinging, so an incoming call that is never
                // picked up does not end the service.
                case TelephonyManager.CALL_STATE_RINGING: // 电话进来时
                    CommonUtils.logDebug("ZiXunTest", "律师 来电：" + incomingNumber);
                    break;
            }
        }
    };

    /**
     * 挂电话 返回 键值操作
     */
    final private void thisFinishOption() {
        // While the service is open, back only warns; the page closes only after isOverServer is
        // set.
        if (!isOverServer) {// 服务没结束
            showOutDailog();
        } else {
            if (myCountDownTime != null) {
                myCountDownTime.cancel();
            }
            // finishActivity (overridden below) unregisters the phone listener before finishing.
            finishActivity();
        }
    }

    @Override
    public void finishActivity() {
        // 停止跨页监听
        TelephonyManager phoneManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (mPhoneStateListener != null) {
            // Stops call-state updates so the listener does not outlive the page.
            phoneManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        super.finishActivity();
    }

    /**
     * 开始服务
     *
     * @return 请求是否已发出
     */
    private boolean startService() {
        if (info == null) {
            CommonUtils.showShortToast(this, "信息有误");
            return false;
        } else {
            CommonUtils.showLoadingDialog(this, "请稍后...");
            RequestParams params = ApiClient.createParams("updateServiceTime");
            params.put("token", MyApplication.getInstance().getUser().getToken());
            params.put("auid", info.getAddress());
            params.put("time_type", "1");
            params.put("order_id", info.getOrderName());
            // Same whole-second timestamp format as end_time in endService.
            String curTime = (System.currentTimeMillis() / 1000) + "";
            params.put("start_time", curTime);
            ApiClient.sendRequest("https://service.example/api/index.php", 77, params, httpListener);
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lawyer_user_serveing);
        // If the intent has no "info" extra, info stays null: initData skips filling the views and
        // both startService and endService only show a toast.
        info = (Order) getIntent().getSerializableExtra("info");
        initView();
        initData();
        // Listening starts after the views exist, since the idle handler may call endService,
        // which touches the timer and the UI.
        initPhoneListen();
    }

    @Override
    protected void onDestroy() {
        if (myCountDownTime != null) {
            myCountDownTime.cancel();
            myCountDownTime = null;
        }
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // Unregisters even if endService or finishActivity already did, so every exit path stops
        // the listener.
        tm.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
        super.onDestroy();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {// 返回键
            // The back key is always consumed here, so the system never finishes the page by
            // itself.
            thisFinishOption();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:// 返回图标
                thisFinishOption();
                break;
            case R.id.ll_call:// 开始服务 并 打电话
                if (startService()) {
                    // Clearing the listener keeps a second tap from sending another start request
                    // while one is pending; httpListener restores it on failure.
                    ll_call.setOnClickListener(null);
                }
                break;
            case R.id.ll_end_call:// 结束通话
                CommonUtils.logDebug("ZiXunTest", "endService() 来自按钮结束通话");
                // Before the start request succeeds, serviceId is empty and this only shows the
                // "start the call" toast.
                endService();
                break;
        }
    }


}
