/*
 * Carries one lawyer's profile, ratings, order count, level, avatar and price, plus the order and
 * price ids tied to them. Many getters and setters are aliases over one field: each of the three
 * rating fields has three getters and two setters, name has three setters, and avatar has four
 * getters. Every value is a string, so numbers such as the rate or the counts have to be parsed by
 * the reader. All fields are strings, so an instance of this Serializable class serializes whole.
 */
package com.dalralio.lawyerapp.model;

import java.io.Serializable;

/**
 * 律师信息（选律师、评价、推广等页面之间传递）
 */
public class LawyerInfo implements Serializable {
    private String id;
    private String orderId;
    private String uid;
    /**
     * getGoodRate, getPraiseRate and getGoodNumber all return this one field, so a count and a
     * rate cannot be held apart here.
     */
    private String scale;    // 好评率
    /**
     * patient, careful and attitude each take values from two setters, a Num one and a StarTotal
     * one. The later call overwrites the earlier, and all three getters return whatever was stored
     * last.
     */
    private String patient;
    private String careful;
    private String attitude;
    /**
     * Written by setName, setRealName and setRealname alike; the last of them to run wins.
     */
    private String name;
    private String practBodies;    // 执业机构
    /**
     * setTaking and setUseNumber both store here, and getOrderNumber and getOrderCount read it
     * back.
     */
    private String taking;    // 接单数
    private String level;
    private String avatar;
    /**
     * Exposed through getPrice; priceId is stored apart and is not derived from it.
     */
    private String lawyerPrice;
    private String priceId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getUid() {
        return uid;
    }

    public String getAuid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getGoodRate() {
        return scale;
    }

    public String getPraiseRate() {
        return scale;
    }

    public String getGoodNumber() {
        return scale;
    }

    public void setScale(String scale) {
        this.scale = scale;
    }

    public String getPatientStar() {
        return patient;
    }

    public String getPatientRating() {
        return patient;
    }

    public String getPatientNumber() {
        return patient;
    }

    public void setPatientNum(String patient) {
        this.patient = patient;
    }

    public void setPatientStarTotal(String patient) {
        this.patient = patient;
    }

    public String getCarefulStar() {
        return careful;
    }

    public String getCarefulRating() {
        return careful;
    }

    public String getCarefulNumber() {
        return careful;
    }

    public void setCarefulNum(String careful) {
        this.careful = careful;
    }

    public void setCarefulStarTotal(String careful) {
        this.careful = careful;
    }

    public String getAttitudeStar() {
        return attitude;
    }

    public String getAttitudeRating() {
        return attitude;
    }

    public String getAttitudeNumber() {
        return attitude;
    }

    public void setAttitudeNum(String attitude) {
        this.attitude = attitude;
    }

    public void setAttitudeStarTotal(String attitude) {
        this.attitude = attitude;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRealName(String name) {
        this.name = name;
    }

    public void setRealname(String name) {
        this.name = name;
    }

    public String getCompany() {
        return practBodies;
    }

    public void setPractBodies(String practBodies) {
        this.practBodies = practBodies;
    }

    public String getOrderNumber() {
        return taking;
    }

    public String getOrderCount() {
        return taking;
    }

    public void setTaking(String taking) {
        this.taking = taking;
    }

    public void setUseNumber(String taking) {
        this.taking = taking;
    }

    public String getGrade() {
        return level;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setLawyerLevel(String level) {
        this.level = level;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getHeadImage() {
        return avatar;
    }

    public String getHeadImageUrl() {
        return avatar;
    }

    public String getHeadUrl() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getPrice() {
        return lawyerPrice;
    }

    public void setLawyerPrice(String lawyerPrice) {
        this.lawyerPrice = lawyerPrice;
    }

    public String getPriceId() {
        return priceId;
    }

    public void setPriceId(String priceId) {
        this.priceId = priceId;
    }
}
