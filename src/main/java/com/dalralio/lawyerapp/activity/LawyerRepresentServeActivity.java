/*
 * Collects the client's name and a third party's name and phone for a lawyer-represent service,
 * then creates an order and hands off to payment. On create it shows a loading view and asks the
 * server for the current price (request id 38). The success handler stores that price in sum and
 * calls payTrue, which subtracts any coupon shown in coupon_money and displays the payable amount.
 * The confirm click validates the inputs and the agreement flag, then submits the order (id 88).
 * Its response builds infoMap for the payment screen and closes this one. A coupon picked through
 * onActivityResult updates couponId and money1 and recomputes the amount, so sum must be loaded
 * before any recompute or submit.
 */
package com.dalralio.lawyerapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.dalralio.lawyerapp.ActivityLauncher;
import com.dalralio.lawyerapp.MyApplication;
import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.net.ApiCallback;
import com.dalralio.lawyerapp.net.ApiClient;
import com.dalralio.lawyerapp.net.ApiErrorException;
import com.dalralio.lawyerapp.net.ApiUnknownException;
import com.dalralio.lawyerapp.utils.CommonUtils;
import com.dalralio.lawyerapp.utils.DialogUtils;
import com.dalralio.lawyerapp.utils.StringUtils;
import com.dalralio.lawyerapp.widget.LoadTipView;
import com.dalralio.lawyerapp.widget.TopBarView;

import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.HashMap;

/**
 * 律师代理业务办理
 */

public class LawyerRepresentServeActivity extends BaseActivity {

    TopBarView top_view;
    private LinearLayout parent;
    private TextView tv_represent;
    private LinearLayout ll_agree_xieyi;
    TextView agree_xieyi;
    private TextView xieyi;
    EditText self_name;
    EditText other_name;
    EditText other_phone;
    private LinearLayout coupon;
    private TextView coupon_money;
    private TextView tv_money;
    LoadTipView loadView;
    /**
     * Payable amount after the coupon, written only by payTrue and read when the order is
     * submitted.
     */
    Double moneyPay;
    private String couponId;
    /**
     * Coupon discount as text. onActivityResult sets it, and payTrue re-reads it from the coupon
     * label without the "-￥" prefix, leaving it empty when no coupon is shown.
     */
    String money1;
    /**
     * List price as returned in data.money of the price response; payTrue parses it as a double.
     */
    String sum;
    String selfName;
    String otherName;
    String otherPhone;
    String order_no;
    String order_id;
    /**
     * Amount and order fields passed to the payment screen; every value is a string.
     */
    HashMap infoMap;
    /**
     * Agreement checkbox state; it starts checked, so submitting works without touching the
     * toggle.
     */
    boolean xieyi_type = true;//协议选中

    //网络请求回调
    private ApiCallback httpListener = new ApiCallback() {
        // Routes each response by serviceId, which is the id passed to ApiClient.sendRequest: 38
        // for the price query and 88 for order creation.
        @Override
        public void onComplete(String responseString, int serviceId) {
            if (serviceId == 38) {
                try {
                    JSONObject object = new JSONObject(responseString);
                    String result = object.optString("result");
                    // The early return covers a non-success result, and a parse exception also
                    // returns before payTrue.
                    if (!result.equals("success")) {
                        loadView.showTip("订单信息有误");
                        return;
                    } else {
                        JSONObject jsonObject = object.optJSONObject("data");
                        sum = jsonObject.optString("money");
                    }
                } catch (Exception e) {
                    // 解析失败时提示错误
                    loadView.showTip("订单信息有误");
                    return;
                }
                payTrue();
                loadView.hide();
            }
            // Order creation: on success it reads order_no and order_id from order_data; a
            // non-success result or a parse error shows a tip and stops.
            if (serviceId == 88) {
                CommonUtils.logDebug("--QQQ--", responseString);
                try {
                    JSONObject object = new JSONObject(responseString);
                    String result = object.optString("result");
                    if (!result.equals("success")) {
                        loadView.showTip("订单生成出错");
                        return;
                    } else {
                        JSONObject object3 = object.optJSONObject("order_data");
                        order_no = object3.optString("order_no");
                        order_id = object3.optString("order_id");
                    }
                } catch (Exception e) {
                    // 解析失败时提示错误
                    loadView.showTip("订单生成出错");
                    return;
                }
                // Example: sum "200" with a 50 coupon gives moneyPay 150.0, so amount "200",
                // real_amount "150.0" and youhuiprice "50.0"; a payable amount of zero or below is
                // sent as "0".
                infoMap = new HashMap();
                infoMap.put("amount", sum);
                if (moneyPay > 0) {
                    infoMap.put("real_amount", moneyPay + "");
                } else {
                    infoMap.put("real_amount", "0");
                }
                if (!StringUtils.isEmpty(money1)) {
                    infoMap.put("youhuiprice", money1);
                } else {
                    infoMap.put("youhuiprice", "0.0");
                }
                infoMap.put("pay_orderno", order_no);
                infoMap.put("orderid", order_id);

                // With an empty order_no nothing happens and the user stays on the form with no
                // message.
                if (!StringUtils.isEmpty(order_no)) {
                    ActivityLauncher.startLawyerPayLack(LawyerRepresentServeActivity.this, 3, infoMap);
                    // Finishing removes this form from the back stack once the payment screen is
                    // started.
                    finish();
                }
            }
        }

        @Override
        public void onError(Exception e, int serviceId) {
            // A failed price query replaces the loading state with the link-failure tip.
            if (serviceId == 38) {
                loadView.showTip(getString(R.string.link_fall));
            }
            // These checks are independent, so an ApiUnknownException shows its message dialog and
            // also the link-failure toast from the else branch.
            if (e instanceof ApiUnknownException) {
                String errorMsg = e.getMessage();
                DialogUtils.showDialog(LawyerRepresentServeActivity.this, errorMsg);
            }
            if (e instanceof ApiErrorException) {
                CommonUtils.showShortToast(LawyerRepresentServeActivity.this, getString(R.string.not_network));
            } else {
                CommonUtils.showShortToast(LawyerRepresentServeActivity.this, getString(R.string.link_fall));
            }
        }

        // Cancellation needs no handling here.
        public void onCancel() {

        }
    };

