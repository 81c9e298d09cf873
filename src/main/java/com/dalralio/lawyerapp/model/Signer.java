/*
 * Holds one contract signer's uid, real name, avatar, sign state, originator flag and sign time.
 * getName reads realName, getImageUrl reads avatar and getTime reads signTime.
 */
package com.dalralio.lawyerapp.model;

/**
 * 合同签署人
 */
public class Signer {
    private String uid;
    private String realName;
    private String avatar;
    /**
     * An int read by both getIsSign and getTimeStatus; it reads 0 until set.
     */
    private int isSign;    // 1 已签
    private boolean originator;    // 发起方
    private String signTime;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getImageUrl() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getIsSign() {
        return isSign;
    }

    public int getTimeStatus() {
        return isSign;
    }

    public void setIsSign(int isSign) {
        this.isSign = isSign;
    }

    /**
     * Returns the originator flag, which defaults to false.
     */
    public boolean isVerified() {
        return originator;
    }

    public void setOriginator(boolean originator) {
        this.originator = originator;
    }

    public String getTime() {
        return signTime;
    }

    public void setSignTime(String signTime) {
        this.signTime = signTime;
    }
}
