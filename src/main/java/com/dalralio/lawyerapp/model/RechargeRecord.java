/*
 * Holds one recharge entry's time, method and amount as strings. getTime and getType read
 * createTime and rechargeType. The amount stays text, so any sum needs parsing.
 */
package com.dalralio.lawyerapp.model;

/**
 * 充值记录，读取方式同 BalanceRecord
 */
public class RechargeRecord {
    private String createTime;
    private String rechargeType;    // 充值方式
    private String money;

    public String getTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getType() {
        return rechargeType;
    }

    public void setRechargeType(String rechargeType) {
        this.rechargeType = rechargeType;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }
}
