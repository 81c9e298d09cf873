/*
 * Reports order actions: one keyed by order id, one by list position.
 */
package com.dalralio.lawyerapp.callback;

public interface OrderActionCallback {
    void qiangDangClick(String orderId);
    void toBaoJiaClick(int position);
}
