/*
 * Receives push-service callbacks and turns them into app actions. A successful bind stores the
 * channel id in a static field and in preferences. When a login token is present, it also sends
 * the id to the server through ApiClient, with ReceiverCallback as the listener. Both notification
 * arrival and notification click hand the custom-content JSON to whichever of MainActivity or
 * LawyerMainActivity is on top, chosen by the user's role. A click while no task of the package is
 * found launches StartActivity with that JSON instead. The tag and unbind callbacks only log.
 */
package com.dalralio.lawyerapp.receiver;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.loopj.android.http.RequestParams;
import com.dalralio.lawyerapp.MyApplication;
import com.dalralio.lawyerapp.activity.LawyerMainActivity;
import com.dalralio.lawyerapp.activity.MainActivity;
import com.dalralio.lawyerapp.activity.StartActivity;
import com.dalralio.lawyerapp.model.UserInfo;
import com.dalralio.lawyerapp.net.ApiCallback;
import com.dalralio.lawyerapp.net.ApiClient;
import com.dalralio.lawyerapp.utils.CommonUtils;
import com.dalralio.lawyerapp.utils.PrefsHelper;

import java.util.List;

public class MyPushMessageReceiver extends PushMessageReceiver {
	/** TAG to Log */
	public static final String TAG = MyPushMessageReceiver.class.getSimpleName();

	/**
	 * 客户端渠道ID
	 */
	public static String channelId = "";

	private void logMessage(Context context, String message) {

	}

	/**
	 * 绑定请求的结果回调。
	 * @param context
	 *            BroadcastReceiver的执行Context
	 * @param errorCode
	 *            绑定接口返回值，0 - 成功
	 * @param appid
	 *            应用id
	 * @param userId
	 *            应用user id
	 * @param channelId
	 *            应用channel id
	 * @param requestId
	 *            向服务端发起的请求id
	 */
	@Override
	public void onBind(Context context, int errorCode, String appid,
			String userId, String channelId, String requestId) {
		// The text is built once and used for both the debug log and logMessage.
		String responseString = "onBind errorCode=" + errorCode + " appid="
				+ appid + " userId=" + userId + " channelId=" + channelId
				+ " requestId=" + requestId;
		Log.d(TAG, responseString);
		// Only errorCode 0 counts as success; any other code is just logged, and the stored
		// channel id keeps its previous value.
		if (errorCode == 0) {
			// 绑定成功
			MyPushMessageReceiver.channelId = channelId;
			// The parameter shadows the static field, which is why the assignment above names the
			// class. Storing the id under the "channelId" preference key keeps it after the
			// process ends.
			PrefsHelper.getInstance(context).putString("channelId", channelId);
			CommonUtils.logDebug("aaa", channelId);
            // 已登录时将channelId上传到服务器
            String token = MyApplication.getInstance().getUser().getToken();
            // An empty token means no user is logged in, so the id is only kept locally and
            // nothing is sent.
            if(! token.equals("")){
                // The server's utype is the stored user type plus one, so a stored "0" is sent as
                // 1 and "1" as 2. Integer.valueOf throws NumberFormatException if the type is not
                // numeric.
                int utype = Integer.valueOf(MyApplication.getInstance().getUser().getUserType());
                RequestParams params = ApiClient.createParams("member_channelid");
                params.put("token", token);
                params.put("channel_id", channelId);
                params.put("utype", (utype+1));
                params.put("devicetype", "android");
                params.put("deviceid", MyApplication.deviceId);
                // The result goes to callback, which writes a completed response to the debug log
                // and ignores errors.
                ApiClient.sendRequest("https://server.example/api/index.php", 147, params, callback);
            }

		}
		logMessage(context, responseString);
	}

	/**
	 * This is initialized when the receiver is constructed, before any callback runs, so onBind
	 * can use it even though it is declared below.
	 */
	private ApiCallback callback = new ReceiverCallback(this);

