package com.amap.api.location;

/** Stand-in for AMap's AMapLocationClientOption: the settings LocationHelper gives the client. */
public class AMapLocationClientOption {

    public enum AMapLocationMode {
        Hight_Accuracy
    }

    long interval = 2000;
    boolean onceLocation = false;

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void setOnceLocation(boolean onceLocation) {
        this.onceLocation = onceLocation;
    }

    /**
     * Ignored here with the setters below; AMap uses each when locating.
     */
    public void setLocationMode(AMapLocationMode mode) {
    }

    public void setNeedAddress(boolean needAddress) {
    }

    public void setWifiActiveScan(boolean wifiActiveScan) {
    }

    public void setGpsFirst(boolean gpsFirst) {
    }

    public void setMockEnable(boolean mockEnable) {
    }
}