    /**
     * 获取法律资询当前价格
     */
    private void getLawyerType() {
        // Price query for advice type "3" with an empty law_id; the reply comes back as service 38
        // and sets sum.
        RequestParams params = ApiClient.createParams("zixunTypeDetail");
        params.put("advice_type", "3");
        params.put("law_id", "");
        ApiClient.sendRequest("https://service.example/api/index.php", 38, params, httpListener);
    }

    /**
     * 生成订单
     */
    final void getOrderData() {
        // Uses the names captured by the confirm click and the amounts from payTrue; a
        // non-positive payable amount is sent as 0.
        RequestParams params = ApiClient.createParams("sumbitOrderServer");
        params.put("token", MyApplication.getInstance().getUser().getToken());
        params.put("advice_type", "3");
        params.put("username", selfName);
        params.put("thirdname", otherName);
        params.put("thirdphone", otherPhone);
        params.put("amount", sum);
        if (moneyPay > 0) {
            params.put("real_amount", moneyPay);
        } else {
            params.put("real_amount", 0);
        }
        // The coupon id is sent only after a coupon was picked; the discount defaults to "0.0".
        if (!StringUtils.isEmpty(couponId)) {
            params.put("cid", couponId);
        }
        if (!StringUtils.isEmpty(money1)) {
            params.put("money", money1);
        } else {
            params.put("money", "0.0");
        }
        ApiClient.sendRequest("https://service.example/api/index.php", 88, params, httpListener);
    }

    /**
     * view
     */
    private void initView() {
        //顶部
        top_view = (TopBarView) findViewById(R.id.top_view);
        // The back icon shares the same click listener as the form buttons.
        top_view.setTitle(getString(R.string.lawyer_represent));
        top_view.getIv_left().setOnClickListener(click);
        //数据
        parent = (LinearLayout) findViewById(R.id.parent);
        tv_represent = (TextView) findViewById(R.id.tv_represent);
        ll_agree_xieyi = (LinearLayout) findViewById(R.id.ll_agree_xieyi);
        agree_xieyi = (TextView) findViewById(R.id.agree_xieyi);
        xieyi = (TextView) findViewById(R.id.xieyi);
        self_name = (EditText) findViewById(R.id.self_name);
        other_name = (EditText) findViewById(R.id.other_name);
        other_phone = (EditText) findViewById(R.id.other_phone);
        coupon = (LinearLayout) findViewById(R.id.coupon);
        coupon_money = (TextView) findViewById(R.id.coupon_money);
        tv_money = (TextView) findViewById(R.id.tv_money);
        // When the profile has a real name, the name field is filled with it and locked, so
        // selfName comes from the profile.
        if (!StringUtils.isEmpty(MyApplication.getInstance().getUser().getRealName())) {
            self_name.setEnabled(false);
            self_name.setClickable(false);
            CommonUtils.setTextOrDefault(self_name, MyApplication.getInstance().getUser().getRealName(), "");
        }

        //点击事件
        tv_represent.setOnClickListener(click);
        ll_agree_xieyi.setOnClickListener(click);
        coupon.setOnClickListener(click);
        xieyi.setOnClickListener(click);

        //加载
        loadView = (LoadTipView) findViewById(R.id.loadView);
        loadView.setCanLoadAgain(false);
        loadView.setEmptyCanPullRefresh(false);
        // Linking parent lets the load view switch between the form and its loading or tip states.
        loadView.setRelevanceView(parent);
    }

