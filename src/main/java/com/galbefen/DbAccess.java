package com.galbefen;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galbefen.dao.Bookmark;
import com.galbefen.dao.BookmarkIndividualRoute;
import com.galbefen.dao.BookmarkRoute;
import com.galbefen.dao.RouteInfo;
import com.galbefen.dao.RouteSearchResult;

import java.util.ArrayList;

/**
 * The legacy pages' store (Main.db): saved places, saved journeys (point to point, with their legs)
 * and saved routes, the keyword and route histories and the cache of route detail answers, in the
 * tables DatabaseHelper and EtDatabaseHelper create in et_db. Written from its callers: every
 * method takes the open helper of that database; "elderly" picks the e_ tables of the elderly
 * pages; a "limit" of 0 means all rows; lists come newest first.
 */
public class DbAccess {

	private static String prefix(boolean elderly) {
		return elderly ? "e_" : "";
	}

	private static String limit(int limit) {
		return limit > 0 ? " LIMIT " + limit : "";
	}

	private static String str(Cursor c, String column) {
		int i = c.getColumnIndex(column);
		return i < 0 || c.isNull(i) ? "" : c.getString(i);
	}

	private static double dbl(Cursor c, String column) {
		int i = c.getColumnIndex(column);
		return i < 0 || c.isNull(i) ? 0 : c.getDouble(i);
	}

	private static int count(SQLiteOpenHelper h, String table) {
		Cursor c = h.getReadableDatabase().rawQuery("SELECT COUNT(*) FROM " + table, null);
		try {
			return c.moveToFirst() ? c.getInt(0) : 0;
		} finally {
			c.close();
		}
	}

	// Saved places

	public void insertBookmark(SQLiteOpenHelper h, boolean elderly, String displayName, String changedName, int type,
			String remark, double lon, double lat) {
		ContentValues v = new ContentValues();
		v.put("displayName", displayName);
		v.put("changedName", changedName);
		v.put("type", type);
		v.put("remark", remark);
		v.put("lon", lon);
		v.put("lat", lat);
		h.getWritableDatabase().insert(prefix(elderly) + "bookmark", null, v);
	}

	public Bookmark[] getBookmark(SQLiteOpenHelper h, boolean elderly, int limit) {
		Cursor c = h.getReadableDatabase().rawQuery(
				"SELECT * FROM " + prefix(elderly) + "bookmark ORDER BY create_date DESC, id DESC" + limit(limit), null);
		ArrayList<Bookmark> list = new ArrayList<Bookmark>();
		while (c.moveToNext()) {
			list.add(new Bookmark((int) dbl(c, "id"), (int) dbl(c, "type"), str(c, "changedName"), str(c, "remark"),
					dbl(c, "lat"), dbl(c, "lon"), str(c, "create_date")));
		}
		c.close();
		return list.toArray(new Bookmark[0]);
	}

	public int getBookmarkCount(SQLiteOpenHelper h, boolean elderly) {
		return count(h, prefix(elderly) + "bookmark");
	}

	public void editBookmark(SQLiteOpenHelper h, boolean elderly, String id, String changedName) {
		ContentValues v = new ContentValues();
		v.put("changedName", changedName);
		h.getWritableDatabase().update(prefix(elderly) + "bookmark", v, "id=?", new String[] { id });
	}

	public void deleteBookmark(SQLiteOpenHelper h, boolean elderly, String id) {
		h.getWritableDatabase().delete(prefix(elderly) + "bookmark", "id=?", new String[] { id });
	}

	/**
	 * The start-up places of bookmarkStart.xml (name, x, y per row) of the regular pages: their grid
	 * position waits in geocode ("x:y") until batchGeocodeConvert.php gives the WGS84 one.
	 */
	public void populateBookmarkFromXml(SQLiteOpenHelper h, String[][] bookmarks) {
		for (String[] b : bookmarks) {
			ContentValues v = new ContentValues();
			v.put("displayName", b[0]);
			v.put("changedName", b[0]);
			v.put("type", 0);
			v.put("remark", "");
			v.put("geocode", b[1] + ":" + b[2]);
			h.getWritableDatabase().insert("bookmark", null, v);
		}
	}

