/*
 * Caches a balance row's three text views so getView skips repeated findViewById lookups.
 */
package com.dalralio.lawyerapp.adapter;

import android.widget.TextView;

class BalanceRecordHolder {
  final BalanceRecordAdapter ad;
  TextView  timeView;
  TextView  typeView;
  TextView  moneyView;
  
  BalanceRecordHolder(BalanceRecordAdapter ad)
  {
  	this.ad=ad;
  }
}
