/*
 * Backs one generic list row with six text slots, an optional Bitmap image, and selected and
 * enabled flags, all held as plain fields.
 */
package com.dalralio.lawyerapp.model;

import android.graphics.Bitmap;

/**
 * 列表项
 */
public class ListItem {
    private String title;       // 标题
    private String subtitle;
    private String summary;
    private String detail;
    private String extra;
    private String hint;
    /**
     * Holds the Bitmap reference itself, so the same bitmap object is shared with whoever passed
     * it in.
     */
    private Bitmap image;
    private boolean selected = false;
    /**
     * Both flags start false, so a new item is unselected and disabled until set.
     */
    private boolean enabled = false;

    /**
     * Sets every text field to "" so the getters return empty strings rather than null on a new
     * item; a later setter can still store null.
     */
    public ListItem() {
        title = "";
        subtitle = "";
        summary = "";
        detail = "";
        extra = "";
        hint = "";
        image = null;
    }

    public String getTitle() {
        return title;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getExtra() {
        return extra;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public boolean isSelected() {
        return selected;
    }

    public String getHint() {
        return hint;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public Bitmap getImage() {
        return image;
    }

    public String getSubtitle() {
        return subtitle;
    }
}
