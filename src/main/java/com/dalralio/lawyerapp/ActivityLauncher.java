/*
 * Opens the app's screens from one place: each static method builds an explicit Intent for one
 * target Activity, fills its extras and starts it from the Context it is given. Most methods first
 * call isLoggedIn, which checks the user and the logged-in flag held by MyApplication, and on
 * failure call openLoginForResult with request code 6 instead of opening their target. Most
 * methods store their Intent in one shared static field, so each call overwrites what the previous
 * call left there. Most launches end with a right-to-left slide through overridePendingTransition,
 * which casts the Context to Activity, so callers of those methods must pass an Activity or the
 * cast throws ClassCastException.
 */
package com.dalralio.lawyerapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dalralio.lawyerapp.activity.AboutActivity;
import com.dalralio.lawyerapp.activity.AccidentScenePhotoActivity;
import com.dalralio.lawyerapp.activity.AddContractActivity;
import com.dalralio.lawyerapp.activity.AddContractUser;
import com.dalralio.lawyerapp.activity.AllCommentActivity;
import com.dalralio.lawyerapp.activity.AskActivity;
import com.dalralio.lawyerapp.activity.BalanceActivity;
import com.dalralio.lawyerapp.activity.BankCardAddActivity;
import com.dalralio.lawyerapp.activity.BigImgBrowse;
import com.dalralio.lawyerapp.activity.CenterInfoActivity;
import com.dalralio.lawyerapp.activity.CenterInfoActivity2;
import com.dalralio.lawyerapp.activity.ChatMessageActivity;
import com.dalralio.lawyerapp.activity.ChoiceCityActivity;
import com.dalralio.lawyerapp.activity.ChongZhiActivity;
import com.dalralio.lawyerapp.activity.CommentDeatailActivity;
import com.dalralio.lawyerapp.activity.CommonActivity;
import com.dalralio.lawyerapp.activity.ContractDetailActivity;
import com.dalralio.lawyerapp.activity.ContractOrderActivity;
import com.dalralio.lawyerapp.activity.ContractWebActivity;
import com.dalralio.lawyerapp.activity.CouponActivity;
import com.dalralio.lawyerapp.activity.DiscussionContentActivity;
import com.dalralio.lawyerapp.activity.EditEmailActivity;
import com.dalralio.lawyerapp.activity.EditIdCardActivity;
import com.dalralio.lawyerapp.activity.EditNameActivity;
import com.dalralio.lawyerapp.activity.EditNicknameActivity;
import com.dalralio.lawyerapp.activity.EditPhoneActivity;
import com.dalralio.lawyerapp.activity.EditTxtActivity;
import com.dalralio.lawyerapp.activity.ElectronicContractActivity;
import com.dalralio.lawyerapp.activity.FindPwdActivity;
import com.dalralio.lawyerapp.activity.GoodFieldActivity;
import com.dalralio.lawyerapp.activity.GoodsDetailActivity;
import com.dalralio.lawyerapp.activity.GoodsDetailActivity2;
import com.dalralio.lawyerapp.activity.IdcardInfoEnterActivity;
import com.dalralio.lawyerapp.activity.IdcardInfoReadActivity;
import com.dalralio.lawyerapp.activity.IdentityLoad1Activity;
import com.dalralio.lawyerapp.activity.IdentityLoad2Activity;
import com.dalralio.lawyerapp.activity.IdentityRenZheng;
import com.dalralio.lawyerapp.activity.IndexLawyerInfoActivity;
import com.dalralio.lawyerapp.activity.IndexMyInfoActivity;
import com.dalralio.lawyerapp.activity.InfoEnterActivity;
import com.dalralio.lawyerapp.activity.IntegralGoodsList;
import com.dalralio.lawyerapp.activity.IntroduceActivity;
import com.dalralio.lawyerapp.activity.JiaoTongActivity;
import com.dalralio.lawyerapp.activity.JifenListActivity;
import com.dalralio.lawyerapp.activity.LawerIncomeActivity;
import com.dalralio.lawyerapp.activity.LawyerAuditFileActivity;
import com.dalralio.lawyerapp.activity.LawyerCallBeiGaoServeing2;
import com.dalralio.lawyerapp.activity.LawyerChooseActivity;
import com.dalralio.lawyerapp.activity.LawyerCommNegoActivity;
import com.dalralio.lawyerapp.activity.LawyerCommentActivity;
import com.dalralio.lawyerapp.activity.LawyerDiscussActivity;
import com.dalralio.lawyerapp.activity.LawyerLetterActivity;
import com.dalralio.lawyerapp.activity.LawyerMainActivity;
import com.dalralio.lawyerapp.activity.LawyerPayLackActivity;
import com.dalralio.lawyerapp.activity.LawyerPersonInfoActivity;
import com.dalralio.lawyerapp.activity.LawyerPersonInfoActivity2;
import com.dalralio.lawyerapp.activity.LawyerPersonInfoActivity3;
import com.dalralio.lawyerapp.activity.LawyerPromotePayActivity;
import com.dalralio.lawyerapp.activity.LawyerRegister2Activity;
import com.dalralio.lawyerapp.activity.LawyerRegister3Activity;
import com.dalralio.lawyerapp.activity.LawyerRegisterActivity;
import com.dalralio.lawyerapp.activity.LawyerRegisterAlterActivity;
import com.dalralio.lawyerapp.activity.LawyerRepresentActivity;
import com.dalralio.lawyerapp.activity.LawyerRepresentServeActivity;
import com.dalralio.lawyerapp.activity.LawyerRewardActivity;
import com.dalralio.lawyerapp.activity.LawyerServeActivity;
import com.dalralio.lawyerapp.activity.LawyerServeingActivity;
import com.dalralio.lawyerapp.activity.LawyerShareActivity;
import com.dalralio.lawyerapp.activity.LawyerTalkActivity;
import com.dalralio.lawyerapp.activity.LawyerUserServeingActivity2;
import com.dalralio.lawyerapp.activity.LawyerWeituo2;
import com.dalralio.lawyerapp.activity.LawyerWeituoQuikuan;
import com.dalralio.lawyerapp.activity.LawyerWriteFileActivity;
import com.dalralio.lawyerapp.activity.LayerPromote2Activity;
import com.dalralio.lawyerapp.activity.LayerSubmitOrderActivity;
import com.dalralio.lawyerapp.activity.LoginUserActivity;
import com.dalralio.lawyerapp.activity.MainActivity;
import com.dalralio.lawyerapp.activity.MyCertificateActivity;
import com.dalralio.lawyerapp.activity.MyDiscussionActivity;
import com.dalralio.lawyerapp.activity.MyOrderActivity;
import com.dalralio.lawyerapp.activity.MyServeActivity;
import com.dalralio.lawyerapp.activity.MyWebActivity;
import com.dalralio.lawyerapp.activity.OrderDetail;
import com.dalralio.lawyerapp.activity.OrderDetailLawyerFinishActivity;
import com.dalralio.lawyerapp.activity.OrderDetailWeiTuoFinishActivity;
import com.dalralio.lawyerapp.activity.OrderDetailZiXunFinishActivity;
import com.dalralio.lawyerapp.activity.OrderManagerActivity;
import com.dalralio.lawyerapp.activity.PayActivity;
import com.dalralio.lawyerapp.activity.PhoneOrderDetailActivity;
import com.dalralio.lawyerapp.activity.PlayVideoActivity;
import com.dalralio.lawyerapp.activity.PostTopicActivity;
import com.dalralio.lawyerapp.activity.PriceOrderDetailActivity;
import com.dalralio.lawyerapp.activity.QualityInformationActivity;
import com.dalralio.lawyerapp.activity.QuickReplyActivity;
import com.dalralio.lawyerapp.activity.RepresentOrderDetailActivity;
import com.dalralio.lawyerapp.activity.SearchGoodActivity;
import com.dalralio.lawyerapp.activity.SearchPostActivity;
import com.dalralio.lawyerapp.activity.ServeTemplet1Activity;
import com.dalralio.lawyerapp.activity.ServeTemplet2Activity;
import com.dalralio.lawyerapp.activity.SetAddressActivity;
import com.dalralio.lawyerapp.activity.SetBeizuActivity;
import com.dalralio.lawyerapp.activity.ShopIntegral;
import com.dalralio.lawyerapp.activity.ShowNaviAboutActivity;
import com.dalralio.lawyerapp.activity.SignActivity;
import com.dalralio.lawyerapp.activity.SignDrawActivity;
import com.dalralio.lawyerapp.activity.SignPasswordActivity;
import com.dalralio.lawyerapp.activity.SignTemplateActivity;
import com.dalralio.lawyerapp.activity.SubmitOrderIntegral;
import com.dalralio.lawyerapp.activity.TakeFacePicActivity;
import com.dalralio.lawyerapp.activity.TakeIdentityPicActivity2;
import com.dalralio.lawyerapp.activity.ThankPayActivity;
import com.dalralio.lawyerapp.activity.ThemePKActivity;
import com.dalralio.lawyerapp.activity.TrafficFMActivity;
import com.dalralio.lawyerapp.activity.TrafficHotActivity;
import com.dalralio.lawyerapp.activity.TrafficMoreActivity;
import com.dalralio.lawyerapp.activity.UseHelpActivity;
import com.dalralio.lawyerapp.activity.UseHelpDetailActivity;
import com.dalralio.lawyerapp.activity.UserRegisterActivity;
import com.dalralio.lawyerapp.activity.WeiTouLawyerPayLackActivity;
import com.dalralio.lawyerapp.activity.WeituoOrderDetail;
import com.dalralio.lawyerapp.activity.WinningListActivity;
import com.dalralio.lawyerapp.activity.YiPiaoLianPayWeb;
import com.dalralio.lawyerapp.model.CaseInfo;
import com.dalralio.lawyerapp.model.CommentInfo;
import com.dalralio.lawyerapp.model.Contact;
import com.dalralio.lawyerapp.model.DiscussionModel;
import com.dalralio.lawyerapp.model.LawyerInfo;
import com.dalralio.lawyerapp.model.Order;
import com.dalralio.lawyerapp.model.UserInfo;
import com.dalralio.lawyerapp.model.UserProfile;
import com.dalralio.lawyerapp.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Has no instance state; every member is static, so screens call it as
 * ActivityLauncher.startX(activity, ...) with the current Activity as the Context.
 */
