/*
 * Prefixes the order number with "(", so "A12" becomes "(A12".
 */
package com.dalralio.lawyerapp.model;

/**
 * 订单号的显示形式，调用方在后面补上右括号
 */
public class OrderNumber {

    public static String format(String orderNo) {
        return "(" + orderNo;
    }
}
