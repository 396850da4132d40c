/*
 * Holds one stop entry as a mutable bean. The ten-argument constructor copies each argument into a
 * package-private field, and getters and setters read and replace them without checks. The array
 * and list arguments are stored as the same objects, not copies. Later changes made through the
 * caller's references therefore show up through getLineDetail and getUniqueLrtItem.
 */
package com.galbefen.dao;

import java.util.ArrayList;

public class StopRow {
	int stopSeq;
	String name;
	int currentCounter;
	int mode;
	int routeSeq;
	int routeStopSeq;
	/**
	 * A two-dimensional string array whose shape is not checked here, so it may be null or ragged.
	 */
	String[][] lineDetail;
	boolean isNearestStop;
	String routeType;
	public int getStopSeq() {
		return stopSeq;
	}
	public void setStopSeq(int stopSeq) {
		this.stopSeq = stopSeq;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	
	public int getCurrentCounter() {
		return currentCounter;
	}
	public void setCurrentCounter(int currentCounter) {
		this.currentCounter = currentCounter;
	}
	public int getMode() {
		return mode;
	}
	public void setMode(int mode) {
		this.mode = mode;
	}
	public int getRouteSeq() {
		return routeSeq;
	}
	public void setRouteSeq(int routeSeq) {
		this.routeSeq = routeSeq;
	}
	public int getRouteStopSeq() {
		return routeStopSeq;
	}
	public void setRouteStopSeq(int routeStopSeq) {
		this.routeStopSeq = routeStopSeq;
	}
	public String[][] getLineDetail() {
		return lineDetail;
	}
	public void setLineDetail(String[][] lineDetail) {
		this.lineDetail = lineDetail;
	}
	public boolean isNearestStop() {
		return isNearestStop;
	}
	/**
	 * The setter drops "is" from the field name, so the bean property is nearestStop, read by
	 * isNearestStop.
	 */
	public void setNearestStop(boolean isNearestStop) {
		this.isNearestStop = isNearestStop;
	}
	public String getRouteType() {
		return routeType;
	}
	public void setRouteType(String routeType) {
		this.routeType = routeType;
	}
	public ArrayList<String> getUniqueLrtItem() {
		return uniqueLrtItem;
	}
	public void setUniqueLrtItem(ArrayList<String> uniqueLrtItem) {
		this.uniqueLrtItem = uniqueLrtItem;
	}
	/**
	 * Declared after its accessors, which Java allows. It is set only by the constructor or
	 * setUniqueLrtItem, and it may be null.
	 */
	ArrayList<String> uniqueLrtItem;
	public StopRow(int stopSeq, String name, int currentCounter, int mode,
			int routeSeq, int routeStopSeq, String[][] lineDetail,
			boolean isNearestStop, String routeType,ArrayList<String> uniqueLrtItem) {
		super();
		this.stopSeq = stopSeq;
		this.name = name;
		this.currentCounter = currentCounter;
		this.mode = mode;
		this.routeSeq = routeSeq;
		this.routeStopSeq = routeStopSeq;
		this.lineDetail = lineDetail;
		this.isNearestStop = isNearestStop;
		this.routeType = routeType;
		this.uniqueLrtItem = uniqueLrtItem;
	}

}