	/** The regular pages' places still without a WGS84 position: id and geocode; null when none. */
	public String[][] getNoWgs84Record_bookmark(SQLiteOpenHelper h) {
		Cursor c = h.getReadableDatabase().rawQuery("SELECT id, geocode FROM bookmark WHERE geocode IS NOT NULL AND geocode<>''", null);
		ArrayList<String[]> list = new ArrayList<String[]>();
		while (c.moveToNext()) {
			list.add(new String[] { c.getString(0), c.getString(1) });
		}
		c.close();
		return list.isEmpty() ? null : list.toArray(new String[0][]);
	}

	public void updateBookmarkWgs84(SQLiteOpenHelper h, String id, double lon, double lat) {
		ContentValues v = new ContentValues();
		v.put("lon", lon);
		v.put("lat", lat);
		v.put("geocode", "");
		h.getWritableDatabase().update("bookmark", v, "id=?", new String[] { id });
	}

	public int getJourneyTimeLocationCount(SQLiteOpenHelper h) {
		return count(h, "journey_time_location");
	}

	// Saved journeys (point to point) and their legs

	public void insertRouteBookmark(SQLiteOpenHelper h, boolean elderly, String changedName, String routesInput,
			String remark, int numLegs, double fee, int time, String returnStr, String routeSearchResultStr, double olon,
			double olat, double dlon, double dlat, int oradius, int dradius, String serviceMode, String upDownLoc,
			String oName, String dName) {
		ContentValues v = new ContentValues();
		v.put("changedName", changedName);
		v.put("routesInput", routesInput);
		v.put("remark", remark);
		v.put("num_legs", numLegs);
		v.put("fee", fee);
		v.put("time", time);
		v.put("returnStr", returnStr);
		v.put("routeSearchResultStr", routeSearchResultStr);
		v.put("olon", olon);
		v.put("olat", olat);
		v.put("dlon", dlon);
		v.put("dlat", dlat);
		v.put("oradius", oradius);
		v.put("dradius", dradius);
		v.put("serviceMode", serviceMode);
		v.put("upDownLoc", upDownLoc);
		v.put("oName", oName);
		v.put("dName", dName);
		h.getWritableDatabase().insert(prefix(elderly) + "bookmark_p2p_route", null, v);
	}

	public int getMaxRouteBookmarkId(SQLiteOpenHelper h, boolean elderly) {
		Cursor c = h.getReadableDatabase().rawQuery("SELECT MAX(id) FROM " + prefix(elderly) + "bookmark_p2p_route", null);
		try {
			return c.moveToFirst() ? c.getInt(0) : 0;
		} finally {
			c.close();
		}
	}

	public void insertRouteBookmarkLegItem(SQLiteOpenHelper h, boolean elderly, int id, int legSeq, String routeName,
			String routeType, String companyName, String companyCode, String showClock, String showMoney) {
		ContentValues v = new ContentValues();
		v.put("id", id);
		v.put("leg_seq", legSeq);
		v.put("route_name", routeName);
		v.put("route_type", routeType);
		v.put("company_name", companyName);
		v.put("company_code", companyCode);
		v.put("showClock", showClock);
		v.put("showMoney", showMoney);
		h.getWritableDatabase().insert(prefix(elderly) + "bookmark_p2p_route_legItem", null, v);
	}

	/** The saved journeys, each with its result parsed again from the stored record (Common.splitRouteSearchResult_*). */
	public BookmarkRoute[] getRouteBookmark(SQLiteOpenHelper h, boolean elderly, int limit) {
		Cursor c = h.getReadableDatabase().rawQuery("SELECT * FROM " + prefix(elderly)
				+ "bookmark_p2p_route ORDER BY create_date DESC, id DESC" + limit(limit), null);
		ArrayList<BookmarkRoute> list = new ArrayList<BookmarkRoute>();
		while (c.moveToNext()) {
			int legs = (int) dbl(c, "num_legs");
			String record = str(c, "routeSearchResultStr");
			RouteSearchResult result = legs >= 3 ? Common.splitRouteSearchResult_T2(record, 0)
					: legs == 2 ? Common.splitRouteSearchResult_T1(record, 0) : Common.splitRouteSearchResult_direct(record, 0);
			boolean hasCctv = c.getColumnIndex("hasCctv") >= 0 ? str(c, "hasCctv").equals("Y") : result.isWithCctv();
			list.add(new BookmarkRoute(str(c, "id"), str(c, "changedName"), str(c, "routesInput"), str(c, "returnStr"), result,
					str(c, "oName"), str(c, "dName"), dbl(c, "olat"), dbl(c, "olon"), dbl(c, "dlat"), dbl(c, "dlon"),
					str(c, "fee"), str(c, "time"), str(c, "create_date"), hasCctv));
		}
		c.close();
		return list.toArray(new BookmarkRoute[0]);
	}

