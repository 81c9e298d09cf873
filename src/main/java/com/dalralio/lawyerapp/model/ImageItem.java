/*
 * Only the fields a given screen sets carry values; the rest stay null or false, since nothing
 * here fills one field from another. getTitle and getName both read title, and getImageUrl reads
 * image. url, path, uri and imageId are each kept on their own, with no link between them.
 */
package com.dalralio.lawyerapp.model;

import android.graphics.Bitmap;
import android.net.Uri;

/**
 * 图片项：首页分类格子（id/title/image），以及资质证书上传（uri/path/url/imageId 等）
 */
public class ImageItem {
    private String id;
    private String title;
    private String image;
    /**
     * url and path are independent: setting one does not change the other, so code that needs the
     * local file after an upload still reads path.
     */
    private String url;    // 上传后的下载地址
    private String path;    // 本地图片路径
    private String imageId;
    private Uri uri;    // 拍照保存位置
    private String compressName;
    private String certType;
    /**
     * hasImage is a separate flag, not derived from path, url or bitmap, so whoever sets an image
     * also has to set it; it defaults to false.
     */
    private boolean hasImage;
    private Bitmap bitmap;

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

    public String getImageUrl() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getImageId() {
        return imageId;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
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

    public String getCertType() {
        return certType;
    }

    public void setCertType(String certType) {
        this.certType = certType;
    }

    public boolean hasImage() {
        return hasImage;
    }

    public void setHasImage(boolean hasImage) {
        this.hasImage = hasImage;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
