package com.galbefen.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.GestureDetector;
import android.view.View;

import com.galbefen.Common;
import com.galbefen.Main;
import com.galbefen.R;
import com.galbefen.dao.Cctv;
import com.galbefen.dao.JourneyTimeLocation;
import com.galbefen.dao.OilStation;
import com.galbefen.dao.OnStreetPark;
import com.galbefen.dao.PTStop;
import com.galbefen.dao.Smp;

/**
 * Map view that builds its tap-able markers from the data fields below and handles its own
 * gestures.
 */
public class MyMapView extends View implements GestureDetector.OnGestureListener,
		GestureDetector.OnDoubleTapListener {
	
	/**
	 * A latitude of 0 means the include point is unset; buildMarkers adds a marker only for a
	 * non-zero latitude.
	 */
	public double includeLat1, includeLon1;
	public double includeLat2, includeLon2;

	/**
	 * buildMarkers reserves stops.length slots but fills only stopsCount of them. The two must
	 * match, or the sort meets an empty slot. The same holds for the other count fields below.
	 */
	public Stop[] stops;
	public int stopsCount;
	public PTStop[] ptStops;
	public int ptStopsCount;
	public Stop[] upDownStops;
	public int upDownStopsCount;
	public Stop[] interchangeStops;
	public int interchangeStopsCount;
	public Cctv[] cctvPoints;
	Cctv[] routeCctvPoints;
	OilStation[] oilPoints;
	OilStation[] lpgPoints;
	Smp[] smpPoints;
	int smpPointsCount;
	public OnStreetPark onStreetParkData;
	public JourneyTimeLocation[] journeyTimeLocations;

	public int zoom;

	/**
	 * An origin or destination latitude of -1 means that point is absent.
	 */
	public double oLon;
	public double oLat;
	public double dLon;
	public double dLat;
	public String oName;
	public String dName;

	/**
	 * An avoidLat of 0 means no avoid point.
	 */
	public double avoidLon;
	public double avoidLat;

	public int markerfocus;

	/**
	 * Each row is read as [lon, lat].
	 */
	double[][] testMarker;
	

	/**
	 * This marker is tested on its longitude, not its latitude; -1 means none.
	 */
	public double dummyMarkerLon;
	public double dummyMarkerLat;
	
		public String manualSelectMarkerName;
	/**
	 * Read as [lon, lat], so it needs at least two entries.
	 */
	public double[] manualSelectMarker;
	
	float markerRatio;
	
	float cctvMarkerRatio;

	Context context;

	
	// Marker image source
	
	Bitmap startpoint;
	Bitmap endpoint;
	
	Bitmap onStreetParkSrc;
	Bitmap markerJourneyTimeLocationSrc;
	Bitmap markerTd;
	Bitmap cctv;
	Bitmap oilStationSrc;
	Bitmap smpMarkerSrc;
	Bitmap ptTramMarker;
	Bitmap ptBusMarkerSrc;
	Bitmap markerBoarding;
	Bitmap turnPoint;
	
	/**
	 * Builds every marker in two passes. The first counts them to size the array, and the second
	 * fills it in the same order. Any condition added to one pass must be added to the other with
	 * the same count, because an unfilled slot or an extra marker breaks the array. Every bitmap
	 * used by a present category must already be loaded, and context must be a MyMapActivity.
	 */
	public void buildMarkers() {

		// Marker positions change on every rebuild, so the focus is cleared.
		markerfocus = -1;
		int markerCount = 0;

		// The origin and destination appear only in these two modes. The fill pass repeats the
		// same check.
		if (((MyMapActivity) context).mapMode.equals("routeSearch")
				|| ((MyMapActivity) context).mapMode.equals("bookmark")) {
			if (oLat != -1) {
				markerCount++;
			}
			if (dLat != -1) {
				markerCount++;
			}
		}
		if (avoidLat != 0) {
			markerCount++;
		}

		if (includeLat1 != 0) {
			markerCount++;
		}

		if (includeLat2 != 0) {
			markerCount++;
		}

		// test marker use
		if (testMarker != null) {
			markerCount += testMarker.length;
		}

		if (onStreetParkData != null) {
			markerCount += onStreetParkData.getName().length;
		}

		if (journeyTimeLocations != null) {
			if (((MyMapActivity) context).mapLayerJourneyTimeOn) {
				markerCount += journeyTimeLocations.length;
			}
		}
		
		if (manualSelectMarker != null) {
			markerCount++;
		}
	
		if (cctvPoints != null) {
			markerCount += cctvPoints.length;
		}

		if (routeCctvPoints != null) {
			markerCount += routeCctvPoints.length;
		}
	
		if (oilPoints != null) {
			markerCount += oilPoints.length;
		}

		if (lpgPoints != null) {
			markerCount += lpgPoints.length;
		}

		if (smpPoints != null) {
			markerCount += smpPoints.length;
		}
		
		if (stops != null) {
			markerCount += stops.length;
		}

		// Public-transport stops count only above zoom 16, which matches the fill pass.
		if (ptStops != null && zoom > 16) {
			markerCount += ptStops.length;
		}

		if (upDownStops != null) {
			markerCount += upDownStops.length;
		}
		
		if (interchangeStops != null) {
			markerCount += interchangeStops.length;
		}
		
		if (dummyMarkerLon != -1) {
			markerCount++;
		}

		// No markers results in setMarker(null), not an empty array.
		if (markerCount > 0) {
			int TapTargetCount = 0;
			MapMarker[] tmpMarkers = new MapMarker[markerCount];

			if (((MyMapActivity) context).mapMode.equals("routeSearch")
					|| ((MyMapActivity) context).mapMode.equals("bookmark")) {
				if (oLat != -1) {
					// Anchor offsets scale with the image. For example, a 62 px wide image gives
					// -0.30645162 * 62 = -19 px.
					tmpMarkers[TapTargetCount] = new MapMarker(oLon, oLat,
							Common.absoluteX(oLon, zoom),
							Common.absoluteY(oLat, zoom), 0, 0,
							-0.30645162f * startpoint.getWidth(),
							-startpoint.getHeight(), -0.27419356f * startpoint.getWidth(),
							-0.98f * startpoint.getHeight(), 0.27419356f * startpoint.getWidth(),
							0, 0, 0, oName, -1, oName, 0);

					TapTargetCount++;
				}
				if (dLat != -1) {
					tmpMarkers[TapTargetCount] = new MapMarker(dLon, dLat,

							Common.absoluteX(dLon, zoom),
							Common.absoluteY(dLat, zoom), 0, 0,
							-0.30645162f * endpoint.getWidth(),
							-endpoint.getHeight(), 
							-0.27419356f * endpoint.getWidth(), -0.98f * endpoint.getHeight(), 0.27419356f * endpoint.getWidth(),
							0, 1, 1, dName, -1, dName, 0);
					TapTargetCount++;
				}
			}

			// The avoid point and both include points are sized from the endpoint image.
			if (avoidLat != 0) {
				tmpMarkers[TapTargetCount] = new MapMarker(avoidLon, avoidLat,
						Common.absoluteX(avoidLon, zoom),
						Common.absoluteY(avoidLat, zoom), 0, 0,
						-0.51428574f * endpoint.getWidth(), -endpoint.getHeight(), 
						-0.4857143f * endpoint.getWidth(), -0.9756098f * endpoint.getHeight(), 0.4857143f * endpoint.getWidth(), 
						0, 9, 1, context.getString(R.string.mapview_route_avoid_point), -1, "", 0);

				TapTargetCount++;

			}

			if (includeLat1 != 0) {
				tmpMarkers[TapTargetCount] = new MapMarker(includeLon1,
						includeLat1, Common.absoluteX(includeLon1, zoom),
						Common.absoluteY(includeLat1, zoom), 0, 0,
						-0.51428574f * endpoint.getWidth(), -endpoint.getHeight(), 
						-0.4857143f * endpoint.getWidth(), -0.9756098f * endpoint.getHeight(), 0.4857143f * endpoint.getWidth(), 
						0, 14, 1, context.getString(R.string.mapview_route_include_point), -1,
						"", 0);

				TapTargetCount++;

			}

			if (includeLat2 != 0) {
				tmpMarkers[TapTargetCount] = new MapMarker(includeLon2,
						includeLat2, Common.absoluteX(includeLon2, zoom),
						Common.absoluteY(includeLat2, zoom), 0, 0,
						-0.51428574f * endpoint.getWidth(), -endpoint.getHeight(), 
						-0.4857143f * endpoint.getWidth(), -0.9756098f * endpoint.getHeight(), 0.4857143f * endpoint.getWidth(), 
						0, 14, 1, context.getString(R.string.mapview_route_include_point), -1,
						"", 0);

				TapTargetCount++;

			}
			
		
			if (dummyMarkerLon != -1) {
				
				
				// The title is the fixed text "Bookmark", not a resource string.
				tmpMarkers[TapTargetCount] = new MapMarker(dummyMarkerLon, dummyMarkerLat,
						Common.absoluteX(dummyMarkerLon, zoom),
						Common.absoluteY(dummyMarkerLat, zoom), 0, 0,
						-0.51428574f * markerTd.getWidth(), -markerTd.getHeight(), 
						-0.4857143f * markerTd.getWidth(), -0.9756098f * markerTd.getHeight(), 0.4857143f * markerTd.getWidth(),
						0, 10, TapTargetCount, "Bookmark", -1, "", 0);
				TapTargetCount++;

			}



			if (manualSelectMarker != null) {

				tmpMarkers[TapTargetCount] = new MapMarker(
						manualSelectMarker[0], manualSelectMarker[1],
						Common.absoluteX(manualSelectMarker[0], zoom), Common
								.absoluteY(manualSelectMarker[1], zoom), 0, 0,
						-0.3272727f*markerTd.getWidth(), -0+-markerTd.getHeight(),
						 -0.3090909f*markerTd.getWidth(), -0.9756098f*markerTd.getHeight(), 0.3090909f*markerTd.getWidth(),
						0, 6, TapTargetCount, manualSelectMarkerName, -1,
						manualSelectMarkerName, 0);

				TapTargetCount++;

			}

			if (testMarker != null) {
				for (int i = 0, n = testMarker.length; i < n; i++) {
					tmpMarkers[TapTargetCount] = new MapMarker(
							testMarker[i][0], testMarker[i][1],
							Common.absoluteX(testMarker[i][0], zoom),
							Common.absoluteY(testMarker[i][1], zoom), 0, 0,
							-0.5f * 34, -32, -11, -18, 11,
							0, 2, TapTargetCount, "test", i, "", 0);

					TapTargetCount++;
				}
			}

			if (onStreetParkData != null) {
				for (int i = 0, n = onStreetParkData.getName().length; i < n; i++) {
					tmpMarkers[TapTargetCount] = new MapMarker(
							onStreetParkData.getMarker()[i][0],
							onStreetParkData.getMarker()[i][1],
							Common.absoluteX(
									onStreetParkData.getMarker()[i][0], zoom),
							Common.absoluteY(
									onStreetParkData.getMarker()[i][1], zoom),
							0,
							0,
							-0.24444444f * onStreetParkSrc.getWidth()
									* markerRatio,
							-onStreetParkSrc.getHeight()
									* markerRatio,
							-0.24444444f * onStreetParkSrc.getWidth()
									* markerRatio * 1.2, -1 * 1.0f
									* onStreetParkSrc.getHeight()
									* markerRatio * 1.2, 0.24444444f
									* onStreetParkSrc.getWidth()
									* markerRatio * 1.2,
							1 * 0 * onStreetParkSrc.getHeight()
									* markerRatio * 1.2, 3, TapTargetCount,
							onStreetParkData.getName()[i], i,
							onStreetParkData.getName()[i], 0);

					TapTargetCount++;
				}
			}

		if (cctvPoints != null) {
				for (int i = 0, n = cctvPoints.length; i < n; i++) {
					tmpMarkers[TapTargetCount] = new MapMarker(
							cctvPoints[i].getLon(), cctvPoints[i].getLat(),
							Common.absoluteX(cctvPoints[i].getLon(), zoom),
							Common.absoluteY(cctvPoints[i].getLat(), zoom),
							0,
							0,
							-cctv.getWidth() / 2,
							-cctv.getHeight() / 2,
							-cctv.getWidth() / 2 * cctvMarkerRatio,
							-cctv.getHeight() / 2 * cctvMarkerRatio,
							cctv.getWidth() / 2 * cctvMarkerRatio,
							cctv.getHeight() / 2 * cctvMarkerRatio, 7, TapTargetCount,
							cctvPoints[i].getName(), i,
							cctvPoints[i].getName(), cctvPoints[i].getBearing());

					TapTargetCount++;
				}
			}

			if (routeCctvPoints != null) {

				for (int i = 0, n = routeCctvPoints.length; i < n; i++) {
					tmpMarkers[TapTargetCount] = new MapMarker(
							routeCctvPoints[i].getLon(), routeCctvPoints[i]
									.getLat(), Common.absoluteX(
									routeCctvPoints[i].getLon(), zoom), Common
									.absoluteY(routeCctvPoints[i].getLat(),
											zoom),
							0,
							0,
							-cctv.getWidth() / 2,
							-cctv.getHeight() / 2,
							-cctv.getWidth() / 2 * cctvMarkerRatio,
							-cctv.getHeight() / 2 * cctvMarkerRatio,
							cctv.getWidth() / 2 * cctvMarkerRatio,
							cctv.getHeight() / 2 * cctvMarkerRatio, 13,
							TapTargetCount, routeCctvPoints[i].getName(), i,
							routeCctvPoints[i].getName(),
							routeCctvPoints[i].getBearing());

					TapTargetCount++;
				}

			
			}

			if (oilPoints != null) {

				for (int i = 0, n = oilPoints.length; i < n; i++) {
					tmpMarkers[TapTargetCount] = new MapMarker(oilPoints[i]
							.getLon(), oilPoints[i].getLat(),
							Common.absoluteX(oilPoints[i].getLon(), zoom),
							Common.absoluteY(oilPoints[i].getLat(), zoom), 0,
							0, -0.24444444f * oilStationSrc.getWidth()
									* markerRatio, -oilStationSrc.getHeight()
									* markerRatio, -0.24444444f
									* oilStationSrc.getWidth() * markerRatio
									* 1.2, -1 * 1.0f
									* oilStationSrc.getHeight() * markerRatio
									* 1.2, 0.24444444f * oilStationSrc.getWidth()
									* markerRatio * 1.2, 1 * 0
									* oilStationSrc.getHeight() * markerRatio
									* 1.2, 8, TapTargetCount, oilPoints[i]
									.getName(), i, oilPoints[i].getName(), 0);

					TapTargetCount++;
				}
			}

			if (lpgPoints != null) {

				for (int i = 0, n = lpgPoints.length; i < n; i++) {
					tmpMarkers[TapTargetCount] = new MapMarker(lpgPoints[i]
							.getLon(), lpgPoints[i].getLat(),
							Common.absoluteX(lpgPoints[i].getLon(), zoom),
							Common.absoluteY(lpgPoints[i].getLat(), zoom), 0,
							0, -0.24444444f * oilStationSrc.getWidth()
									* markerRatio, -oilStationSrc.getHeight()
									* markerRatio, -0.24444444f
									* oilStationSrc.getWidth() * markerRatio
									* 1.2, -1 * 1.0f
									* oilStationSrc.getHeight() * markerRatio
									* 1.2, 0.24444444f * oilStationSrc.getWidth()
									* markerRatio * 1.2, 1 * 0
									* oilStationSrc.getHeight() * markerRatio
									* 1.2, 11, TapTargetCount, lpgPoints[i]
									.getName(), i, lpgPoints[i].getName(), 0);

					TapTargetCount++;
				}

			}

String title;
			
			if (smpPoints != null) {
				
				// The array length is used here, not the field of the same name, so this loop
				// agrees with the count pass.
				int smpPointsCount = smpPoints.length;

				for (int i = 0, n = smpPointsCount; i < n; i++) {
					tmpMarkers[TapTargetCount] = new MapMarker(smpPoints[i]
							.getLon(), smpPoints[i].getLat(),
							Common.absoluteX(smpPoints[i].getLon(), zoom),
							Common.absoluteY(smpPoints[i].getLat(), zoom), 0,
							0, -0.24444444f * smpMarkerSrc.getWidth()
									* markerRatio, -smpMarkerSrc.getHeight()
									* markerRatio, -0.24444444f
									* smpMarkerSrc.getWidth() * markerRatio
									* 1.2, -1 * 1.0f
									* smpMarkerSrc.getHeight() * markerRatio
									* 1.2, 0.24444444f * smpMarkerSrc.getWidth()
									* markerRatio * 1.2, 1 * 0
									* smpMarkerSrc.getHeight() * markerRatio
									* 1.2, 15, TapTargetCount, smpPoints[i]
									.getName(), i, smpPoints[i].getName(), 0);

					TapTargetCount++;
				}

			}
			
			if (journeyTimeLocations != null) {
				if (((MyMapActivity) context).mapLayerJourneyTimeOn) {				
			for (int i = 0, n = journeyTimeLocations.length; i < n; i++) {
				
				// The Traditional Chinese name is the default; only "SC" and "EN" replace it.
				title = journeyTimeLocations[i].getTc_name();
				if(Main.lang.equals("SC")){
					title = journeyTimeLocations[i].getSc_name();
				}else if(Main.lang.equals("EN")){
					title = journeyTimeLocations[i].getEn_name();
				}
				tmpMarkers[TapTargetCount] = new MapMarker(journeyTimeLocations[i]
										.getLon(), journeyTimeLocations[i].getLat(),
										Common.absoluteX(journeyTimeLocations[i].getLon(), zoom),
										Common.absoluteY(journeyTimeLocations[i].getLat(), zoom), 0,
										0, -0.24444444f * markerJourneyTimeLocationSrc.getWidth()
												* markerRatio, -markerJourneyTimeLocationSrc.getHeight()
												* markerRatio, -0.24444444f
												* markerJourneyTimeLocationSrc.getWidth() * markerRatio
												* 1.2, -1 * 1.0f
												* markerJourneyTimeLocationSrc.getHeight() * markerRatio
												* 1.2, 0.24444444f * markerJourneyTimeLocationSrc.getWidth()
												* markerRatio * 1.2, 1 * 0
												* markerJourneyTimeLocationSrc.getHeight() * markerRatio
												* 1.2, 5, TapTargetCount, title, i,
												title, 0);
										TapTargetCount++;
			}
			
			
			}
			}

			if (stops != null) {
				int markerType = 16;
						for (int i = 0, n = stopsCount; i < n; i++) {

			                title = stops[i].getName();
					
							tmpMarkers[TapTargetCount] = new MapMarker(stops[i]
									.getLon(), stops[i].getLat(), Common
									.absoluteX(stops[i].getLon(), zoom), Common
									.absoluteY(stops[i].getLat(), zoom), 0, 0,
									-turnPoint.getWidth() / 2,
									-turnPoint.getHeight() / 2,
									-turnPoint.getWidth() / 2 *1.2, -turnPoint.getHeight() /2*1.2,
									turnPoint.getWidth() / 2 *1.2, turnPoint.getHeight() / 2*1.2,
									markerType, TapTargetCount, title, i, title,
									0);

							TapTargetCount++;

						}
						}

			
			if (ptStops != null) {
				int markerType = 21;
				if (zoom > 16) {
					for (int i = 0, n = ptStopsCount; i < n; i++) {

					
						markerType = 21;
						// Unknown stop types keep type 21, and "81" and "82" share type 27.
						if (ptStops[i].getSTOP_TYPE().equals("2")) {
							markerType = 22;
						} else if (ptStops[i].getSTOP_TYPE().equals("4")) {
							markerType = 23;
						} else if (ptStops[i].getSTOP_TYPE().equals("5")) {
							markerType = 24;
						} else if (ptStops[i].getSTOP_TYPE().equals("7")) {
							markerType = 25;
						} else if (ptStops[i].getSTOP_TYPE().equals("80")) {
							markerType = 26;
						} else if (ptStops[i].getSTOP_TYPE().equals("81")) {
							markerType = 27;
						} else if (ptStops[i].getSTOP_TYPE().equals("82")) {
							markerType = 27;
						}

						// Only type 23 uses the tram image with centred offsets. All other types
						// use the bus image anchored near its bottom.
						if (markerType == 23) {
							tmpMarkers[TapTargetCount] = new MapMarker(ptStops[i]
									.getLon(), ptStops[i].getLat(), Common
									.absoluteX(ptStops[i].getLon(), zoom), Common
									.absoluteY(ptStops[i].getLat(), zoom), 0, 0,
									-ptTramMarker.getWidth() / 2,
									-ptTramMarker.getHeight() / 2,
									-ptTramMarker.getWidth() / 2 *1.2, -ptTramMarker.getHeight() /2*1.2,
									+ptTramMarker.getWidth() / 2 *1.2, ptTramMarker.getHeight() / 2*1.2,
									markerType, TapTargetCount, ptStops[i].getStopName(), i, ptStops[i].getStopName(),
									0);

							TapTargetCount++;

						} else {

							tmpMarkers[TapTargetCount] = new MapMarker(ptStops[i]
									.getLon(), ptStops[i].getLat(), Common
									.absoluteX(ptStops[i].getLon(), zoom), Common
									.absoluteY(ptStops[i].getLat(), zoom), 0, 0,
									-0.3030303f*ptBusMarkerSrc.getWidth(),
									-ptBusMarkerSrc.getHeight(),
									 -0.3030303f*ptBusMarkerSrc.getWidth(), -ptBusMarkerSrc.getHeight(), +0.3030303f*ptBusMarkerSrc.getWidth(),
									-0.3f*ptBusMarkerSrc.getHeight(),markerType, TapTargetCount, ptStops[i].getStopName(),
									i, ptStops[i].getStopName(),
									0);
							TapTargetCount++;
						}

					}
				}
			}

			if (upDownStops !=null) {
				for (int i = 0, n = upDownStopsCount; i < n; i++) {

					int markerType = 17;
					// The first and last stops get end markers, and ptType "1" selects 18. With a
					// single stop, only this branch runs.
					if ((i == 0) || (i == upDownStopsCount - 1)) {
						if (upDownStops[i].getPtType().equals("1")) {
							markerType = 18;
						} else {
							markerType = 17;
						}

					} else {

						// Middle stops alternate by index. An odd stop looks at its next
						// neighbour, and an even stop at its previous one, to pick between 41–44.
						// Both neighbours exist, because this branch excludes the first and last
						// index.
						if (i % 2 == 1) {
							if (upDownStops[i].getLon() < upDownStops[i + 1]
									.getLon()) {
								markerType = 43;
							} else {
								markerType = 44;
							}

						} else {
							if (upDownStops[i].getLon() > upDownStops[i - 1]
									.getLon()) {
								markerType = 42;
							} else {
								markerType = 41;
							}

						}

					}

					// Types 41 and 43 share one set of offsets, and 42 and 44 share another. These
					// follow the east/west choice made above.
					if (markerType == 41 || markerType == 43) {

						tmpMarkers[TapTargetCount] = new MapMarker(upDownStops[i]
								.getLon(), upDownStops[i].getLat(), Common
								.absoluteX(upDownStops[i].getLon(), zoom), Common
								.absoluteY(upDownStops[i].getLat(), zoom), 0, 0,
								 -0.5322581f*markerBoarding.getWidth(), -0.96f*markerBoarding.getHeight(),
								 -0.516129f*markerBoarding.getWidth()*1.2,  -1 *markerBoarding.getHeight()*1.2,
								 0.048387095f*markerBoarding.getWidth()*1.2, 1*markerBoarding.getHeight()*1.2
								, markerType, TapTargetCount, upDownStops[i].getName(),
								i, upDownStops[i].getName(), 0);

						TapTargetCount++;

					} else if (markerType == 42 || markerType == 44) {
						tmpMarkers[TapTargetCount] = new MapMarker(upDownStops[i]
								.getLon(), upDownStops[i].getLat(), Common
								.absoluteX(upDownStops[i].getLon(), zoom), Common
								.absoluteY(upDownStops[i].getLat(), zoom), 0, 0,
								-0.048387095f*markerBoarding.getWidth(), -0.98f*markerBoarding.getHeight(),
								 -0.032258064f*markerBoarding.getWidth()*1.2,  -1 *markerBoarding.getHeight()*1.2,
								 0.5967742f*markerBoarding.getWidth()*1.2, 1*markerBoarding.getHeight()*1.2
								, markerType, TapTargetCount, upDownStops[i]
										.getName(), i, upDownStops[i].getName(), 0);

						TapTargetCount++;

						} else {
							tmpMarkers[TapTargetCount] = new MapMarker(upDownStops[i]
									.getLon(), upDownStops[i].getLat(), Common
									.absoluteX(upDownStops[i].getLon(), zoom), Common
									.absoluteY(upDownStops[i].getLat(), zoom), 0, 0,
									-0.30645162f*markerBoarding.getWidth(), -markerBoarding.getHeight(),
									 -0.27419356f*markerBoarding.getWidth()*1.2,  -1 *markerBoarding.getHeight()*1.2,
									 0.27419356f*markerBoarding.getWidth()*1.2, 1*markerBoarding.getHeight()*1.2
									, markerType, TapTargetCount, upDownStops[i].getName(),
									i, upDownStops[i].getName(), 0);

							TapTargetCount++;
		
						}
				}

			

			}

			
			if (interchangeStops != null) {
				for (int i = 0, n = interchangeStopsCount; i < n; i++) {

					int markerType = 19;
					tmpMarkers[TapTargetCount] = new MapMarker(interchangeStops[i]
							.getLon(), interchangeStops[i].getLat(), Common
							.absoluteX(interchangeStops[i].getLon(), zoom), Common
							.absoluteY(interchangeStops[i].getLat(), zoom), 0, 0,
							-0.075f*markerBoarding.getWidth(), -markerBoarding.getHeight(),
							 -0.1f*markerBoarding.getWidth()*1.2,  -1 *markerBoarding.getHeight()*1.2,
							 0.4f*markerBoarding.getWidth()*1.2, -0.35f*markerBoarding.getHeight()*1.2
							, markerType, TapTargetCount, interchangeStops[i].getName(),
							i, interchangeStops[i].getName(), 0);


					TapTargetCount++;
				}

			}
			
			// bubble sort: markers with higher latitude come first
			boolean moved = true;
			// Bubble sort on latitude, highest first. The strict < keeps markers of equal latitude
			// in insertion order. The cost grows with the square of markerCount, and every slot is
			// dereferenced, so all of them must be filled.
			while (moved) {
				moved = false;
				for (int i = 0; i < markerCount - 1; i++) {
					if (tmpMarkers[i].getLat() < tmpMarkers[i + 1].getLat()) {

						moved = true;

						MapMarker currMarker = tmpMarkers[i + 1];
						tmpMarkers[i + 1] = tmpMarkers[i];
						tmpMarkers[i] = currMarker;
					}
				}
			}

		
			setMarker(tmpMarkers);
		} else {
			setMarker(null);
		}
		
		
	}
	
}
