/*
 * Handles the JSON answers for OrderDetailWeiTuoFinishActivity: request code 82 is the order
 * detail and 118 is the cancel. It writes straight into the activity's package-private views and
 * fields. A detail answer is parsed into local defaults, which then fill the header, service text,
 * prices, feedback and status views. The same answer builds the LawyerInfo used for rating and
 * creates the audio player before the audio rows are added. A cancel answer either shows a toast
 * and finishes the activity, or shows the server message or a fallback. Errors clear the loading
 * indicator that belongs to the request code, then report by exception type.
 */
package com.dalralio.lawyerapp.activity;

import android.graphics.Color;
import android.view.View;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.net.ApiCallback;
import com.dalralio.lawyerapp.net.ApiErrorException;
import com.dalralio.lawyerapp.net.ApiUnknownException;
import com.dalralio.lawyerapp.model.LabelUtils;
import com.dalralio.lawyerapp.model.SelectItem;
import com.dalralio.lawyerapp.model.LawyerInfo;
import com.dalralio.lawyerapp.utils.AudioPlayer;
import com.dalralio.lawyerapp.utils.CommonUtils;
import com.dalralio.lawyerapp.utils.DialogUtils;
import com.dalralio.lawyerapp.utils.ImageOptions;
import com.dalralio.lawyerapp.utils.JsonParser;
import com.dalralio.lawyerapp.utils.StringUtils;

import java.util.List;

import org.json.JSONObject;

/**
 * The activity creates one instance and uses it for both requests, so the request code alone picks
 * the branch.
 */
class OrderDetailListener implements ApiCallback {

    private final OrderDetailWeiTuoFinishActivity activity;

