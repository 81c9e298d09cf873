/*
 * Immutable pair for one expression: getKey and getText both return the key, and getValue,
 * getMatchFace and getAssetPath all return the value, so callers may use any of these names.
 */
package com.dalralio.lawyerapp.model;

/**
 * 表情项：key 为表情文字（如 [微笑]），value 为 assets/xiao 下的图片名
 */
public class AccountItem {
    private String key;
    private String value;

    public AccountItem(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getText() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public String getMatchFace() {
        return value;
    }

    public String getAssetPath() {
        return value;
    }
}
