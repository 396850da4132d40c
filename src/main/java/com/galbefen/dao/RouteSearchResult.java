/*
 * Holds one route search result. The constructor supplies an id and leg count, mode and news
 * strings, totals, a price, three sort values, a raw result string and a CCTV flag. An array of
 * RouteSearchResultItem entries, a service mode, two speech texts and two flags are set only later
 * through setters.
 */
package com.galbefen.dao;

public class RouteSearchResult {
	/**
	 * elderlyRemarkSpeech, elderlySpeech, hasClock and hasDollar are not constructor arguments, so
	 * they read as null or false until their setters run.
	 */
	String elderlyRemarkSpeech;
	String elderlySpeech;
	boolean hasClock;
	boolean hasDollar;
	boolean withCctv;
	public boolean isWithCctv() {
		return withCctv;
	}

	public void setWithCctv(boolean withCctv) {
		this.withCctv = withCctv;
	}
	int id;
	/**
	 * service_mode is also left at 0 by the constructor and changes only through setService_mode.
	 */
	int service_mode;
	int legCount;
	
	public int getService_mode() {
		return service_mode;
	}

	public void setService_mode(int service_mode) {
		this.service_mode = service_mode;
	}

	public int getSORT_DEFAULT() {
		return SORT_DEFAULT;
	}

	public void setSORT_DEFAULT(int sORT_DEFAULT) {
		SORT_DEFAULT = sORT_DEFAULT;
	}

	public int getSORT_TIME() {
		return SORT_TIME;
	}

	public void setSORT_TIME(int sORT_TIME) {
		SORT_TIME = sORT_TIME;
	}

	public int getSORT_PRICE() {
		return SORT_PRICE;
	}

	public void setSORT_PRICE(int sORT_PRICE) {
		SORT_PRICE = sORT_PRICE;
	}

	public int getLegCount() {
		return legCount;
	}

	public void setLegCount(int legCount) {
		this.legCount = legCount;
	}

	

	String MIX_MODE;
	String WITH_UPDATE_NEWS;
	int TOTAL_IMPED;
	int NO_OF_STOPS;
	double PRICE;
	/**
	 * Null after construction. setRouteSearchResultItems stores the caller's array itself and the
	 * getter returns that same array, so element changes made by either side are shared.
	 */
	RouteSearchResultItem[] routeSearchResultItems;
	int SORT_DEFAULT;
	int SORT_TIME;
	int SORT_PRICE;
	String routeSearchResultStr;
	public String getRouteSearchResultStr() {
		return routeSearchResultStr;
	}

	public void setRouteSearchResultStr(String routeSearchResult) {
		this.routeSearchResultStr = routeSearchResult;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	
	
	public RouteSearchResultItem[] getRouteSearchResultItems() {
		return routeSearchResultItems;
	}

	public void setRouteSearchResultItems(RouteSearchResultItem[] routeSearchResultItems) {
		this.routeSearchResultItems = routeSearchResultItems;
	}

	/**
	 * Arguments are positional: id and legCount are adjacent ints, as are SORT_DEFAULT, SORT_TIME
	 * and SORT_PRICE. Swapped values compile without error and land in the wrong fields.
	 */
	public RouteSearchResult(int id, int legCount, String mIX_MODE, String wITH_UPDATE_NEWS, int tOTAL_IMPED,
			int nO_OF_STOPS, double pRICE, int SORT_DEFAULT, int SORT_TIME, int SORT_PRICE, String routeSearchResultStr, boolean withCctv) {
		super();
		this.id = id;
		this.legCount = legCount;
		MIX_MODE = mIX_MODE;
		WITH_UPDATE_NEWS = wITH_UPDATE_NEWS;
		TOTAL_IMPED = tOTAL_IMPED;
		NO_OF_STOPS = nO_OF_STOPS;
		PRICE = pRICE;
		// this is required because these three parameters share the fields' names. Without it each
		// would assign to itself and the sort fields would stay 0.
		this.SORT_DEFAULT = SORT_DEFAULT;
		this.SORT_TIME = SORT_TIME;
		this.SORT_PRICE = SORT_PRICE;
		this.routeSearchResultStr = routeSearchResultStr;
		this.withCctv = withCctv;
	}
	
	public String getMIX_MODE() {
		return MIX_MODE;
	}
	public void setMIX_MODE(String mIX_MODE) {
		MIX_MODE = mIX_MODE;
	}
	public String getWITH_UPDATE_NEWS() {
		return WITH_UPDATE_NEWS;
	}
	public void setWITH_UPDATE_NEWS(String wITH_UPDATE_NEWS) {
		WITH_UPDATE_NEWS = wITH_UPDATE_NEWS;
	}
	public int getTOTAL_IMPED() {
		return TOTAL_IMPED;
	}
	public void setTOTAL_IMPED(int tOTAL_IMPED) {
		TOTAL_IMPED = tOTAL_IMPED;
	}
	public int getNO_OF_STOPS() {
		return NO_OF_STOPS;
	}
	public void setNO_OF_STOPS(int nO_OF_STOPS) {
		NO_OF_STOPS = nO_OF_STOPS;
	}
	public double getPRICE() {
		return PRICE;
	}
	public void setPRICE(double pRICE) {
		PRICE = pRICE;
	}

	public String getElderlyRemarkSpeech() {
		return elderlyRemarkSpeech;
	}

	public void setElderlyRemarkSpeech(String elderlyRemarkSpeech) {
		this.elderlyRemarkSpeech = elderlyRemarkSpeech;
	}

	public String getElderlySpeech() {
		return elderlySpeech;
	}

	public void setElderlySpeech(String elderlySpeech) {
		this.elderlySpeech = elderlySpeech;
	}

	public boolean isHasClock() {
		return hasClock;
	}

	public void setHasClock(boolean hasClock) {
		this.hasClock = hasClock;
	}

	public boolean isHasDollar() {
		return hasDollar;
	}

	public void setHasDollar(boolean hasDollar) {
		this.hasDollar = hasDollar;
	}
	
}
