/*
 * Holds one goods item's id, title, price and image reference. getTitle and getName both return
 * title, and getImageUrl returns the image field.
 */
package com.dalralio.lawyerapp.model;

/**
 * 积分商城商品
 */
public class GoodsItem {
    private String id;
    private String title;
    /**
     * The price is a double, so it reads 0.0 until set.
     */
    private double price;
    private String image;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public String getName() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getImageUrl() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
