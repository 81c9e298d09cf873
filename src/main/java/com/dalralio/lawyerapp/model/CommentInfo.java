/*
 * Review bean passed between screens, Serializable so it can travel in an Intent extra. Several
 * setters are aliases for the same field: setUsername and setMbUsername, setAvatar and
 * setMbAvatar, setCreateTime and setCreatTime; whichever is called last wins. Every value is a
 * string, so star ratings and totals must be parsed before any arithmetic. No serialVersionUID is
 * declared, so one is computed from the class, and adding or changing fields changes it.
 */
package com.dalralio.lawyerapp.model;

import java.io.Serializable;

/**
 * 律师评价
 */
public class CommentInfo implements Serializable {
    private String id;
    private String username;
    private String avatar;
    private String createTime;
    private String serviceType;
    /**
     * CommentAdapter maps "1", "2" and "3" to its labels; any other value shows as empty.
     */
    private String commentType;
    /**
     * Star ratings are kept as text and need parsing before they are summed or averaged.
     */
    private String patientStar;
    private String carefulStar;
    private String attitudeStar;
    private String adviceType;
    private String orderNo;
    private String lawType;
    private String content;
    /**
     * Totals are strings too; combine them with count to get an average, e.g. "45" over "10" gives
     * 4.5.
     */
    private String patientStarTotal;
    private String carefulStarTotal;
    private String attitudeStarTotal;
    private String count;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * Writes the same field as setUsername.
     */
    public void setMbUsername(String username) {
        this.username = username;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    /**
     * Writes the same field as setAvatar.
     */
    public void setMbAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    /**
     * Same field as setCreateTime; both spellings are accepted.
     */
    public void setCreatTime(String createTime) {
        this.createTime = createTime;
    }

    public String getServiceType() {
        return serviceType;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public String getCommentType() {
        return commentType;
    }

    public void setCommentType(String commentType) {
        this.commentType = commentType;
    }

    public String getPatientStar() {
        return patientStar;
    }

    public void setPatientStar(String patientStar) {
        this.patientStar = patientStar;
    }

    public String getCarefulStar() {
        return carefulStar;
    }

    public void setCarefulStar(String carefulStar) {
        this.carefulStar = carefulStar;
    }

    public String getAttitudeStar() {
        return attitudeStar;
    }

    public void setAttitudeStar(String attitudeStar) {
        this.attitudeStar = attitudeStar;
    }

    public String getAdviceType() {
        return adviceType;
    }

    public void setAdviceType(String adviceType) {
        this.adviceType = adviceType;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getLawType() {
        return lawType;
    }

    public void setLawType(String lawType) {
        this.lawType = lawType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPatientStarTotal() {
        return patientStarTotal;
    }

    public void setPatientStarTotal(String patientStarTotal) {
        this.patientStarTotal = patientStarTotal;
    }

    public String getCarefulStarTotal() {
        return carefulStarTotal;
    }

    public void setCarefulStarTotal(String carefulStarTotal) {
        this.carefulStarTotal = carefulStarTotal;
    }

    public String getAttitudeStarTotal() {
        return attitudeStarTotal;
    }

    public void setAttitudeStarTotal(String attitudeStarTotal) {
        this.attitudeStarTotal = attitudeStarTotal;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }
}
