/*
 * Carries one contract's id, title, originator, status, own-sign flag and creation time. Its
 * getters are named apart from their fields: getContractName reads title, getCreateUser reads
 * originator, getState reads status, getSubState reads sign and getTime reads createTime.
 */
package com.dalralio.lawyerapp.model;

/**
 * 电子合同列表项
 */
public class ContractInfo {
    private String id;
    private String title;
    private String originator;    // 发起方
    /**
     * status and sign are ints, so each reads 0 until it is set.
     */
    private int status;
    private int sign;    // 本人是否已签
    private String createTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContractName() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCreateUser() {
        return originator;
    }

    public void setOriginator(String originator) {
        this.originator = originator;
    }

    public int getState() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getSubState() {
        return sign;
    }

    public void setSign(int sign) {
        this.sign = sign;
    }

    public String getTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
