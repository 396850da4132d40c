/*
 * Carries one bookmarked route as plain values: an id, a fare and a display name, an input string,
 * a creation date and a return string, then route details such as id, name, end points, company,
 * sequence and remark fields, plus three display flags. All values arrive through one positional
 * constructor and can be replaced field by field through setters. Nothing is computed, checked or
 * converted along the way.
 */
package com.galbefen.dao;

/**
 * Flat holder for a bookmarked route. The fields are package-private, so other classes in
 * com.galbefen.dao can read and write them without going through the setters. Sequence values
 * and the circular flag are kept as the strings given, with no parsing.
 */
public class BookmarkIndividualRoute {
	int id;
	double fare;
	String name;
	String routesInput;
	/**
	 * create_date is a String, not a Date, so getCreate_date returns exactly the text the caller
	 * passed, with no parsing, formatting or validation.
	 */
	String create_date;
	String returnStr;
	
	String routeId;
	String routeName;
	String startLoc;
	String endLoc;
	String companyName;
	String routeType;
	String maxRouteSeq;
	String isCircular;
	String hyperLink;
	String companyCode;
	String routeSeq;
	/**
	 * specialType is a String here, while RouteInfo keeps special_type as an int, so copying
	 * between the two needs an explicit conversion such as String.valueOf or Integer.parseInt.
	 */
	String specialType;
	String district;
	String remarkCode;
	String remarkDesc;
	String remark;
	boolean showClock;
	boolean showDollar;
	/**
	 * changedName is the only field the constructor does not take, so it stays null until
	 * setChangedName is called and readers of getChangedName must allow for null.
	 */
	String changedName;
	boolean hasCctv;
	
	/**
	 * Arguments are positional, and twenty of the twenty-five are Strings, many of them adjacent
	 * (startLoc, endLoc, companyName, routeType, and so on). Passing two of them in swapped order
	 * still compiles and silently stores each value in the other's field. The three booleans at
	 * the end are likewise ordered showClock, showDollar, hasCctv.
	 */
	public BookmarkIndividualRoute(int id, double fare, String name, String routesInput, String create_date,
			String returnStr, String routeId, String routeName, String startLoc, String endLoc, String companyName,
			String routeType, String maxRouteSeq, String isCircular, String hyperLink, String companyCode,
			String routeSeq, String specialType, String district, String remarkCode, String remarkDesc, String remark, boolean showClock,
			boolean showDollar, boolean hasCctv) {
		super();
		this.id = id;
		this.fare = fare;
		this.name = name;
		this.routesInput = routesInput;
		this.create_date = create_date;
		this.returnStr = returnStr;
		this.routeId = routeId;
		this.routeName = routeName;
		this.startLoc = startLoc;
		this.endLoc = endLoc;
		this.companyName = companyName;
		this.routeType = routeType;
		this.maxRouteSeq = maxRouteSeq;
		this.isCircular = isCircular;
		this.hyperLink = hyperLink;
		this.companyCode = companyCode;
		this.routeSeq = routeSeq;
		this.specialType = specialType;
		this.district = district;
		this.remarkCode = remarkCode;
		this.remarkDesc = remarkDesc;
		this.remark = remark;
		this.showClock = showClock;
		this.showDollar = showDollar;
		this.hasCctv = hasCctv;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public double getFare() {
		return fare;
	}
	public void setFare(double fare) {
		this.fare = fare;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getRoutesInput() {
		return routesInput;
	}
	public void setRoutesInput(String routesInput) {
		this.routesInput = routesInput;
	}
	public String getCreate_date() {
		return create_date;
	}
	public void setCreate_date(String create_date) {
		this.create_date = create_date;
	}
	public String getReturnStr() {
		return returnStr;
	}
	public void setReturnStr(String returnStr) {
		this.returnStr = returnStr;
	}
	public String getRouteId() {
		return routeId;
	}
	public void setRouteId(String routeId) {
		this.routeId = routeId;
	}
	public String getRouteName() {
		return routeName;
	}
	public void setRouteName(String routeName) {
		this.routeName = routeName;
	}
	public String getStartLoc() {
		return startLoc;
	}
	public void setStartLoc(String startLoc) {
		this.startLoc = startLoc;
	}
	public String getEndLoc() {
		return endLoc;
	}
	public void setEndLoc(String endLoc) {
		this.endLoc = endLoc;
	}
	public String getCompanyName() {
		return companyName;
	}
	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}
	public String getRouteType() {
		return routeType;
	}
	public void setRouteType(String routeType) {
		this.routeType = routeType;
	}
	/**
	 * maxRouteSeq and routeSeq are compared as text unless parsed, so "10" sorts before "9"; parse
	 * them to numbers first whenever a numeric comparison is needed.
	 */
	public String getMaxRouteSeq() {
		return maxRouteSeq;
	}
	public void setMaxRouteSeq(String maxRouteSeq) {
		this.maxRouteSeq = maxRouteSeq;
	}
	public String getIsCircular() {
		return isCircular;
	}
	public void setIsCircular(String isCircular) {
		this.isCircular = isCircular;
	}
	public String getHyperLink() {
		return hyperLink;
	}
	public void setHyperLink(String hyperLink) {
		this.hyperLink = hyperLink;
	}
	public String getCompanyCode() {
		return companyCode;
	}
	public void setCompanyCode(String companyCode) {
		this.companyCode = companyCode;
	}
	public String getRouteSeq() {
		return routeSeq;
	}
	public void setRouteSeq(String routeSeq) {
		this.routeSeq = routeSeq;
	}
	public String getSpecialType() {
		return specialType;
	}
	public void setSpecialType(String specialType) {
		this.specialType = specialType;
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
	public boolean isShowClock() {
		return showClock;
	}
	public void setShowClock(boolean showClock) {
		this.showClock = showClock;
	}
	public boolean isShowDollar() {
		return showDollar;
	}
	public void setShowDollar(boolean showDollar) {
		this.showDollar = showDollar;
	}
	public String getChangedName() {
		return changedName;
	}
	public void setChangedName(String changedName) {
		this.changedName = changedName;
	}
	public boolean isHasCctv() {
		return hasCctv;
	}
	public void setHasCctv(boolean hasCctv) {
		this.hasCctv = hasCctv;
	}
	
}
