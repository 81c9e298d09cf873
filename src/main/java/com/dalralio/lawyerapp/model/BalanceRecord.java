/*
 * String-only holder for one withdrawal: getTime returns createTime and getType returns outType.
 * money is kept as text, so any sum or comparison needs parsing first.
 */
package com.dalralio.lawyerapp.model;

/**
 * 提现记录
 */
public class BalanceRecord {
    private String createTime;
    private String outType;     // 提现方式
    private String money;

    public String getTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getType() {
        return outType;
    }

    public void setOutType(String outType) {
        this.outType = outType;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }
}