public class ActivityLauncher {

	/**
	 * Shared slot for the Intent built by the latest launcher call. Each method assigns a fresh
	 * Intent before using it, so nothing from an earlier call leaks into a later one. The value
	 * left behind is only the last Intent started.
	 */
	private static Intent intent;

	/**
	 * 律师服务
	 * 
	 * @param context
	 */
	public static void startLawyerServe(Context context) {
		// The login gate repeated by most launchers: when isLoggedIn is false, the target screen
		// is not opened and every other argument is ignored. Nothing here remembers which screen
		// was requested, so reopening it after login is up to the caller.
		if (!isLoggedIn()) {
			// Every gated method passes request code 6 here. The caller's onActivityResult
			// therefore sees 6 after a redirected login, whichever screen was asked for and
			// whatever request code that screen would have used itself.
			openLoginForResult(context, 6);
		} else {
			// Plain explicit Intent with no extras and no flags, so a new LawyerServeActivity
			// entry is pushed on top of the caller.
			intent = new Intent(context, LawyerServeActivity.class);
			// The launch itself needs only a Context, but the transition call right after it still
			// casts to Activity, so a non-Activity Context fails there.
			context.startActivity(intent);
			((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
	}

	/**
	 * 签本
	 * 
	 * @param context
	 */
	public static void startSign(Context context) {
		// Same gate as startLawyerServe. A signed-out user reaches the login screen under request
		// code 6, not the signing screen.
		if (!isLoggedIn()) {
			openLoginForResult(context, 6);
		} else {
			// No extras are attached, so SignActivity must obtain any data it shows by itself.
			intent = new Intent(context, SignActivity.class);
			context.startActivity(intent);
			((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
	}

	/**
	 * 律师服务功能介绍
	 * 
	 * @param context
	 */
	public static void startIntroduce(Context context) {
		// Not behind the login gate, so this introduction opens for signed-out users too. It is
		// also one of the few launchers without an Activity cast or a custom transition, so the
		// system's default animation plays.
		intent = new Intent(context, IntroduceActivity.class);
		// SINGLE_TOP: if an IntroduceActivity is already at the top of the task, that instance
		// receives this Intent through onNewIntent instead of a second copy being stacked on it.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		context.startActivity(intent);
	}

	/**
	 * 身份认证
	 */
	public static void startIdentityRenZheng(Context context) {
		// Identity verification is gated like the other personal screens; a signed-out user is
		// sent to login first.
		if (!isLoggedIn()) {
			openLoginForResult(context, 6);
		} else {
			// No extras: IdentityRenZheng is opened bare on top of the caller.
			intent = new Intent(context, IdentityRenZheng.class);
			context.startActivity(intent);
			((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
	}

	/**
	 * 出行详情
	 * 
	 * @param context
	 */
	public static void startJiaoTong(Context context) {
		// Gated; the travel screen is only shown when isLoggedIn passes all three of its checks.
		if (!isLoggedIn()) {
			openLoginForResult(context, 6);
		} else {
			intent = new Intent(context, JiaoTongActivity.class);
			context.startActivity(intent);
			((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
	}

	/**
	 * 搜索贴吧
	 */
	public static void startSearchPost(Context context) {
		// Search opens only for a logged-in user; otherwise the login redirect runs with code 6.
		if (!isLoggedIn()) {
			openLoginForResult(context, 6);
		} else {
			intent = new Intent(context, SearchPostActivity.class);
			context.startActivity(intent);
			((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
	}

	/**
	 * 我的交通贴吧
	 */
	public static void startMyDiscussion(Context context) {
		// The user's own discussion list needs a session, hence the gate before anything else.
		if (!isLoggedIn()) {
			openLoginForResult(context, 6);
		} else {
			intent = new Intent(context, MyDiscussionActivity.class);
			context.startActivity(intent);
			((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
	}

	/**
	 * 聊天消息
	 */
	public static void startChatMessage(Context context) {
		// Chat messages are gated the same way; no conversation data is passed, the target opens
		// bare.
		if (!isLoggedIn()) {
			openLoginForResult(context, 6);
		} else {
			intent = new Intent(context, ChatMessageActivity.class);
			context.startActivity(intent);
			((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
	}

	/**
	 * 积分商城
	 */
	public static void startShopIntegral(Context context) {
		// Points shop: gated, no extras, plain startActivity, so no result comes back to the
		// caller.
		if (!isLoggedIn()) {
			openLoginForResult(context, 6);
		} else {
			intent = new Intent(context, ShopIntegral.class);
			context.startActivity(intent);
			((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
	}

	/**
	 * 积分达人
	 */
	public static void startJifenList(Context context) {
		if (!isLoggedIn()) {
			openLoginForResult(context, 6);
		} else {
			// Unlike most launchers, this one casts to Activity even for the start call itself.
			// That behaves the same as context.startActivity, but a non-Activity Context fails at
			// this cast before anything is launched.
			intent = new Intent(context, JifenListActivity.class);
			((Activity) context).startActivity(intent);
			((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
	}

	/**
	 * 我的订单
	 */
	public static void startMyOrder(Context context) {
		if (!isLoggedIn()) {
			openLoginForResult(context, 6);
		} else {
			// Same Activity-cast launch as startJifenList; the order list gets no extras and
			// returns no result.
			intent = new Intent(context, MyOrderActivity.class);
			((Activity) context).startActivity(intent);
			((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
	}

	/**
	 * 搜索商品界面
	 */
	public static void startSearchGood(Context context) {
		if (!isLoggedIn()) {
			openLoginForResult(context, 6);
		} else {
			// Goods search opens bare; whatever the user picks there is not returned, since plain
			// startActivity is used.
			intent = new Intent(context, SearchGoodActivity.class);
			((Activity) context).startActivity(intent);
			((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
	}

	/**
	 * 电子合同界面
	 */
	public static void startElectronicContract(Context context) {
		if (!isLoggedIn()) {
			openLoginForResult(context, 6);
		} else {
			// Electronic contract list: gated, no extras, plain start.
			intent = new Intent(context, ElectronicContractActivity.class);
			context.startActivity(intent);
			((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
	}

	/**
	 * 增加合同
	 */
	public static void startAddContract(Context context) {
		if (!isLoggedIn()) {
			openLoginForResult(context, 6);
		} else {
			// Opens the add-contract screen without a request code; compare startAddContractUser,
			// which starts its screen for a result.
			intent = new Intent(context, AddContractActivity.class);
			context.startActivity(intent);
			((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
	}

	/**
	 * 播放视频
	 * 
	 * @param context
	 */
	public static void startPlayVideo(Context context) {
		// Gated, but there is no overridePendingTransition after the start, so the video screen
		// appears with the default system animation instead of the slide used elsewhere.
		if (!isLoggedIn()) {
			openLoginForResult(context, 6);
		} else {
			// No video source is attached to the Intent, so PlayVideoActivity must decide by
			// itself what to play.
			intent = new Intent(context, PlayVideoActivity.class);
			context.startActivity(intent);
		}
	}

	/**
	 * 交通贴吧
	 * 
	 * @param context
	 */
	public static void startTrafficFM(Context context) {
		if (!isLoggedIn()) {
			openLoginForResult(context, 6);
		} else {
			// Activity-cast launch with no extras; this forum home screen needs no arguments.
			intent = new Intent(context, TrafficFMActivity.class);
			((Activity) context).startActivity(intent);
			((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
	}

	/**
	 * 城市选择
	 */
	public static void startChoiceCity(Context context) {
		// City choice is gated and started for a result, so whatever ChoiceCityActivity returns
		// reaches the caller's onActivityResult.
		if (!isLoggedIn()) {
			openLoginForResult(context, 6);
		} else {
			// Request code 1 is also used by startTrafficHot, startTrafficMore,
			// startTrafficMoreByCity, startGoodField, startEditNickname, startEditPhone,
			// startEditEmail, startEditName and startEditIdCard, so a caller that opens more than
			// one of these must tell them apart by other means.
			intent = new Intent(context, ChoiceCityActivity.class);
			((Activity) context).startActivityForResult(intent, 1);
			((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
	}

	/**
	 * 感谢支付
	 * 
	 * @param context
	 */
	public static void startThankPay(Context context) {
		// Not gated: the thank-you screen opens whether or not a session exists.
		intent = new Intent(context, ThankPayActivity.class);
		((Activity) context).startActivity(intent);
		((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	/**
	 * 首页
	 */
	public static void startMain(Context context) {
		// Not gated, so it can be used to return home from any state, including after a logout.
		intent = new Intent(context, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);//如果已存在于task中，就关闭其上的所有activity
		// addFlags ORs SINGLE_TOP into the CLEAR_TOP set just above. Together they keep an
		// existing MainActivity, finish everything above it and deliver this Intent through
		// onNewIntent. Calling setFlags after this line would drop SINGLE_TOP again.
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// No extras are sent, so a reused MainActivity gets an empty Intent in onNewIntent;
		// startMainWithPush is the variant that carries a payload.
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	/**
	 * 快速回复
	 * 
	 * @param context
	 * @param mark
	 */
	public static void startQuickReply(Context context, int mark) {
		// Gated; when the user is signed out, the request code becomes 6 and the caller's mark is
		// not used.
		if (!isLoggedIn()) {
			openLoginForResult(context, 6);
		} else {
			// mark is used directly as the request code, so the caller chooses the value it will
			// later match in onActivityResult.
			intent = new Intent(context, QuickReplyActivity.class);
			((Activity) context).startActivityForResult(intent, mark);
			((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
	}

	/**
	 * 律师服务界面
	 * 
	 * @param context
	 * @param fromWho
	 * @param obj
	 */
	public static void startLawyerServeing(Context context, int fromWho, LawyerInfo obj) {
		// Gated entry to the lawyer service screen; a signed-out user gets the login redirect and
		// obj is dropped.
		if (!isLoggedIn()) {
			openLoginForResult(context, 6);

		} else {
			intent = new Intent(context, LawyerServeingActivity.class);
			// CLEAR_TOP plus the SINGLE_TOP on the next line means a LawyerServeingActivity
			// already in the task is kept and handed this Intent. Its new extras arrive only
			// through onNewIntent, not through getIntent, unless that screen calls setIntent.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);//如果LawyerServeing已存在于task中，则关闭其上的activity
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// fromWho is forwarded as an int without checks; the meaning of each value is decided
			// by the receiving screen.
			intent.putExtra("fromWho", fromWho);
			// The LawyerInfo object travels under the "lawyerInfo" key, the same key
			// startLawyerComment uses.
			intent.putExtra("lawyerInfo", obj);
			context.startActivity(intent);
			((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
	}

	/**
	 * 启动登录界面
	 * @param context
	 * @param requestCode
	 * @param pushJsonStr
	 */
	public static void openLoginWithPush(Context context, int requestCode, String pushJsonStr) {
		// Sends the app-defined "lawyerapp_close_ac" action before opening login. sendBroadcast
		// returns at once and receivers run asynchronously, so the login screen may be requested
		// before any receiver has handled the broadcast.
		context.sendBroadcast(new Intent("lawyerapp_close_ac"));

		// Not gated: this is itself a login entry point, used regardless of the current session.
		intent = new Intent(context, LoginUserActivity.class);
		// pushJsonStr is handed over unchanged. Apart from this extra, the method runs the same
		// steps as openLoginForResult.
		intent.putExtra("pushJsonStr", pushJsonStr);
		// Only CLEAR_TOP is set (no SINGLE_TOP), and the caller-supplied requestCode is used for
		// the result.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);//如果LoginUserActivity已存在于task中，则关闭其上的activity
		((Activity) context).startActivityForResult(intent, requestCode);
		((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	/**
	 * 律师快速选择
	 * 
	 * @param context
	 * @param fromWho
	 * @param id
	 * @param isDaixiao
	 */
	public static void startLawyerChoose(Context context, int fromWho, String id, boolean isDaixiao) {
		// Gated; a signed-out user reaches login instead of the lawyer picker.
		if (!isLoggedIn()) {
			openLoginForResult(context, 6);
		} else {
			intent = new Intent(context, LawyerChooseActivity.class);
			// CLEAR_TOP with the SINGLE_TOP on the next line reuses a LawyerChooseActivity already
			// in the task and finishes the screens above it.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("fromWho", fromWho);
			// The key is "OrderId" with a capital O. Extra keys are case-sensitive, so the
			// receiver must read this exact spelling, which startServeTemplet1 and
			// startServeTemplet2 also use, while the order-detail launchers use "orderId".
			intent.putExtra("OrderId", id);
			// isDaixiao is the same boolean key that startLawyerPersonInfo fills from its boo
			// argument.
			intent.putExtra("isDaixiao", isDaixiao);
			context.startActivity(intent);
			((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
	}

	/**
	 * 大图浏览
	 * 
	 * @param context
	 * @param currentIndex
	 * @param obj
	 */
	public static void startBigImgBrowse(Context context, int currentIndex, ArrayList obj) {
		// Gated first, so a signed-out user is redirected even when the list would have been
		// empty.
		if (!isLoggedIn()) {
			openLoginForResult(context, 6);
		} else {
			// A null or empty list makes the method return without opening anything and without
			// any feedback. For example, an empty ArrayList skips the launch, while a one-element
			// list opens the browser.
			if (obj != null) {
				if (obj.size() > 0) {
					intent = new Intent(context, BigImgBrowse.class);
					// The raw list is stored with putStringArrayListExtra, so its elements are
					// read back as Strings.
					intent.putStringArrayListExtra("imgUrlArr", obj);
					// currentIndex is passed as given and is not checked against the list size
					// here; with three URLs, an index of 5 still reaches BigImgBrowse unchanged.
					intent.putExtra("currentIndex", currentIndex);
					// Plain start with no transition override, so the image viewer uses the
					// default animation.
					context.startActivity(intent);
				}
			}
		}
	}

	/**
	 * 付款不足
	 * 
	 * @param context
	 * @param fromWho
	 * @param obj
	 */
	public static void startLawyerPayLack(Context context, int fromWho, HashMap obj) {
		// Gated; the payment-shortfall screen needs a session.
		if (!isLoggedIn()) {
			openLoginForResult(context, 6);
		} else {
			intent = new Intent(context, LawyerPayLackActivity.class);
			intent.putExtra("fromWho", fromWho);
			// The HashMap goes in as a Serializable extra, so every key and value in it must be
			// serializable when the Intent is marshalled for the launch.
			intent.putExtra("infoMap", obj);
			((Activity) context).startActivityForResult(intent, 26);
			((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
	}

	/***
	 * 订单详情
	 * 
	 * @param context
	 * @param obj
	 */
	public static void startOrderDetail(Context context, CaseInfo obj) {
		if (!isLoggedIn()) {
			openLoginForResult(context, 6);
		} else {
			// Order detail for a CaseInfo object, opened without a result.
			intent = new Intent(context, OrderDetail.class);
			// The whole CaseInfo object goes under "orderInfo"; other order-detail launchers pass
			// only an id string instead.
			intent.putExtra("orderInfo", obj);
			context.startActivity(intent);
			((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}

	}

	/**
	 * 资讯委托订单详情
	 * 
	 * @param context
	 * @param obj
	 */
	public static void startPriceOrderDetail(Context context, Order obj) {
		if (!isLoggedIn()) {
			openLoginForResult(context, 6);
		} else {
			// Price order detail is driven by a full Order object rather than an id.
			intent = new Intent(context, PriceOrderDetailActivity.class);
			// "info" is the key shared by several launchers here, each carrying a different object
			// type (Order, CommentInfo, LawyerInfo).
			intent.putExtra("info", obj);
			context.startActivity(intent);
			((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}

	}

	/**
	 * 用户与律师联系的对话框界面
	 * 
	 * @param context
	 * @param obj
	 * @param fromWhere
	 * @param flag
	 */
	public static void startLawyerUserServeing(Context context, Order obj, int fromWhere, int flag) {
		// Gated; when redirected, the request code is 6, not the caller's flag.
		if (!isLoggedIn()) {
			openLoginForResult(context, 6);
		} else {
			intent = new Intent(context, LawyerUserServeingActivity2.class);
			// CLEAR_TOP with SINGLE_TOP keeps an existing LawyerUserServeingActivity2 and finishes
			// screens above it. The new "info" Order then reaches that instance only through
			// onNewIntent.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("info", obj);
			// fromWhere is an int extra; the separate flag parameter is used only as the request
			// code.
			intent.putExtra("fromWhere", fromWhere);
			((Activity) context).startActivityForResult(intent, flag);
			((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
	}

	/**
	 * 话题PK
	 * 
	 * @param context
	 * @param contact
	 */
	public static void startThemePK(Context context, Contact contact) {
		// Gated; the topic PK screen opens only with a session.
		if (!isLoggedIn()) {
			openLoginForResult(context, 6);
		} else {
			intent = new Intent(context, ThemePKActivity.class);
			// The Contact object is passed under "ideaInfo".
			intent.putExtra("ideaInfo", contact);
			context.startActivity(intent);
			((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
	}

	/**
	 * 热点FM-精华
	 * 
	 * @param context
	 * @param profile
	 */
	public static void startTrafficHot(Context context, UserProfile profile) {
		// Gated. When redirected to login, profile is left untouched, because the setToken call
		// below is skipped.
		if (!isLoggedIn()) {
			openLoginForResult(context, 6);
		} else {
			// Writes "hot" into the caller's own UserProfile before attaching it, so the caller's
			// object keeps that token afterwards. A null profile throws NullPointerException here.
			// startTrafficMore attaches its profile under the same key without setting a token.
			profile.setToken("hot");
			intent = new Intent(context, TrafficHotActivity.class);
			// Attached under "fMitem", the same key startTrafficMore uses for its UserProfile.
			intent.putExtra("fMitem", profile);

			((Activity) context).startActivityForResult(intent, 1);
			((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
	}

	/**
	 * 消息评论详情
	 * 
	 * @param context
	 * @param obj
	 */
	public static void startCommentDetail(Context context, CommentInfo obj) {
		if (!isLoggedIn()) {
			openLoginForResult(context, 6);
		} else {
			// Comment detail receives the CommentInfo object itself under "info".
			intent = new Intent(context, CommentDeatailActivity.class);
			intent.putExtra("info", obj);
			context.startActivity(intent);
			((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}

	}

	/**
	 * 话题详情
	 * 
	 * @param context
	 * @param obj
	 * @param position
	 */
	public static void startDiscussionContent(Context context, DiscussionModel obj, int position) {
		// Gated; signed-out users go to login under code 6, not code 2.
		if (!isLoggedIn()) {
			openLoginForResult(context, 6);
		} else {
			// Started for result with request code 2, which no other launcher here uses, and
			// without a transition override.
			intent = new Intent(context, DiscussionContentActivity.class);
			// position is forwarded as an int together with the model, so the receiving screen
			// gets both the item and its index.
			intent.putExtra("position", position);
			intent.putExtra("discussionmodel", obj);
			((Activity) context).startActivityForResult(intent, 2);
		}
	}

	/**
	 * 律师评论
	 * 
	 * @param context
	 * @param obj
	 */
	public static void startLawyerComment(Context context, LawyerInfo obj) {
		if (!isLoggedIn()) {
			openLoginForResult(context, 6);
		} else {
			// CLEAR_TOP with SINGLE_TOP reuses an existing LawyerCommentActivity; a different
			// lawyer's data then arrives only via onNewIntent.
			intent = new Intent(context, LawyerCommentActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("lawyerInfo", obj);
			context.startActivity(intent);
			((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
	}

	/**
	 * 付款不足
	 * 
	 * @param context
	 * @param obj
	 * @param fromWho
	 * @param map
	 */
	public static void startWeiTouLawyerPayLack(Context context, LawyerInfo obj, int fromWho, HashMap map) {
		// Gated like startLawyerPayLack, but it also carries a LawyerInfo.
		if (!isLoggedIn()) {
			openLoginForResult(context, 6);
		} else {
			intent = new Intent(context, WeiTouLawyerPayLackActivity.class);
			intent.putExtra("info", obj);
			intent.putExtra("fromWho", fromWho);
			// Same "infoMap" key and request code 26 as startLawyerPayLack, so the map must again
			// hold only serializable values.
			intent.putExtra("infoMap", map);
			((Activity) context).startActivityForResult(intent, 26);
			((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
	}

	/**
	 * 委托择办律师
	 * 
	 * @param context
	 * @param uid
	 *            律师id
	 */
	public static void startLawyerPersonInfo3(Context context, String uid) {
		// Gated; only the lawyer's uid string is passed, not a LawyerInfo object.
		if (!isLoggedIn()) {
			openLoginForResult(context, 6);
		} else {
			intent = new Intent(context, LawyerPersonInfoActivity3.class);
			// Request code 69 is also used by startLawyerPersonInfo and startLayerPromote2.
			intent.putExtra("uid", uid);
			((Activity) context).startActivityForResult(intent, 69);
			((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
	}

	/**
	 * 意外现场照片
	 *
	 * @param context
	 * @param flag
	 */
	public static void startAccidentScenePhoto(Context context, String theJsonStr, int flag) {
		// Gated; flag serves as the request code.
		if (!isLoggedIn()) {
			openLoginForResult(context, 6);
		} else {
			intent = new Intent(context, AccidentScenePhotoActivity.class);
			// theJsonStr is passed as a raw string; any parsing is left to
			// AccidentScenePhotoActivity.
			intent.putExtra("theJsonStr", theJsonStr);
			((Activity) context).startActivityForResult(intent, flag);
			((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
	}

	/**
	 * 详情地址设置
	 *
	 * @param context
	 * @param flag
	 */
	public static void startSetAddress(Context context, String theJsonStr, int flag, int type) {
		if (!isLoggedIn()) {
			openLoginForResult(context, 6);
		} else {
			// Address editing is started for result with the caller's flag as request code.
			intent = new Intent(context, SetAddressActivity.class);
			// The JSON string parameter goes under the key "address", not "theJsonStr".
			intent.putExtra("address", theJsonStr);
			// type is an int extra forwarded without checks.
			intent.putExtra("type", type);
			((Activity) context).startActivityForResult(intent, flag);
			((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
	}

	/**
	 * 积分提交订单
	 *
	 * @param context
	 */
	public static void startSubmitOrderIntegral(Context context, String goodsId, int goodsNum, String specValue) {
		// Gated; a signed-out user never reaches the points-order screen.
		if (!isLoggedIn()) {
			openLoginForResult(context, 6);
		} else {
			intent = new Intent(context, SubmitOrderIntegral.class);
			intent.putExtra("goodsId", goodsId);
			// specValue is stored under "specStr"; the receiver must use that key.
			intent.putExtra("specStr", specValue);
			// goodsNum is not range-checked here, so a zero or negative count reaches the order
			// screen unchanged. The result comes back under request code 0, shared with
			// startGoodsDetail.
			intent.putExtra("goodsNum", goodsNum);
			((Activity) context).startActivityForResult(intent, 0);
			((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
	}

	/**
	 * 律师信息
	 * 
	 * @param context
	 * @param uid
	 *            律师id
	 * @param durationTime
	 * @param fromWho
	 * @param theSelected
	 * @param boo
	 */
	public static void startLawyerPersonInfo(Context context, String uid, long durationTime, int fromWho, LawyerInfo theSelected, boolean boo) {
		// Gated; all six arguments are dropped on redirect.
		if (!isLoggedIn()) {
			openLoginForResult(context, 6);
		} else {
			intent = new Intent(context, LawyerPersonInfoActivity.class);
			intent.putExtra("uid", uid);
			// durationTime is stored as a long extra, so it must be read with getLongExtra.
			intent.putExtra("durationTime", durationTime);
			intent.putExtra("fromWho", fromWho);
			intent.putExtra("theSelected", theSelected);
			// The boolean parameter boo is stored under "isDaixiao", matching startLawyerChoose.
			intent.putExtra("isDaixiao", boo);
			((Activity) context).startActivityForResult(intent, 69);
			((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
	}

	/**
	 * 服务模块2
	 *
	 * @param context
	 */
	public static void startServeTemplet2(Context context, String title, LawyerInfo obj, String OrderId, String order_no, int flag) {
		// Gated; flag is the request code when logged in, and 6 replaces it otherwise.
		if (!isLoggedIn()) {
			openLoginForResult(context, 6);
		} else {
			intent = new Intent(context, ServeTemplet2Activity.class);
			intent.putExtra("title", title);
			intent.putExtra("info", obj);
			// "OrderId" is capitalised as in startLawyerChoose; order_no travels separately under
			// "order_no".
			intent.putExtra("OrderId", OrderId);
			intent.putExtra("order_no", order_no);
			((Activity) context).startActivityForResult(intent, flag);
			((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
	}

	/**
	 * 律所经理,付款前
	 * 
	 * @param context
	 * @param money
	 * @param obj
	 * @param zixunId
	 * @param zixunTypeName
	 * @param price_team_id 
	 */
	public static void startLawyerPromotePay(Context context, String money, LawyerInfo obj, String zixunId, String zixunTypeName, String price_team_id) {
		// Gated pre-payment screen; every value is passed as given, without checks.
		if (!isLoggedIn()) {
			openLoginForResult(context, 6);
		} else {
			intent = new Intent(context, LawyerPromotePayActivity.class);
			intent.putExtra("info", obj);
			// money is forwarded as a String and is not parsed or validated here.
			intent.putExtra("money", money);
			intent.putExtra("zixunId", zixunId);
			intent.putExtra("zixunTypeName", zixunTypeName);
			// Request code 26 again, so payment-related results from three launchers share one
			// code in the caller.
			intent.putExtra("price_team_id", price_team_id);
			((Activity) context).startActivityForResult(intent, 26);
			((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
	}

	/**
	 * 资讯委托
	 * 
	 * @param context
	 * @param zixunId
	 * @param zixunTypeName
	 */
	public static void startLayerPromote2(Context context, String zixunId, String zixunTypeName) {
		// Gated; the consultation id and type name are forwarded as plain strings.
		if (!isLoggedIn()) {
			openLoginForResult(context, 6);
		} else {
			intent = new Intent(context, LayerPromote2Activity.class);
			intent.putExtra("zixunId", zixunId);
			// Same two keys as startLayerSubmitOrder, but this one is started for result with code
			// 69.
			intent.putExtra("zixunTypeName", zixunTypeName);
			((Activity) context).startActivityForResult(intent, 69);
			((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
	}

	//意票联支付界面
	public static void startYiPiaoLianPayWeb(Context context, String url, String out_trade_no, int flag) {
		// Not gated: the payment web page opens whether or not a session exists.
		intent = new Intent(context, YiPiaoLianPayWeb.class);
		// The URL goes under "link", the key startMyWeb also uses.
		intent.putExtra("link", url);
		// out_trade_no is stored under "title", so the receiving screen finds the trade number
		// under that key.
		intent.putExtra("title", out_trade_no);
		((Activity) context).startActivityForResult(intent, flag);
		((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	/**
	 * 交通热点
	 * 
	 * @param context
	 */
	public static void startTrafficMore(Context context, String cityId, String cityName, UserProfile userProfile) {
		// Gated; cityId and cityName are forwarded without checks.
		if (!isLoggedIn()) {
			openLoginForResult(context, 6);
		} else {
			intent = new Intent(context, TrafficMoreActivity.class);
			intent.putExtra("cityId", cityId);
			// The city name uses the key "city", not "cityName".
			intent.putExtra("city", cityName);
			// Unlike startTrafficMoreByCity, this variant also attaches a UserProfile under
			// "fMitem".
			intent.putExtra("fMitem", userProfile);
			((Activity) context).startActivityForResult(intent, 1);
			((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
	}

	/**
	 * 身份证信息录入
	 * 
	 * @param context
	 */
	public static void startIdcardInfoEnter(Context context, String filePath, String name, String indetityNum) {
		// Gated; request code 67 is shared with startInfoEnter and startIdcardInfoRead.
		if (!isLoggedIn()) {
			openLoginForResult(context, 6);
		} else {
			intent = new Intent(context, IdcardInfoEnterActivity.class);
			intent.putExtra("filePath", filePath);
			intent.putExtra("name", name);
			// The parameter indetityNum is stored under "identityNum", the same key that
			// startInfoEnter uses.
			intent.putExtra("identityNum", indetityNum);
			((Activity) context).startActivityForResult(intent, 67);
			((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
	}

	/**
	 * 填写信息界面
	 * 
	 * @param context
	 */
	public static void startInfoEnter(Context context, String name, String identityNum, String identityFilePath, String faceFilePath) {
		if (!isLoggedIn()) {
			openLoginForResult(context, 6);
		} else {
			// Carries both image paths (identity and face) along with the name and number.
			intent = new Intent(context, InfoEnterActivity.class);
			intent.putExtra("name", name);
			intent.putExtra("identityNum", identityNum);
			intent.putExtra("identityFilePath", identityFilePath);
			// All four values are strings forwarded unchecked; empty paths pass through unchanged.
			intent.putExtra("faceFilePath", faceFilePath);
			((Activity) context).startActivityForResult(intent, 67);
			((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
	}

	/**
	 * 律所经理接待被告
	 * 
	 * @param context
	 * @param orderId
	 *            : 订单ID
	 * @param beigaoName
	 *            ：被告名称
	 * @param beigaoPhone
	 *            ：被告电话
	 * @param clientName
	 * @param basePrice
	 * @param zhuanjiPrice
	 * @param flag
	 */
	public static void startLawyerCallBeiGaoServeing(Context context, String orderId, String beigaoName, String beigaoPhone, String clientName, double basePrice, double zhuanjiPrice, int flag) {
		// Gated; flag serves as the request code.
		if (!isLoggedIn()) {
			openLoginForResult(context, 6);
		} else {
			intent = new Intent(context, LawyerCallBeiGaoServeing2.class);
			intent.putExtra("orderId", orderId);
			intent.putExtra("beigaoName", beigaoName);
			intent.putExtra("beigaoPhone", beigaoPhone);
			// clientName is stored under "client_name" with an underscore.
			intent.putExtra("client_name", clientName);
			// basePrice is a double extra and must be read with getDoubleExtra.
			intent.putExtra("basePrice", basePrice);
			// The zhuanjiPrice argument goes under the key "jianliPrice", so the receiver reads it
			// under that name.
			intent.putExtra("jianliPrice", zhuanjiPrice);
			((Activity) context).startActivityForResult(intent, flag);
			((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
	}

	/**
	 * 启动webview
	 * 
	 * @param context
	 * @param url
	 * @param title
	 */
	public static void startMyWeb(Context context, String url, String title, boolean falg) {
		// Not gated: general web pages open for signed-out users too.
		intent = new Intent(context, MyWebActivity.class);
		intent.putExtra("link", url);
		intent.putExtra("title", title);
		// The boolean falg is stored under "showBottomBar".
		intent.putExtra("showBottomBar", falg);
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	/**
	 * 律师注册第三步
	 * 
	 * @param context
	 */
	public static void startLawyerRegister3(Context context, HashMap obj) {
		// Registration steps are not gated, since they run before any session exists.
		intent = new Intent(context, LawyerRegister3Activity.class);
		// The three register steps each receive a HashMap under the same "infoMap" key, so the map
		// one step holds can be handed on to the next.
		intent.putExtra("infoMap", obj);
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	//我的优惠卷
	public static void startCoupon(Context context, boolean itemCanClick, int flag) {
		// Gated; flag is the request code when logged in.
		if (!isLoggedIn()) {
			openLoginForResult(context, 6);
		} else {
			intent = new Intent(context, CouponActivity.class);
			// itemCanClick is forwarded as a boolean, letting the caller open the list in a
			// selectable or read-only form.
			intent.putExtra("itemCanClick", itemCanClick);
			((Activity) context).startActivityForResult(intent, flag);
			((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
	}

	/************************
	 * Utilities method
	 ********************/
	//判断是否已登录
	public static boolean isLoggedIn() {
		// Reads the current user from the MyApplication singleton; all three checks below must
		// pass for a true result.
		UserInfo user = MyApplication.getInstance().getUser();
		// The null check comes first, so getToken is never called on a null user. Example: a user
		// whose token is "" but whose logged-in flag is true still yields false; a non-null user
		// with the flag set and a token such as "abc" yields true.
		if (user == null || !MyApplication.getInstance().isLoggedIn() || StringUtils.isEmpty(user.getToken())) {
			return false;
		}
		return true;
	}

	//获取全部评论
	public static void startAllComment(Context context) {
		// Gated; the comment list opens bare.
		if (!isLoggedIn()) {
			openLoginForResult(context, 6);
		} else {
			intent = new Intent(context, AllCommentActivity.class);
			context.startActivity(intent);
			((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
	}

	/**
	 * 启动订单
	 * 
	 * @param context
	 * @param flag
	 */
	public static void startOrderManager(Context context, int flag) {
		// Gated; flag here is an int extra, not a request code, and this launch returns no result.
		if (!isLoggedIn()) {
			openLoginForResult(context, 6);
		} else {
			intent = new Intent(context, OrderManagerActivity.class);
			// CLEAR_TOP without SINGLE_TOP, unlike the order-detail launchers that add both.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);//如果OrderManagerActivity已存在于task中，则关闭其上的activity
			intent.putExtra("flag", flag);
			context.startActivity(intent);
			((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
	}

	/**
	 * 律师信息
	 * 
	 * @param context
	 * @param uid
	 */
	public static void startLawyerPersonInfo2(Context context, String uid) {
		// Gated; same uid extra as startLawyerPersonInfo3.
		if (!isLoggedIn()) {
			openLoginForResult(context, 6);
		} else {
			intent = new Intent(context, LawyerPersonInfoActivity2.class);
			// Started without a result, unlike startLawyerPersonInfo and startLawyerPersonInfo3,
			// which use code 69.
			intent.putExtra("uid", uid);
			((Activity) context).startActivity(intent);
			((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
	}

	/**
	 * 律师界面填写信息界面
	 * 
	 * @param context
	 * @param id
	 */
	public static void startLawyerWeituo2(Context context, String id, int flag) {
		// Gated; flag becomes the request code.
		if (!isLoggedIn()) {
			openLoginForResult(context, 6);
		} else {
			intent = new Intent(context, LawyerWeituo2.class);
			// The id parameter is stored under "orderId".
			intent.putExtra("orderId", id);
			((Activity) context).startActivityForResult(intent, flag);
			((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
	}

	//跳到使用帮助详情
	public static void startUseHelpDetail(Context context, String title, String link) {
		// Not gated: help pages open for anyone.
		intent = new Intent(context, UseHelpDetailActivity.class);
		intent.putExtra("title", title);
		// The link parameter is stored under the key "number", so the receiver reads it there.
		intent.putExtra("number", link);
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	/**
	 * 编辑修改界面
	 * 
	 * @param context
	 * 
	 */
	public static void startEditTxt(Context context, String title, String tip, int flag) {
		// Gated; flag is the request code.
		if (!isLoggedIn()) {
			openLoginForResult(context, 6);
		} else {
			intent = new Intent(context, EditTxtActivity.class);
			intent.putExtra("title", title);
			// tip is stored under "txt".
			intent.putExtra("txt", tip);
			((Activity) context).startActivityForResult(intent, flag);
			((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
	}

	/**
	 * 电子签章上传图片界面
	 * 
	 * @param context
	 */
	public static void startIdentityLoad2(Context context, String zhengjianName, String zhengjianNum, String telephone) {
		// Gated; request code 28 is shared with startIdentityLoad1.
		if (!isLoggedIn()) {
			openLoginForResult(context, 6);
		} else {
			intent = new Intent(context, IdentityLoad2Activity.class);
			intent.putExtra("name", zhengjianName);
			// The document number is stored under the key "indetityNum", spelled that way, which
			// differs from the "identityNum" used by startIdcardInfoEnter.
			intent.putExtra("indetityNum", zhengjianNum);
			// telephone is stored under the key "paw".
			intent.putExtra("paw", telephone);
			((Activity) context).startActivityForResult(intent, 28);
			((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
	}

	/**
	 * 律师注册第二步
	 * 
	 * @param context
	 */
	public static void startLawyerRegister2(Context context, HashMap obj) {
		// Not gated; same "infoMap" contract as the other register steps.
		intent = new Intent(context, LawyerRegister2Activity.class);
		intent.putExtra("infoMap", obj);
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	/**
	 * 身份信息阅读界面
	 */
	public static void startIdcardInfoRead(Context context) {
		// Gated; uses request code 67 like the two info-entry launchers.
		if (!isLoggedIn()) {
			openLoginForResult(context, 6);
		} else {
			intent = new Intent(context, IdcardInfoReadActivity.class);
			((Activity) context).startActivityForResult(intent, 67);
			((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
	}

	/**
	 * 充值界面
	 * 
	 * @param context
	 * 
	 */
	public static void startChongZhi(Context context, int flag) {
		// Gated; the top-up screen returns its result under the caller's flag.
		if (!isLoggedIn()) {
			openLoginForResult(context, 6);
		} else {
			intent = new Intent(context, ChongZhiActivity.class);
			((Activity) context).startActivityForResult(intent, flag);
			((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
	}

	/**
	 * 律师委托订单快速回款界面
	 * 
	 * @param context
	 */
	public static void startLawyerWeituoQuikuan(Context context, String id) {
		// Gated; order id under "orderId", plain start with no result.
		if (!isLoggedIn()) {
			openLoginForResult(context, 6);
		} else {
			intent = new Intent(context, LawyerWeituoQuikuan.class);
			intent.putExtra("orderId", id);
			context.startActivity(intent);
			((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
	}

	/**
	 * 启动商品详情
	 * 
	 * @param context
	 * @param id
	 *            ：商品ID
	 * @param type
	 */
	public static void startGoodsDetail(Context context, String id, int type) {
		// Gated; result comes back under request code 0, shared with startSubmitOrderIntegral.
		if (!isLoggedIn()) {
			openLoginForResult(context, 6);
		} else {
			intent = new Intent(context, GoodsDetailActivity.class);
			intent.putExtra("goodsId", id);
			// type is an int forwarded unchecked; startGoodsDetailV2 passes the same two keys to a
			// different screen.
			intent.putExtra("type", type);
			((Activity) context).startActivityForResult(intent, 0);
			((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
	}

	/**
	 * 律师悬赏界面
	 * 
	 * @param context
	 */
	public static void startLawyerReward(Context context, String order_id, String auid) {
		// Gated; both ids are forwarded as strings under "order_id" and "auid".
		if (!isLoggedIn()) {
			openLoginForResult(context, 6);
		} else {
			intent = new Intent(context, LawyerRewardActivity.class);
			intent.putExtra("order_id", order_id);
			intent.putExtra("auid", auid);
			context.startActivity(intent);
			((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
	}

	/**
	 * 启动Contract侧页
	 * 
	 * @param context
	 * @param link
	 * @param title
	 * @param flag
	 */
	public static void startContractWeb(Context context, String link, String title, int flag) {
		// Gated; flag is the request code.
		if (!isLoggedIn()) {
			openLoginForResult(context, 6);
		} else {
			intent = new Intent(context, ContractWebActivity.class);
			// Same "link" and "title" keys as startMyWeb, but this target is reached only with a
			// session and returns a result.
			intent.putExtra("link", link);
			intent.putExtra("title", title);
			((Activity) context).startActivityForResult(intent, flag);
			((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
	}

	/**
	 * 服务模块1
	 * 
	 * @param context
	 */
	public static void startServeTemplet1(Context context, String title, String order_id, String order_no) {
		// Gated; this one always uses request code 25, while startServeTemplet2 takes the code
		// from its caller.
		if (!isLoggedIn()) {
			openLoginForResult(context, 6);
		} else {
			intent = new Intent(context, ServeTemplet1Activity.class);
			intent.putExtra("title", title);
			// order_id goes under the capitalised "OrderId" key, like startServeTemplet2.
			intent.putExtra("OrderId", order_id);
			intent.putExtra("order_no", order_no);
			((Activity) context).startActivityForResult(intent, 25);
			((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
	}

	/**
	 * 律师注册第一步
	 * 
	 * @param context
	 */
	public static void startLawyerRegister(Context context, HashMap obj) {
		// First registration step, not gated; the incoming map may be empty or null and is
		// forwarded unchanged.
		intent = new Intent(context, LawyerRegisterActivity.class);
		intent.putExtra("infoMap", obj);
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	/**
	 * 向导页
	 * 
	 * @param context
	 */
	public static void startShowNaviAbout(Context context) {
		// Not gated: the guide pages open before any login.
		intent = new Intent(context, ShowNaviAboutActivity.class);
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	/**
	 * 用户登录
	 * 
	 * @param context
	 */
	public static void openLoginForResult(Context context, int flag) {
		// The single redirect target of every gated launcher. It does not check whether a session
		// already exists, and it broadcasts "lawyerapp_close_ac" asynchronously before opening
		// login.
		context.sendBroadcast(new Intent("lawyerapp_close_ac"));
		intent = new Intent(context, LoginUserActivity.class);
		// Only CLEAR_TOP is set, so a LoginUserActivity already in the task has the screens above
		// it finished.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);//如果LoginUserActivity已存在于task中，则关闭其上的activity
		((Activity) context).startActivityForResult(intent, flag);
		((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	/**
	 * 擅长模块
	 * 
	 * @param context
	 */
	public static void startGoodField(Context context, String skilledIn) {
		// Gated; result comes back under request code 1.
		if (!isLoggedIn()) {
			openLoginForResult(context, 6);
		} else {
			intent = new Intent(context, GoodFieldActivity.class);
			// skilledIn is stored under "skilled_in".
			intent.putExtra("skilled_in", skilledIn);
			((Activity) context).startActivityForResult(intent, 1);
			((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
	}

	/**
	 * 商品详情界面V2
	 * 
	 * @param context
	 */
	public static void startGoodsDetailV2(Context context, String id, int type) {
		// Gated V2 goods detail, opened without a result, unlike startGoodsDetail, which uses code
		// 0.
		if (!isLoggedIn()) {
			openLoginForResult(context, 6);
		} else {
			intent = new Intent(context, GoodsDetailActivity2.class);
			intent.putExtra("goodsId", id);
			intent.putExtra("type", type);
			context.startActivity(intent);
			((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
	}

	/**
	 * 资讯委托
	 * 
	 * @param context
	 */
	public static void startLayerSubmitOrder(Context context, String zixunId, String zixunTypeName) {
		// Gated; same extras as startLayerPromote2, but started without a result.
		if (!isLoggedIn()) {
			openLoginForResult(context, 6);
		} else {
			intent = new Intent(context, LayerSubmitOrderActivity.class);
			intent.putExtra("zixunId", zixunId);
			intent.putExtra("zixunTypeName", zixunTypeName);
			context.startActivity(intent);
			((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
	}

	/**
	 * 律师热帖
	 * 
	 * @param context
	 */
	public static void startLawyerDiscuss(Context context) {
		// Gated; hot posts open bare.
		if (!isLoggedIn()) {
			openLoginForResult(context, 6);
		} else {
			intent = new Intent(context, LawyerDiscussActivity.class);
			context.startActivity(intent);
			((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
	}

	/**
	 * 电子签章模板管理界面
	 * 
	 * @param context
	 */
	public static void startSignTemplate(Context context, int flag) {
		// Gated; flag is the request code.
		if (!isLoggedIn()) {
			openLoginForResult(context, 6);
		} else {
			intent = new Intent(context, SignTemplateActivity.class);
			((Activity) context).startActivityForResult(intent, flag);
			((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
	}

	/**
	 * 修改昵称界面
	 * 
	 * @param context
	 */
	public static void startEditNickname(Context context, String nickname) {
		// Gated; the current nickname is passed so the editor can show it.
		if (!isLoggedIn()) {
			openLoginForResult(context, 6);
		} else {
			// Result under request code 1, shared with the other single-field editors.
			intent = new Intent(context, EditNicknameActivity.class);
			intent.putExtra("nickname", nickname);
			((Activity) context).startActivityForResult(intent, 1);
			((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
	}

	/**
	 * 设置备注界面
	 * 
	 * @param context
	 */
	public static void startSetBeizu(Context context, String beizhu, int flag) {
		// Gated; note text under "beizhu", with flag as request code.
		if (!isLoggedIn()) {
			openLoginForResult(context, 6);
		} else {
			intent = new Intent(context, SetBeizuActivity.class);
			intent.putExtra("beizhu", beizhu);
			((Activity) context).startActivityForResult(intent, flag);
			((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
	}

	/**
	 * 付款界面
	 * 
	 * @param context
	 */
	public static void startPay(Context context, String id, String pay_info) {
		// Gated; this is the only launcher that uses request code 23.
		if (!isLoggedIn()) {
			openLoginForResult(context, 6);
		} else {
			intent = new Intent(context, PayActivity.class);
			// The id parameter is stored under "link", and pay_info under "payinfo".
			intent.putExtra("link", id);
			intent.putExtra("payinfo", pay_info);
			((Activity) context).startActivityForResult(intent, 23);
			((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
	}

	/**
	 * 银行卡添加
	 * 
	 * @param context
	 */
	public static void startBankCardAdd(Context context) {
		// Gated; bank card entry opens bare, with no result.
		if (!isLoggedIn()) {
			openLoginForResult(context, 6);
		} else {
			intent = new Intent(context, BankCardAddActivity.class);
			context.startActivity(intent);
			((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
	}

	/**
	 * 签名
	 * 
	 * @param context
	 */
	public static void startSignDraw(Context context, int flag) {
		// Gated; the drawn signature comes back to the caller under its own flag.
		if (!isLoggedIn()) {
			openLoginForResult(context, 6);
		} else {
			intent = new Intent(context, SignDrawActivity.class);
			((Activity) context).startActivityForResult(intent, flag);
			((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
	}

	/**
	 * 修改手机界面
	 * 
	 * @param context
	 */
	public static void startEditPhone(Context context, String phone) {
		// Gated; phone under "phone", with result code 1.
		if (!isLoggedIn()) {
			openLoginForResult(context, 6);
		} else {
			intent = new Intent(context, EditPhoneActivity.class);
			intent.putExtra("phone", phone);
			((Activity) context).startActivityForResult(intent, 1);
			((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
	}

	/**
	 * 合同详情界面
	 * 
	 * @param context
	 */
	public static void startContractDetail(Context context, String id, int flag) {
		// Gated; the contract id goes under "id", with the caller's flag as request code.
		if (!isLoggedIn()) {
			openLoginForResult(context, 6);
		} else {
			intent = new Intent(context, ContractDetailActivity.class);
			intent.putExtra("id", id);
			((Activity) context).startActivityForResult(intent, flag);
			((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
	}

	/**
	 * 通用界面
	 * 
	 * @param context
	 */
	public static void startCommon(Context context, String id, String title) {
		// Gated; id is stored under "link", as in startAsk and startPay.
		if (!isLoggedIn()) {
			openLoginForResult(context, 6);
		} else {
			intent = new Intent(context, CommonActivity.class);
			intent.putExtra("link", id);
			intent.putExtra("title", title);
			context.startActivity(intent);
			((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
	}

	/**
	 * 启动律所收入界面
	 * 
	 * @param context
	 */
	public static void startLawerIncome(Context context) {
		// Gated; income screen, no extras.
		if (!isLoggedIn()) {
			openLoginForResult(context, 6);
		} else {
			intent = new Intent(context, LawerIncomeActivity.class);
			context.startActivity(intent);
			((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
	}

	/**
	 * 我的资料
	 * 
	 * @param context
	 */
	public static void startIndexMyInfo(Context context, int flag) {
		// Gated; the caller's flag is the request code.
		if (!isLoggedIn()) {
			openLoginForResult(context, 6);
		} else {
			intent = new Intent(context, IndexMyInfoActivity.class);
			((Activity) context).startActivityForResult(intent, flag);
			((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
	}

	/**
	 * 借条委托订单详情
	 * 
	 * @param context
	 */
	public static void startRepresentOrderDetail(Context context, String id) {
		// Gated; order id under "orderId".
		if (!isLoggedIn()) {
			openLoginForResult(context, 6);
		} else {
			intent = new Intent(context, RepresentOrderDetailActivity.class);
			// Combined with SINGLE_TOP below, a RepresentOrderDetailActivity already in the task
			// is reused and gets the new orderId via onNewIntent.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);//如果RepresentOrderDetailActivity已存在于task中，则关闭其上的activity
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("orderId", id);
			context.startActivity(intent);
			((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
	}

	/**
	 * ask界面
	 * 
	 * @param context
	 */
	public static void startAsk(Context context, String Id, String tip) {
		// Gated; Id goes under "link" and tip under "title".
		if (!isLoggedIn()) {
			openLoginForResult(context, 6);
		} else {
			intent = new Intent(context, AskActivity.class);
			intent.putExtra("link", Id);
			intent.putExtra("title", tip);
			context.startActivity(intent);
			((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
	}

	/**
	 * 精品资讯
	 * 
	 * @param context
	 */
	public static void startQualityInformation(Context context) {
		// Gated; no extras.
		if (!isLoggedIn()) {
			openLoginForResult(context, 6);
		} else {
			intent = new Intent(context, QualityInformationActivity.class);
			context.startActivity(intent);
			((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
	}

	/**
	 * 发帖
	 * 
	 * @param context
	 */
	public static void startPostTopic(Context context, int flag) {
		// Gated; started for result with the caller's flag but without a transition override.
		if (!isLoggedIn()) {
			openLoginForResult(context, 6);
		} else {
			intent = new Intent(context, PostTopicActivity.class);
			((Activity) context).startActivityForResult(intent, flag);
		}
	}

	/**
	 * 电话订单详情
	 * 
	 * @param context
	 */
	public static void startPhoneOrderDetail(Context context, String id) {
		// Gated; same CLEAR_TOP plus SINGLE_TOP reuse as the other order-detail screens.
		if (!isLoggedIn()) {
			openLoginForResult(context, 6);
		} else {
			intent = new Intent(context, PhoneOrderDetailActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);//如果PhoneOrderDetailActivity已存在于task中，则关闭其上的activity
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("orderId", id);
			context.startActivity(intent);
			((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
	}

	/**
	 * 积分商品列表
	 * 
	 * @param context
	 * @param Id
	 *            标题
	 * @param tip
	 *            分类id
	 */
	public static void startIntegralGoodsList(Context context, String Id, String tip) {
		// Gated; Id is the title and tip the category id, stored under "title" and "classifyId".
		if (!isLoggedIn()) {
			openLoginForResult(context, 6);
		} else {
			intent = new Intent(context, IntegralGoodsList.class);
			intent.putExtra("title", Id);
			intent.putExtra("classifyId", tip);
			context.startActivity(intent);
			((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
	}

	/**
	 * 启动分享律师界面
	 * 
	 * @param context
	 */
	public static void startLawyerShare(Context context) {
		// Gated; share screen opens bare.
		if (!isLoggedIn()) {
			openLoginForResult(context, 6);
		} else {
			intent = new Intent(context, LawyerShareActivity.class);
			context.startActivity(intent);
			((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
	}

	/**
	 * 启动添加合同界面
	 * 
	 * @param context
	 */
	public static void startAddContractUser(Context context, int flag) {
		// Gated; unlike startAddContract, this one returns a result under the caller's flag.
		if (!isLoggedIn()) {
			openLoginForResult(context, 6);
		} else {
			intent = new Intent(context, AddContractUser.class);
			((Activity) context).startActivityForResult(intent, flag);
			((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
	}

	/**
	 * 委托分类详情
	 * 
	 * @param context
	 */
	public static void startWeituoOrderDetail(Context context, String id) {
		// Gated; reuse rule as in startPhoneOrderDetail, with the id under "orderId".
		if (!isLoggedIn()) {
			openLoginForResult(context, 6);
		} else {
			intent = new Intent(context, WeituoOrderDetail.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);//如果WeituoOrderDetail已存在于task中，则关闭其上的activity
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("orderId", id);
			context.startActivity(intent);
			((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
	}

	/**
	 * 交通热点
	 * 
	 * @param context
	 */
	public static void startTrafficMoreByCity(Context context, String id, String tip) {
		// Gated; same target and request code 1 as startTrafficMore, but no "fMitem" profile is
		// attached, so that extra reads as null in the receiver.
		if (!isLoggedIn()) {
			openLoginForResult(context, 6);
		} else {

			intent = new Intent(context, TrafficMoreActivity.class);
			intent.putExtra("cityId", id);
			intent.putExtra("city", tip);
			((Activity) context).startActivityForResult(intent, 1);
			((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
	}

	/**
	 * 启动律师的前台信息
	 * 
	 * @param context
	 */
	public static void startIndexLawyerInfo(Context context) {
		// Gated; the lawyer's own profile screen opens bare.
		if (!isLoggedIn()) {
			openLoginForResult(context, 6);
		} else {
			intent = new Intent(context, IndexLawyerInfoActivity.class);
			context.startActivity(intent);
			((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
	}

	/**
	 * 启动合同界面
	 * 
	 * @param context
	 */
	public static void startContractOrder(Context context, int type) {
		// Gated; type is an int extra, and no result is returned.
		if (!isLoggedIn()) {
			openLoginForResult(context, 6);
		} else {
			intent = new Intent(context, ContractOrderActivity.class);
			intent.putExtra("type", type);
			context.startActivity(intent);
			((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
	}

	/**
	 * 委托订单--已完成
	 * 
	 * @param context
	 */
	public static void startOrderDetailWeiTuoFinish(Context context, String id) {
		// Gated; the finished-order screens take the id under "id", not "orderId".
		if (!isLoggedIn()) {
			openLoginForResult(context, 6);
		} else {
			intent = new Intent(context, OrderDetailWeiTuoFinishActivity.class);
			intent.putExtra("id", id);
			context.startActivity(intent);
			((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
	}

	/**
	 * 电子签章上传图片界面
	 * 
	 * @param context
	 */
	public static void startIdentityLoad1(Context context) {
		// Gated; code 28 is shared with startIdentityLoad2.
		if (!isLoggedIn()) {
			openLoginForResult(context, 6);
		} else {
			intent = new Intent(context, IdentityLoad1Activity.class);
			((Activity) context).startActivityForResult(intent, 28);
			((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
	}

	/**
	 * 获取证件照片
	 * 
	 * @param context
	 */
	public static void startTakeIdentityPic(Context context, int flag) {
		// Gated; the caller's flag carries the photo result back.
		if (!isLoggedIn()) {
			openLoginForResult(context, 6);
		} else {
			intent = new Intent(context, TakeIdentityPicActivity2.class);
			((Activity) context).startActivityForResult(intent, flag);
			((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
	}

	/**
	 * 委托订单--律师交易完成
	 * 
	 * @param context
	 */
	public static void startOrderDetailLawyerFinish(Context context, String id) {
		// Gated; id under "id".
		if (!isLoggedIn()) {
			openLoginForResult(context, 6);
		} else {
			intent = new Intent(context, OrderDetailLawyerFinishActivity.class);
			intent.putExtra("id", id);
			context.startActivity(intent);
			((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
	}

	/**
	 * 我的证书
	 */
	public static void startMyCertificate(Context context) {
		// Gated; opened without a transition override.
		if (!isLoggedIn()) {
			openLoginForResult(context, 6);
		} else {
			intent = new Intent(context, MyCertificateActivity.class);
			context.startActivity(intent);
		}
	}

	/**
	 * 获取人像
	 * 
	 * @param context
	 */
	public static void startTakeFacePic(Context context, int flag) {
		// Gated; face photo result returns under the caller's flag.
		if (!isLoggedIn()) {
			openLoginForResult(context, 6);
		} else {
			intent = new Intent(context, TakeFacePicActivity.class);
			((Activity) context).startActivityForResult(intent, flag);
			((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
	}

	/**
	 * 咨询委托--已完成详情
	 * 
	 * @param context
	 */
	public static void startOrderDetailZiXunFinish(Context context, String id) {
		// Gated; id under "id".
		if (!isLoggedIn()) {
			openLoginForResult(context, 6);
		} else {
			intent = new Intent(context, OrderDetailZiXunFinishActivity.class);
			intent.putExtra("id", id);
			context.startActivity(intent);
			((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
	}

	/**
	 * Gated; opens the service list with only CLEAR_TOP set, so screens above an existing instance
	 * are finished.
	 */
	public static void startMyServe(Context context) {
		if (!isLoggedIn()) {
			openLoginForResult(context, 6);
		} else {
			intent = new Intent(context, MyServeActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);//如果MyServeActivity已存在于task中，则关闭其上的activity
			context.startActivity(intent);
			((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
	}

	/**
	 * Gated; the Id parameter is stored under the key "type".
	 */
	public static void startCenterInfo(Context context, String Id) {
		if (!isLoggedIn()) {
			openLoginForResult(context, 6);
		} else {
			intent = new Intent(context, CenterInfoActivity.class);
			// setFlags after putExtra is harmless, because flags and extras are stored separately
			// on the Intent.
			intent.putExtra("type", Id);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);//如果CenterInfoActivity已存在于task中，则关闭其上的activity
			context.startActivity(intent);
			((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
	}

	/**
	 * Gated; signing-password screen with no extras.
	 */
	public static void startSignPassword(Context context) {
		if (!isLoggedIn()) {
			openLoginForResult(context, 6);
		} else {
			intent = new Intent(context, SignPasswordActivity.class);
			context.startActivity(intent);
			((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
	}

	/**
	 * Same as startCenterInfo, but it opens CenterInfoActivity2 with Id under "type".
	 */
	public static void startCenterInfo2(Context context, String Id) {
		if (!isLoggedIn()) {
			openLoginForResult(context, 6);
		} else {
			intent = new Intent(context, CenterInfoActivity2.class);
			intent.putExtra("type", Id);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);//如果CenterInfoActivity2已存在于task中，则关闭其上的activity
			context.startActivity(intent);
			((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
	}

	/**
	 * Gated; balance screen, no extras.
	 */
	public static void startBalance(Context context) {
		if (!isLoggedIn()) {
			openLoginForResult(context, 6);
		} else {
			intent = new Intent(context, BalanceActivity.class);
			context.startActivity(intent);
			((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
	}

	/**
	 * 中奖名单
	 * 
	 * @param context
	 */
	public static void startWinningList(Context context, String Id) {
		// Gated; winners list id under "id".
		if (!isLoggedIn()) {
			openLoginForResult(context, 6);
		} else {
			intent = new Intent(context, WinningListActivity.class);
			intent.putExtra("id", Id);
			context.startActivity(intent);
			((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
	}

	/**
	 * 关于我们
	 */
	public static void startAbout(Context context) {
		// Not gated: the about page is always reachable.
		intent = new Intent(context, AboutActivity.class);
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	/**
	 * 找回密码界面
	 * 
	 * @param context
	 * 
	 */
	public static void startFindPwd(Context context, String titleString) {
		// Not gated, since password recovery has to work while signed out.
		intent = new Intent(context, FindPwdActivity.class);
		// titleString is stored under "type".
		intent.putExtra("type", titleString);
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	/**
	 * 使用帮助
	 */
	public static void startUseHelp(Context context) {
		// Not gated; help list opens bare.
		intent = new Intent(context, UseHelpActivity.class);
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	/**
	 * 修改邮箱界面
	 * 
	 * @param context
	 */
	public static void startEditEmail(Context context, String email) {
		// Gated; email under "email", with result code 1.
		if (!isLoggedIn()) {
			openLoginForResult(context, 6);
		} else {
			intent = new Intent(context, EditEmailActivity.class);
			intent.putExtra("email", email);
			((Activity) context).startActivityForResult(intent, 1);
			((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
	}

	/**
	 * 律师身份认证
	 * 
	 * @param context
	 */
	public static void startLawyerRegisterAlter(Context context) {
		// Not gated, unlike most lawyer screens; opens bare.
		intent = new Intent(context, LawyerRegisterAlterActivity.class);
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	/**
	 * 修改身份证号
	 * 
	 * @param context
	 */
	public static void startEditIdCard(Context context, String id) {
		// Gated; the id number goes under "idnum", with result code 1.
		if (!isLoggedIn()) {
			openLoginForResult(context, 6);
		} else {
			intent = new Intent(context, EditIdCardActivity.class);
			intent.putExtra("idnum", id);
			((Activity) context).startActivityForResult(intent, 1);
			((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
	}

	/**
	 * 律师借条委托
	 * 
	 * @param context
	 */
	public static void startLawyerRepresentServe(Context context) {
		// Gated; no extras.
		if (!isLoggedIn()) {
			openLoginForResult(context, 6);
		} else {
			intent = new Intent(context, LawyerRepresentServeActivity.class);
			context.startActivity(intent);
			((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
	}

	/**
	 * 修改姓名
	 * 
	 * @param context
	 */
	public static void startEditName(Context context, String name) {
		// Gated; name under "name", with result code 1.
		if (!isLoggedIn()) {
			openLoginForResult(context, 6);
		} else {
			intent = new Intent(context, EditNameActivity.class);
			intent.putExtra("name", name);
			((Activity) context).startActivityForResult(intent, 1);
			((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
	}

	/**
	 * 代表网签
	 * 
	 * @param context
	 */
	public static void startLawyerRepresent(Context context) {
		// Gated; no extras.
		if (!isLoggedIn()) {
			openLoginForResult(context, 6);
		} else {
			intent = new Intent(context, LawyerRepresentActivity.class);
			context.startActivity(intent);
			((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
	}

	/**
	 * 启动首页
	 * 
	 * @param context
	 * @param pushJsonStr
	 */
	public static void startMainWithPush(Context context, String pushJsonStr) {
		// A local Intent shadows the static field, so this launch leaves ActivityLauncher.intent
		// holding whatever the previous launcher stored.
		Intent intent = new Intent(context, MainActivity.class);
		// The push payload is attached as a raw string; if MainActivity is reused, it arrives
		// through onNewIntent.
		intent.putExtra("pushJsonStr", pushJsonStr);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);//如果已存在于task中，就关闭其上的所有activity
		// addFlags after setFlags keeps both CLEAR_TOP and SINGLE_TOP, as in startMain.
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	/**
	 * 用户注册界面
	 * 
	 * @param context
	 */
	public static void startUserRegister(Context context) {
		// Not gated: user registration opens for signed-out users.
		intent = new Intent(context, UserRegisterActivity.class);
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	/**
	 * 启动律师首页
	 * 
	 * @param context
	 * @param pushJsonStr
	 */
	public static void startLawyerMainWithPush(Context context, String pushJsonStr) {
		// Also uses a local Intent, so the shared field is untouched; it otherwise mirrors
		// startMainWithPush for LawyerMainActivity.
		Intent intent = new Intent(context, LawyerMainActivity.class);
		intent.putExtra("pushJsonStr", pushJsonStr);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Not gated; the payload is delivered whatever the session state.
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	/**
	 * 快速写状态
	 * 
	 * @param context
	 */
	public static void startLawyerWriteFile(Context context) {
		// Gated; quick-status screen opens bare.
		if (!isLoggedIn()) {
			openLoginForResult(context, 6);
		} else {
			intent = new Intent(context, LawyerWriteFileActivity.class);
			context.startActivity(intent);
			((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
	}

	/**
	 * 律师代表功能写信函界面
	 * 
	 * @param context
	 */
	public static void startLawyerLetter(Context context) {
		// Gated; letter-writing screen, no extras.
		if (!isLoggedIn()) {
			openLoginForResult(context, 6);
		} else {
			intent = new Intent(context, LawyerLetterActivity.class);
			context.startActivity(intent);
			((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
	}

	/**
	 * Gated; opens the audit-file screen bare, with the standard slide transition.
	 */
	public static void startLawyerAuditFile(Context context) {
		if (!isLoggedIn()) {
			openLoginForResult(context, 6);
		} else {
			intent = new Intent(context, LawyerAuditFileActivity.class);
			context.startActivity(intent);
			((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
	}

	/**
	 * Gated; no extras, plain start.
	 */
	public static void startLawyerCommNego(Context context) {
		if (!isLoggedIn()) {
			openLoginForResult(context, 6);
		} else {
			intent = new Intent(context, LawyerCommNegoActivity.class);
			context.startActivity(intent);
			((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
	}

	/**
	 * Gated; the last plain launcher, with the same gate and slide transition as the rest.
	 */
	public static void startLawyerTalk(Context context) {
		if (!isLoggedIn()) {
			openLoginForResult(context, 6);
		} else {
			intent = new Intent(context, LawyerTalkActivity.class);
			context.startActivity(intent);
			((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
	}
}
