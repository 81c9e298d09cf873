/*
 * City entry whose group letter is worked out lazily from the name by an ICU AlphabeticIndex built
 * for Locale.CHINA, then cached until the name changes. getLetter is an alias of getGroup.
 * android.icu requires API level 24 or higher.
 */
package com.dalralio.lawyerapp.model;

import android.icu.text.AlphabeticIndex;

import java.util.Locale;

/**
 * 城市列表项，按城市名拼音首字母分组
 */
public class CityItem {
    /**
     * Static and built on first use, then shared by every CityItem.
     */
    private static AlphabeticIndex.ImmutableIndex letterIndex;

    private String id;
    private String name;
    private String group;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
        // Clears the cached letter so the next getGroup call works it out from the new name.
        this.group = null;
    }

    /**
     * 名称的拼音首字母（大写，按中文排序规则取），不是字母时为 #
     */
    public String getGroup() {
        // null marks "not yet computed"; once set, the value is reused.
        if (group == null) {
            group = "#";
            if (name != null && name.length() > 0) {
                if (letterIndex == null) {
                    // Building the index is costly, so it is done once.
                    letterIndex = new AlphabeticIndex(Locale.CHINA).buildImmutableIndex();
                }
                // Finds the bucket the name sorts into and takes that bucket's label.
                String label = letterIndex.getBucket(letterIndex.getBucketIndex(name)).getLabel();
                // Only a single letter from A to Z is kept; any other label, such as an underflow
                // or overflow bucket, leaves the "#" default.
                if (label.length() == 1 && label.charAt(0) >= 'A' && label.charAt(0) <= 'Z') {
                    group = label;
                }
            }
        }
        return group;
    }

    public String getLetter() {
        return getGroup();
    }
}
