/*
 * Holds the signed-in user's account, profile, lawyer credentials and balances as one mutable set
 * of fields. Most fields are exposed under several names. Getters such as getToken, getLoginToken
 * and getAccessToken return one field. Pairs of setters such as setRealName and setName write one
 * field, so the last write wins. Every String field starts as "" rather than null, so getters
 * return an empty string until set, and integral starts at 0. The two double setters at the end
 * also feed integral.
 */
package com.dalralio.lawyerapp.model;

/**
 * 当前登录用户
 */
public class UserInfo {
    /**
     * Because of the empty default, a check for a missing value has to test isEmpty or equals(""),
     * not null; a setter can still store null if it is given one.
     */
    private String uid = "";
    /**
     * Passing "" to setToken clears only this field; uid and the rest keep their values.
     */
    private String token = "";    // 登录后下发，空串表示未登录
    /**
     * Stored as text and written by both setUserType and setUtype; getUserType and getRole read
     * it.
     */
    private String userType = "";    // 0 普通用户，1 律师
    private String realName = "";
    private String nickname = "";
    /**
     * Six getters, from getAvatar through getHeadImageUrl, all return this one field.
     */
    private String avatar = "";
    private String sex = "";
    private String money = "";    // 余额
    /**
     * An int, unlike the other numeric values here. setIntegral writes it directly, and
     * setIntegralSum and setSurplusAmount write it after truncation.
     */
    private int integral;    // 积分
    /**
     * Written only through setExtra; getImAccount reads it back.
     */
    private String imAccount = "";
    private String idCard = "";
    private String email = "";
    private String lang = "";
    /**
     * Both setCity and setRegion write this field.
     */
    private String city = "";    // 省-市
    private String serviceCity = "";    // 服务地区 省-市-区
    private String skilledLang = "";
    private String phone = "";
    private String academic = "";
    /**
     * Written through setDeposits and read through getBond.
     */
    private String bond = "";    // 保证金
    private String skilledIn = "";
    private String level = "";    // 律师级别
    /**
     * Has two setters, setIncome and setTotalMoney, and no getter in this class.
     */
    private String income = "";    // 总计收入
    private String practNo = "";
    private String practBodies = "";
    private String practImageId = "";
    private String idCardImageId = "";
    /**
     * setLicenseImage and setPractImageUrl both write this field, just as setIdCardImage and
     * setIdentityCardImageUrl both write idCardImage.
     */
    private String licenseImage = "";    // 执业证图片
    private String idCardImage = "";    // 身份证图片
    /**
     * Written by setBankCardBound or setIssetBankCards and read by getBindBankState; compare its
     * text, since it is a string.
     */
    private String bankState = "";    // 1 已绑定银行卡
    /**
     * setSignStatus and setHasSignNote write the same field.
     */
    private String signStatus = "";    // 论坛签到状态
    private String mobile = "";

    public String getUid() {
        return uid;
    }

    public String getUserId() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getToken() {
        return token;
    }

    public String getLoginToken() {
        return token;
    }

    public String getAccessToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUserType() {
        return userType;
    }

    public String getRole() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public void setUtype(String userType) {
        this.userType = userType;
    }

    public String getRealName() {
        return realName;
    }

    public String getName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public void setName(String realName) {
        this.realName = realName;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getAvatarUrl() {
        return avatar;
    }

    public String getHeadImg() {
        return avatar;
    }

    public String getHeadUrl() {
        return avatar;
    }

    public String getHeadImage() {
        return avatar;
    }

    public String getHeadImageUrl() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getMoney() {
        return money;
    }

    public String getBalance() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public int getIntegral() {
        return integral;
    }

    public void setIntegral(int integral) {
        this.integral = integral;
    }

    public String getImAccount() {
        return imAccount;
    }

    public void setExtra(String imAccount) {
        this.imAccount = imAccount;
    }

    public String getIdCard() {
        return idCard;
    }

    public String getIdentityCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public void setIdentityCard(String idCard) {
        this.idCard = idCard;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setRegion(String city) {
        this.city = city;
    }

    public String getServiceCity() {
        return serviceCity;
    }

    public void setServiceCity(String serviceCity) {
        this.serviceCity = serviceCity;
    }

    public void setServiceRegion(String serviceCity) {
        this.serviceCity = serviceCity;
    }

    public String getSkilledLang() {
        return skilledLang;
    }

    public void setSkilledLang(String skilledLang) {
        this.skilledLang = skilledLang;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAcademic() {
        return academic;
    }

    public void setAcademic(String academic) {
        this.academic = academic;
    }

    public String getBond() {
        return bond;
    }

    public void setDeposits(String bond) {
        this.bond = bond;
    }

    public String getSkilledIn() {
        return skilledIn;
    }

    public void setSkilledIn(String skilledIn) {
        this.skilledIn = skilledIn;
    }

    public String getLevel() {
        return level;
    }

    public void setLawyerLevel(String level) {
        this.level = level;
    }

    public void setIncome(String income) {
        this.income = income;
    }

    public void setTotalMoney(String income) {
        this.income = income;
    }

    public String getPractNo() {
        return practNo;
    }

    public void setPractNo(String practNo) {
        this.practNo = practNo;
    }

    public String getPractBodies() {
        return practBodies;
    }

    public void setPractBodies(String practBodies) {
        this.practBodies = practBodies;
    }

    public String getPractImageId() {
        return practImageId;
    }

    public void setPractImageId(String practImageId) {
        this.practImageId = practImageId;
    }

    public String getIdCardImageId() {
        return idCardImageId;
    }

    public void setIdentityCardImageId(String idCardImageId) {
        this.idCardImageId = idCardImageId;
    }

    public String getLicenseImage() {
        return licenseImage;
    }

    public void setLicenseImage(String licenseImage) {
        this.licenseImage = licenseImage;
    }

    public void setPractImageUrl(String licenseImage) {
        this.licenseImage = licenseImage;
    }

    public String getIdCardImage() {
        return idCardImage;
    }

    public void setIdCardImage(String idCardImage) {
        this.idCardImage = idCardImage;
    }

    public void setIdentityCardImageUrl(String idCardImage) {
        this.idCardImage = idCardImage;
    }

    public String getBindBankState() {
        return bankState;
    }

    public void setBankCardBound(String bankState) {
        this.bankState = bankState;
    }

    public void setIssetBankCards(String bankState) {
        this.bankState = bankState;
    }

    public String getSignStatus() {
        return signStatus;
    }

    public void setSignStatus(String signStatus) {
        this.signStatus = signStatus;
    }

    public void setHasSignNote(String signStatus) {
        this.signStatus = signStatus;
    }

    /**
     * Returns mobile, not realName or nickname, so a display of the user name shows the number set
     * through setMobile; phone is a separate field.
     */
    public String getUserName() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    /**
     * The cast truncates toward zero, so 12.9 becomes 12 and -0.5 becomes 0. NaN becomes 0, and
     * values beyond the int range clamp to Integer.MAX_VALUE or Integer.MIN_VALUE.
     */
    public void setIntegralSum(double integralSum) {
        this.integral = (int) integralSum;
    }

    /**
     * Writes the same integral field as setIntegralSum with the same truncation, so whichever of
     * the two runs last decides the stored points.
     */
    public void setSurplusAmount(double surplusAmount) {
        this.integral = (int) surplusAmount;
    }
}
