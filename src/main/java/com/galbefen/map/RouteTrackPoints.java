/*
 * Parses a track string into rows of four doubles: longitude and latitude shifted by Common.adjlon
 * and adjlat, then the screen X and Y from Common.absoluteX and absoluteY at the given zoom scale.
 * Points are separated by |*|, and each point is written as longitude||latitude.
 */
package com.galbefen.map;

import com.galbefen.Common;

public class RouteTrackPoints {
	private static final String TAG = RouteTrackPoints.class.getSimpleName();
	int trackPointArrayCount = 0;
	private double[][] trackPointArray; 
	public RouteTrackPoints(String trackPointList, int zoomScale) {
		String[] resultPoints  = trackPointList.split("\\|\\*\\|",-1);
		// The last piece is always dropped: "1||2|*|3||4|*|" splits into three pieces and yields
		// two points.
		trackPointArrayCount = resultPoints.length - 1;
		trackPointArray = new double[trackPointArrayCount][4];
		for (int i = 0; i < trackPointArrayCount; i++ ) {
			String[] tmpPoints = resultPoints[i].split("\\|\\|");
			trackPointArray[i][0] = Double.parseDouble(tmpPoints[0]) + Common.adjlon(); 
			trackPointArray[i][1] = Double.parseDouble(tmpPoints[1]) + Common.adjlat();
			// Screen X and Y are computed from the raw parsed values, not from the shifted values
			// in columns 0 and 1.
			trackPointArray[i][2] = Common.absoluteX(Double.parseDouble(tmpPoints[0]),zoomScale);		
			trackPointArray[i][3] = Common.absoluteY(Double.parseDouble(tmpPoints[1]),zoomScale);
		}
	}
	public int getTrackPointArrayCount() {
		return trackPointArrayCount;
	}
	public double[][] getTrackPointArray() {
		return trackPointArray;
	}
	
	public int getCount() {
        return trackPointArrayCount;
    }
}
