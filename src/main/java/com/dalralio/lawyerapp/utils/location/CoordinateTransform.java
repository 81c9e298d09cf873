/*
 * Converts a latitude and longitude pair with a fixed formula and returns the result as a GeoPoint
 * in (latitude, longitude) order.
 */
package com.dalralio.lawyerapp.utils.location;

/** 坐标转换工具类 */
public class CoordinateTransform {
    public static double pi = 3.141592653589793;
    public static double semiMajorAxis = 6.378245E06;
    public static double eccentricitySquared = 0.006693421622965943;

    // 偏移转换，返回 (纬度, 经度)
    public static GeoPoint gcj02ToBd09(double lat, double lng) {
        // Treats (lng, lat) as a plane vector: its radius z and angle theta each get a small
        // sinusoidal perturbation before fixed offsets are added to the result.
        double z = Math.sqrt(lng * lng + lat * lat) + 2e-05 * Math.sin(pi * 3000.0 / 180.0 * lat);
        double theta = Math.atan2(lat, lng) + 3e-06 * Math.cos(pi * 3000.0 / 180.0 * lng);
        double bdLng = Math.cos(theta) * z + 0.0065;
        double bdLat = z * Math.sin(theta) + 0.006;

        return new GeoPoint(bdLat, bdLng);
    }
}
