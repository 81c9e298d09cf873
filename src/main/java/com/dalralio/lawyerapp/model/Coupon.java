/*
 * Holds a coupon id, an amount and an expiry date string. getAmount and getPrice both return the
 * same money field, so either name reads one value.
 */
package com.dalralio.lawyerapp.model;

/**
 * 优惠券
 */
public class Coupon {
    private String cid;
    private double money;
    private String date;    // 到期日

    public String getId() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public double getAmount() {
        return money;
    }

    public double getPrice() {
        return money;
    }

    public void setMoney(double money) {
        this.money = money;
    }

    public String getTime() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
