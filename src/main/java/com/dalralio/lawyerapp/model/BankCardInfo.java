/*
 * Mutable bean with a getter and setter for each of its six string fields, each getter returning
 * its own field unchanged. Nothing is validated, trimmed or formatted, so every value, including
 * the card number, is returned exactly as it was set, and stays null until then.
 */
package com.dalralio.lawyerapp.model;

/**
 * 银行卡信息
 */
public class BankCardInfo {
    private String id;
    private String cardholder;      // 持卡人
    private String bankName;
    private String branchName;      // 开户支行
    private String branchAddress;   // 开户行地址
    /**
     * Held in full; any masking for display has to be done by the caller.
     */
    private String cardNumber;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCardholder() {
        return cardholder;
    }

    public void setCardholder(String cardholder) {
        this.cardholder = cardholder;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getBranchName() {
        return branchName;
    }

    public void setBranchName(String branchName) {
        this.branchName = branchName;
    }

    public String getBranchAddress() {
        return branchAddress;
    }

    public void setBranchAddress(String branchAddress) {
        this.branchAddress = branchAddress;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }
}
