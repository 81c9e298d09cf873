/*
 * Opens the goods detail screen for the captured item when the buy text is clicked. It uses the
 * adapter's context, the item id and the fixed value 1.
 */
package com.dalralio.lawyerapp.adapter;

import android.view.View;

import com.dalralio.lawyerapp.ActivityLauncher;
import com.dalralio.lawyerapp.model.GoodsItem;

class ShopBuyClickListener implements View.OnClickListener {
    private final GoodsItem item;

    final ShopGoodsAdapter adapter;
    ShopBuyClickListener(ShopGoodsAdapter adapter,GoodsItem item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        ActivityLauncher.startGoodsDetail(adapter.context, item.getId(), 1);
    }

}
