/*
 * Forwards a buy-button tap to ShopIntegralGoodsAdapter's callback with the row position captured
 * at bind time; a null callback makes the tap do nothing.
 */
package com.dalralio.lawyerapp.adapter;

import android.view.View;

class BuyClickListener implements View.OnClickListener {

	final ShopIntegralGoodsAdapter ada;
	private final int index;
	
	BuyClickListener(ShopIntegralGoodsAdapter ada, int pos) {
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