    /**
     * 点击事件
     */
    private View.OnClickListener click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The back check runs before the switch, and the switch still runs on the same view's
            // id afterwards.
            if (v == top_view.getIv_left()) {
                finishActivity();
            }
            switch (v.getId()) {
                case R.id.tv_represent://确定
                    // Checks run in order (own name, third-party name, phone, agreement); the
                    // first failure shows a toast and breaks, so no order request is sent.
                    selfName = self_name.getText().toString().trim();
                    otherName = other_name.getText().toString().trim();
                    otherPhone = other_phone.getText().toString().trim();
                    if (StringUtils.isEmpty(selfName)) {
                        CommonUtils.showShortToast(LawyerRepresentServeActivity.this, "请输入您的姓名");
                        break;
                    }
                    if (StringUtils.isEmpty(otherName)) {
                        CommonUtils.showShortToast(LawyerRepresentServeActivity.this, "请输入第三方姓名");
                        break;
                    }
                    // An empty phone or one rejected by StringUtils.isMobile both get the same
                    // toast.
                    if (StringUtils.isEmpty(otherPhone) || !StringUtils.isMobile(otherPhone)) {
                        CommonUtils.showShortToast(LawyerRepresentServeActivity.this, "请输入正确的手机号码");
                        break;
                    }

                    if (xieyi_type) {
                        getOrderData();//生成订单
                    } else {
                        CommonUtils.showShortToast(LawyerRepresentServeActivity.this, "请同意上面协议");
                    }

                    break;
                case R.id.coupon://优惠券
                    // Request code 21 is the one onActivityResult matches to read the chosen
                    // coupon.
                    ActivityLauncher.startCoupon(LawyerRepresentServeActivity.this, true, 21);
                    break;
                case R.id.ll_agree_xieyi://协议选中
                    // Flips the flag and swaps the checkbox image to match.
                    if (xieyi_type) {
                        agree_xieyi.setBackgroundResource(R.drawable.dingdan_ixon_wu);
                        xieyi_type = false;
                    } else {
                        agree_xieyi.setBackgroundResource(R.drawable.dingdan_ixon_tongyi);
                        xieyi_type = true;
                    }
                    break;
                case R.id.xieyi://服务协议
                    ActivityLauncher.startUseHelpDetail(LawyerRepresentServeActivity.this, "律师APP服务协议", "6");
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * 返回页面数据回调
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a coupon result (request 21, result 100) with non-null data is used; anything else
        // leaves the current coupon unchanged.
        if (requestCode == 21 && resultCode == 100) {
            if (data == null) {
                return;
            } else {
                couponId = data.getStringExtra("id");
                // The price extra defaults to 0 and is turned into text, for example 50.0 becomes
                // "50.0" and the label "-￥50.0", which payTrue parses back.
                money1 = data.getDoubleExtra("price", 0) + "";
                coupon_money.setText("-￥" + money1);
                payTrue();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lawyer_represent_serve);
        initView();
        // The loading state stays until the price response is parsed, when payTrue runs and the
        // view is hidden.
        loadView.showLoading();
        getLawyerType();
    }

    /**
     * 实际支付
     */
    public void payTrue() {
        // Requires sum to hold a number, so this runs only after a successful price response.
        moneyPay = Double.parseDouble(sum);
        money1 = coupon_money.getText().toString().trim();
        // substring(2) drops the two-character "-￥" prefix written in onActivityResult.
        if (!StringUtils.isEmpty(money1) && money1.startsWith("-￥")) {
            money1 = money1.substring(2);
            // BigDecimal does the subtraction to avoid binary rounding, for example 200.0 minus
            // "50.0" gives exactly 150.0.
            moneyPay = BigDecimal.valueOf(moneyPay).subtract(new BigDecimal(money1)).doubleValue();
        }
        // A coupon worth at least the price shows "0.0元" instead of a negative amount.
        if (moneyPay > 0) {
            tv_money.setText(moneyPay + "元");
        } else {
            tv_money.setText("0.0元");
        }
    }
}
