/*
 * Holds one order's data: serial number, name, customer contact and address, fee and price,
 * payment code and paid flag, time values, progress, a raw item list, note and cancel reason. Each
 * field is read and written on its own through accessors, and none is derived from another, so
 * payStatus and paid can disagree unless callers keep them in step. Serializing an instance
 * succeeds only when the objects inside items are serializable too.
 */
package com.dalralio.lawyerapp.model;

import java.io.Serializable;
import java.util.List;

public class Order implements Serializable {
    private int serial;
    private String orderName;
    private String customer;
    private String phone;
    private double fee;
    private double price;
    /**
     * Raw int code with no range check; LabelUtils.getPayStatusName turns codes such as 0 to 3, -1
     * and 5 into display text.
     */
    private int payStatus;
    private String address;
    private String area;
    /**
     * startTime starts at -1, while updateTime and createdAt start at 0, so an unset start time
     * can be told apart from epoch zero.
     */
    private long startTime = -1;
    private String deadline;
    private long createdAt;
    private long updateTime = 0;
    private String city;
    /**
     * progress starts at 0, and any int is accepted.
     */
    private int progress = 0;
    /**
     * Raw, untyped List that starts null. setItems stores the caller's list and getItems returns
     * that same object, so changes made through either reference are visible to the order.
     */
    private List items = null;
    private String note;
    private boolean paid = false;
    private String cancelReason;


    public String getOrderName() {
        return orderName;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setSerial(int serial) {
        this.serial = serial;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setOrderName(String orderName) {
        this.orderName = orderName;
    }

    public void setItems(List items) {
        this.items = items;
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public int getSerial() {
        return serial;
    }

    public void setFee(double fee) {
        this.fee = fee;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getArea() {
        return area;
    }

    public void setPayStatus(int payStatus) {
        this.payStatus = payStatus;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public void setDeadline(String deadline) {
        this.deadline = deadline;
    }

    public String getDeadline() {
        return deadline;
    }

    public void setCustomer(String customer) {
        this.customer = customer;
    }

    public double getPrice() {
        return price;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double getFee() {
        return fee;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCustomer() {
        return customer;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getAddress() {
        return address;
    }

    public void setCancelReason(String cancelReason) {
        this.cancelReason = cancelReason;
    }

    public String getCancelReason() {
        return cancelReason;
    }

    public String getPhone() {
        return phone;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getCity() {
        return city;
    }

    public long getStartTime() {
        return startTime;
    }

    public int getProgress() {
        return progress;
    }

    public List getItems() {
        return items;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public String getNote() {
        return note;
    }

    public boolean isPaid() {
        return paid;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public int getPayStatus() {
        return payStatus;
    }
}
