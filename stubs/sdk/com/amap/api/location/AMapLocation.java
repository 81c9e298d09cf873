package com.amap.api.location;

/**
 * Stand-in for AMap's AMapLocation: one location result. The client here only makes results
 * with an error code (no fix); a test may hand the listener a fix made with the fix constructor.
 */
public class AMapLocation {
    private final int errorCode;
    private final String errorInfo;
    private double latitude;
    private double longitude;
    private String city = "";
    private String district = "";
    private String street = "";
    private String streetNum = "";

    /** 定位失败 */
    public AMapLocation(int errorCode, String errorInfo) {
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
    }

    /** 定位成功 */
    public AMapLocation(double latitude, double longitude, String city, String district, String street,
            String streetNum) {
        this(0, "");
        this.latitude = latitude;
        this.longitude = longitude;
        this.city = city;
        this.district = district;
        this.street = street;
        this.streetNum = streetNum;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    /** 定位来源：没有定位结果时为 0 */
    public int getLocationType() {
        return 0;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getStreet() {
        return street;
    }

    public String getStreetNum() {
        return streetNum;
    }
}
