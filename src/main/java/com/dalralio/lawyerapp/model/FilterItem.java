/*
 * Describes one filter option with a title, subtitle, count and selected flag.
 */
package com.dalralio.lawyerapp.model;

/**
 * 过滤列表项
 */
public class FilterItem {
    private String title;
    private String subtitle;
    private int count;
    /**
     * setSelected changes only this item, so any one-of-many rule belongs to the code holding the
     * list.
     */
    private boolean selected = false;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isSelected() {
        return selected;
    }

    public String getTitle() {
        return title;
    }
}
