/*
 * Plain holder whose getters are named differently from its fields: getName returns remark and
 * getTime returns lastUpdate. All values stay as strings, so amount must be parsed, sign included,
 * before any arithmetic.
 */
package com.dalralio.lawyerapp.model;

/**
 * 积分记录
 */
public class AmountRecord {
    private String amount;      // 积分变动，负数以 - 开头
    private String remark;      // 说明
    private String lastUpdate;  // 时间

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getName() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getTime() {
        return lastUpdate;
    }

    public void setLastUpdate(String lastUpdate) {
        this.lastUpdate = lastUpdate;
    }
}
