/*
 * Holds one reply's author name, avatar, time and content under display names: getName reads
 * username, getHeadImageUrl reads avatar, getTime reads createTime and getMessage reads content.
 */
package com.dalralio.lawyerapp.model;

/**
 * 帖子回复
 */
public class Reply {
    private String username;
    private String avatar;
    private String createTime;
    /**
     * All four fields are null until a setter runs.
     */
    private String content;

    public String getName() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getHeadImageUrl() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getMessage() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
