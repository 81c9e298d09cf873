/*
 * SAX handler that builds a tree of provinces, their cities and their districts from an XML
 * document. startElement creates a new model for each province, city or district tag. endElement
 * adds the finished model to its parent, so a district joins the current city, and a city the
 * current province, only when its closing tag is seen. getProvinces returns the collected list
 * after parsing, and text content between tags is ignored.
 */
package com.dalralio.lawyerapp.widget.wheel;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 省市区Xml解析类
 * 
 */
public class AreaXmlHandler extends DefaultHandler {
	
	/**
	 * 省市区列表
	 */
	private List provinces = new ArrayList();
	
	/**
	 * 当前省
	 */
	ProvinceModel currentProvince = new ProvinceModel();
	
	/**
	 * 当前市
	 */
	CityModel currentCity = new CityModel();
	
	/**
	 * 当前区
	 */
	DistrictModel currentDistrict = new DistrictModel();

	/**
	 * 获得省市区列表
	 */
	public List getProvinces() {
		return provinces;
	}

	@Override
	public void characters(char[] ch, int start, int length) {
	}

	@Override
	public void endElement(String uri, String localName, String name) {
		if (name.equals("district")) {
			currentCity.getDistricts().add(currentDistrict);
		} else if (name.equals("city")) {
			currentProvince.getCities().add(currentCity);
		} else if (name.equals("province")) {
			provinces.add(currentProvince);
		}
	}

	@Override
	public void startDocument() {
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) {
		// Attributes are read by position, so the name must be the first attribute of every tag
		// and a district's zip code the second; the empty list created here is what endElement
		// later fills.
		if (qName.equals("province")) {
			currentProvince = new ProvinceModel();
			currentProvince.setName(attributes.getValue(0));
			currentProvince.setCities(new ArrayList());
		} else if (qName.equals("city")) {
			currentCity = new CityModel();
			currentCity.setName(attributes.getValue(0));
			currentCity.setDistricts(new ArrayList());
		} else if (qName.equals("district")) {
			currentDistrict = new DistrictModel();
			currentDistrict.setName(attributes.getValue(0));
			currentDistrict.setZipcode(attributes.getValue(1));
		}
	}

}
