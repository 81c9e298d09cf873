package com.dalralio.lawyerapp.callback;

/**
 * 购买完成后的回调函数
 *
 */
public interface BuyGoodsCallback {
	/**
	 * 购买完成后的回调
	 */
	void BuyGoods(int result);
}
