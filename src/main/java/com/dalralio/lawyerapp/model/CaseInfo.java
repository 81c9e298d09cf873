/*
 * Carries the data for one case entry: title, description, pricing, status, contact and lawyer
 * details, and free-text remark and note. These are plain fields behind getters and setters, with
 * no validation or derived values. Every field is a String or a primitive, so an instance can be
 * written with Java serialization, for example as a Serializable Intent extra.
 */
package com.dalralio.lawyerapp.model;

import java.io.Serializable;

public class CaseInfo implements Serializable {
    private String title;
    private String description;
    /**
     * count starts at 0 and accepts any int, including negatives.
     */
    private int count;
    private double price;
    private String imageUrl;
    /**
     * Starts at 0, so a case whose status is never set reads as status 0.
     */
    private int status = 0;

    private String date;        // 日期
    private String address;     // 地址
    private String company;     // 公司名称
    private String content;     // 详细内容
    private String avatarUrl;   //头像地址
    private String lawyerName;  //律师名称
    private String phone;
    private String city;
    /**
     * selected and serviceType default to false and 0 on a new instance.
     */
    private boolean selected = false;
    private int serviceType = 0;
    /**
     * remark and note start as empty strings, so their getters return "" rather than null until a
     * setter passes null; the other String fields start null.
     */
    private String remark = "";
    private String note = "";


    public String getTitle() {
        return title;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * Stored as a double, so a value like 19.9 is held only approximately; format it before
     * display.
     */
    public double getPrice() {
        return price;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public int getStatus() {
        return status;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getCount() {
        return count;
    }

    public void setLawyerName(String lawyerName) {
        this.lawyerName = lawyerName;
    }

    public String getLawyerName() {
        return lawyerName;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getRemark() {
        return remark;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getNote() {
        return note;
    }
}