	public void editBookmarkRoute(SQLiteOpenHelper h, boolean elderly, String id, String changedName) {
		ContentValues v = new ContentValues();
		v.put("changedName", changedName);
		h.getWritableDatabase().update(prefix(elderly) + "bookmark_p2p_route", v, "id=?", new String[] { id });
	}

	public void deleteBookmarkRoute(SQLiteOpenHelper h, boolean elderly, String id) {
		SQLiteDatabase db = h.getWritableDatabase();
		db.delete(prefix(elderly) + "bookmark_p2p_route", "id=?", new String[] { id });
		db.delete(prefix(elderly) + "bookmark_p2p_route_legItem", "id=?", new String[] { id });
	}

	/** After the upgrade that added hasCctv: each saved journey's flag from the CCTV field of its stored record. */
	public void poplulateHasCctv(SQLiteOpenHelper h, boolean elderly) {
		for (BookmarkRoute route : getRouteBookmark(h, elderly, 0)) {
			ContentValues v = new ContentValues();
			v.put("hasCctv", route.getRouteSearchResults().isWithCctv() ? "Y" : "N");
			h.getWritableDatabase().update(prefix(elderly) + "bookmark_p2p_route", v, "id=?", new String[] { route.getId() });
		}
	}

	// Saved routes (one route of the route information pages)

	public void insertIndividualRouteBookmark(SQLiteOpenHelper h, boolean elderly, String name, String routesInput,
			String returnStr, String routeId, String routeName, String startLoc, String endLoc, String companyName,
			String routeType, String maxRouteSeq, String isCircular, String hyperLink, String showClock, String showDollar,
			String companyCode, String routeSeq, int specialType, String district, String remarkCode, String remarkDesc,
			String remark, double fare, String hasCctv) {
		ContentValues v = new ContentValues();
		v.put("name", name);
		v.put("routesInput", routesInput);
		v.put("returnStr", returnStr);
		v.put("routeId", routeId);
		v.put("routeName", routeName);
		v.put("startLoc", startLoc);
		v.put("endLoc", endLoc);
		v.put("companyName", companyName);
		v.put("routeType", routeType);
		v.put("maxRouteSeq", maxRouteSeq);
		v.put("isCircular", isCircular);
		v.put("hyperLink", hyperLink);
		v.put("showClock", showClock);
		v.put("showDollar", showDollar);
		v.put("companyCode", companyCode);
		v.put("routeSeq", routeSeq);
		v.put("specialType", specialType);
		v.put("district", district);
		v.put("remarkCode", remarkCode);
		v.put("remarkDesc", remarkDesc);
		v.put("remark", remark);
		v.put("fare", fare);
		v.put("hasCctv", hasCctv);
		h.getWritableDatabase().insert(prefix(elderly) + "bookmark_individual_route", null, v);
	}

	public BookmarkIndividualRoute[] getIndividualRouteBookmark(SQLiteOpenHelper h, boolean elderly, int limit) {
		Cursor c = h.getReadableDatabase().rawQuery("SELECT * FROM " + prefix(elderly)
				+ "bookmark_individual_route ORDER BY create_date DESC, id DESC" + limit(limit), null);
		ArrayList<BookmarkIndividualRoute> list = new ArrayList<BookmarkIndividualRoute>();
		while (c.moveToNext()) {
			list.add(new BookmarkIndividualRoute((int) dbl(c, "id"), dbl(c, "fare"), str(c, "name"), str(c, "routesInput"),
					str(c, "create_date"), str(c, "returnStr"), str(c, "routeId"), str(c, "routeName"), str(c, "startLoc"),
					str(c, "endLoc"), str(c, "companyName"), str(c, "routeType"), str(c, "maxRouteSeq"), str(c, "isCircular"),
					str(c, "hyperLink"), str(c, "companyCode"), str(c, "routeSeq"), str(c, "specialType"), str(c, "district"),
					str(c, "remarkCode"), str(c, "remarkDesc"), str(c, "remark"), str(c, "showClock").equals("Y"),
					str(c, "showDollar").equals("Y"), str(c, "hasCctv").equals("Y")));
		}
		c.close();
		return list.toArray(new BookmarkIndividualRoute[0]);
	}