	/**
	 * 接收透传消息的函数。
	 * @param context
	 *            上下文
	 * @param message
	 *            推送的消息
	 * @param customContentString
	 *            自定义内容
	 */
	@Override
	public void onMessage(Context context, String message,
			String customContentString) {
		String messageString = "透传消息 message=\"" + message
				+ "\" customContentString=" + customContentString;
		Log.d(TAG, messageString);
        // A pass-through message is only logged, with its custom content going to the debug log as
        // well; nothing is dispatched.
        CommonUtils.logDebug("aaa", customContentString);
		logMessage(context, messageString);
	}

	/**
	 * 接收通知到达的函数。
	 * @param context
	 *            上下文
	 * @param title
	 *            推送的通知的标题
	 * @param description
	 *            推送的通知的描述
	 * @param customContentString
	 *            自定义内容
	 */
	@Override
	public void onNotificationArrived(Context context, String title,
			String description, String customContentString) {
		String notifyString = "onNotificationArrived  title=\"" + title
				+ "\" description=\"" + description + "\" customContent="
				+ customContentString;
        //检查应用程序是否在运行
        if (isAppRunning(context)) {
            // Arrival is only acted on inside a running app. When isAppRunning is false the method
            // returns without launching anything, unlike onNotificationClicked.
            CommonUtils.logError("NotificationReceiver", "-------应用已经运行");
            MyApplication myApp = MyApplication.getInstance();
            if (myApp != null) {
                // Every check here must pass: a logged-in user, a recorded top activity and a user
                // object. Failing any one drops the notification silently.
                if (myApp.isLoggedIn()) {
                    if (myApp.getTopActivity() != null) {
                        UserInfo loggedInUser = myApp.getUser();
                        if (loggedInUser != null) {
                            // Role "0" is handled by a MainActivity on top and role "1" by a
                            // LawyerMainActivity on top. Any other top activity is skipped.
                            // Other roles are ignored.
                            if (loggedInUser.getRole().equals("0")) {//普通用户身份
                                // Arrival calls handleThePushInfo2, while a click on the same
                                // notification reaches handleThePushInfo through dispatchPush.
                                MainActivity handlerActivity = myApp.getTopActivity() instanceof MainActivity ? (MainActivity) myApp.getTopActivity() : null;
                                if (handlerActivity != null) {
                                    handlerActivity.handleThePushInfo2(handlerActivity, customContentString);
                                }
                            } else if (loggedInUser.getRole().equals("1")) {//律师身份
                                LawyerMainActivity handlerActivity = myApp.getTopActivity() instanceof LawyerMainActivity ? (LawyerMainActivity) myApp.getTopActivity() : null;
                                if (handlerActivity != null) {
                                    handlerActivity.handleThePushInfo2(handlerActivity, customContentString);
                                }
                            }
                        }
                    }
                }
            }
        }
	}

	/**
	 * 应用通知被点击时的处理函数
	 */
	@Override
	public void onNotificationClicked(Context context, String title,
			String description, String customContentString) {
		String notifyString = "通知点击 title=\"" + title + "\" description=\""
				+ description + "\" customContent=" + customContentString;
        CommonUtils.logDebug("aaa", customContentString);
        // A click always goes through dispatchPush, which either starts the app from StartActivity
        // or forwards the JSON to the top activity.
        dispatchPush(context, customContentString);
	}



	/**
	 * 解绑请求的结果回调。参数见onBind。
	 */
	@Override
	public void onUnbind(Context context, int errorCode, String requestId) {
		String responseString = "onUnbind errorCode=" + errorCode
				+ " requestId = " + requestId;
		Log.d(TAG, responseString);

		// Unbinding only logs; neither the static channelId nor the stored preference is cleared.
		if (errorCode == 0) {
			// 解绑定成功
			Log.d(TAG, "解绑成功");
		}
		logMessage(context, responseString);

	}

