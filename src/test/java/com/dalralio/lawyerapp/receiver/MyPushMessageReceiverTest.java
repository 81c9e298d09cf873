/*
 * Checks that a clicked push notification, handed straight to MyPushMessageReceiver, starts
 * StartActivity and passes the push's custom content on unchanged.
 */
package com.dalralio.lawyerapp.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.dalralio.lawyerapp.activity.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyPushMessageReceiverTest {

    @Test
    public void clickedNotificationStartsTheAppWithItsContent() {
        Application app = RuntimeEnvironment.getApplication();
        String content = "{\"type\":\"1\",\"order_id\":\"8\"}";
        Intent push = new Intent(PushMessageReceiver.ACTION_NOTIFICATION_CLICKED)
                .putExtra(PushMessageReceiver.EXTRA_TITLE, "新订单")
                .putExtra(PushMessageReceiver.EXTRA_CUSTOM_CONTENT, content);

        // onReceive is called directly instead of through a broadcast, so the test reads the
        // started activity right away without waiting.
        new MyPushMessageReceiver().onReceive(app, push);

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), started.getComponent().getClassName());
        // The JSON text must arrive character for character under the pushJsonStr extra, so the
        // receiver may not reparse or reformat it.
        assertEquals(content, started.getStringExtra("pushJsonStr"));
    }
}
