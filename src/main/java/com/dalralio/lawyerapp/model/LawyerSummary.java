/*
 * Holds the display fields for one lawyer row: an avatar link, a title, a subtitle with a separate
 * suffix, and a category id list. Each field stays null until it is set.
 */
package com.dalralio.lawyerapp.model;

/**
 * 律师列表项
 */
public class LawyerSummary {
    private String headUrl;
    private String title;
    private String subtitle;
    private String subtitleSuffix;
    /**
     * Kept as one unsplit string. Going by the note, "1,3" names the first and third types, so a
     * zero-based lookup has to subtract one from each id.
     */
    private String categoryIds;    // 逗号分隔的法律类型序号，从1起

    public String getHeadUrl() {
        return headUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getSubtitleSuffix() {
        return subtitleSuffix;
    }

    public void setSubtitleSuffix(String subtitleSuffix) {
        this.subtitleSuffix = subtitleSuffix;
    }

    public String getCategoryIds() {
        return categoryIds;
    }

    public void setCategoryIds(String categoryIds) {
        this.categoryIds = categoryIds;
    }
}
