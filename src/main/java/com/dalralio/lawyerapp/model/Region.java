/*
 * Holds a four-level location (province, city, district, street) as plain strings. Each is null
 * until its setter runs, and nothing checks that the levels belong together.
 */
package com.dalralio.lawyerapp.model;

public class Region {
    private String province;
    private String city;
    private String district;
    private String street;

    public String getCity() {
        return city;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

}
