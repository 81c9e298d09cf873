/*
 * Lets the user pick one of four payment channels for an order's remaining amount, starts the
 * payment through the inherited toPlay, and closes once payResult or a server status check
 * confirms success. The order data comes from the launching intent as a map, and onCreate finishes
 * at once when it is absent, so later methods assume infoMap is set. For the wechat and yuer
 * types, payResult finishes straight away. For the alipay and yipaoliang types it first queries
 * the server, and httpListener.onComplete tells the two replies apart by the request code given to
 * sendRequest (82 or 236). Both success paths set result 100 and finish.
 */
package com.dalralio.lawyerapp.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.dalralio.lawyerapp.ActivityLauncher;
import com.dalralio.lawyerapp.MyApplication;
import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.model.SelectItem;
import com.dalralio.lawyerapp.net.ApiCallback;
import com.dalralio.lawyerapp.net.ApiClient;
import com.dalralio.lawyerapp.net.ApiErrorException;
import com.dalralio.lawyerapp.net.ApiUnknownException;
import com.dalralio.lawyerapp.utils.CommonUtils;
import com.dalralio.lawyerapp.utils.DialogUtils;
import com.dalralio.lawyerapp.utils.JsonParser;
import com.dalralio.lawyerapp.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * 金额不足选择支付方式
 */
