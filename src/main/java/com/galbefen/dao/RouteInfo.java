/*
 * Holds one route record: identifiers, names, end points, company, type, sequence values, remarks,
 * a fare and two display flags, all supplied by one positional constructor. A record type label, a
 * nearby distance and a pair of coordinates sit outside the constructor and are filled in only
 * through their setters. Until then they hold "normal", 0, 0.0 and 0.0.
 */
package com.galbefen.dao;

public class RouteInfo {
	/**
	 * Starts as "normal" for every instance because the constructor never assigns it; only
	 * setRecordType changes it.
	 */
	String recordType="normal";
	String ROUTE_ID;
	String ROUTE_NAME;
	String START_LOC;
	String END_LOC;
	String COMPANYNAME;
	String ROUTE_TYPE;
	String MAX_ROUTE_SEQ;
	String IS_CIRCULAR;
	String HYPERLINK;
	boolean showDollor;
	boolean showClock;
	/**
	 * nearbyDist, lat and lon are not constructor arguments. A record that is built and never
	 * updated reports a distance of 0 and coordinates of 0.0, 0.0, which cannot be told apart from
	 * real zero values.
	 */
	int nearbyDist;
	String companyCode;
	double lat;
	double lon;
	public int getNearbyDist() {
		return nearbyDist;
	}
	public void setNearbyDist(int nearbyDist) {
		this.nearbyDist = nearbyDist;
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
	String ROUTE_SEQ;
	/**
	 * special_type is an int here, unlike the String specialType in BookmarkIndividualRoute.
	 */
	int special_type;
	String district;
	String remarkCode;
	String remarkDesc;
	String remark;
	
	
	public String getROUTE_SEQ() {
		return ROUTE_SEQ;
	}
	public void setROUTE_SEQ(String rOUTE_SEQ) {
		ROUTE_SEQ = rOUTE_SEQ;
	}
	public String getCompanyCode() {
		return companyCode;
	}
	public void setCompanyCode(String companyCode) {
		this.companyCode = companyCode;
	}
	public boolean isShowClock() {
		return showClock;
	}
	public void setShowClock(boolean showClock) {
		this.showClock = showClock;
	}
	public String getROUTE_ID() {
		return ROUTE_ID;
	}
	public void setROUTE_ID(String rOUTE_ID) {
		ROUTE_ID = rOUTE_ID;
	}
	public String getROUTE_NAME() {
		return ROUTE_NAME;
	}
	public void setROUTE_NAME(String rOUTE_NAME) {
		ROUTE_NAME = rOUTE_NAME;
	}
	public String getSTART_LOC() {
		return START_LOC;
	}
	public void setSTART_LOC(String sTART_LOC) {
		START_LOC = sTART_LOC;
	}
	public String getEND_LOC() {
		return END_LOC;
	}
	public void setEND_LOC(String eND_LOC) {
		END_LOC = eND_LOC;
	}
	public String getCOMPANYNAME() {
		return COMPANYNAME;
	}
	public void setCOMPANYNAME(String cOMPANYNAME) {
		COMPANYNAME = cOMPANYNAME;
	}
	public String getROUTE_TYPE() {
		return ROUTE_TYPE;
	}
	public void setROUTE_TYPE(String rOUTE_TYPE) {
		ROUTE_TYPE = rOUTE_TYPE;
	}
	public String getMAX_ROUTE_SEQ() {
		return MAX_ROUTE_SEQ;
	}
	public void setMAX_ROUTE_SEQ(String mAX_ROUTE_SEQ) {
		MAX_ROUTE_SEQ = mAX_ROUTE_SEQ;
	}
	public String getIS_CIRCULAR() {
		return IS_CIRCULAR;
	}
	public void setIS_CIRCULAR(String iS_CIRCULAR) {
		IS_CIRCULAR = iS_CIRCULAR;
	}
	public String getHYPERLINK() {
		return HYPERLINK;
	}
	public void setHYPERLINK(String hYPERLINK) {
		HYPERLINK = hYPERLINK;
	}
	
	
	
	
	public int getSpecial_type() {
		return special_type;
	}
	public void setSpecial_type(int special_type) {
		this.special_type = special_type;
	}
	public String getDistrict() {
		return district;
	}
	public void setDistrict(String district) {
		this.district = district;
	}
	public String getRemarkCode() {
		return remarkCode;
	}
	public void setRemarkCode(String remarkCode) {
		this.remarkCode = remarkCode;
	}
	public String getRemarkDesc() {
		return remarkDesc;
	}
	public void setRemarkDesc(String remarkDesc) {
		this.remarkDesc = remarkDesc;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	double fare;
	/**
	 * Arguments are positional, and showClock comes before showDollor in the parameter list even
	 * though the assignments below run in the other order. The parameter ROUTE_SEQ has exactly the
	 * same name as its field.
	 */
	public RouteInfo(String rOUTE_ID, String rOUTE_NAME, String sTART_LOC, String eND_LOC, String cOMPANYNAME,
			String rOUTE_TYPE, String mAX_ROUTE_SEQ, String iS_CIRCULAR, String hYPERLINK, boolean showClock,
			boolean showDollor, String companyCode, String ROUTE_SEQ, int special_type, String district, String remarkCode, String remarkDesc, String remark, double fare) {
		super();
		// The uppercase fields take parameters spelled with a lowercase first letter, so plain
		// assignment reaches each field without needing this.
		ROUTE_ID = rOUTE_ID;
		ROUTE_NAME = rOUTE_NAME;
		START_LOC = sTART_LOC;
		END_LOC = eND_LOC;
		COMPANYNAME = cOMPANYNAME;
		ROUTE_TYPE = rOUTE_TYPE;
		MAX_ROUTE_SEQ = mAX_ROUTE_SEQ;
		IS_CIRCULAR = iS_CIRCULAR;
		HYPERLINK = hYPERLINK;
		this.showDollor = showDollor;
		this.showClock = showClock;
		this.companyCode = companyCode;
		// this is required here because the parameter ROUTE_SEQ shadows the field. A bare
		// ROUTE_SEQ = ROUTE_SEQ would assign the parameter to itself and leave the field null.
		this.ROUTE_SEQ = ROUTE_SEQ;
		this.special_type = special_type;
		this.district = district;
		this.remarkCode = remarkCode;
		this.remarkDesc = remarkDesc;
		this.remark = remark;
		this.fare = fare;
	}
	public String getRecordType() {
		return recordType;
	}
	public void setRecordType(String recordType) {
		this.recordType = recordType;
	}
	
	public double getFare() {
		return fare;
	}
	public void setFare(double fare) {
		this.fare = fare;
	}
	public boolean isShowDollor() {
		return showDollor;
	}
	public void setShowDollor(boolean showDollor) {
		this.showDollor = showDollor;
	}
	
	
	
}
