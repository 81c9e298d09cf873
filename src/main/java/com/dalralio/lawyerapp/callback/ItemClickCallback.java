/*
 * Reports a clicked row's position together with its raw Map data.
 */
package com.dalralio.lawyerapp.callback;

import java.util.Map;

public interface ItemClickCallback {
    void itemClick(int position, Map item);
}
