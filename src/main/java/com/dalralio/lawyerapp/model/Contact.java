/*
 * Holds one contact's name, mobile, email, address and remark as plain String fields with getters
 * and setters. All fields start null and no setter checks its input. Because every field is a
 * String, the Serializable instance can be serialized as a whole.
 */
package com.dalralio.lawyerapp.model;

import java.io.Serializable;

/**
 * 联系人类
 */
public class Contact implements Serializable {
    private String name;
    private String mobile;
    private String email;
    private String address;
    private String remark;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