	/**
	 * setTags() 的回调函数。
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码
	 * @param sucessTags
	 *            设置成功的tag
	 * @param failTags
	 *            设置失败的tag
	 * @param requestId
	 *            请求的id
	 */
	@Override
	public void onSetTags(Context context, int errorCode,
			List<String> sucessTags, List<String> failTags, String requestId) {
		// The tag callbacks only log their results; nothing is stored or retried.
		String responseString = "onSetTags errorCode=" + errorCode
				+ " sucessTags=" + sucessTags + " failTags=" + failTags
				+ " requestId=" + requestId;
		Log.d(TAG, responseString);
		logMessage(context, responseString);
	}

	/**
	 * delTags() 的回调函数。
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码
	 * @param sucessTags
	 *            成功删除的tag
	 * @param failTags
	 *            删除失败的tag
	 * @param requestId
	 *            请求的id
	 */
	@Override
	public void onDelTags(Context context, int errorCode,
			List<String> sucessTags, List<String> failTags, String requestId) {
		String responseString = "onDelTags errorCode=" + errorCode
				+ " sucessTags=" + sucessTags + " failTags=" + failTags
				+ " requestId=" + requestId;
		Log.d(TAG, responseString);
		logMessage(context, responseString);
	}

	/**
	 * listTags() 的回调函数。
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码
	 * @param tags
	 *            列举出的tag
	 * @param requestId
	 *            请求的id
	 */
	@Override
	public void onListTags(Context context, int errorCode, List<String> tags,
			String requestId) {
		// Unlike the other tag callbacks, this log line leaves out requestId.
		String responseString = "onListTags errorCode=" + errorCode + " tags="
				+ tags;
		Log.d(TAG, responseString);
		logMessage(context, responseString);
	}

    // 应用未运行时经StartActivity启动，否则交给当前界面处理推送内容
    private void dispatchPush(Context context, String pushJson) {
        // When the app is not running, the JSON travels in the "pushJsonStr" extra of a new
        // StartActivity launch; otherwise it is passed straight to the top activity.
        if (!isAppRunning(context)) {
            CommonUtils.logError("NotificationReceiver", "-------应用没有运行");
            Intent i = new Intent(context, StartActivity.class);
            i.putExtra("pushJsonStr", pushJson);
            // NEW_TASK is needed because a receiver's context is not an activity. CLEAR_TOP with
            // SINGLE_TOP reuses a StartActivity already at the top of its task instead of stacking
            // another.
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        } else {
            CommonUtils.logError("NotificationReceiver", "-------应用已经运行");
            MyApplication myApp = MyApplication.getInstance();
            if (myApp != null) {
                // These are the same checks as in onNotificationArrived. A running app whose user
                // is not logged in, or whose top screen does not match the user's role, does
                // nothing with the click.
                if (myApp.isLoggedIn()) {//登陆用户
                    if (myApp.getTopActivity() != null) {
                        UserInfo loggedInUser = myApp.getUser();
                        if (loggedInUser != null) {
                            if (loggedInUser.getRole().equals("0")) {//普通用户身份
                                MainActivity handlerActivity = myApp.getTopActivity() instanceof MainActivity ? (MainActivity) myApp.getTopActivity() : null;
                                if (handlerActivity != null) {
                                    handlerActivity.handleThePushInfo(handlerActivity, pushJson);
                                }
                            } else if (loggedInUser.getRole().equals("1")) {//律师身份
                                LawyerMainActivity handlerActivity = myApp.getTopActivity() instanceof LawyerMainActivity ? (LawyerMainActivity) myApp.getTopActivity() : null;
                                if (handlerActivity != null) {
                                    handlerActivity.handleThePushInfo(handlerActivity, pushJson);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Asks ActivityManager for up to 100 running tasks and returns true as soon as one has this
     * package as its top or base activity. For example, a task whose base activity is in this
     * package still counts while another package's screen is on top.
     */
    private boolean isAppRunning(Context context) {
        boolean res = false;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(100);
        for (ActivityManager.RunningTaskInfo info : list) {
            if (info.topActivity.getPackageName().equals("com.dalralio.lawyerapp") || info.baseActivity.getPackageName().equals("com.dalralio.lawyerapp")) {
                res = true;
                break;
            }
        }
        return res;
    }
}
