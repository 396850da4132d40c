/*
 * Mutable holder for one route turning point: two road names, extra road text, a toll string,
 * time, distance, a direction code, two numbers, a start longitude and latitude and a detail
 * string. Fields have package access, so other classes in this package can read and write them
 * without the accessors.
 */
package com.td.mapwityou_map;

public class MapTurningPoint {
	String extraDetailStr="";

	public String getExtraDetailStr() {
		return extraDetailStr;
	}

	public void setExtraDetailStr(String extraDetailStr) {
		this.extraDetailStr = extraDetailStr;
	}

	/**
	 * These initial values are always overwritten by the constructor, the only way to create an
	 * instance, so a null argument there gives a null field.
	 */
	String fromRoad="";
	String toRoad="";
	String roadExtra="";
	String toll="";
	
	/**
	 * Values are stored as given; the class checks no units or ranges.
	 */
	double time=0;
	double dist=0;
	
	int dir=0;
	
	int fromNum=0;
	int toNum=0;
	
	/**
	 * Longitude comes before latitude here and in the constructor's parameter list.
	 */
	double turningStartLon=0;
	double turningStartLat=0;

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
	 * Parameters follow the field declaration order except extraDetailStr, which is passed last.
	 */
	public MapTurningPoint(String fromRoad, String toRoad, String roadExtra, String toll, double time, double dist, int dir, int fromNum, int toNum, double turningStartLon, double turningStartLat, String extraDetailStr) {
		this.fromRoad=fromRoad;
		this.toRoad=toRoad;
		this.roadExtra=roadExtra;
		this.toll=toll;
		this.time=time;
		this.dist=dist;
		this.dir=dir;
		this.fromNum=fromNum;
		this.toNum=toNum;
		this.turningStartLon=turningStartLon;
		this.turningStartLat=turningStartLat;
		this.extraDetailStr=extraDetailStr;
	}
	
	public void setFromRoad(String fromRoad){
		this.fromRoad=fromRoad;
	}
	public void setToRoad(String toRoad){
		this.toRoad=toRoad;
	}
	public void setRoadExtra(String roadExtra){
		this.roadExtra=roadExtra;
	}
	public void setToll(String toll){
		this.toll=toll;
	}
	public void setTime(double time){
		this.time=time;
	}
	public void setDist(double dist){
		this.dist=dist;
	}
	public void setDir(int dir){
		this.dir=dir;
	}
	public void setFromNum(int fromNum){
		this.fromNum=fromNum;
	}
	public void setToNum(int toNum){
		this.toNum=toNum;
	}
	public void setTurningStartLon(double turningStartLon){
		this.turningStartLon=turningStartLon;
	}
	public void setTurningStartLat(double turningStartLat){
		this.turningStartLat=turningStartLat;
	}	
}
