/*
 * Receives successful fixes, longitude before latitude, and a signal when locating keeps failing.
 */
package com.dalralio.lawyerapp.utils.location;

public interface LocationCallback {

	void onCurrentLocation(double longitude, double latitude, String address, String city);

	void providerDisabled();

}
