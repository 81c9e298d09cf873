/*
 * Popup with two wheels for choosing a province and then a city. showPopup inflates the layout,
 * parses the province XML from assets into ProvinceModel objects, fills the province wheel, and
 * rebuilds the city wheel whenever the province wheel settles on a new item. The confirm button
 * joins both current texts with a hyphen and passes them, with the type given at construction, to
 * the Context, which must implement AddressListener or the cast fails. The caller shows the window
 * after showPopup has run.
 */
package com.dalralio.lawyerapp.widget.address;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.utils.CommonUtils;
import com.dalralio.lawyerapp.widget.pickview.ArrayWheelAdapter;
import com.dalralio.lawyerapp.widget.pickview.OnWheelChangedListener;
import com.dalralio.lawyerapp.widget.pickview.WheelView;
import com.dalralio.lawyerapp.widget.wheel.AreaXmlHandler;
import com.dalralio.lawyerapp.widget.wheel.CityModel;
import com.dalralio.lawyerapp.widget.wheel.ProvinceModel;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

/**
 * 省市选择弹窗, 数据来自 assets 中的省市区 XML; 确定后以 "省-市" 回调打开它的页面(AddressListener)
 */
public class AddressPopup extends PopupWindow {
	private static final String AREA_FILE = "province_data.xml";

	private Context context;
	private String type;
	/**
	 * Raw list of ProvinceModel; it stays empty if parsing fails, which leaves both wheels with no
	 * items.
	 */
	private List provinces = new ArrayList();
	WheelView provinceWheel;
	WheelView cityWheel;

	public AddressPopup(Context context, String type) {
		super(context);
		this.context = context;
		this.type = type;
	}

	/**
	 * 读取省市数据并建好弹窗内容, 之后由调用方 showAtLocation 显示
	 */
	public void showPopup() {
		View view = LayoutInflater.from(context).inflate(R.layout.address_popup, null);
		provinceWheel = (WheelView) view.findViewById(R.id.wheel_province);
		cityWheel = (WheelView) view.findViewById(R.id.wheel_city);

		// Provinces must be loaded before the name array is built, because the array is sized from
		// the list.
		loadProvinces();
		String[] names = new String[provinces.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = ((ProvinceModel) provinces.get(i)).getName();
		}
		provinceWheel.setAdapter(new ArrayWheelAdapter(names));
		// onChanged fires when the wheel stops on a different item, so the city list is not
		// rebuilt for each item passed during a fling.
		provinceWheel.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanging(WheelView wheel) {
			}

			@Override
			public void onChanged(WheelView wheel) {
				updateCities();
			}
		});
		// Initial fill; without it the city wheel would stay empty until the first province
		// change.
		updateCities();

		view.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty wheel yields an empty string for its value, so if loading failed the
				// callback receives "-".
				String address = provinceWheel.getCurrentItemValue() + "-" + cityWheel.getCurrentItemValue();
				((AddressListener) context).setAddress(address, type);
				dismiss();
			}
		});
		view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		setContentView(view);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		// An empty BitmapDrawable gives the window a background, which PopupWindow needs on older
		// releases for outside touches to dismiss it.
		setBackgroundDrawable(new BitmapDrawable());
		setFocusable(true);
		setOutsideTouchable(true);
		setAnimationStyle(R.style.popuStyle);
	}

	// 解析省市区 XML
	private void loadProvinces() {
		try {
			InputStream input = context.getAssets().open(AREA_FILE);
			AreaXmlHandler handler = new AreaXmlHandler();
			try {
				SAXParserFactory.newInstance().newSAXParser().parse(input, handler);
			} finally {
				// Closing in finally releases the asset stream even when the parser throws.
				input.close();
			}
			// provinces is assigned only after a successful parse, so on any error it keeps its
			// previous value.
			provinces = handler.getProvinces();
		} catch (Exception e) {
			// Errors are only logged; the popup still builds, with empty wheels if nothing was
			// loaded before.
			CommonUtils.logError("AddressPopup", "读取省市数据失败: " + e.getMessage());
		}
	}

	// 城市轮显示当前省的城市, 回到第一个
	final void updateCities() {
		List cities = new ArrayList();
		// Guards against an index past the list, for example an empty provinces list with current
		// item 0, which leaves the city list empty.
		if (provinceWheel.getCurrentItem() < provinces.size()) {
			cities = ((ProvinceModel) provinces.get(provinceWheel.getCurrentItem())).getCities();
		}
		String[] names = new String[cities.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = ((CityModel) cities.get(i)).getName();
		}
		cityWheel.setAdapter(new ArrayWheelAdapter(names));
		// setAdapter has already clamped the index to the new list, for example item 7 becomes 2
		// when there are 3 cities; this then moves to the first city, and it does nothing when the
		// list is empty.
		cityWheel.setCurrentItem(0);
	}
}
