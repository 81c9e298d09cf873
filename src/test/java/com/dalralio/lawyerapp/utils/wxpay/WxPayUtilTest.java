/*
 * Sends a pay request through WxPayUtil from an activity and builds WXPayEntryActivity with the
 * intent that request started. The entry is expected to broadcast a "fail" payResult and finish
 * itself.
 */
package com.dalralio.lawyerapp.utils.wxpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.dalralio.lawyerapp.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WxPayUtilTest {

    @Test
    public void payRequestIsAnsweredAsNotPaid() {
        Activity payer = Robolectric.buildActivity(Activity.class).setup().get();
        new WxPayUtil(payer).sendPayReq();

        Intent answer = shadowOf(payer).getNextStartedActivity();
        // The entry gets the exact intent the request started, so it answers that request.
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, answer).create().get();

        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The newest broadcast is checked because earlier ones may also be in the list.
        Intent result = sent.get(sent.size() - 1);
        assertEquals("weixin_play_ac", result.getAction());
        assertEquals("fail", result.getStringExtra("payResult"));
        assertTrue(entry.isFinishing());
    }
}
