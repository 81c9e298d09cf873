/*
 * Mutable holder for one lawyer order row. Each getter returns its field unchanged and each setter
 * overwrites it without checks. Strings stay null and numbers stay 0 until set, so an unset count,
 * state or amount reads the same as a real zero. Because field names do not match their contents,
 * reading a value means following the field comments rather than the getter name.
 */
package com.dalralio.lawyerapp.model;

/**
 * 律师订单列表项（JsonParser.parseLawyerOrders），各字段存放的内容见该方法
 */
public class CaseRecord {
    private String caseNo;    // 订单id
    private String clientName;    // 订单号
    private int sequence;    // 反馈状态
    private String address;    // 创建时间
    /**
     * Amounts are doubles, so values such as 0.1 are not exact; round or format them before
     * showing or comparing.
     */
    private double latitude;    // 基本费用
    private double longitude;    // 酬金
    /**
     * Declared long, so values beyond the int range fit.
     */
    private long timestamp;    // 服务时间
    private int version;    // 通话状态
    private String email;    // 用户id
    private String lawyerName;
    private String phone;
    private String remark;
    private String courtName;
    private String title;
    private int type;
    private int priority;
    private int level;
    private String region;
    private int count;
    private String status;

    /**
     * Returns the order id held in caseNo.
     */
    public String getCaseNo() {
        return caseNo;
    }

    public void setCaseNo(String caseNo) {
        this.caseNo = caseNo;
    }

    /**
     * Returns the order number, not a client name.
     */
    public String getClientName() {
        return clientName;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    /**
     * Returns the feedback state; 0 until set.
     */
    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    /**
     * Returns the creation time as a string.
     */
    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Returns the call state; 0 until set.
     */
    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    /**
     * Returns the user id, not an email address.
     */
    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getLawyerName() {
        return lawyerName;
    }

    public void setLawyerName(String lawyerName) {
        this.lawyerName = lawyerName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getCourtName() {
        return courtName;
    }

    public void setCourtName(String courtName) {
        this.courtName = courtName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
