/*
 * Creates and upgrades the app's SQLite schema through Android's SQLiteOpenHelper. The framework
 * calls onCreate when the database file does not exist yet, and onUpgrade when the stored version
 * is below DATABASE_VERSION. onCreate builds every table of the current schema in one pass.
 * onUpgrade reaches the same tables step by step from older versions. The tables hold bookmarks,
 * point-to-point and single-route bookmarks with their legs, journey times, a cached route result,
 * a parallel e_-prefixed set, and keyword and route-info histories. The only state outside the
 * database is a static flag on Main, which is set during one upgrade step.
 */
package com.galbefen;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String TAG = "DatabaseHelper";
    /**
     * The file name of the database; changing it makes the helper open a new, empty database
     * rather than rename the old one.
     */
    private static final String DATABASE_NAME = "et_db";
    /**
     * Compared with the version stored in the file. Raising it to 11 calls onUpgrade with
     * oldVersion 10, so a new table belongs both in onCreate and in a new oldVersion <= 10 step.
     */
    private static final int DATABASE_VERSION = 10;
    /**
     * Constructor
     * Opens the application's database with its name and version.
     * @param context Application context
     */
    public DatabaseHelper(Context context) {  
        // A null factory selects the default cursor factory. The file is only opened or created
        // when getReadableDatabase or getWritableDatabase is first called.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);  
    }  
      
    /**
     * Runs only for a database that does not exist yet, inside a transaction opened by the
     * framework. It builds the full schema directly, so onUpgrade never runs on a fresh install.
     */
    @Override  
    public void onCreate(SQLiteDatabase db) {  
        // One builder is reused for every statement, and setLength(0) before each one keeps text
        // from the previous statement out of the next.
        StringBuilder sb = new StringBuilder();
        
        sb.setLength(0);
        // create_date is filled by SQLite when an insert leaves it out, and AUTOINCREMENT keeps
        // ids from being reused after deletes.
        sb.append("CREATE TABLE IF NOT EXISTS bookmark ");
		sb.append("(id INTEGER PRIMARY KEY AUTOINCREMENT, displayName varchar, changedName varchar, type int,");
		sb.append(" remark varchar, lon double, lat double, geocode varchar, create_date datetime DEFAULT CURRENT_TIMESTAMP)");
        db.execSQL(sb.toString());
        
        sb.setLength(0);
        sb.append("CREATE TABLE IF NOT EXISTS journey_time_location ");
        // There is no key, so several rows may share a loc_id.
        sb.append("(loc_id varchar, lat double, lon double, en_name varchar, tc_name varchar, sc_name varchar)");
        db.execSQL(sb.toString());

        sb.setLength(0);
        sb.append("CREATE TABLE IF NOT EXISTS journey_time_data ");
        // There is no key, so readings for the same loc_id and destination_id pair accumulate
        // until they are deleted.
        sb.append("(loc_id varchar, destination_id varchar, capture_date datetime DEFAULT CURRENT_TIMESTAMP, journey_type int, journey_data int, color_id int, journey_desc varchar)");
        db.execSQL(sb.toString());
        
        sb.setLength(0);
        sb.append("CREATE TABLE IF NOT EXISTS route_result_temp ");
        // With ON CONFLICT REPLACE, inserting a routesInput that already exists deletes the old
        // row and inserts a new one with a fresh id. For example, if "A" is stored as id 1,
        // inserting "A" again removes row 1 and stores it as id 2.
        sb.append("(id INTEGER PRIMARY KEY AUTOINCREMENT, routesInput varchar, returnStr text, UNIQUE(routesInput) ON CONFLICT REPLACE)");
        db.execSQL(sb.toString());
        
        sb.setLength(0);
        sb.append("CREATE TABLE IF NOT EXISTS bookmark_p2p_route ");
        // The o- and d-prefixed columns come in parallel coordinate and radius pairs.
        sb.append("(id INTEGER PRIMARY KEY AUTOINCREMENT, changedName varchar, routesInput varchar, remark varchar, num_legs INTEGER, fee double, time INTEGER, create_date datetime DEFAULT CURRENT_TIMESTAMP,");
        sb.append("returnStr text, olon double, olat double,dlon double, dlat double, routeSearchResultStr text, oradius int, dradius int, serviceMode varchar, upDownLoc varchar, oName varchar, dName varchar)");
        db.execSQL(sb.toString());
        
        sb.setLength(0);
        sb.append("CREATE TABLE IF NOT EXISTS bookmark_p2p_route_legItem ");
        // Here id is not a key, so several rows can share one id and are told apart by leg_seq. No
        // foreign key is declared, so these rows are not removed automatically with any other row.
        sb.append("(id INTEGER, leg_seq INTEGER, route_name varchar, route_type varchar, company_name varchar, company_code varchar,showClock varchar, showMoney varchar)");
        db.execSQL(sb.toString());
        
        sb.setLength(0);
        sb.append("CREATE TABLE IF NOT EXISTS bookmark_individual_route");
		sb.append(" (id INTEGER PRIMARY KEY AUTOINCREMENT, name varchar, routesInput varchar,  ");
		// This table includes the hasCctv column, matching the version-7 upgrade step below.
		sb.append(" create_date datetime DEFAULT CURRENT_TIMESTAMP,returnStr text, routeId varchar, routeName varchar,startLoc varchar, endLoc varchar, companyName varchar, routeType varchar,");
		sb.append("maxRouteSeq varchar, isCircular varchar, hyperLink varchar, showClock varchar, showDollar varchar, companyCode varchar, routeSeq varchar,");
		sb.append(" specialType int, district varchar, remarkCode varchar, remarkDesc varchar, remark varchar, fare double, hasCctv varchar)");
        db.execSQL(sb.toString());
        
        sb.setLength(0);
        // The e_ tables repeat the unprefixed schemas column for column. A change to one set needs
        // the same change in the other set and in onUpgrade.
        sb.append("CREATE TABLE IF NOT EXISTS e_bookmark ");
		sb.append("(id INTEGER PRIMARY KEY AUTOINCREMENT, displayName varchar, changedName varchar, type int,");
		sb.append(" remark varchar, lon double, lat double, geocode varchar, create_date datetime DEFAULT CURRENT_TIMESTAMP)");
        db.execSQL(sb.toString());
        
        sb.setLength(0);
        sb.append("CREATE TABLE IF NOT EXISTS e_bookmark_p2p_route ");
        sb.append("(id INTEGER PRIMARY KEY AUTOINCREMENT, changedName varchar, routesInput varchar, remark varchar, num_legs INTEGER, fee double, time INTEGER, create_date datetime DEFAULT CURRENT_TIMESTAMP,");
        sb.append("returnStr text, olon double, olat double,dlon double, dlat double, routeSearchResultStr text, oradius int, dradius int, serviceMode varchar, upDownLoc varchar, oName varchar, dName varchar)");
        db.execSQL(sb.toString());
        
        sb.setLength(0);
        sb.append("CREATE TABLE IF NOT EXISTS e_bookmark_p2p_route_legItem ");
        sb.append("(id INTEGER, leg_seq INTEGER, route_name varchar, route_type varchar, company_name varchar, company_code varchar,showClock varchar, showMoney varchar)");
        db.execSQL(sb.toString());
        
        sb.setLength(0);
        sb.append("CREATE TABLE IF NOT EXISTS e_bookmark_individual_route");
		sb.append(" (id INTEGER PRIMARY KEY AUTOINCREMENT, name varchar, routesInput varchar,  ");
		sb.append(" create_date datetime DEFAULT CURRENT_TIMESTAMP,returnStr text, routeId varchar, routeName varchar,startLoc varchar, endLoc varchar, companyName varchar, routeType varchar,");
		sb.append("maxRouteSeq varchar, isCircular varchar, hyperLink varchar, showClock varchar, showDollar varchar, companyCode varchar, routeSeq varchar,");
		sb.append(" specialType int, district varchar, remarkCode varchar, remarkDesc varchar, remark varchar, fare double, hasCctv varchar)");
        db.execSQL(sb.toString());
        
        sb.setLength(0);
        sb.append("CREATE TABLE IF NOT EXISTS e_keywordsearch_history ");
        // Each keyword keeps a single row. Searching it again replaces the row, so create_date
        // moves to the time of the latest insert.
        sb.append("(keyword varchar, type int, lon varchat, lat varchar, create_date datetime DEFAULT CURRENT_TIMESTAMP, UNIQUE(keyword) ON CONFLICT REPLACE)");
        db.execSQL(sb.toString());

        sb.setLength(0);
        sb.append("CREATE TABLE IF NOT EXISTS e_keywordsearch_selected_history ");
        // This table has the same one-row-per-keyword rule, but it is kept apart from the general
        // search history.
        sb.append("(keyword varchar, type int, lon varchat, lat varchar, create_date datetime DEFAULT CURRENT_TIMESTAMP, UNIQUE(keyword) ON CONFLICT REPLACE)");
        db.execSQL(sb.toString());
        
        sb.setLength(0);
        sb.append("CREATE TABLE IF NOT EXISTS e_routeinfo_history ");
        // The upper-case column names differ from the camelCase names in the route bookmark
        // tables, so queries on this table must use these names. UNIQUE(ROUTE_ID) keeps only the
        // latest row per route.
        sb.append("(ROUTE_ID varchar, ROUTE_NAME varchar, START_LOC varchat, END_LOC varchar,");
        sb.append(" COMPANYNAME varchar, ROUTE_TYPE varchar, MAX_ROUTE_SEQ varchar, IS_CIRCULAR varchar, HYPERLINK varchar,");
        sb.append(" SHOW_CLOCK int, SHOW_DOLLAR int, COMPANY_CODE varchar, ROUTE_SEQ varchar, SPECIAL_TYPE INT, DISTRICT varchar,");
        sb.append(" REMARK_CODE varchar, REMARK_DESC varchar, REMARK varchar, FULL_FARE double, create_date datetime DEFAULT CURRENT_TIMESTAMP, UNIQUE(ROUTE_ID) ON CONFLICT REPLACE)");
        db.execSQL(sb.toString());
        
    }  
      
    @Override  
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {  
    	// The message is logged under the class's full name, not under TAG.
    	Log.w(DatabaseHelper.class.getName(),
                "DatabaseHelper database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");
        // Each step adds what later versions introduced, so older databases run through all following steps
        if(oldVersion <= 4) {
        	// IF NOT EXISTS lets a step run without error when the table is already there.
        	db.execSQL("CREATE TABLE IF NOT EXISTS journey_time_location " +
                    "(loc_id varchar, lat double, lon double, en_name varchar, tc_name varchar, sc_name varchar)");
        	
            db.execSQL("CREATE TABLE IF NOT EXISTS journey_time_data " +
                    "(loc_id varchar, destination_id varchar, capture_date datetime DEFAULT CURRENT_TIMESTAMP, journey_type int, journey_data int, color_id int, journey_desc varchar)");
        	
        }
        if(oldVersion <= 5) {
            db.execSQL("CREATE TABLE IF NOT EXISTS route_result_temp " +
                    "(id INTEGER PRIMARY KEY AUTOINCREMENT, routesInput varchar, returnStr text, UNIQUE(routesInput) ON CONFLICT REPLACE)");
        	
        }
        if(oldVersion <= 6) {
            // This creates bookmark_p2p_route without hasCctv. Any oldVersion of 6 or below also
            // passes the version-7 check, so the ALTER TABLE below always adds that column
            // afterwards.
            db.execSQL("CREATE TABLE IF NOT EXISTS bookmark_p2p_route " +
                    "(id INTEGER PRIMARY KEY AUTOINCREMENT, changedName varchar, routesInput varchar, " +
                    "remark varchar, num_legs INTEGER, fee double, time INTEGER, create_date datetime DEFAULT CURRENT_TIMESTAMP," +
                    "returnStr text, olon double, olat double," +
                    "dlon double, dlat double, routeSearchResultStr text, oradius int, dradius int, serviceMode varchar, upDownLoc varchar, " +
                    "oName varchar, dName varchar)");
            db.execSQL("CREATE TABLE IF NOT EXISTS bookmark_p2p_route_legItem " +
            "(id INTEGER, leg_seq INTEGER, route_name varchar, route_type varchar, company_name varchar, company_code varchar,showClock varchar, showMoney varchar)");
        	
        }
        if(oldVersion <= 7) {
        	// SQLite requires a non-null default when it adds a NOT NULL column, so existing rows
        	// get ''. ADD COLUMN has no IF NOT EXISTS form, so the column must be absent;
        	// otherwise SQLite throws and the upgrade transaction is rolled back.
        	db.execSQL(
					"ALTER TABLE bookmark_p2p_route ADD COLUMN hasCctv"
							+ " varchar(1) NOT NULL DEFAULT ''");
        	// This is a static in-memory flag, set whenever this step runs, and it lasts only for
        	// the current process.
        	Main.reloadBookmarkRoute_hasCctv = true;
        	
        	// This definition matches onCreate, including hasCctv.
        	db.execSQL("CREATE TABLE IF NOT EXISTS bookmark_individual_route" +
                    " (id INTEGER PRIMARY KEY AUTOINCREMENT, name varchar, routesInput varchar,  " +
                    " create_date datetime DEFAULT CURRENT_TIMESTAMP,returnStr text, routeId varchar, routeName varchar,startLoc varchar, endLoc varchar, companyName varchar, routeType varchar," +
                    "maxRouteSeq varchar, isCircular varchar, hyperLink varchar, showClock varchar, showDollar varchar, companyCode varchar, routeSeq varchar," +
                    " specialType int, district varchar, remarkCode varchar, remarkDesc varchar, remark varchar, fare double, hasCctv varchar)");
        }
        
        if(oldVersion <= 8) {
            // This step and the next one add the two keyword history tables.
            db.execSQL("CREATE TABLE IF NOT EXISTS e_keywordsearch_history " +
                    "(keyword varchar, type int, lon varchat, lat varchar, create_date datetime DEFAULT CURRENT_TIMESTAMP, UNIQUE(keyword) ON CONFLICT REPLACE)");

            db.execSQL("CREATE TABLE IF NOT EXISTS e_keywordsearch_selected_history " +
                    "(keyword varchar, type int, lon varchat, lat varchar, create_date datetime DEFAULT CURRENT_TIMESTAMP, UNIQUE(keyword) ON CONFLICT REPLACE)");
        }
        
        if(oldVersion <= 9) {
        	
            // A database at version 9 runs only this block, which adds the route-info history and
            // the whole e_-prefixed bookmark set.
            db.execSQL("CREATE TABLE IF NOT EXISTS e_routeinfo_history " +
                    "(ROUTE_ID varchar, ROUTE_NAME varchar, START_LOC varchat, END_LOC varchar," +
                    " COMPANYNAME varchar, ROUTE_TYPE varchar, MAX_ROUTE_SEQ varchar, IS_CIRCULAR varchar, HYPERLINK varchar," +
                    " SHOW_CLOCK int, SHOW_DOLLAR int, COMPANY_CODE varchar, ROUTE_SEQ varchar, SPECIAL_TYPE INT, DISTRICT varchar," +
                    " REMARK_CODE varchar, REMARK_DESC varchar, REMARK varchar, FULL_FARE double, create_date datetime DEFAULT CURRENT_TIMESTAMP, UNIQUE(ROUTE_ID) ON CONFLICT REPLACE)");
            
            db.execSQL("CREATE TABLE IF NOT EXISTS e_bookmark " +
                    "(id INTEGER PRIMARY KEY AUTOINCREMENT, displayName varchar, changedName varchar, type int," +
                    " remark varchar, lon double, lat double, geocode varchar, create_date datetime DEFAULT CURRENT_TIMESTAMP)");
            
            db.execSQL("CREATE TABLE IF NOT EXISTS e_bookmark_p2p_route " +
                    "(id INTEGER PRIMARY KEY AUTOINCREMENT, changedName varchar, routesInput varchar, remark varchar, num_legs INTEGER, fee double, time INTEGER, create_date datetime DEFAULT CURRENT_TIMESTAMP," +
                    "returnStr text, olon double, olat double,dlon double, dlat double, routeSearchResultStr text, oradius int, dradius int, serviceMode varchar, upDownLoc varchar, oName varchar, dName varchar)");
            
            // The leg table is created next to its route table so that both exist before either is
            // used.
            db.execSQL("CREATE TABLE IF NOT EXISTS e_bookmark_p2p_route_legItem " +
            "(id INTEGER, leg_seq INTEGER, route_name varchar, route_type varchar, company_name varchar, company_code varchar,showClock varchar, showMoney varchar)");
            
            // This is the last step. After it the schema matches onCreate, apart from whatever
            // differences between the two paths are visible above.
            db.execSQL("CREATE TABLE IF NOT EXISTS e_bookmark_individual_route" +
                    " (id INTEGER PRIMARY KEY AUTOINCREMENT, name varchar, routesInput varchar,  " +
                    " create_date datetime DEFAULT CURRENT_TIMESTAMP,returnStr text, routeId varchar, routeName varchar,startLoc varchar, endLoc varchar, companyName varchar, routeType varchar," +
                    "maxRouteSeq varchar, isCircular varchar, hyperLink varchar, showClock varchar, showDollar varchar, companyCode varchar, routeSeq varchar," +
                    " specialType int, district varchar, remarkCode varchar, remarkDesc varchar, remark varchar, fare double, hasCctv varchar)");
        }
    }  
}
