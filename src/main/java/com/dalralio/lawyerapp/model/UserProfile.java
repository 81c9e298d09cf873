/*
 * Holds a user's nickname, name, contact details, avatar, gender, level and token as plain fields
 * with accessors and no validation. It is Serializable, and every field is a String or an int, so
 * a whole profile can be serialized.
 */
package com.dalralio.lawyerapp.model;

import java.io.Serializable;

/**
 * 用户基本信息类
 */
public class UserProfile implements Serializable {
    private String nickname = "";
    private String name;
    private String phone;
    private String email;
    private String avatar;
    /**
     * gender and level are raw ints starting at 0; no codes are checked.
     */
    private int gender;

    /**
     * nickname and token start as "", so getNickname and getToken return empty strings before
     * their setters run, while name, phone, email and avatar start null.
     */
    private String token = "";
    private int level;

    public String getToken() {
        return token;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getLevel() {
        return level;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getGender() {
        return gender;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNickname() {
        return nickname;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getName() {
        return name;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getEmail() {
        return email;
    }

    public String getAvatar() {
        return avatar;
    }
}
