/*
 * Immutable pair of doubles holding a latitude and a longitude, each final and set once by the
 * constructor.
 */
package com.dalralio.lawyerapp.utils.location;

/** 经纬度坐标，构造时纬度在前 */
public class GeoPoint {
	private final double latitude;
	private final double longitude;

	public GeoPoint(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
