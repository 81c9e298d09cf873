/*
 * Opens 我的 and then the share screen as a logged-in user, reads the bitmap from the iv_code
 * ImageView and decodes it as a QR code with ZXing. The decoded text must be the app's download
 * address.
 */
package com.dalralio.lawyerapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.dalralio.lawyerapp.MyApplication;
import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.TestServer;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** 我的 → 分享：页面上的二维码能扫出应用下载页的地址。 */
@RunWith(RobolectricTestRunner.class)
public class LawyerShareActivityTest {

	@Test
	public void shareScreenShowsAScannableQrCode() throws Exception {
		TestServer.start();
		// No server sign-in here: a token and the logged-in flag are set straight on the
		// application object, which is enough to reach the share screen.
		MyApplication.getInstance().getUser().setToken("t");
		MyApplication.getInstance().setLoggedIn(true);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.view_index_my).performClick();
		assertTrue(TestServer.await(() -> main.findViewById(R.id.tv_7) != null));
		main.findViewById(R.id.tv_7).performClick();
		LawyerShareActivity share = Robolectric.buildActivity(LawyerShareActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();

		Bitmap code = ((BitmapDrawable) ((ImageView) share.findViewById(R.id.iv_code)).getDrawable()).getBitmap();
		int w = code.getWidth();
		int h = code.getHeight();
		int[] pixels = new int[w * h];
		// getPixels copies all w*h ARGB pixels row by row with a stride of w, the layout
		// RGBLuminanceSource reads.
		code.getPixels(pixels, 0, w, 0, 0, w, h);
		// HybridBinarizer turns the luminance into black and white for the reader. If no code is
		// found, decode throws and the test fails.
		String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
		assertEquals("http://a.app.qq.com/o/simple.jsp?pkgname=com.dalralio.lawyerapp", text);
	}
}