    OrderDetailListener(OrderDetailWeiTuoFinishActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(String jsonString, int requestCode) {
        // Defaults for keys that are absent or for parsing that stops early; -1 matches none of
        // the serviceType or status branches below, so those views keep their layout state.
        int serviceType = -1;
        int lawType = -1;
        int entrustType = -1;
        String Oid = "";
        String orderNo = "";
        String avatar = "";
        String realname = "";
        Double amount = 0.0;
        Double money = 0.0;
        int status = -1;
        int callStatus = -1;
        String feedback = "";
        String scale = "";
        String transfer = "";
        String uses = "";
        String lawyerLevel = "";
        int isPrice = -1;
        int side = -1;
        String meetArea = "";
        String meetTime = "";
        String outline = "";
        String company = "";
        String industry = "";
        int aims = -1;
        int serCont = -1;
        String talksArea = "";
        String talksTime = "";
        String serviceTime = "";
        String review = "";
        String realAmount = "";
        String taking = "";
        String patientNum = "";
        String carefulNum = "";
        // 0 means the order has not been rated yet, and it is the only value that shows the rating
        // button.
        int rated = 0;

        if (requestCode == 82) {
            /**媒体播放源**/
            List<String> vedios = null;
            String attitudeNum = "";
            String proposal = "";
            try {
                JSONObject mJson = new JSONObject(jsonString);

                // Only a "success" result is parsed; any other result shows an order-error tip on
                // the load view and returns before any view is filled.
                if (mJson.optString("result").equals("success")) {
                    JSONObject data = mJson.optJSONObject("data");
                    // graber holds the lawyer's fields and detail holds the service-specific ones;
                    // order-level values come from data itself.
                    JSONObject graber = data.optJSONObject("graber");
                    JSONObject detail = data.optJSONObject("detail");
                    // Read as text here to decide whether the feedback area shows; the same key is
                    // read again as an object below to get the proposal text.
                    feedback = data.optString("feedback");
                    // Collects the audio paths; they are turned into rows only after the player
                    // exists further down.
                    vedios = activity.parseVedioJson(data);

                    Oid = data.optString("id");
                    // Stored on the activity because its click handler needs the lawyer's uid for
                    // the profile screen and the mobile for calling.
                    activity.Uid = graber.optString("uid");
                    activity.mobile = graber.optString("mobile");
                    orderNo = data.optString("order_no");
                    status = data.optInt("status");
                    callStatus = data.optInt("call_status");
                    avatar = graber.optString("avatar");
                    CommonUtils.logDebug("touxiang", avatar);
                    realname = graber.optString("realname");
                    lawyerLevel = graber.optString("lawyer_level");
                    serviceType = data.optInt("service_type");
                    scale = graber.optString("scale");
                    // optDouble yields NaN when the key is missing, which the pay calculation
                    // below turns into "0.00".
                    amount = data.optDouble("amount");
                    money = data.optDouble("money");
                    lawType = detail.optInt("law_type");
                    entrustType = detail.optInt("entrust_type");
                    transfer = detail.optString("transfer");
                    side = detail.optInt("side");
                    uses = detail.optString("uses");
                    isPrice = detail.optInt("is_price");
                    meetArea = detail.optString("meet_area");
                    meetTime = detail.optString("meet_time");
                    outline = detail.optString("outline");
                    company = detail.optString("company");
                    industry = detail.optString("industry");
                    aims = detail.optInt("aims");
                    serCont = detail.optInt("ser_cont");
                    talksArea = detail.optString("talks_area");
                    talksTime = detail.optString("talks_time");
                    serviceTime = detail.optString("service_time");
                    entrustType = detail.optInt("entrust_type");
                    review = detail.optString("review");
                    realAmount = data.optString("real_amount");
                    taking = graber.optString("taking");
                    patientNum = graber.optString("patient_num");
                    carefulNum = graber.optString("careful_num");
                    attitudeNum = graber.optString("attitude_num");
                    JSONObject feedbackJson = data.optJSONObject("feedback");
                    // With no feedback object the proposal stays empty.
                    proposal = feedbackJson != null ? feedbackJson.optString("proposal") : "";
                    // Any non-zero rate_status counts as rated; for example 2 becomes 1.
                    rated = data.optInt("rate_status") == 0 ? 0 : 1;
                } else {
                    activity.loadView.showTip("订单信息有误");
                    return;
                }
            } catch (Exception e) {
                // The exception is only logged, and the rendering below still runs with whatever
                // values were set before the throw.
                CommonUtils.logDebug("TestAA", " e:" + e.toString());
            }

            // 律师的头像
            int size = activity.getResources().getDimensionPixelOffset(R.dimen.lawyer_head_wh);
            // Loading, empty-URI and failure states all show the default header drawable, and the
            // image is cached both in memory and on disk.
            DisplayImageOptions options =
                    new DisplayImageOptions.Builder()
                            .showImageOnLoading(R.drawable.header)
                            .showImageForEmptyUri(R.drawable.header).showImageOnFail(R.drawable.header)
                            .cacheInMemory(true).cacheOnDisk(true)
                            .displayer(new RoundedBitmapDisplayer(size / 2)).build();
            String url = ImageOptions.buildImageUrl(avatar, size, size, 2);
            ImageLoader.getInstance().displayImage(url, activity.iv_head, options);
            activity.tv_name.setText(realname);// 用户名
            activity.tv_grade.setText("LV" + lawyerLevel);// 等级

            // serviceType picks which detail fields go into the text, with LabelUtils turning
            // codes into labels; a value outside 1 to 5 leaves tv_type and tv_detail unchanged.
            if (serviceType == 1) {// 律师约谈
                activity.tv_type.setText("(律师约谈)");
                activity.tv_detail
                        .setText("咨询领域：" + LabelUtils.getLegalFieldName(side)
                                + "\n见面地点：" + meetArea + "\n见面时间："
                                + meetTime + "\n预计服务时间：" + serviceTime
                                + "小时" + "\n咨询事件概述：" + outline);
            } else if (serviceType == 2) {// 商务谈判
                activity.tv_type.setText("(商务谈判)");
                activity.tv_detail.setText("贵公司名称：" + company + "\n所在行业："
                        + industry + "\n谈判目标："
                        + LabelUtils.getContractTypeName(aims) + "\n服务内容："
                        + LabelUtils.getConsultTypeName(serCont) + "\n谈判地点："
                        + talksArea + "\n谈判日期：" + talksTime + "\n预计时长："
                        + serviceTime + "小时");
            } else if (serviceType == 3) {// 代写文书
                activity.tv_type.setText("(代写文书)");
                activity.tv_detail.setText("委托方信息："
                        + LabelUtils.getClientTypeName(entrustType) + "\n法律领域："
                        + LabelUtils.getCategoryName(lawType) + "\n合同是否涉及价款："
                        + LabelUtils.getYesNoText(isPrice) + "\n文书交付时间："
                        + transfer + "\n文书用途：" + uses);
            } else if (serviceType == 4) {// 审核文书
                activity.tv_type.setText("(审核文书)");
                activity.tv_detail.setText("法律领域："
                        + LabelUtils.getCategoryName(lawType) + "\n当事方信息："
                        + LabelUtils.getClientTypeName(entrustType) + "\n审核目的："
                        + LabelUtils.getRiskTagNames(review) + "\n文书交付时间："
                        + transfer + "\n文书用途：" + uses);
            } else if (serviceType == 5) {// 代发律师函
                activity.tv_type.setText("(代发律师函)");
                activity.tv_detail.setText("法律领域："
                        + LabelUtils.getCategoryName(lawType) + "\n当事方信息："
                        + LabelUtils.getClientTypeName(entrustType) + "\n律师函交付时间："
                        + transfer);
            }

            // A placeholder text is shown as is; a numeric scale gets a percent sign, so "98.5"
            // becomes "98.5%".
            if (scale.equals("暂无评价")) {
                activity.tv_li.setText(scale);//评分
            } else {
                activity.tv_li.setText(scale + "%");//评分
            }
            activity.tv_number.setText(orderNo);
            activity.tv_amoun.setText("￥" + amount);
            activity.tv_money.setText("-￥" + money);
            activity.tv_baojia.setText(realAmount);

            // The amount to pay is the amount minus the deduction. For example, 300.0 minus 50.0
            // shows "￥250.0", while 20.0 minus 50.0 gives -30.0 and a NaN input fails the
            // comparison; both of those show "0.00".
            Double pay = amount - money;

            if (pay >= 0) {
                activity.tv_pay.setText("￥" + pay);
            } else {
                activity.tv_pay.setText("0.00");
            }

            // Feedback counts as present unless it is null, empty or one of the two placeholder
            // texts; only then are the proposal and the bottom area shown.
            boolean isHave_fan = feedback != null && !feedback.equals("")
                    && !feedback.equals("暂无反馈") && !feedback.equals("待反馈");

            if (isHave_fan) {
                activity.tv_fankui.setText(proposal);
                activity.ll_bottom.setVisibility(View.VISIBLE);
            } else {
                activity.ll_bottom.setVisibility(View.GONE);
            }

            // Status 3 is completed, and the rating button appears only while rated is 0. Status 1
            // is awaiting service: with callStatus 0 the cancel area and call button are shown,
            // otherwise the cancel area is hidden. Any other status keeps the state text from the
            // layout.
            if (status == 3) {
                activity.tv_state.setText("已完成");
                if (rated == 0) {
                    activity.pingjia.setVisibility(View.VISIBLE);
                } else {
                    activity.pingjia.setVisibility(View.INVISIBLE);
                }
            } else if (status == 1) {// 待服务
                activity.tv_state.setTextColor(Color.parseColor("#f4d46c"));
                if (callStatus == 0) {// 未回电
                    activity.tv_state.setText("待服务");
                    activity.layout_cancle_order.setVisibility(View.VISIBLE);
                    activity.tv_question.setVisibility(View.VISIBLE);
                } else {// 已回电，待处理
                    activity.tv_state.setText("待反馈");
                    activity.layout_cancle_order.setVisibility(View.GONE);
                }
            }

            // 评价律师的信息
            activity.lawyerInfo = new LawyerInfo();
            activity.lawyerInfo.setUid(activity.Uid);
            activity.lawyerInfo.setOrderId(Oid);
            activity.lawyerInfo.setAvatar(avatar);
            activity.lawyerInfo.setRealName(realname);
            activity.lawyerInfo.setLevel(lawyerLevel);
            activity.lawyerInfo.setTaking(taking);
            // A scale longer than five characters is cut to its first six, so "97.12345" becomes
            // "97.123".
            if (scale.length() > 5) {
                activity.lawyerInfo.setScale(scale.substring(0, 6));
            } else {
                activity.lawyerInfo.setScale(scale);
            }
            activity.lawyerInfo.setPatientNum(patientNum);
            activity.lawyerInfo.setCarefulNum(carefulNum);
            activity.lawyerInfo.setAttitudeNum(attitudeNum);

            CommonUtils.logDebug("委托单", orderNo);

            // The player is created once, and it has to exist before initVedioViews because that
            // method asks the player for each row's duration.
            if (activity.player == null) {
                activity.player = new AudioPlayer(activity);
            }
            activity.initVedioViews(vedios);
            // The audio tip shows only when at least one path was parsed; vedios is still null if
            // parsing threw before the paths were read.
            if (vedios == null || vedios.size() == 0) {
                activity.tv_vedio_tip.setVisibility(View.GONE);
            } else {
                activity.tv_vedio_tip.setVisibility(View.VISIBLE);
            }

            // Hiding the load view reveals the filled content.
            activity.loadView.hide();
        } else if (requestCode == 118) {// 取消订单
            // Closes the loading dialog that cancleService opened.
            CommonUtils.dismissLoadingDialog();
            SelectItem result = JsonParser.parseResult(jsonString);
            // isChecked() selects the success branch, and getText() carries the server's message
            // for the failure branch.
            if (result.isChecked()) {// 取消成功
                CommonUtils.showShortToast(activity, "取消订单成功");
                activity.finishActivity();
            } else {// 取消不成功
                String errorMsg = result.getText();
                // An empty server message falls back to a fixed failure text.
                if (StringUtils.isEmpty(errorMsg)) {
                    errorMsg = "取消订单失败";
                    CommonUtils.showShortToast(activity, errorMsg);
                } else {
                    CommonUtils.showShortToast(activity, errorMsg);
                }
            }
        }
    }

    @Override
    public void onError(Exception e, int requestCode) {

        // Each request code clears only its own indicator: the detail page's load view or the
        // cancel request's loading dialog.
        if (requestCode == 82) {
            // After a detail failure the page shows the link-failure tip, with no content shown.
            activity.loadView.showTip(activity.getString(R.string.link_fall));
        } else if (requestCode == 118) {
            CommonUtils.dismissLoadingDialog();
        }
        // An ApiUnknownException shows its message in a dialog and then, through the else below,
        // also the link-failure toast.
        if (e instanceof ApiUnknownException) {
            DialogUtils.showDialog(activity, e.getMessage());
        }

        // ApiErrorException gets the no-network toast; every other exception gets the link-failure
        // toast.
        if (e instanceof ApiErrorException) {
            CommonUtils.showShortToast(activity, activity.getString(R.string.not_network));
        } else {
            CommonUtils.showShortToast(activity, activity.getString(R.string.link_fall));
        }

    }

    public void onCancel() {

    }
}
