/*
 * Holds a nickname and a mobile number, read back through getName and getPhone; both stay null
 * until their setters run.
 */
package com.dalralio.lawyerapp.model;

/**
 * 中奖名单项
 */
public class Contact2 {
    private String nickname;
    private String mobile;

    public String getName() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getPhone() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
