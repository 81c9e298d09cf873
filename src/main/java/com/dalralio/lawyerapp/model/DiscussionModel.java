/*
 * Holds one forum post's fields as received, plus two local flags, selected and unread. Several
 * getters share a field: getCreateTime and getTime read createTime, getCommentCount and
 * getReplyCount read replyNum, getUsername and getUserName read username, and three avatar getters
 * read avatar. Some fields, such as typeId, topicId and uid, have setters but no getters here. The
 * class implements Serializable, so every field must stay serializable for a post to be written
 * whole.
 */
package com.dalralio.lawyerapp.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 论坛帖子
 */
public class DiscussionModel implements Serializable {
    private String id;
    private String typeId;
    private String typeName;
    private String topicId;
    private String createTime;
    private String title;
    private String content;
    /**
     * The reply count is kept as text, so callers show it as it is or parse it themselves; it is
     * null until set.
     */
    private String replyNum;
    private String uid;
    private String username;
    private String avatar;
    private String description;
    /**
     * Stored as an int and read only as text through getViewCount.
     */
    private int viewNumber;
    /**
     * Kept as text, so a check for the flagged value compares strings with equals; null means it
     * was never set.
     */
    private String essence;    // 1 为精华
    private boolean stick;    // 置顶
    /**
     * The list is stored and returned as the same reference with no copy, so changes made through
     * getImages show up in this post.
     */
    private ArrayList<String> images;
    /**
     * selected and unread default to false and change only through their setters.
     */
    private boolean selected;
    private boolean unread;

    public String getPostId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCommentCount() {
        return replyNum;
    }

    public String getReplyCount() {
        return replyNum;
    }

    public void setReplyNum(String replyNum) {
        this.replyNum = replyNum;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUsername() {
        return username;
    }

    public String getUserName() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUserAvatar() {
        return avatar;
    }

    public String getImageUrl() {
        return avatar;
    }

    public String getHeadImageUrl() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setViewNumber(int viewNumber) {
        this.viewNumber = viewNumber;
    }

    public String getEssence() {
        return essence;
    }

    public void setEssence(String essence) {
        this.essence = essence;
    }

    public boolean isTop() {
        return stick;
    }

    public void setStick(boolean stick) {
        this.stick = stick;
    }

    public ArrayList<String> getImages() {
        return images;
    }

    public void setImages(ArrayList<String> images) {
        this.images = images;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isUnread() {
        return unread;
    }

    public void setUnread(boolean unread) {
        this.unread = unread;
    }

    /**
     * Converts the int with String.valueOf, so 12 becomes "12", and a post never given a view
     * count yields "0".
     */
    public String getViewCount() {
        return String.valueOf(viewNumber);
    }
}
