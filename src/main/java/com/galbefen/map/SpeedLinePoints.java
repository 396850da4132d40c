/*
 * Builds one coloured line from a string of the form header###points. The header's first ||-field
 * picks green for G, yellow for Y or red for R, and any other value leaves colorInt at 0. Each
 * |*|-separated point is written latitude||longitude and becomes a MapLine carrying shifted
 * coordinates, the screen X and Y for the zoom scale, and that colour.
 */
package com.galbefen.map;

import android.graphics.Color;

import com.galbefen.Common;

public class SpeedLinePoints {
	private MapLine[] trackPointArray; 
	
	public MapLine[] getTrackPointArray() {
		return trackPointArray;
	}
	public void setTrackPointArray(MapLine[] trackPointArray) {
		this.trackPointArray = trackPointArray;
	}
	private int colorInt;
	public int getColorInt() {
		return colorInt;
	}
	public void setColorInt(int colorInt) {
		this.colorInt = colorInt;
	}
	
	public int getTrackPointArrayCount() {
		return trackPointArrayCount;
	}
	public void setTrackPointArrayCount(int trackPointArrayCount) {
		this.trackPointArrayCount = trackPointArrayCount;
	}


	int trackPointArrayCount = 0;
	public SpeedLinePoints(String lineStr, int zoomScale){
		String[] tmpResult = lineStr.split("###",-1);
		String[] tmpColorResult = tmpResult[0].split("\\|\\|",-1);
		// The colour is resolved before the loop because every MapLine receives this.colorInt when
		// it is built.
		if (tmpColorResult[0].equals("G")) {
			colorInt = Color.rgb(0,255,0);
		} else if (tmpColorResult[0].equals("Y")) {
			colorInt = Color.rgb(255,255,0);
		} else if (tmpColorResult[0].equals("R")) {			
			colorInt = Color.rgb(255,0,0);
		}
		String[] tmpLocResult = tmpResult[1].split("\\|\\*\\|",-1);
		// Every piece becomes a point, so the points part must not end with |*|: an empty last
		// piece has no second field and the constructor throws.
		trackPointArrayCount = tmpLocResult.length;
		trackPointArray = new MapLine[trackPointArrayCount];
		for (int i = 0; i < trackPointArrayCount; i++ ) {
			String[] tmpPoints = tmpLocResult[i].split("\\|\\|");
			trackPointArray[i] = new MapLine(Double.parseDouble(tmpPoints[1]) + Common.adjlon(), 
					Double.parseDouble(tmpPoints[0]) + Common.adjlat(),  // lon., lat.
					Common.absoluteX(Double.parseDouble(tmpPoints[1]),zoomScale) ,Common.absoluteY(Double.parseDouble(tmpPoints[0]),zoomScale),     // X, Y
					this.colorInt);
		}
	}
}
