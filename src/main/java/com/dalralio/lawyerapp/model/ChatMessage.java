/*
 * Mutable chat message bean. getTime returns dateline, not createTime. Both booleans default to
 * false, so a new message counts as a text message from another user until setHasImage or setMine
 * is called.
 */
package com.dalralio.lawyerapp.model;

/**
 * 聊天消息
 */
public class ChatMessage {
    private String id;
    private String uid;
    private String avatar;
    private String username;
    private String dateline;    // 时间戳，翻页以它为界
    private String createTime;
    private String content;
    private String address;
    private String imageUrl;
    private boolean hasImage;    // 图片消息
    private boolean mine;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * Returns dateline; use getCreateTime for the createTime string.
     */
    public String getTime() {
        return dateline;
    }

    public void setDateline(String dateline) {
        this.dateline = dateline;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * Named hasImage rather than a get or is form; it returns the flag as set.
     */
    public boolean hasImage() {
        return hasImage;
    }

    public void setHasImage(boolean hasImage) {
        this.hasImage = hasImage;
    }

    public boolean isMine() {
        return mine;
    }

    public void setMine(boolean mine) {
        this.mine = mine;
    }
}