	/** The saved routes of the given route types as route information rows (record type "bookmark"). */
	public RouteInfo[] getIndividualBookmarkRouteInfo(SQLiteOpenHelper h, boolean elderly, int[] routeTypes) {
		ArrayList<RouteInfo> list = new ArrayList<RouteInfo>();
		for (BookmarkIndividualRoute b : getIndividualRouteBookmark(h, elderly, 0)) {
			for (int type : routeTypes) {
				if (b.getRouteType().equals(String.valueOf(type))) {
					RouteInfo info = new RouteInfo(b.getRouteId(), b.getRouteName(), b.getStartLoc(), b.getEndLoc(),
							b.getCompanyName(), b.getRouteType(), b.getMaxRouteSeq(), b.getIsCircular(), b.getHyperLink(),
							b.isShowClock(), b.isShowDollar(), b.getCompanyCode(), b.getRouteSeq(),
							b.getSpecialType().equals("") ? 0 : Integer.parseInt(b.getSpecialType()), b.getDistrict(),
							b.getRemarkCode(), b.getRemarkDesc(), b.getRemark(), b.getFare());
					info.setRecordType("bookmark");
					list.add(info);
				}
			}
		}
		return list.toArray(new RouteInfo[0]);
	}

	public void editBookmarkIndividualRoute(SQLiteOpenHelper h, boolean elderly, String id, String changedName) {
		ContentValues v = new ContentValues();
		v.put("name", changedName);
		h.getWritableDatabase().update(prefix(elderly) + "bookmark_individual_route", v, "id=?", new String[] { id });
	}

	public void deleteBookmarkIndividualRoute(SQLiteOpenHelper h, boolean elderly, String id) {
		h.getWritableDatabase().delete(prefix(elderly) + "bookmark_individual_route", "id=?", new String[] { id });
	}

	// Histories of the elderly pages

	/** The routes opened on the route information pages, of the given route types (record type "history"). */
	public RouteInfo[] getRouteInfoHistory(SQLiteOpenHelper h, int[] routeTypes) {
		ArrayList<RouteInfo> list = new ArrayList<RouteInfo>();
		Cursor c = h.getReadableDatabase().rawQuery("SELECT * FROM e_routeinfo_history ORDER BY create_date DESC", null);
		while (c.moveToNext()) {
			for (int type : routeTypes) {
				if (str(c, "ROUTE_TYPE").equals(String.valueOf(type))) {
					RouteInfo info = new RouteInfo(str(c, "ROUTE_ID"), str(c, "ROUTE_NAME"), str(c, "START_LOC"),
							str(c, "END_LOC"), str(c, "COMPANYNAME"), str(c, "ROUTE_TYPE"), str(c, "MAX_ROUTE_SEQ"),
							str(c, "IS_CIRCULAR"), str(c, "HYPERLINK"), dbl(c, "SHOW_CLOCK") == 1, dbl(c, "SHOW_DOLLAR") == 1,
							str(c, "COMPANY_CODE"), str(c, "ROUTE_SEQ"), (int) dbl(c, "SPECIAL_TYPE"), str(c, "DISTRICT"),
							str(c, "REMARK_CODE"), str(c, "REMARK_DESC"), str(c, "REMARK"), dbl(c, "FULL_FARE"));
					info.setRecordType("history");
					list.add(info);
				}
			}
		}
		c.close();
		return list.toArray(new RouteInfo[0]);
	}

