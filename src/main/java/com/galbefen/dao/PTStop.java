/*
 * Describes one stop by coordinates, name, type and id. It also holds a link and two display
 * flags, which the constructor leaves at null and false until their setters run.
 */
package com.galbefen.dao;

public class PTStop {
	String link;
	boolean showClock;
	boolean showDollor;
	
	public boolean isShowClock() {
		return showClock;
	}
	public void setShowClock(boolean showClock) {
		this.showClock = showClock;
	}
	public boolean isShowDollor() {
		return showDollor;
	}
	public void setShowDollor(boolean showDollor) {
		this.showDollor = showDollor;
	}
	public String getLink() {
		return link;
	}
	public void setLink(String link) {
		this.link = link;
	}
	double lon;
	double lat;
	String stopName;
	String STOP_TYPE;
	String STOP_ID;
	public double getLon() {
		return lon;
	}
	public void setLon(double lon) {
		this.lon = lon;
	}
	public double getLat() {
		return lat;
	}
	public void setLat(double lat) {
		this.lat = lat;
	}
	public String getStopName() {
		return stopName;
	}
	public void setStopName(String stopName) {
		this.stopName = stopName;
	}
	public String getSTOP_TYPE() {
		return STOP_TYPE;
	}
	/**
	 * The parameter differs from the field only in the case of its first letter, so the plain
	 * assignment already targets the field without needing this.
	 */
	public void setSTOP_TYPE(String sTOP_TYPE) {
		STOP_TYPE = sTOP_TYPE;
	}
	public String getSTOP_ID() {
		return STOP_ID;
	}
	public void setSTOP_ID(String sTOP_ID) {
		STOP_ID = sTOP_ID;
	}
	/**
	 * Takes lon before lat, unlike JourneyTimeLocation; swapping the two still compiles because
	 * both are doubles.
	 */
	public PTStop(double lon, double lat, String stopName, String sTOP_TYPE, String sTOP_ID) {
		super();
		this.lon = lon;
		this.lat = lat;
		this.stopName = stopName;
		STOP_TYPE = sTOP_TYPE;
		STOP_ID = sTOP_ID;
	}
	
	
	
}
