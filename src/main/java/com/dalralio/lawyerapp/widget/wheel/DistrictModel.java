/*
 * Holds a district name and a zipcode, written only through the two setters.
 */
package com.dalralio.lawyerapp.widget.wheel;

/**
 * 区(县)
 */
public class DistrictModel {
	private String name;
	private String zipcode;

	public void setName(String name) {
		this.name = name;
	}

	public void setZipcode(String zipcode) {
		this.zipcode = zipcode;
	}
}
