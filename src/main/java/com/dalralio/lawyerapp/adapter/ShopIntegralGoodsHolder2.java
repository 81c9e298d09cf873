/*
 * Caches a goods row's image, name, price and buy views for recycling.
 */
package com.dalralio.lawyerapp.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class ShopIntegralGoodsHolder2 {
	ImageView imageView;
	TextView  nameView;
	TextView  priceView;
	TextView  buyView;
}
