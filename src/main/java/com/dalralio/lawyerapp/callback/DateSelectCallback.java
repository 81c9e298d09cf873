/*
 * Receives the Date chosen when a date selection is confirmed.
 */
package com.dalralio.lawyerapp.callback;

import java.util.Date;

public interface DateSelectCallback {
    void selectedOk(Date date);
}
