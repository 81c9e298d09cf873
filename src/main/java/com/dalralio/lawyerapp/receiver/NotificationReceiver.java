/*
 * Handles a broadcast carrying a "pushtype" extra, such as the "music" one that MusicService's
 * notification sends. It forwards that value as "what_push": to StartActivity when no task of the
 * package is found, otherwise to MainActivity. Both launches use the same flags, so an existing
 * instance can be brought forward instead of duplicated.
 */
package com.dalralio.lawyerapp.receiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalralio.lawyerapp.activity.MainActivity;
import com.dalralio.lawyerapp.activity.StartActivity;
import com.dalralio.lawyerapp.utils.CommonUtils;

import java.util.List;

public class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        CommonUtils.logError("musictherapy", "NotificationReceiver");
		String pushtype = intent.getStringExtra("pushtype").trim();
        if (pushtype.equals("download")) {
        }
        // The two branches differ only in the target activity; the extra and the flags are the
        // same.
        if(!isAppRunning(context)){
            CommonUtils.logError("push", "NotificationReceiver----------应用没有运行");
			Intent i = new Intent(context, StartActivity.class);
			i.putExtra("what_push", pushtype);
            // NEW_TASK is needed because a receiver's context is not an activity, and CLEAR_TOP
            // with SINGLE_TOP reuses a matching instance already at the top.
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		}else{
			Intent intent1 = new Intent(context, MainActivity.class);
            intent1.putExtra("what_push", pushtype);
            intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent1.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent1);
		}
	}

	private boolean isAppRunning(Context context) {
		boolean res = false;
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// This is the same scan as in MyPushMessageReceiver: up to 100 tasks, matching this
		// package as top or base activity.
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
