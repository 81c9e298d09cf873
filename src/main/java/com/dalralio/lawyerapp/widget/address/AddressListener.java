package com.dalralio.lawyerapp.widget.address;

/**
 * 地址选择回调, 由打开 AddressPopup 的页面实现
 */
public interface AddressListener {

	/**
	 * @param address 选中的地址, 形如 "省-市"
	 * @param type    打开弹窗时传入的类型
	 */
	void setAddress(String address, String type);
}
