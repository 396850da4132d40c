/*
 * Holds the display settings for one stop row as a mutable bean. The fifteen-argument constructor
 * sets every package-private field, and getters and setters read and replace them one by one
 * without checks. The four public leftText* ints are not constructor arguments and have no
 * accessors. They stay 0 until code assigns them directly.
 */
package com.galbefen.dao;

public class StopUI {
	String leftText;
	String StopName;
	double lon;
	double lat;
	/**
	 * The only constructor overwrites these initial values from its arguments, so editing them
	 * here does not change new instances.
	 */
	int leftContentMode = 0;
	int lineColorTop;
	int lineColorBottom;
	int lineStyleTop;
	int lineStyleBottom = 0;
	int linePositionTop = 1;
	int linePositionBottom = 1;
	boolean isLastStop = false;
	boolean isMidStop = false;
	
	//for eta
	boolean isShowEtaBtn = false;
	
	//text (eg. no. ) option
	public int leftTextFontSize = 0;
	public int leftTextBorderColor = 0;
	public int leftTextBorderWidth = 0;
	public int leftTextWidth = 0;
	
	public int getLeftContentMode() {
		return leftContentMode;
	}
	public void setLeftContentMode(int leftContentMode) {
		this.leftContentMode = leftContentMode;
	}
	public int getLineColorTop() {
		return lineColorTop;
	}
	public void setLineColorTop(int lineColorTop) {
		this.lineColorTop = lineColorTop;
	}
	public int getLineColorBottom() {
		return lineColorBottom;
	}
	public void setLineColorBottom(int lineColorBottom) {
		this.lineColorBottom = lineColorBottom;
	}
	public int getLineStyleTop() {
		return lineStyleTop;
	}
	public void setLineStyleTop(int lineStyleTop) {
		this.lineStyleTop = lineStyleTop;
	}
	public int getLineStyleBottom() {
		return lineStyleBottom;
	}
	public void setLineStyleBottom(int lineStyleBottom) {
		this.lineStyleBottom = lineStyleBottom;
	}
	
	public boolean isMidStop() {
		return isMidStop;
	}
	public void setMidStop(boolean isMidStop) {
		this.isMidStop = isMidStop;
	}
	public int getRealIndex() {
		return realIndex;
	}
	public void setRealIndex(int realIndex) {
		this.realIndex = realIndex;
	}
	/**
	 * Declared after its accessors. It is set by the constructor and setRealIndex, with no range
	 * check against any list.
	 */
	int realIndex;
	
	public String getLeftText() {
		return leftText;
	}
	public void setLeftText(String leftText) {
		this.leftText = leftText;
	}
	public String getStopName() {
		return StopName;
	}
	public void setStopName(String stopName) {
		// The parameter differs from the field StopName only in case, so no this. is needed.
		StopName = stopName;
	}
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
	
	/**
	 * Parameter order differs from the field declarations: lon comes before lat, then isMidStop,
	 * realIndex, isLastStop, and isShowEtaBtn last. Callers must follow this list, because
	 * swapping adjacent ints or doubles compiles without error.
	 */
	public StopUI(String leftText, String stopName, double lon, double lat,
			int leftContentMode, int lineColorTop, int lineColorBottom,
			int lineStyleTop, int lineStyleBottom, int linePositionTop,
			int linePositionBottom, boolean isMidStop,
			int realIndex,  boolean isLastStop, boolean isShowEtaBtn) {
		super();
		this.leftText = leftText;
		StopName = stopName;
		this.lon = lon;
		this.lat = lat;
		this.leftContentMode = leftContentMode;
		this.lineColorTop = lineColorTop;
		this.lineColorBottom = lineColorBottom;
		this.lineStyleTop = lineStyleTop;
		this.lineStyleBottom = lineStyleBottom;
		this.linePositionTop = linePositionTop;
		this.linePositionBottom = linePositionBottom;
		this.isMidStop = isMidStop;
		this.realIndex = realIndex;
		this.isLastStop = isLastStop;
		this.isShowEtaBtn = isShowEtaBtn;
	}
	public int getLinePositionTop() {
		return linePositionTop;
	}
	public void setLinePositionTop(int linePositionTop) {
		this.linePositionTop = linePositionTop;
	}
	public int getLinePositionBottom() {
		return linePositionBottom;
	}
	public void setLinePositionBottom(int linePositionBottom) {
		this.linePositionBottom = linePositionBottom;
	}
	public boolean isLastStop() {
		return isLastStop;
	}
	public void setLastStop(boolean isLastStop) {
		this.isLastStop = isLastStop;
	}
	public boolean isShowEtaBtn() {
		return isShowEtaBtn;
	}
	public void setShowEtaBtn(boolean isShowEtaBtn) {
		this.isShowEtaBtn = isShowEtaBtn;
	}

	
}
