/*
 * Holds one journey-time record linking a location id to a destination id, with a description,
 * three integer values and a capture time. The constructor sets all of them, and setters can
 * replace each one.
 */
package com.galbefen.dao;

import java.util.Date;

public class JourneyTimeData {
	String loc_id;
	String destination_id;
	String journey_desc;
	int journey_type;
	int journey_data;
	int color_id;
	/**
	 * getCapture_date returns the same Date object that was stored, so a caller that calls setTime
	 * on it changes this record as well.
	 */
	Date capture_date;
	
	public String getLoc_id() {
		return loc_id;
	}
	public void setLoc_id(String loc_id) {
		this.loc_id = loc_id;
	}
	public String getDestination_id() {
		return destination_id;
	}
	public void setDestination_id(String destination_id) {
		this.destination_id = destination_id;
	}
	public String getJourney_desc() {
		return journey_desc;
	}
	public void setJourney_desc(String journey_desc) {
		this.journey_desc = journey_desc;
	}
	public int getJourney_type() {
		return journey_type;
	}
	public void setJourney_type(int journey_type) {
		this.journey_type = journey_type;
	}
	public int getJourney_data() {
		return journey_data;
	}
	public void setJourney_data(int journey_data) {
		this.journey_data = journey_data;
	}
	public int getColor_id() {
		return color_id;
	}
	public void setColor_id(int color_id) {
		this.color_id = color_id;
	}
	public Date getCapture_date() {
		return capture_date;
	}
	public void setCapture_date(Date capture_date) {
		this.capture_date = capture_date;
	}
	/**
	 * The two id Strings are adjacent, as are the three ints, so argument order must match the
	 * parameter list exactly; a swap compiles without error.
	 */
	public JourneyTimeData(String loc_id, String destination_id, String journey_desc, int journey_type,
			int journey_data, int color_id, Date capture_date) {
		super();
		this.loc_id = loc_id;
		this.destination_id = destination_id;
		this.journey_desc = journey_desc;
		this.journey_type = journey_type;
		this.journey_data = journey_data;
		this.color_id = color_id;
		this.capture_date = capture_date;
	}
	
}
