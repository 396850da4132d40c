/*
 * Holds the values for one turning point as plain data: the road left and the road entered, extra
 * road text, a toll string, a time, a distance, an integer direction, two integer numbers, the
 * longitude and latitude where the turn starts, and a free detail string. The constructor fills
 * every field at once, and each field has a plain getter and setter with no checks and no derived
 * values.
 */
package com.galbefen.map;

public class MapTurningPoint {
	/**
	 * Fields are package-private, so classes in com.galbefen.map can read and change them
	 * directly, bypassing the setters.
	 */
	String fromRoad;
	String toRoad;
	String roadExtra;
	String toll;
	double time;
	double dist;
	int dir;
	int fromNum;
	int toNum;

	public String getExtraDetailStr() {
		return extraDetailStr;
	}
	public void setExtraDetailStr(String extraDetailStr) {
		this.extraDetailStr = extraDetailStr;
	}
	/**
	 * Start position of the turn, stored exactly as passed, with no coordinate adjustment applied
	 * here.
	 */
	double turningStartLon;
	double turningStartLat;
	
	String extraDetailStr;
	
	public String getFromRoad() {
		return fromRoad;
	}
	public String getToRoad() {
		return toRoad;
	}
	public String getRoadExtra() {
		return roadExtra;
	}
	public String getToll() {
		return toll;
	}
	public double getTime() {
		return time;
	}
	public double getDist() {
		return dist;
	}
	public int getDir() {
		return dir;
	}
	public int getFromNum() {
		return fromNum;
	}
	public int getToNum() {
		return toNum;
	}
	public double getTurningStartLon() {
		return turningStartLon;
	}
	public double getTurningStartLat() {
		return turningStartLat;
	}
	
	/**
	 * Copies each argument into the field of the same name; nulls and any numbers are kept as
	 * given.
	 */
	public MapTurningPoint(String fromRoad, String toRoad, String roadExtra,
			String toll, double time, double dist, int dir, int fromNum,
			int toNum, double turningStartLon, double turningStartLat, String extraDetailStr) {
		super();
		this.fromRoad = fromRoad;
		this.toRoad = toRoad;
		this.roadExtra = roadExtra;
		this.toll = toll;
		this.time = time;
		this.dist = dist;
		this.dir = dir;
		this.fromNum = fromNum;
		this.toNum = toNum;
		this.turningStartLon = turningStartLon;
		this.turningStartLat = turningStartLat;
		this.extraDetailStr = extraDetailStr;
	}
	
	public void setFromRoad(String fromRoad) {
		this.fromRoad = fromRoad;
	}

	public void setToRoad(String toRoad) {
		this.toRoad = toRoad;
	}

	public void setRoadExtra(String roadExtra) {
		this.roadExtra = roadExtra;
	}

	public void setToll(String toll) {
		this.toll = toll;
	}

	public void setTime(double time) {
		this.time = time;
	}

	public void setDist(double dist) {
		this.dist = dist;
	}

	public void setDir(int dir) {
		this.dir = dir;
	}

	public void setFromNum(int fromNum) {
		this.fromNum = fromNum;
	}

	public void setToNum(int toNum) {
		this.toNum = toNum;
	}

	public void setTurningStartLon(double turningStartLon) {
		this.turningStartLon = turningStartLon;
	}

	public void setTurningStartLat(double turningStartLat) {
		this.turningStartLat = turningStartLat;
	}
	
}
