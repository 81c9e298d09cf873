/*
 * Mutable bean filled through setters, with every field null until it is set. Several getters are
 * named differently from their fields: getUrl returns webLink, getImageUrl returns image, and
 * getItem returns the Contact. Nothing is copied or checked; getters return exactly what was last
 * set.
 */
package com.dalralio.lawyerapp.model;

/**
 * 广告/文章项，topic 类文章另带所属话题
 */
public class AdItem {
    private String id;
    private String title;
    private String webLink;     // 点击打开的网页
    private String image;
    private Contact contact;    // 所属话题

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return webLink;
    }

    public void setWebLink(String webLink) {
        this.webLink = webLink;
    }

    public String getImageUrl() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public Contact getItem() {
        return contact;
    }

    public void setContact(Contact contact) {
        this.contact = contact;
    }
}
