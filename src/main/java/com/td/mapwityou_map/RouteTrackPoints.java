/*
 * Parses a route track string into rows of four doubles: each record ends with the "|*|" token and
 * holds longitude and latitude separated by "||". Each row stores both values shifted by
 * Common.adjlon and Common.adjlat, plus absolute X and Y at the given zoom, which are computed
 * from the unshifted parsed values.
 */
package com.td.mapwityou_map;

import android.util.Log;
import com.galbefen.Common;

public class RouteTrackPoints {

	private static final String TAG = RouteTrackPoints.class.getSimpleName();

	int trackPointArrayCount=0;
	// 0:Lon, 1:Lat, 2:Lon_Absolute,3:Lat_Absolute
	private double[][] trackPointArray;

	public int getTrackPointArrayCount() {
		return this.trackPointArrayCount;
	}

	public double[][] getTrackPointArray() {
		return this.trackPointArray;
	}
	
	public int getCount(){
		return this.trackPointArrayCount;
	}
	public RouteTrackPoints(String mainTrackString,int zoom) {
		String trackPointList = mainTrackString;

		// A limit of -1 keeps the trailing empty piece, so "1||2|*|3||4|*|" splits into three
		// pieces and gives two points, and an empty string gives zero.
		String[] RouteTrackPointsList = trackPointList.split("\\|\\*\\|", -1);

		// the last element is no value, it is only a split token
		this.trackPointArrayCount = RouteTrackPointsList.length - 1;

		this.trackPointArray = new double[this.trackPointArrayCount][4];

		String[] tempArr;
		Log.e(TAG, "trackPointArrayCount = " + this.trackPointArrayCount);
		for (int i = 0; i < this.trackPointArrayCount; i++) {
			tempArr = RouteTrackPointsList[i].split("\\|\\|");
			this.trackPointArray[i][0] = Double.parseDouble(tempArr[0])
					+ Common.adjlon();
			this.trackPointArray[i][1] = Double.parseDouble(tempArr[1])
					+ Common.adjlat();
			this.trackPointArray[i][2] = Common
					.absoluteX(Double.parseDouble(tempArr[0]), zoom);
			this.trackPointArray[i][3] = Common.absoluteY(
					Double.parseDouble(tempArr[1]), zoom);

		}
	}
}
