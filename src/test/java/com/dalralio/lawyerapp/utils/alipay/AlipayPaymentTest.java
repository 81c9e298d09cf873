/*
 * Calls AlipayPayment.pay from an activity and waits for the reply posted to a main-looper
 * Handler. The reply must be message 1, carrying a result string that AlipayResult parses to a
 * status other than the two checked below.
 */
package com.dalralio.lawyerapp.utils.alipay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AlipayPaymentTest {
    private Message answer;

    @Test
    public void payIsReadAsNotPaid() throws Exception {
        Activity payer = Robolectric.buildActivity(Activity.class).setup().get();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The message is copied because the looper recycles the original once
                // handleMessage returns.
                answer = Message.obtain(msg);
            }
        };
        new AlipayPayment(payer, handler).pay("out_trade_no=1&total_fee=0.01");
        // Polls up to 500 × 10 ms, about five seconds, running the main looper each time so the
        // posted reply gets delivered.
        for (int i = 0; i < 500 && answer == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertNotNull(answer);
        assertEquals(1, answer.what);
        String status = new AlipayResult((String) answer.obj).resultStatus;
        assertNotNull(status);
        assertNotEquals("9000", status);
        assertNotEquals("8000", status);
    }
}
