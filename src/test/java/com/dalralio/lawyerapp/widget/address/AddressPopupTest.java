/*
 * Opens the address popup from IndexMyInfoActivity's address row and drives its province and city
 * wheels. The city wheel must follow the chosen province, and confirming must write the chosen
 * pair into the city text.
 */
package com.dalralio.lawyerapp.widget.address;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.activity.IndexMyInfoActivity;
import com.dalralio.lawyerapp.widget.pickview.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AddressPopupTest {

	@Test
	public void cityRowOffersShippedProvincesAndCitiesAndShowsChoice() {
		IndexMyInfoActivity screen = Robolectric.buildActivity(IndexMyInfoActivity.class).setup().get();
		screen.findViewById(R.id.ll_info_address).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// The popup is taken from Robolectric's record of the latest shown popup window.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		WheelView provinces = (WheelView) popup.getContentView().findViewById(R.id.wheel_province);
		WheelView cities = (WheelView) popup.getContentView().findViewById(R.id.wheel_city);
		// The first province of the area file, and its only city.
		assertEquals("北京市", provinces.getCurrentItemValue());
		assertEquals("北京市", cities.getCurrentItemValue());

		// Another province brings its own cities, starting from the first.
		provinces.setCurrentItem(2);
		assertEquals("广东省", provinces.getCurrentItemValue());
		// Changing the province resets the city wheel to its first entry.
		assertEquals("广州市", cities.getCurrentItemValue());
		cities.setCurrentItem(1);

		popup.getContentView().findViewById(R.id.btn_confirm).performClick();
		// Confirming joins the province and city with a hyphen.
		assertEquals("广东省-深圳市", ((TextView) screen.findViewById(R.id.tv_city)).getText().toString());
	}
}
