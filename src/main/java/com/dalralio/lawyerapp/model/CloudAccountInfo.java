/*
 * Process-wide singleton holding four account values read from assets/AccountInfo.txt in
 * Properties format. loadAccountInfo must be called before the getters return anything but null,
 * and its boolean result tells whether all four keys were present.
 */
package com.dalralio.lawyerapp.model;

import android.content.Context;

import java.io.InputStream;
import java.util.Properties;

/**
 * 识别云的开发者账户，从 assets/AccountInfo.txt（key=value 行）读取
 */
public class CloudAccountInfo {
    private static CloudAccountInfo instance;

    private String appKey;
    private String developerKey;
    private String cloudUrl;
    private String capKey;

    /**
     * Synchronized, so concurrent first calls create only one instance.
     */
    public static synchronized CloudAccountInfo getInstance() {
        if (instance == null) {
            instance = new CloudAccountInfo();
        }
        return instance;
    }

    /**
     * 文件缺失、读不出或缺少任一项时返回 false
     */
    public boolean loadAccountInfo(Context context) {
        Properties props = new Properties();
        try {
            // Any IOException, such as a missing asset, goes to the catch below.
            InputStream in = context.getAssets().open("AccountInfo.txt");
            try {
                props.load(in);
            } finally {
                // The stream is closed even when load throws.
                in.close();
            }
        } catch (Exception e) {
            // Returns before any field is assigned, so values from an earlier successful load
            // remain.
            return false;
        }
        // Fields are assigned even if some keys are missing, so a false result can leave some
        // getters returning values and others null.
        appKey = props.getProperty("appKey");
        developerKey = props.getProperty("developerKey");
        cloudUrl = props.getProperty("cloudUrl");
        capKey = props.getProperty("capKey");
        // A key that is present with an empty value still counts as found.
        return appKey != null && developerKey != null && cloudUrl != null && capKey != null;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getDeveloperKey() {
        return developerKey;
    }

    public String getCloudUrl() {
        return cloudUrl;
    }

    public String getCapKey() {
        return capKey;
    }
}
