/*
 * Holds a Location with a pair of absolute coordinates as package-access fields with getters and
 * setters; the constructor takes X before Y.
 */
package com.td.mapwityou_map;

public class LineItem {
	double absY,absX;
	Location loc;

	public LineItem(Location loc, double absolutX, double absolutY) {
		
		this.loc=loc;
		this.absX=absolutX;
		this.absY=absolutY;
	}
	public Location getLoc(){
		return loc;
	}
	public void setLoc(Location loc){
		this.loc=loc;
	}
	public void setAbsX(double absx){
		this.absX=absx;
	}
	public void setAbsY(double absy){
		this.absY=absy;
	}
	public double getAbsX(){
		return absX;
	}
	public double getAbsY(){
		return absY;
	}
}
