/*
 * Builds and posts form requests to the server. createParams fills a fixed "module" field and a
 * "method" name looked up by key in a static map built on first use. sendRequest checks
 * connectivity, adds device fields to requests that carry a token, and posts through one shared
 * AsyncHttpClient, wrapping the callback and request code in a TextResponseHandler. serverUrl can
 * send every request to another server through a system property. All state is static, so every
 * caller shares the same map and client.
 */
package com.dalralio.lawyerapp.net;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.dalralio.lawyerapp.MyApplication;
import com.dalralio.lawyerapp.utils.NetworkUtils;

import java.util.HashMap;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class ApiClient {
	
	/**
	 * Created by the first sendRequest that passes the connectivity check, then kept and reused
	 * for the life of the process.
	 */
	private static AsyncHttpClient client = null;

	//存储各个请求对应的method的集合
    public static HashMap endpoints = null;
    
    /**创建对应的method的请求参数
     * @param name 请求的URL的key值
     * @return 返回这个name对应的请求
     */
    public static RequestParams createParams(String name) {

        // The map is filled on first use, so callers need not call initEndpoints themselves;
        // calling it again replaces the map with a new one holding the same entries.
        if (endpoints == null) {
            initEndpoints();
        }

        RequestParams params = new RequestParams();

        params.put("module", "API");
        // The key must match one registered in initEndpoints exactly, case included; an unknown
        // name makes the map return null, and that null is what gets passed as the method value.
        params.put("method", (String) endpoints.get(name));
        return params;
    }

	//初始生成method集合
    public static void initEndpoints() {
        // Each entry pairs a client-side key, the name createParams takes, with the server method
        // name written as Module.action.
        endpoints = new HashMap();

        // Several keys share one method name, as with this entry and the next two, so any of those
        // keys produces the same request.
        endpoints.put("update", "Extras.get_version");// 检查更新
        endpoints.put("getSignList", "Member.member_signature_list");// 报价单
        endpoints.put("getCounselList", "Extras.get_version");// 律师私信
        endpoints.put("getLawyerServelList", "Extras.get_version");// 服务中的订单
        endpoints.put("userLogin", "Member.member_login");// 用户登录
        endpoints.put("updateinfo", "Member.member_updateinfo");// 更新用户信息
        endpoints.put("sendcode", "Extras.code_send");// 发送验证码
        endpoints.put("codeverify", "Extras.code_verify");// 验证码校验
        endpoints.put("userregister", "Member.member_register");// 用户注册
        endpoints.put("resetPaw", "Member.member_reset_pwd");// 用户密码重置
        endpoints.put("lawyerResetPaw", "Member.lawyer_reset_pwd");// 律师密码重置
        endpoints.put("promotion_ads_getlist", "Extras.banner_list");// 轮播广告
        endpoints.put("GetHotConsul_getlist", "Order.order_law_type_index");// 热门法律咨询
        endpoints.put("discussList", "Forum.forum_index");// 讨论区
        endpoints.put("GetCenterInfoList", "Message.notice_message_list");// 消息列表
        endpoints.put("Extras_agreement_help", "Extras.agreement_help");// 服务协议
        endpoints.put("GetBalanceRechargeInfoList",
                "Member.member_money_flow");// 余额跟踪
        endpoints.put("GetCouponInfoList", "Member.member_coupon");// 优惠券
        endpoints.put("GetCashCoupon", "Member.member_get_coupon");// 领取优惠券
        endpoints.put("GetServeTemplet1LawyerList", "Article.article_list");// 服务指南
        endpoints.put("GetMyServeInfoList", "Message.message_list");
        endpoints.put("GetOrderManagerInfoList", "Order.order_list");
        endpoints.put("Upload_img", "Extras.upload");
        // 用户
        endpoints.put("PersonData", "Member.member_updateinfo");// 个人资料完善
        // 律师
        endpoints.put("LawyerData", "Member.lawyer_updateinfo");// 律师个人资料
        endpoints.put("LawyerLogin", "Member.lawyer_login");// 律师登录
        endpoints.put("LawyerRegister", "Member.lawyer_register");// 律师注册
        // 提交服务
        endpoints.put("SumbitOrder", "Order.order_add");// 提交服务单
        endpoints.put("getLawyerChooseList", "Order.order_graber_list");// 律师确认列表
        endpoints.put("SelectLawyer", "Order.order_select_graber");// 选择律师
        endpoints.put("SelectLawyer2", "Order.order_banding_lawyer");// 选择律师
        endpoints.put("GetQiangdanOrder", "Order.order_allow_get");// 抢单-律师
        endpoints.put("ToGetPlayKey", "Order.order_pay");// 获取支付所有选项
        endpoints.put("qiangDan", "Order.order_grab");// 服务抢单
        endpoints.put("updateServiceTime", "Order.order_service_time");// 修改服务时长
        endpoints.put("tijiaoPhoneZixunFeedBack", "Order.order_feedback");// 接单时的反馈信息
        endpoints.put("tijiaoUserPingjia", "Order.order_comment_graber");// 电话咨询的评价
        endpoints.put("daShang", "Order.order_reward");// 打赏
        endpoints.put("getOrderDetail", "Order.order_detail");// 服务订单详情接口
        endpoints.put("sumbitOrderServer", "Order.order_service_add");// 服务订单提交
        endpoints.put("lawyerBaojia", "Order.order_grab");// 抢单-律师
        endpoints.put("lawyerQuikuan", "Order.order_press");// 催款-律师
        endpoints.put("renzheng", "Member.member_authenticate");// 受到服务后认证
        endpoints.put("GetSign", "Member.member_signature");// 获得报价
        endpoints.put("zixunTypeDetail", "Order.order_law_type_detail");// 咨询类型及相关链接

        // This key and uploadZhengjian below both send Extras.upload_certificates.
        endpoints.put("ZhengJianImgUpload", "Extras.upload_certificates");
        endpoints.put("DeleteImg", "Extras.upload_remove");// 删除图片接口
        endpoints.put("getLawyerChooseListTis", "Order.order_remind");// 律师确认列表提醒
        endpoints.put("GetMyIncome", "Member.lawyer_my_income");// 我的收入接口
        endpoints.put("uploadZhengjian", "Extras.upload_certificates");// 上传照片
        endpoints.put("zhengjianList", "Member.member_certificates");// 证件列表
        endpoints.put("uploadBankCardAdd", "Cards.user_cards_add");// 上传银行照片
        endpoints.put("getBankCard", "Member.lawyer_bank_cards");// 银行卡列表

        endpoints.put("lawyerOrderList", "Order.order_list_lawyer");// 律师工作台订单列表
        endpoints.put("getThemeList", "Forum.forum_topic_list");// 话题列表
        endpoints.put("Discussion", "Forum.forum_list");// 帖子列表
        endpoints.put("forum_reply", "Forum.forum_reply");// 回复
        endpoints.put("MyCollection", "Forum.forum_mycollect");// 收藏/取消收藏接口
        endpoints.put("Postdetailed", "Forum.forum_detail");// 帖子详情
        endpoints.put("Zambia", "Forum.forum_likes");// 点赞

        endpoints.put("reply_list", "Forum.forum_reply_list");// 评论列表
        endpoints.put("forum_report", "Forum.forum_report");// 帖子举报
        endpoints.put("GetDetailInfo", "Forum.forum_topic_detail");// 话题详情
        endpoints.put("GetNotices", "Message.notice_list");// 公告列表
        endpoints.put("GetAllType", "Order.order_get_law_type");// 获取全部咨询类型
        endpoints.put("getSearchPost", "Forum.forum_search");// 帖子搜索接口
        endpoints.put("GetATM","Finance.finance_withdraw");//ATM机 
        endpoints.put("getMySign", "Member.member_signin");// 个人签到
        endpoints.put("GetQuickReplyInfoList","Accident.accident_chat_shortcut"); //快速回复
        // Sends the same method as resetPaw above, so both keys produce identical requests.
        endpoints.put("ResetSignPwd", "Member.member_reset_pwd");// 签到密码重置
        endpoints.put("Unlook", "Message.message_unlooknum");// 未查阅消息个数
        endpoints.put("Looked", "Message.message_update");// 更新已查阅
        endpoints.put("Authenticate2", "Member.lawyer_authenticate");// 律师实名认证
        endpoints.put("AuthenticateState", "Member.lawyer_authenticate_status");// 律师实名认证状态
        endpoints.put("ServicePhone", "Extras.customer_service");// 客服电话
        endpoints.put("Authenticate2", "Member.lawyer_authenticate");// 律师实名认证
        endpoints.put("Authenticate2", "Member.lawyer_authenticate");// 律师实名认证
        endpoints.put("OrderSelectDelay", "Order.order_select_delay");
        endpoints.put("myreply", "Forum.forum_myreply");// 我的回复
        endpoints.put("Forum_mypost", "Forum.forum_mypost");// 我的帖子列表
        endpoints.put("forum_add", "Forum.forum_add");// 发帖子
        endpoints.put("cancleOrder", "Order.order_cancel");// 取消订单
        endpoints.put("getUserJifen", "Member.member_balance");// 用户获取流水
        endpoints.put("groupMessageList", "Accident.accident_chat");// 获取突发信息
        endpoints.put("GroupMessageSent", "Accident.accident_message_send");// 突发事件信息的发送
        endpoints.put("toChongZhi", "Finance.finance_recharge");// 流水充值开启信息
        endpoints.put("getUserInfoByPhone","Member.member_findformobile");//通过手机号查找用户信息
        endpoints.put("getDefaultSignUrl","Member.member_getdefaulsigned");//获取默认签名链接
        endpoints.put("contract_add","Order.order_contract_add");//提交合同
        endpoints.put("UseHelp","Extras.agreement_help");//使用帮助
        endpoints.put("contract_list","Order.order_contract_list");//合同列表
        endpoints.put("contract_detail","Order.order_contract_detail");//合同详情
        endpoints.put("hurry_sign","Order.order_press");//合同催签
        endpoints.put("call_later","Order.order_delay");//暂不处理
        endpoints.put("rewardStatusCheck","Order.order_reward_status");
        endpoints.put("getLayerPromoteList","Order.order_lawyer_recommend");//律师推广列表
        endpoints.put("getAllCommentList","Order.order_graber_comment");//获取评论列表
        endpoints.put("getPromoteMoneyList","Order.order_lawyer_team");//获取收益列表
        endpoints.put("LawyerPersonInfo","Order.order_graber_comment");//律师个人信息
        endpoints.put("bandingLawyer","Order.order_banding_lawyer");//绑定律师
        endpoints.put("getBaoJiaInfo","Order.order_grab_status");//判断是否重新报价
        endpoints.put("getAddressCode","BasicFile.city_code_search");//获取地址编码
        endpoints.put("getCheckCode","Member.lawyer_check");//律师资格证验证
        endpoints.put("GetWinningInfoList","Forum.forum_topic_lottery");//获取中奖信息
        endpoints.put("checkYiPiaoLiangPayStatus","Order.order_request");//检查易票联付款结果
        endpoints.put("userjifenlist","Finance.finance_detaillist");//获取用户余额流水
//----------------商城接口-----------------------        
        endpoints.put("updateAddress","Goods.goods_address_update");//更改用户地址
        endpoints.put("getGoodsDetail","Goods.goods_details");//获取商品详情
        endpoints.put("addToShopingCart","Goods.goods_add_cart");//加入购物车
        endpoints.put("onlineGoodsClassify","Goods.goods_category_list");//获取商品的初始化分类和一级标签
        endpoints.put("onlineGoodsTuijian","Goods.goods_recommend_list");//获取商品推荐列表
        endpoints.put("onlineGoodsList","Goods.goods_list");//获取商品列表结果
        endpoints.put("getSubmitData1","Goods.goods_order_ok_for_goods");//获取提交数据1
        endpoints.put("submitOrder","Goods.goods_order_add");//提交订单
        endpoints.put("order_del","Goods.goods_order_del");//删除订单
        endpoints.put("userOrders","Goods.goods_order_list");//获取用户积分订单
        endpoints.put("order_finish","Goods.goods_order_finish");//领取商品
        endpoints.put("city_list","BasicFile.city_list");//城市列表
        endpoints.put("accident_fm","Accident.accident_fm");//事件分类
        endpoints.put("accident_son_fm","Accident.accident_son_fm");//获取事件子分类
        endpoints.put("OutLogin", "Member.member_logout");// 退出登录
        
        endpoints.put("inquiry_order_status", "Inquiry.inquiry_order_status");//在线律师诊断
        endpoints.put("work_status", "Order.order_lawyer_work_status");//工作台显示接口
        endpoints.put("member_channelid", "Member.member_channelid");//更新极光iD
        endpoints.put("Get_law_type","Order.order_get_law_type");//获取咨询类型
        endpoints.put("lawyer_to_index","Order.order_lawyer_to_index");//获取子类下的律师
        
    }
	
    /**发送网络请求
     * @param url 请求的URL
     * @param requestCode 请求的代码
     * @param params 请求的参数集合
     * @param callback 这个请求的回调
     */
	public static void sendRequest(final String url, final int requestCode, RequestParams params, final ApiCallback callback) {
        //若网络不通，通知回调当前发生错误，提示网络不可用
		if (!NetworkUtils.isConnected(MyApplication.getInstance().getApplicationContext())) {
			// The callback may be null; every report in this method is guarded, so a caller that
			// passes none simply gets no notice of the result.
			if(callback!=null) {
				callback.onError(new ApiErrorException(""), requestCode);
			}
			// When offline nothing is built or sent, and on a first call the shared client is not
			// created either.
			return;
		}
		// params must not be null, since has is called on it here; only requests that carry a
		// token get the device type and device id added.
		if(params.has("token")) {  //如果请求参数中含有token
			params.put("devicetype", "android");
			// deviceId is read from MyApplication at send time, so a value set there later applies
			// to every request sent after that.
			params.put("deviceid", MyApplication.deviceId);
		}
		try {
            // The client is created once, has setTimeout(20000) applied, and is reused for every
            // later request.
            if (client == null) {
                client = new AsyncHttpClient() {
                    // Each request gets its own context over the shared one: the served httpclient 4.5 reads
                    // the request's connection back from the context, so requests running at once must not
                    // share it.
                    @Override
                    protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext httpContext,
                            HttpUriRequest uriRequest, String contentType, ResponseHandlerInterface responseHandler,
                            Context context) {
                        return super.newAsyncHttpRequest(client, new BasicHttpContext(httpContext), uriRequest,
                                contentType, responseHandler, context);
                    }
                };
                client.setTimeout(20000);
            }
			// The URL passes through serverUrl first; the handler keeps requestCode, so the
			// response reaches the callback tagged with the code the caller passed in.
			client.post(serverUrl(url), params, new TextResponseHandler(callback, requestCode));
        } catch (Exception e) {
			// Exceptions thrown while creating the client or queuing the post are reported here
			// with the same request code; failures after the request has started arrive through
			// TextResponseHandler.onFailure instead.
			if(callback!=null) {
				callback.onError(e, requestCode);
			}
		}
    }

    /** With the system property lawyerapp.server set (e.g. http://127.0.0.1:18080), requests go there in place of the scheme and host, path kept. */
    static String serverUrl(String url) {
        // The property is read on every call, so setting or clearing it takes effect from the next
        // request on.
        String server = System.getProperty("lawyerapp.server");
        // An unset or empty property leaves the url unchanged.
        if (server == null || server.length() == 0) {
            return url;
        }
        // hostStart is the index of "://", or -1 when the url has no scheme separator.
        int hostStart = url.indexOf("://");
        int pathStart = hostStart < 0 ? -1 : url.indexOf('/', hostStart + 3);
        // Everything from the path on, query included, is appended to the server, "/p" in that
        // example; with no path or no "://", only "/" is appended and the rest of the url is
        // dropped.
        return server + (pathStart < 0 ? "/" : url.substring(pathStart));
    }
}
