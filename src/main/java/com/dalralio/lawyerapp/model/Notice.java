/*
 * Holds one notice's title, content, unread count and read flag.
 */
package com.dalralio.lawyerapp.model;

public class Notice {
    /**
     * title and content start null until set.
     */
    private String title;
    private String content;
    private int unreadCount;
    /**
     * read and unreadCount are independent: setRead(true) leaves unreadCount unchanged, so a count
     * of 3 stays 3.
     */
    private boolean read = false;

    public String getTitle() {
        return title;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public boolean isRead() {
        return read;
    }
}
