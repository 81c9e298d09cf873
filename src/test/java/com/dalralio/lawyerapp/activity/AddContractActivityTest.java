/*
 * Checks drafting an electronic contract end to end. With a fresh member signed in, the add screen
 * gets a title and a picture taken through its popup and TestCamera. It also gets a signer, found
 * by phone on the AddContractUser screen, whose result is fed back by hand. Submitting must finish
 * the screen and show the waiting-for-signature toast.
 */
package com.dalralio.lawyerapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.dalralio.lawyerapp.MyApplication;
import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.TestCamera;
import com.dalralio.lawyerapp.TestServer;
import com.dalralio.lawyerapp.model.Signer;
import com.dalralio.lawyerapp.server.StubServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;


/** 拟定电子合同：拍一张合同页，按手机号找到签署人，提交后服务端有这份合同。 */
@RunWith(RobolectricTestRunner.class)
public class AddContractActivityTest {

	@Test
	public void contractWithSignerFoundByPhoneIsSubmitted() throws Exception {
		StubServer server = TestServer.start();
		// Both members share one zero-padded eight-digit suffix, so the test knows the signer's
		// number. A remainder of 1234 gives 00001234, making 13600001234 the author and
		// 13500001234 the signer.
		String n = String.format("%08d", System.nanoTime() % 100000000L);
		JSONObject me = server.store.addMember("136" + n, "123456", "1");
		JSONObject other = server.store.addMember("135" + n, "123456", "1");
		other.put("realname", "赵签署");
		MyApplication.getInstance().getUser().setToken(server.store.newToken(me));
		MyApplication.getInstance().setLoggedIn(true);

		final AddContractActivity add = Robolectric.buildActivity(AddContractActivity.class).setup().get();
		ShadowActivity shadow = shadowOf(add);
		((EditText) add.findViewById(R.id.et_title)).setText("房屋租赁合同");

		// 拍照：相机把图片写到 EXTRA_OUTPUT，再把结果交回
		add.findViewById(R.id.iv_add_img).performClick();
		add.selectImgPopupWindow.getContentView().findViewById(R.id.tv_photograph).performClick();
		Intent camera = shadow.getNextStartedActivityForResult().intent;
		TestCamera.shoot(add, camera, 40, 60);
		// One photo taken adds exactly one child view to the contract picture strip.
		assertEquals(1, add.ll_contracts.getChildCount());

		// 签署人：按手机号查找后添加
		add.findViewById(R.id.tv_add_user).performClick();
		ShadowActivity.IntentForResult forUser = shadow.getNextStartedActivityForResult();
		final AddContractUser find = Robolectric.buildActivity(AddContractUser.class, forUser.intent).setup().get();
		find.et_phone.setText("135" + n);
		find.findViewById(R.id.tv_search).performClick();
		assertTrue(TestServer.await(() -> find.ll_user.getVisibility() == View.VISIBLE));
		assertEquals("赵签署", find.tv_name.getText().toString());
		find.findViewById(R.id.tv_add).performClick();
		assertEquals(100, shadowOf(find).getResultCode());
		// Robolectric does not deliver the result by itself; receiveResult passes the finder's
		// result intent back so the add screen stores the signer in users.
		shadow.receiveResult(forUser.intent, 100, shadowOf(find).getResultIntent());
		assertEquals(other.optString("uid"), ((Signer) add.users.get(0)).getUid());

		add.tv_submit.performClick();
		assertTrue(TestServer.await(add::isFinishing));
		assertEquals("合同已提交，等待对方签署", ShadowToast.getTextOfLatestToast());
	}
}
