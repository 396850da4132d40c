package com.galbefen.map;

/**
 * A marker of the legacy route map (MyMapView): its position (lon/lat), its absolute pixel position
 * at the current zoom, the screen point where it was last drawn, the image offset from that point,
 * the tap box (corners relative to the screen point), its type (which image MyMapView draws), its
 * index among the map's markers, its title, the index of the item it stands for in the data it came
 * from (the stop, CCTV, station, ...; -1 for the route's own points), its name and its bearing.
 * Written from MyMapView's calls (constructor argument order as there).
 */
public class MapMarker {
	private double lon;
	private double lat;
	private double absX;
	private double absY;
	private float screenX;
	private float screenY;
	private float xOffset;
	private float yOffset;
	private double clickTopLeftX;
	private double clickTopLeftY;
	private double clickBottomRightX;
	private double clickBottomRightY;
	public int markerType;
	private int index;
	private String title;
	private int realIndex;
	private String name;
	private float bearing;

	public MapMarker(double lon, double lat, double absX, double absY, float screenX, float screenY,
			float xOffset, float yOffset, double clickTopLeftX, double clickTopLeftY,
			double clickBottomRightX, double clickBottomRightY, int markerType, int index,
			String title, int realIndex, String name, float bearing) {
		this.lon = lon;
		this.lat = lat;
		this.absX = absX;
		this.absY = absY;
		this.screenX = screenX;
		this.screenY = screenY;
		this.xOffset = xOffset;
		this.yOffset = yOffset;
		this.clickTopLeftX = clickTopLeftX;
		this.clickTopLeftY = clickTopLeftY;
		this.clickBottomRightX = clickBottomRightX;
		this.clickBottomRightY = clickBottomRightY;
		this.markerType = markerType;
		this.index = index;
		this.title = title;
		this.realIndex = realIndex;
		this.name = name;
		this.bearing = bearing;
	}

	public double getLon() { return lon; }
	public double getLat() { return lat; }
	public double getAbsX() { return absX; }
	public void setAbsX(double absX) { this.absX = absX; }
	public double getAbsY() { return absY; }
	public void setAbsY(double absY) { this.absY = absY; }
	public float getScreenX() { return screenX; }
	public void setScreenX(float screenX) { this.screenX = screenX; }
	public float getScreenY() { return screenY; }
	public void setScreenY(float screenY) { this.screenY = screenY; }
	public float getxOffset() { return xOffset; }
	public void setxOffset(float xOffset) { this.xOffset = xOffset; }
	public float getyOffset() { return yOffset; }
	public void setyOffset(float yOffset) { this.yOffset = yOffset; }
	public double getClickTopLeftX() { return clickTopLeftX; }
	public void setClickTopLeftX(double v) { clickTopLeftX = v; }
	public double getClickTopLeftY() { return clickTopLeftY; }
	public void setClickTopLeftY(double v) { clickTopLeftY = v; }
	public double getClickBottomRightX() { return clickBottomRightX; }
	public void setClickBottomRightX(double v) { clickBottomRightX = v; }
	public double getClickBottomRightY() { return clickBottomRightY; }
	public void setClickBottomRightY(double v) { clickBottomRightY = v; }
	public int getMarkerType() { return markerType; }
	public int getIndex() { return index; }
	public String getTitle() { return title; }
	public int getRealIndex() { return realIndex; }
	public String getName() { return name; }
	public float getBearing() { return bearing; }
}
