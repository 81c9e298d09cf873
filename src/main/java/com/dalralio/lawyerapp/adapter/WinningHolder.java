/*
 * Caches a winner row's text view plus the adapter that created it.
 */
package com.dalralio.lawyerapp.adapter;

import android.widget.TextView;

class WinningHolder{
	final WinningAdapter ad;
	TextView  detailView;
	
	WinningHolder(WinningAdapter ad){
		this.ad=ad;
	}
}
