/*
 * Mutable holder for list rows whose fields store values unrelated to their names. Several getters
 * are aliases that give the intended meaning: getTitle, getHeadImageUrl, getTime, getFormType and
 * getRole return fileName, docType, filePath, mode and pageIndex. Numbers default to zero until
 * set.
 */
package com.dalralio.lawyerapp.model;

/**
 * 消息中心/我的服务列表项（JsonParser.parseConsultOrders）：
 * docName 消息id，mode 消息类型，fileName 标题，docType 头像，filePath 时间，
 * url 订单id，pageIndex 订单状态，pageCount 咨询类型，longitude 应付，latitude 实付，remark 订单号
 */
public class CaseDocument {
    private String docName;
    private String url;
    private int mode;
    private String fileName;
    private String docType;
    private String filePath;
    private int pageIndex;
    private int pageCount;
    /**
     * Both doubles are 0.0 until set, so an unset amount cannot be told apart from a real zero.
     */
    private double longitude;
    private double latitude;
    private String remark;

    public String getDocName() {
        return docName;
    }

    public void setDocName(String docName) {
        this.docName = docName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getMode() {
        return mode;
    }

    /**
     * Same value as getMode.
     */
    public int getFormType() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Returns fileName.
     */
    public String getTitle() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * Returns docType, not a URL field.
     */
    public String getHeadImageUrl() {
        return docType;
    }

    public void setDocType(String docType) {
        this.docType = docType;
    }

    /**
     * Returns filePath, a string, with no parsing.
     */
    public String getTime() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    /**
     * Same value as getPageIndex.
     */
    public int getRole() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
