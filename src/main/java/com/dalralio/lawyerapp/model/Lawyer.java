/*
 * Holds one lawyer's profile and listing data: identity and contact strings, years and level,
 * rating, price, score, order count, verification flag, tag, status, list index, distance,
 * creation time and a risk-tag string. Each field is set and read on its own through plain
 * accessors, with nothing derived or checked. Unlike CaseInfo and Order, it does not implement
 * Serializable, so it cannot be passed where a Serializable is required.
 */
package com.dalralio.lawyerapp.model;

/**
 * 律师信息
 */
public class Lawyer {
    private String avatar;
    private String name;
    private String phone;
    private String city;

    private int years;
    private String address;     // 地址
    private String intro;       // 简介
    private String subtitle;    // 简述
    /**
     * level starts at 0, and years, score and orderCount are also 0 by Java default; no setter
     * bounds them.
     */
    private int level = 0;
    private String title;
    private String desc;
    /**
     * rating and price are doubles starting at 0 and are stored exactly as given with no range
     * check, so a rating of 4.5 or -1 is kept unchanged.
     */
    private double rating = 0;
    private double price = 0;
    private int score;
    private int orderCount;
    /**
     * verified starts false, so isVerified returns false until setVerified(true) is called.
     */
    private boolean verified = false;   // 认证状态
    private String tag;             // 律师标签
    /**
     * Starts at -1, not 0, so a lawyer whose status was never set can be told apart from one set
     * to 0.
     */
    private int status = -1;         // 状态
    private int index = 0;
    private double distance  = 0;
    /**
     * Stored as a raw long with no unit conversion; it is 0 until setCreateTime is called.
     */
    private long createTime;
    private String morder;          // 风险标签，逗号分隔

    public String getTitle() {
        return title;
    }

    public void setRating(double rating) {
        this.rating = rating;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public void setYears(int years) {
        this.years = years;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public int getIndex() {
        return index;
    }

    public void setOrderCount(int orderCount) {
        this.orderCount = orderCount;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getScore() {
        return score;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPhone() {
        return phone;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCity() {
        return city;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getYears() {
        return years;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getAddress() {
        return address;
    }

    public String getIntro() {
        return intro;
    }

    public int getOrderCount() {
        return orderCount;
    }

    public int getLevel() {
        return level;
    }

    public double getRating() {
        return rating;
    }

    public double getPrice() {
        return price;
    }

    public boolean isVerified() {
        return verified;
    }

    public int getStatus() {
        return status;
    }

    public String getMorder() {
        return morder;
    }
}
