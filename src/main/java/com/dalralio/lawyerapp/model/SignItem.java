/*
 * Holds one saved signature's id, type, image id, image url and default flag, all as strings.
 * getImageUrl reads imgUrl.
 */
package com.dalralio.lawyerapp.model;

/**
 * 我的签名
 */
public class SignItem {
    private String id;
    private String type;
    private String imgId;
    private String imgUrl;
    /**
     * getIsDefault and getCheckState return this same field, and setIsDefault and setDefault both
     * write it, so the last write wins. Compare its text with equals, since it is a string.
     */
    private String isDefault;    // 1 为默认签名

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getImgId() {
        return imgId;
    }

    public void setImgId(String imgId) {
        this.imgId = imgId;
    }

    public String getImageUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getIsDefault() {
        return isDefault;
    }

    public String getCheckState() {
        return isDefault;
    }

    public void setIsDefault(String isDefault) {
        this.isDefault = isDefault;
    }

    public void setDefault(String isDefault) {
        this.isDefault = isDefault;
    }
}
