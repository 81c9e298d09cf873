/*
 * Forwards a buy-button tap to ShopIntegralGoodsAdapter2's callback with the row position captured
 * at bind time; a null callback makes the tap do nothing.
 */
package com.dalralio.lawyerapp.adapter;

import android.view.View;

class BuyClickListener2 implements View.OnClickListener {

	final ShopIntegralGoodsAdapter2 ada;
	private final int index;
	
	BuyClickListener2(ShopIntegralGoodsAdapter2 ada, int pos) {
		this.ada=ada;
		this.index=pos;
	}

	@Override
	public void onClick(View v) {
		if(ada.buyListener!=null)
		{
			ada.buyListener.BuyGoods(this.index);
		}
	}
}
