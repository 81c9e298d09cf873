/*
 * Mutable holder for a city name and its raw list of districts, both set through setters and
 * returned as stored.
 */
package com.dalralio.lawyerapp.widget.wheel;

import java.util.List;

/**
 * 市
 */
public class CityModel {
	private String name;
	private List districts;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List getDistricts() {
		return districts;
	}

	public void setDistricts(List districts) {
		this.districts = districts;
	}
}
