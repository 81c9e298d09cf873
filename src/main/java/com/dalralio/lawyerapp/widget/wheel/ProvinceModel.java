/*
 * Mutable holder for a province name and its raw list of CityModel objects; AddressPopup reads
 * both through the getters.
 */
package com.dalralio.lawyerapp.widget.wheel;

import java.util.List;

/**
 * 省
 */
public class ProvinceModel {
	private String name;
	private List cities;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List getCities() {
		return cities;
	}

	public void setCities(List cities) {
		this.cities = cities;
	}
}
