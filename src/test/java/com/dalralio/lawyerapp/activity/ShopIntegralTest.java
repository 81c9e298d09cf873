/*
 * Checks that tapping the first recommended product in the points shop starts the detail screen
 * for that product, passing its id as goodsId. It also checks that the loaded detail shows the
 * same title. The member is signed in by token only, and the goods list is filled from the stub
 * server before the click.
 */
package com.dalralio.lawyerapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.dalralio.lawyerapp.MyApplication;
import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.TestServer;
import com.dalralio.lawyerapp.model.GoodsItem;
import com.dalralio.lawyerapp.server.StubServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** 积分商城：推荐商品里点开一件，详情界面显示的就是这件商品。 */
@RunWith(RobolectricTestRunner.class)
public class ShopIntegralTest {

	@Test
	public void recommendedProductOpensItsDetail() throws Exception {
		StubServer server = TestServer.start();
		// "%08d" zero-pads the remainder to eight digits, so 345 becomes "00000345" and the phone
		// becomes "13700000345".
		JSONObject m = server.store.addMember("137" + String.format("%08d", System.nanoTime() % 100000000L), "123456", "1");
		MyApplication.getInstance().getUser().setToken(server.store.newToken(m));
		MyApplication.getInstance().setLoggedIn(true);

		final ShopIntegral shop = Robolectric.buildActivity(ShopIntegral.class).setup().get();
		assertTrue(TestServer.await(() -> shop.goodsList.size() > 0));
		GoodsItem item = (GoodsItem) shop.goodsList.get(0);

		ListView lv = (ListView) shop.findViewById(R.id.lv_goods);
		// The row view is built from the adapter so the click carries a real view, and position 0
		// must map to goodsList's first entry.
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		Intent next = shadowOf(shop).getNextStartedActivityForResult().intent;
		assertEquals(item.getId(), next.getStringExtra("goodsId"));

		final GoodsDetailActivity detail = Robolectric.buildActivity(GoodsDetailActivity.class, next).setup().get();
		assertTrue(TestServer.await(() -> detail.layout_content.getVisibility() == View.VISIBLE));
		assertEquals(item.getTitle(), detail.tv_title.getText().toString());
	}
}