public class LawyerPayLackActivity extends BasePayActivity2 implements
        View.OnClickListener {

    private ImageView back;

    /**
     * One row per channel; only the rows get click listeners, while the matching TextViews below
     * only show the selected or unselected background.
     */
    private LinearLayout ll_alipay, ll_wechat, ll_yuer, ll_yipaoliang;
    /**
     * Row for the discount line; it is made visible only for phone consultation and lawyer
     * representation.
     */
    private LinearLayout ll_youhuijian;
    private TextView alipay, wechat, yuer, yipaoliang, enter;
    private TextView tv_xufu, tv_shifu, tv_youhui;
    /**
     * 0-wechat,1-alipay,2-yuer,3-yipaoliang
     */
    private int payChannel = 2;
    /**
     * Read for display in initView, for the amount and order number in onClick, and again in each
     * status check and success path.
     */
    private HashMap infoMap;// orderid(用于支付后查询状态)、pay_orderno、amount、real_amount、youhuiprice、is_pay_another

    public final static int FROM_PHONE_ZIXUN = 1;
    public final static int FROM_WEITUO = 2;
    public final static int FROM_LAWYER_DAIBIAO = 3;

    /**
     * Compared against the FROM_* constants; any value other than 1, 2 or 3 makes a successful
     * payResult do nothing, because no branch matches.
     */
    int fromWho = 0; // 1-电话咨询,2-委托诉讼,3-律师代表

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lawyer_pay_lack);
        // A missing extra yields 0, which falls into none of the fromWho branches further down.
        fromWho = getIntent().getIntExtra("fromWho", 0);
        infoMap = (HashMap) getIntent().getSerializableExtra("infoMap");
        // Guard for the rest of the class: every handler casts values out of infoMap without a
        // null check.
        if (infoMap == null) {
            CommonUtils.showShortToast(this, "信息错误");
            finish();
            return;
        }
        initView();
    }

    private void initView() {
        back = (ImageView) findViewById(R.id.iv_back);

        ll_alipay = (LinearLayout) findViewById(R.id.ll_alipay);
        ll_wechat = (LinearLayout) findViewById(R.id.ll_wechat);
        ll_yuer = (LinearLayout) findViewById(R.id.ll_yuer);
        ll_yipaoliang = (LinearLayout) findViewById(R.id.ll_yipaoliang);
        ll_youhuijian = (LinearLayout) findViewById(R.id.ll_youhuijian);

        alipay = (TextView) findViewById(R.id.alipay);
        wechat = (TextView) findViewById(R.id.wechat);
        yuer = (TextView) findViewById(R.id.yuer);
        yipaoliang = (TextView) findViewById(R.id.yipaoliang);

        enter = (TextView) findViewById(R.id.tv_confirm_pay);
        tv_xufu = (TextView) findViewById(R.id.tv_xufu);
        tv_shifu = (TextView) findViewById(R.id.tv_shifu);
        tv_youhui = (TextView) findViewById(R.id.tv_youhui);

        // The map values are cast to String, so the launcher must store these amounts as strings,
        // not numbers.
        tv_xufu.setText("￥" + (String) infoMap.get("amount"));
        tv_shifu.setText("￥" + (String) infoMap.get("real_amount"));
        tv_youhui.setText("-￥" + (String) infoMap.get("youhuiprice"));

        // The literals 1 and 3 are FROM_PHONE_ZIXUN and FROM_LAWYER_DAIBIAO.
        if (fromWho == 1 || fromWho == 3) {
            ll_youhuijian.setVisibility(View.VISIBLE);
        }

        back.setOnClickListener(this);
        ll_alipay.setOnClickListener(this);
        ll_wechat.setOnClickListener(this);
        ll_yuer.setOnClickListener(this);
        ll_yipaoliang.setOnClickListener(this);
        enter.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each channel case sets only its own icon to zhifu_icon_you and the other three to
        // zhifu_icon_wu, so exactly one channel appears chosen and matches payChannel.
        switch (v.getId()) {
            case R.id.ll_alipay:
                yuer.setBackgroundResource(R.drawable.zhifu_icon_wu);
                alipay.setBackgroundResource(R.drawable.zhifu_icon_you);
                wechat.setBackgroundResource(R.drawable.zhifu_icon_wu);
                yipaoliang.setBackgroundResource(R.drawable.zhifu_icon_wu);
                payChannel = 1;
                break;
            case R.id.ll_wechat:
                yuer.setBackgroundResource(R.drawable.zhifu_icon_wu);
                alipay.setBackgroundResource(R.drawable.zhifu_icon_wu);
                wechat.setBackgroundResource(R.drawable.zhifu_icon_you);
                yipaoliang.setBackgroundResource(R.drawable.zhifu_icon_wu);
                payChannel = 0;
                break;
            case R.id.ll_yuer:
                yuer.setBackgroundResource(R.drawable.zhifu_icon_you);
                alipay.setBackgroundResource(R.drawable.zhifu_icon_wu);
                wechat.setBackgroundResource(R.drawable.zhifu_icon_wu);
                yipaoliang.setBackgroundResource(R.drawable.zhifu_icon_wu);
                payChannel = 2;
                break;
            case R.id.ll_yipaoliang:
                yuer.setBackgroundResource(R.drawable.zhifu_icon_wu);
                alipay.setBackgroundResource(R.drawable.zhifu_icon_wu);
                wechat.setBackgroundResource(R.drawable.zhifu_icon_wu);
                yipaoliang.setBackgroundResource(R.drawable.zhifu_icon_you);
                payChannel = 3;
                break;
            case R.id.iv_back:
                // Uses finishActivity rather than finish, so back goes through the base class's
                // own exit handling.
                finishActivity();
                break;
            case R.id.tv_confirm_pay:
                // The amount charged is real_amount (after the discount), not amount.
                double payPrice = 0;
                try {
                    payPrice = Double.parseDouble((String) infoMap
                            .get("real_amount"));
                    // payChannel is translated to toPlay's type code: 0 (wechat) becomes 2, 1
                    // (alipay) stays 1, 2 (yuer) becomes 3, and 3 (yipaoliang) becomes 4.
                    // payResult branches on these same codes.
                    if (payChannel == 0) {
                        // wechat
                        toPlay(2, (String) infoMap.get("pay_orderno"),
                                payPrice, 1);
                    } else if (payChannel == 1) {
                        // alipay
                        toPlay(1, (String) infoMap.get("pay_orderno"),
                                payPrice, 1);
                    } else if (payChannel == 2) {
                        // yuer
                        toPlay(3, (String) infoMap.get("pay_orderno"),
                                payPrice, 1);
                    } else if (payChannel == 3) {
                        // yipaoliang
                        toPlay(4, (String) infoMap.get("pay_orderno"),
                                payPrice, 1);
                    }
                } catch (Exception e) {

                }
                break;
            default:
                break;
        }
    }

    /**
     * Receives the type code that onClick passed to toPlay. wechat (2) and yuer (3) count as paid
     * at once, while alipay (1) and yipaoliang (4) are confirmed by a server query before the
     * success method runs.
     */
    @Override
    public void payResult(String orderId, int payType, boolean isSuccess,
                          String errorMsg) {

        if (!isSuccess) {
            // Shows the message from the payment flow when one exists, otherwise a generic failure
            // text.
            if (!StringUtils.isEmpty(errorMsg)) {
                CommonUtils.showShortToast(this, errorMsg);
            } else {
                CommonUtils.showShortToast(this, "支付失败");
            }
        } else {
            if (fromWho == FROM_PHONE_ZIXUN || fromWho == FROM_LAWYER_DAIBIAO) {
                if (payType == 1) {
                    // alipay
                    getFundTimes = 0;
                    checkAlipyIsPaySuccess();
                } else if (payType == 2) {
                    // wechat
                    paySuccess1();
                } else if (payType == 3) {
                    // yuer
                    paySuccess1();
                } else if (payType == 4) {
                    // yipaoliang
                    checkYiPiaoLiangIsPaySuccess();
                }
            } else if (fromWho == FROM_WEITUO) {

                // The same type-to-action mapping as above, but finishing through paySuccess2.
                if (payType == 1) {
                    // alipay
                    getFundTimes = 0;
                    checkAlipyIsPaySuccess();
                } else if (payType == 2) {
                    // wechat
                    paySuccess2();
                } else if (payType == 3) {
                    // yuer
                    paySuccess2();
                } else if (payType == 4) {
                    // yipaoliang
                    checkYiPiaoLiangIsPaySuccess();
                }

            }
        }
    }

    // 查询易票联支付状态
    private void checkYiPiaoLiangIsPaySuccess() {

        // The dialog stays up until onComplete's 236 branch or onError dismisses it.
        CommonUtils.showLoadingDialog(this, getResources().getString(R.string.wait));

        RequestParams params = ApiClient
                .createParams("checkYiPiaoLiangPayStatus");
        params.put("type", "1");
        params.put("order_no", (String) infoMap.get("pay_orderno"));
        // The request code 236 comes back as statusCode in onComplete and selects the yipaoliang
        // branch there.
        ApiClient.sendRequest("https://payments.example/api/index.php", 236, params, httpListener);
    }

    // 电话咨询、律师代表
    final void paySuccess1() {
        CommonUtils.showShortToast(this, "支付成功");

        // A registration-paid-for flag is only ever passed for phone consultation, when
        // is_pay_another is "1".
        boolean isRegPayFor = false;
        String payFor = (String) infoMap.get("is_pay_another");
        if (fromWho == 1 && payFor.equals("1")) {
            isRegPayFor = true;
        }
        // Opens lawyer selection for the paid order before this screen closes; setResult(100) lets
        // the caller see that payment completed.
        ActivityLauncher.startLawyerChoose(LawyerPayLackActivity.this,
                fromWho, (String) infoMap.get("orderid"), isRegPayFor);
        setResult(100);
        finish();
    }

    /**
     * Commission payments need no follow-up screen, so the method only reports success and returns
     * 100 to the caller.
     */
    final void paySuccess2() {
        CommonUtils.showShortToast(this, "支付成功,等待律师服务");

        setResult(100);
        finish();
    }

    /**
     * Counts the delayed alipay re-queries already made; onComplete allows one.
     */
    int getFundTimes = 0;
    /**
     * Message 1, posted from onComplete with a one-second delay, triggers the second alipay status
     * query on the main thread.
     */
    Handler fundHandler = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 1:
                    // 再次检查订单状态
                    checkAlipyIsPaySuccess();
                    break;
            }
        }

        ;
    };

    /**
     * 检查alipay是否支付成功（通过检查订单状态）
     */
    final void checkAlipyIsPaySuccess() {
        // Checks the order itself rather than the payment record; status 1 in the reply's data
        // object means paid.
        CommonUtils.logDebug("alipayPay",
                "orderid:" + (String) infoMap.get("orderid"));

        CommonUtils.showLoadingDialog(this, getResources().getString(R.string.wait));

        RequestParams params = ApiClient.createParams("getOrderDetail");
        params.put("token", MyApplication.getInstance().getUser().getToken());
        params.put("utype", "1");
        params.put("id", (String) infoMap.get("orderid"));
        // The request code 82 comes back as statusCode in onComplete and selects the order-detail
        // branch there.
        ApiClient.sendRequest("https://payments.example/api/index.php", 82, params, httpListener);
    }

    private ApiCallback httpListener = new ApiCallback() {

        public void onCancel() {
            CommonUtils.dismissLoadingDialog();
        }

        @Override
        public void onError(Exception ex, int statusCode) {
            CommonUtils.dismissLoadingDialog();
            // An ApiUnknownException shows its message in a dialog and then, since it is not an
            // ApiErrorException, the link_fall toast as well.
            if (ex instanceof ApiUnknownException) {
                DialogUtils.showMessage(LawyerPayLackActivity.this, ex.getMessage());
            }
            if (ex instanceof ApiErrorException) {
                CommonUtils.showShortToast(LawyerPayLackActivity.this, getString(R.string.not_network));
            } else {
                CommonUtils.showShortToast(LawyerPayLackActivity.this, getString(R.string.link_fall));
            }
        }

        @Override
        public void onComplete(final String t, final int statusCode) {

            // Alipay order-detail reply. Trace: the first query is unpaid, so getFundTimes 0 < 1
            // becomes 1 and a re-query is posted. The second query is unpaid, 1 is not < 1, so the
            // dialog is dismissed and nothing else happens.
            if (82 == statusCode) {
                CommonUtils.logDebug("alipayPay", "detail ：" + t);

                CommonUtils.logDebug("alipayPay", "getFundTimes:" + getFundTimes);
                boolean isPaySuccess = false;

                try {
                    JSONObject json = new JSONObject(t);
                    if (json != null) {
                        JSONObject dataObj = json.optJSONObject("data");
                        if (dataObj != null) {
                            // A missing status or data object counts as unpaid, which leads to the
                            // retry below.
                            int isPay = dataObj.optInt("status");
                            if (isPay == 1) {
                                isPaySuccess = true;
                                // 支付成功
                                CommonUtils.dismissLoadingDialog();
                                if (fromWho == FROM_PHONE_ZIXUN || fromWho == FROM_LAWYER_DAIBIAO) {
                                    paySuccess1();
                                } else if (fromWho == FROM_WEITUO) {
                                    paySuccess2();
                                }

                            }
                        }
                    }
                } catch (JSONException e) {
                    // A malformed reply leaves isPaySuccess false, so it still takes the retry
                    // path.
                    CommonUtils.dismissLoadingDialog();
                    e.printStackTrace();
                }

                if (!isPaySuccess) {

                    // On the first miss the loading dialog is deliberately left open, because the
                    // delayed re-query shows it again.
                    if (getFundTimes < 1) {
                        getFundTimes++;
                        fundHandler.sendEmptyMessageDelayed(1, 1000);
                    } else {
                        // 支付失败
                        CommonUtils.dismissLoadingDialog();

                    }
                }
            } else if (236 == statusCode) {
                // Yipaoliang replies are not retried: the dialog closes right away and the parsed
                // result decides success or failure.
                CommonUtils.dismissLoadingDialog();
                CommonUtils.logDebug("YiPiaoLiang", "detail ：" + t);

                SelectItem si = JsonParser.parseResult(t);

                // isChecked marks a completed payment, and getText carries the server's message
                // when it is not.
                if (si.isChecked()) {
                    // 易票联支付完成
                    if (fromWho == FROM_PHONE_ZIXUN || fromWho == FROM_LAWYER_DAIBIAO) {
                        paySuccess1();
                    } else if (fromWho == FROM_WEITUO) {
                        paySuccess2();
                    }
                } else {
                    String message = si.getText();
                    if (!StringUtils.isEmpty(message)) {
                        CommonUtils.showShortToast(LawyerPayLackActivity.this, message);
                    } else {
                        CommonUtils.showShortToast(LawyerPayLackActivity.this, "支付失败");
                    }
                }
            }
        }

    };
}
