/*
 * Holds one message's id, title, creation time, intro, link and read state, all as strings that
 * stay null until set.
 */
package com.dalralio.lawyerapp.model;

/**
 * 消息中心的消息
 */
public class InfoItem {
    private String id;
    private String title;
    private String createTime;
    private String intro;
    private String url;
    /**
     * The read state is text, so a read or unread check compares strings; null means it was never
     * set.
     */
    private String lookState;    // 0 未读，1 已读

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLookState() {
        return lookState;
    }

    public void setLookState(String lookState) {
        this.lookState = lookState;
    }

    /**
     * Writes the same lookState field as setLookState, so whichever runs last decides the stored
     * state.
     */
    public void setRead(String lookState) {
        this.lookState = lookState;
    }
}
