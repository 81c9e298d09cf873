/*
 * Lets OrderAdapter hand a confirm click, together with a case_id string, to its host.
 */
package com.dalralio.lawyerapp.adapter;

public interface OrderReceiveCallback {
    public void shou_ok(String case_id);
}
