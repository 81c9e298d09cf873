/*
 * One class serves both levels of the shop's categories: a group owns a list of child entries in
 * items, and a single category fills in the id, gcid, title and image.
 */
package com.dalralio.lawyerapp.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 积分商城分类：一组（一行）分类，或其中的一个分类
 */
public class CategoryGroup {
    private String id;
    private String gcid;
    private String title;
    private String image;
    /**
     * Starts empty, so getItems returns non-null unless setItems(null) is called.
     */
    private List items = new ArrayList();    // 本组的分类

    public void setId(String id) {
        this.id = id;
    }

    public String getGcid() {
        return gcid;
    }

    public void setGcid(String gcid) {
        this.gcid = gcid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public List getItems() {
        return items;
    }

    /**
     * Keeps the caller's list rather than a copy, so later changes to that list show up here.
     */
    public void setItems(List items) {
        this.items = items;
    }
}
