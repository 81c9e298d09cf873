/*
 * Holds one photo through several independent references: an id and type, a remote image url, a
 * local path, a Uri, a compressed file name and a decoded bitmap. Nothing here derives one of
 * these from another, so each must be set by the code that produces it.
 */
package com.dalralio.lawyerapp.model;

import android.graphics.Bitmap;
import android.net.Uri;

/**
 * 事故现场照片
 */
public class PhotoItem {
    private String id;
    private String type;
    private String imgUrl;
    private String imgPath;
    private Uri uri;
    private String compressName;
    /**
     * Keeping the decoded bitmap here holds its pixels in memory for as long as this item lives.
     */
    private Bitmap bitmap;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getImgPath() {
        return imgPath;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public String getCompressName() {
        return compressName;
    }

    public void setCompressName(String compressName) {
        this.compressName = compressName;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