	public void insertRouteInfoHistory(SQLiteOpenHelper h, RouteInfo r) {
		ContentValues v = new ContentValues();
		v.put("ROUTE_ID", r.getROUTE_ID());
		v.put("ROUTE_NAME", r.getROUTE_NAME());
		v.put("START_LOC", r.getSTART_LOC());
		v.put("END_LOC", r.getEND_LOC());
		v.put("COMPANYNAME", r.getCOMPANYNAME());
		v.put("ROUTE_TYPE", r.getROUTE_TYPE());
		v.put("MAX_ROUTE_SEQ", r.getMAX_ROUTE_SEQ());
		v.put("IS_CIRCULAR", r.getIS_CIRCULAR());
		v.put("HYPERLINK", r.getHYPERLINK());
		v.put("SHOW_CLOCK", r.isShowClock() ? 1 : 0);
		v.put("SHOW_DOLLAR", r.isShowDollor() ? 1 : 0);
		v.put("COMPANY_CODE", r.getCompanyCode());
		v.put("ROUTE_SEQ", r.getROUTE_SEQ());
		v.put("SPECIAL_TYPE", r.getSpecial_type());
		v.put("DISTRICT", r.getDistrict());
		v.put("REMARK_CODE", r.getRemarkCode());
		v.put("REMARK_DESC", r.getRemarkDesc());
		v.put("REMARK", r.getRemark());
		v.put("FULL_FARE", r.getFare());
		// The table replaces the row of the same ROUTE_ID, so the route moves to the top.
		h.getWritableDatabase().insert("e_routeinfo_history", null, v);
	}

	/** The keywords searched for the origin (type 0) or destination (type 1). */
	public String[] getKeywordsearchHistory(SQLiteOpenHelper h, int type, int limit) {
		Cursor c = h.getReadableDatabase().rawQuery(
				"SELECT keyword FROM e_keywordsearch_history WHERE type=? ORDER BY create_date DESC" + limit(limit),
				new String[] { String.valueOf(type) });
		ArrayList<String> list = new ArrayList<String>();
		while (c.moveToNext()) {
			list.add(c.getString(0));
		}
		c.close();
		return list.toArray(new String[0]);
	}

	public void insertKeywordsearchHistory(SQLiteOpenHelper h, String keyword, int type) {
		h.getWritableDatabase().execSQL(
				"INSERT OR REPLACE INTO e_keywordsearch_history (keyword, type, create_date) VALUES (?, ?, datetime())",
				new Object[] { keyword, type });
	}

	/** The places chosen as origin (type 0) or destination (type 1): name, lon, lat. */
	public String[][] getKeywordsearchSelectedHistory(SQLiteOpenHelper h, int type, int limit) {
		Cursor c = h.getReadableDatabase().rawQuery(
				"SELECT keyword, lon, lat FROM e_keywordsearch_selected_history WHERE type=? ORDER BY create_date DESC" + limit(limit),
				new String[] { String.valueOf(type) });
		ArrayList<String[]> list = new ArrayList<String[]>();
		while (c.moveToNext()) {
			list.add(new String[] { c.getString(0), c.getString(1), c.getString(2) });
		}
		c.close();
		return list.toArray(new String[0][]);
	}

	public void insertKeywordsearchSelectedHistory(SQLiteOpenHelper h, String keyword, int type, String lon, String lat) {
		h.getWritableDatabase().execSQL(
				"INSERT OR REPLACE INTO e_keywordsearch_selected_history (keyword, type, lon, lat, create_date) VALUES (?, ?, ?, ?, datetime())",
				new Object[] { keyword, type, lon, lat });
	}

	/** The elderly pages' histories (keywords, places chosen, routes opened). */
	public void clearElderlyHistory(SQLiteOpenHelper h) {
		SQLiteDatabase db = h.getWritableDatabase();
		db.delete("e_keywordsearch_history", null, null);
		db.delete("e_keywordsearch_selected_history", null, null);
		db.delete("e_routeinfo_history", null, null);
	}

	// Route detail answers (getDetailMulti5.php) by their input

	/** The stored answer for the input, "" when none. */
	public String getRouteResultTemp(SQLiteOpenHelper h, String routesInput) {
		Cursor c = h.getReadableDatabase().rawQuery("SELECT returnStr FROM route_result_temp WHERE routesInput=?",
				new String[] { routesInput });
		try {
			return c.moveToFirst() && !c.isNull(0) ? c.getString(0) : "";
		} finally {
			c.close();
		}
	}

	public void insertRouteResultTemp(SQLiteOpenHelper h, String routesInput, String returnStr) {
		ContentValues v = new ContentValues();
		v.put("routesInput", routesInput);
		v.put("returnStr", returnStr);
		h.getWritableDatabase().insert("route_result_temp", null, v);
	}

	public void clearRouteResultTemp(SQLiteOpenHelper h) {
		h.getWritableDatabase().delete("route_result_temp", null, null);
	}
}
