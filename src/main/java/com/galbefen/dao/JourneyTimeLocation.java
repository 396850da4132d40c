/*
 * Pairs a location id with three name strings and a latitude and longitude, all set by the
 * constructor and replaceable through setters.
 */
package com.galbefen.dao;

public class JourneyTimeLocation {
	String loc_id;
	String en_name;
	String tc_name;
	String sc_name;
	double lat;
	double lon;
	public String getLoc_id() {
		return loc_id;
	}
	public void setLoc_id(String loc_id) {
		this.loc_id = loc_id;
	}
	public String getEn_name() {
		return en_name;
	}
	public void setEn_name(String en_name) {
		this.en_name = en_name;
	}
	public String getTc_name() {
		return tc_name;
	}
	public void setTc_name(String tc_name) {
		this.tc_name = tc_name;
	}
	public String getSc_name() {
		return sc_name;
	}
	public void setSc_name(String sc_name) {
		this.sc_name = sc_name;
	}
	public double getLat() {
		return lat;
	}
	public void setLat(double lat) {
		this.lat = lat;
	}
	public double getLon() {
		return lon;
	}
	public void setLon(double lon) {
		this.lon = lon;
	}
	/**
	 * Coordinates are taken lat then lon, the reverse of PTStop's constructor. A point at lat
	 * 10.0, lon 20.0 goes in as (..., 10.0, 20.0) here but as (20.0, 10.0, ...) there.
	 */
	public JourneyTimeLocation(String loc_id, String en_name, String tc_name, String sc_name, double lat,
			double lon) {
		super();
		this.loc_id = loc_id;
		this.en_name = en_name;
		this.tc_name = tc_name;
		this.sc_name = sc_name;
		this.lat = lat;
		this.lon = lon;
	}
	
	
}
