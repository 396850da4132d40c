/*
 * Creates and migrates the SQLite schema behind a database opened through Android's
 * SQLiteOpenHelper, holding bookmarks, cached route results, traffic, CCTV and car park data,
 * search history and logs. The framework calls onCreate when the file has no stored version and
 * onUpgrade when the stored version is below DATABASE_VERSION. Both methods change anything only
 * when the database's string form contains "et_db". onCreate builds its tables and indexes in one
 * pass, while onUpgrade walks cumulative oldVersion checks in file order, so a database at version
 * N runs every block whose threshold is N or above. Statements run either singly through execSQL
 * or in groups passed, with the database, to RecyclerViewUtils.execStatements.
 */
package app.util2

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import app.recycler.RecyclerViewUtils

/**
 * Hands the caller's file name, a null cursor factory (the framework default) and DATABASE_VERSION
 * to SQLiteOpenHelper. The framework decides whether onCreate or onUpgrade runs, on the first
 * getReadableDatabase or getWritableDatabase call.
 */
class EtDatabaseHelper(context: Context, db_name: String) :
    SQLiteOpenHelper(context, db_name, null, DATABASE_VERSION) {
    /**
     * Runs once for a file with no stored version, inside the framework's transaction, which then
     * records version 44, so a fresh install never passes through onUpgrade. Tables here already
     * carry columns that the upgrade chain adds later (ETA_LOG has LAT, LNG, SESSION_ID and
     * ATTEMPT from the start), so a column added in a new upgrade block also has to be added to
     * its CREATE statement here, or fresh installs will lack it.
     */
    override fun onCreate(db: SQLiteDatabase) {
        UiHelper.logDebug("DatabaseHelper database $db onCreate")
        // For SQLiteDatabase the string form includes the file path, so the contains check below
        // selects databases by file name.
        val s1 = db.toString()

        // Any path containing et_db passes, for example et_db or my_et_db_copy. Other names skip
        // the whole body, yet the framework still stamps version 44 on them, so they end up as
        // empty databases at the current version.
        if (s1.contains("et_db")) {
            // route_result_temp keeps one row per routesInput: because of ON CONFLICT REPLACE,
            // inserting a second row with the same routesInput deletes the older row and stores
            // the new returnStr under a fresh AUTOINCREMENT id. bookmark starts create_date and
            // edit_date at the insert time in SQLite's UTC text form and isEr at 'N'.
            RecyclerViewUtils.execStatements(
                db,
                "CREATE TABLE IF NOT EXISTS bookmark (id INTEGER PRIMARY KEY AUTOINCREMENT, displayName varchar, changedName varchar, type int, remark varchar, lon double, lat double, geocode varchar, create_date datetime DEFAULT CURRENT_TIMESTAMP, edit_date datetime DEFAULT CURRENT_TIMESTAMP, isEr varchar DEFAULT 'N', objectId varchar)",
                "CREATE TABLE IF NOT EXISTS journey_time_location (loc_id varchar, lat double, lon double, en_name varchar, tc_name varchar, sc_name varchar, journey_type varchar, image_url_en varchar, image_url_tc varchar, image_url_sc varchar, uimode int)",
                "CREATE TABLE IF NOT EXISTS journey_time_data (loc_id varchar, destination_id varchar, capture_date datetime DEFAULT CURRENT_TIMESTAMP, journey_type int, journey_data int, color_id int, journey_desc varchar)",
                "CREATE TABLE IF NOT EXISTS route_result_temp (id INTEGER PRIMARY KEY AUTOINCREMENT, routesInput varchar, returnStr text, UNIQUE(routesInput) ON CONFLICT REPLACE)"
            )
            // bookmark_p2p_route_legItem has no key of its own; its id is a plain INTEGER column,
            // so several leg rows can share one id and are told apart by leg_seq. e_bookmark
            // matches bookmark except for the extra toHome column, which defaults to 'N'.
            RecyclerViewUtils.execStatements(
                db,
                "CREATE TABLE IF NOT EXISTS bookmark_p2p_route (id INTEGER PRIMARY KEY AUTOINCREMENT, changedName varchar, routesInput varchar, remark varchar, num_legs INTEGER, fee double, time INTEGER, create_date datetime DEFAULT CURRENT_TIMESTAMP,returnStr text, olon double, olat double,dlon double, dlat double, routeSearchResultStr text, oradius int, dradius int, serviceMode varchar, upDownLoc varchar, oName varchar, dName varchar)",
                "CREATE TABLE IF NOT EXISTS bookmark_p2p_route_legItem (id INTEGER, leg_seq INTEGER, route_name varchar, route_type varchar, company_name varchar, company_code varchar,showClock varchar, showMoney varchar)",
                "CREATE TABLE IF NOT EXISTS bookmark_individual_route (id INTEGER PRIMARY KEY AUTOINCREMENT, name varchar, routesInput varchar,   create_date datetime DEFAULT CURRENT_TIMESTAMP,returnStr text, routeId varchar, routeName varchar,startLoc varchar, endLoc varchar, companyName varchar, routeType varchar,maxRouteSeq varchar, isCircular varchar, hyperLink varchar, showClock varchar, showDollar varchar, companyCode varchar, routeSeq varchar, specialType int, district varchar, remarkCode varchar, remarkDesc varchar, remark varchar, fare double, hasCctv varchar)",
                "CREATE TABLE IF NOT EXISTS e_bookmark (id INTEGER PRIMARY KEY AUTOINCREMENT, displayName varchar, changedName varchar, type int, remark varchar, lon double, lat double, geocode varchar, create_date datetime DEFAULT CURRENT_TIMESTAMP, edit_date datetime DEFAULT CURRENT_TIMESTAMP, isEr varchar DEFAULT 'N', objectId varchar, toHome varchar DEFAULT 'N')"
            )
            // e_keywordsearch_history holds at most one row per keyword. Searching "abc" twice
            // leaves a single row whose type, coordinates and create_date come from the second
            // insert, because the conflict replaces the old row.
            RecyclerViewUtils.execStatements(
                db,
                "CREATE TABLE IF NOT EXISTS e_bookmark_p2p_route (id INTEGER PRIMARY KEY AUTOINCREMENT, changedName varchar, routesInput varchar, remark varchar, num_legs INTEGER, fee double, time INTEGER, create_date datetime DEFAULT CURRENT_TIMESTAMP,returnStr text, olon double, olat double,dlon double, dlat double, routeSearchResultStr text, oradius int, dradius int, serviceMode varchar, upDownLoc varchar, oName varchar, dName varchar)",
                "CREATE TABLE IF NOT EXISTS e_bookmark_p2p_route_legItem (id INTEGER, leg_seq INTEGER, route_name varchar, route_type varchar, company_name varchar, company_code varchar,showClock varchar, showMoney varchar)",
                "CREATE TABLE IF NOT EXISTS e_bookmark_individual_route (id INTEGER PRIMARY KEY AUTOINCREMENT, name varchar, routesInput varchar,   create_date datetime DEFAULT CURRENT_TIMESTAMP,returnStr text, routeId varchar, routeName varchar,startLoc varchar, endLoc varchar, companyName varchar, routeType varchar,maxRouteSeq varchar, isCircular varchar, hyperLink varchar, showClock varchar, showDollar varchar, companyCode varchar, routeSeq varchar, specialType int, district varchar, remarkCode varchar, remarkDesc varchar, remark varchar, fare double, hasCctv varchar)",
                "CREATE TABLE IF NOT EXISTS e_keywordsearch_history (keyword varchar, type int, lon varchar, lat varchar, create_date datetime DEFAULT CURRENT_TIMESTAMP, UNIQUE(keyword) ON CONFLICT REPLACE)"
            )
            // The selected-history table gets the same replace-on-keyword rule, with icon, stopID,
            // ft and id starting as empty strings. Here e_routeinfo_history is unique on ROUTE_ID
            // alone. SQLite does not enforce the length in varchar(1), so walkroute can hold
            // longer text.
            RecyclerViewUtils.execStatements(
                db,
                "CREATE TABLE IF NOT EXISTS e_keywordsearch_selected_history (keyword varchar, type int, lon varchar, lat varchar, create_date datetime DEFAULT CURRENT_TIMESTAMP,icon varchar DEFAULT '', stopID varchar DEFAULT '', ft varchar DEFAULT '', id varchar DEFAULT '', UNIQUE(keyword) ON CONFLICT REPLACE)",
                "CREATE TABLE IF NOT EXISTS e_routeinfo_history (ROUTE_ID varchar, ROUTE_NAME varchar, START_LOC varchar, END_LOC varchar, COMPANYNAME varchar, ROUTE_TYPE varchar, MAX_ROUTE_SEQ varchar, IS_CIRCULAR varchar, HYPERLINK varchar, SHOW_CLOCK int, SHOW_DOLLAR int, COMPANY_CODE varchar, ROUTE_SEQ varchar, SPECIAL_TYPE INT, DISTRICT varchar, REMARK_CODE varchar, REMARK_DESC varchar, REMARK varchar, FULL_FARE double, create_date datetime DEFAULT CURRENT_TIMESTAMP, UNIQUE(ROUTE_ID) ON CONFLICT REPLACE)",
                "CREATE TABLE IF NOT EXISTS bookmark_walking_route (id INTEGER PRIMARY KEY AUTOINCREMENT, changedName varchar, olon double, olat double,dlon double, dlat double, create_date datetime DEFAULT CURRENT_TIMESTAMP, returnStr text, oName varchar, dName varchar,time double, dist double, walkroute varchar(1))",
                "CREATE TABLE IF NOT EXISTS e_bookmark_walking_route (id INTEGER PRIMARY KEY AUTOINCREMENT, changedName varchar, olon double, olat double,dlon double, dlat double, create_date datetime DEFAULT CURRENT_TIMESTAMP, returnStr text, oName varchar, dName varchar,time double, dist double, walkroute varchar(1))"
            )
            // carpark_bookmark stores vacancy as varchar, the form the oldVersion <= 27 rebuild
            // converts to. carparklist rows start with my_order 0. sttShowBlueP's declared type
            // still contains CHAR, which under SQLite's affinity rules gives it TEXT affinity,
            // like the varchar columns.
            RecyclerViewUtils.execStatements(
                db,
                "CREATE TABLE IF NOT EXISTS stored_route (id INTEGER PRIMARY KEY AUTOINCREMENT, route_name varchar, olat double, olon double, dlat double, dlon double, i1lat double, i1lng double, i2lat double, i2lng double,i3lat double, i3lng double, a1lat double, a1lng double, a2lat double, a2lng double, oname varchar, dname varchar, criteria varchar, lang varchar,create_date datetime DEFAULT CURRENT_TIMESTAMP, edit_date datetime DEFAULT CURRENT_TIMESTAMP, data text)",
                "CREATE TABLE IF NOT EXISTS keyword_history (keyword varchar PRIMARY KEY, mode int, record_time datetime DEFAULT CURRENT_TIMESTAMP)",
                "CREATE TABLE IF NOT EXISTS carpark_bookmark (id INTEGER PRIMARY KEY AUTOINCREMENT, name varchar, lon double, lat double, carpark_type int, inout_type int, run_id int, vacancy_mode varchar, vacancy varchar, park_id varchar, dist double, epark_id varchar, carpark_marker varchar, carpark_openClose varchar, last_update_time datetime DEFAULT CURRENT_TIMESTAMP, record_time datetime DEFAULT CURRENT_TIMESTAMP)",
                "CREATE TABLE IF NOT EXISTS carparklist (id int, lon double, lat double, name varchar, carpark_type varchar, inout_type varchar, run_id varchar, vacancy_mode varchar, vacancy varchar, park_id varchar, dist double, epark_id varchar, my_order int DEFAULT 0, carpark_marker varchar, carpark_openClose varchar, marker_title varchar, marker_body varchar, marker_color varchar,isSTT varchar, on_non_pc_total varchar, vacancy_non_pc_total varchar, sttShowBlueP vatchar)"
            )
            // roadWorksID is a non-integer primary key, so it acts as a unique constraint: a plain
            // INSERT with an existing id fails instead of replacing the row. The smid index on
            // roadworks_routeid_mapping speeds up lookups of roadworks by smid.
            RecyclerViewUtils.execStatements(
                db,
                "CREATE TABLE IF NOT EXISTS roadworks (roadWorksID varchar PRIMARY KEY, bound varchar, lane varchar, locDesc varchar, roadName varchar, district varchar, did varchar, rid varchar, street_code varchar, lon double, lat double, remark varchar, worksType varchar, startTime varchar, endTime varchar, lastUpdateTime varchar, status varchar, dist double, markerColor varchar, dateRange varchar)",
                "CREATE TABLE IF NOT EXISTS roadworks_routeid_mapping (roadWorksID varchar, routeID varchar, smid varchar)",
                "CREATE INDEX roadworks_routeid_mapping_smid on roadworks_routeid_mapping (smid)",
                "CREATE TABLE IF NOT EXISTS route_result_line_segment (turningPointIndex int, smid varchar)")
            // The unique index on (turningPointIndex, smid) rejects a second row with the same
            // pair, for example (3, 'A') twice, while the plain smid index serves lookups by smid
            // alone. On speed_map_panel, the index named id is non-unique. The unique
            // speed_map_panel_id index created later is what blocks duplicate ids.
            RecyclerViewUtils.execStatements(
                db,
                "CREATE INDEX route_result_line_segment_smid on route_result_line_segment (smid)",
                "CREATE UNIQUE INDEX route_result_line_segment_turning_smid on route_result_line_segment (turningPointIndex, smid)",
                "CREATE TABLE IF NOT EXISTS speed_map_panel (name varchar, url varchar, lat double, lon double,id varchar, create_date datetime DEFAULT CURRENT_TIMESTAMP)",
                "CREATE INDEX id on speed_map_panel (id)"
            )
            // The min and max latitude and longitude columns give each incident a bounding box
            // next to its point. The index on sort_order supports reading incidents in that order.
            RecyclerViewUtils.execStatements(
                db,
                "CREATE TABLE IF NOT EXISTS etraffic_incident (iId varchar, incidentId varchar, title varchar, titleWa varchar, speech varchar, content varchar, incidentTime varchar, incidentDate varchar, incidentType varchar, lat double, lon double, max_lat double, max_lon double, min_lat double, min_lon double , sort_order int)",
                "CREATE INDEX incidentId on etraffic_incident (iId)",
                "CREATE INDEX sort_order on etraffic_incident (sort_order)",
                "CREATE TABLE IF NOT EXISTS etraffic_sta (etaId varchar, title varchar, date_range varchar, region varchar, type varchar)")
            // The unique index lets etraffic_opened_record hold at most one row per openedId, so
            // inserting an already opened id fails unless the insert uses a conflict clause.
            RecyclerViewUtils.execStatements(
                db,
                "CREATE INDEX etaId on etraffic_sta (etaId)",
                "CREATE TABLE IF NOT EXISTS etraffic_opened_record (openedId varchar, recordtype varchar)",
                "CREATE UNIQUE INDEX openedId ON etraffic_opened_record (openedId)",
                "CREATE TABLE IF NOT EXISTS etraffic_cctv_region (regionId varchar, name varchar, myorder int)")
            // The two plain indexes cover lookups of cameras by district and by id. Uniqueness of
            // cctvId comes from the separate etraffic_cctv_uni_cctvId index.
            RecyclerViewUtils.execStatements(
                db,
                "CREATE INDEX etraffic_cctv_region_regionId on etraffic_cctv_region (regionId)",
                "CREATE TABLE IF NOT EXISTS etraffic_cctv (cctvId varchar, url varchar,name varchar, lat double, lon double, bearing int, districtId char(2), myorder int)",
                "CREATE INDEX etraffic_cctv_districtId on etraffic_cctv (districtId)",
                "CREATE INDEX etraffic_cctv_cctvId on etraffic_cctv (cctvId)"
            )
            // em_announcement is unique on the (id, lang) pair, so an id can appear once per
            // language: ('A1', 'en') and ('A1', 'tc') can both exist, while a second ('A1', 'en')
            // fails. New announcements start with needToShow 'Y' and voiceCompleted 'N'.
            RecyclerViewUtils.execStatements(
                db,
                "CREATE TABLE IF NOT EXISTS etraffic_cctv_bookmark (cctvId varchar, url varchar,name varchar, lat double, lon double, bearing int, districtId char(2), create_date datetime DEFAULT CURRENT_TIMESTAMP,last_update_time datetime DEFAULT CURRENT_TIMESTAMP,UNIQUE(cctvId) ON CONFLICT REPLACE)",
                "CREATE INDEX etraffic_cctv_bookmark_cctvId on etraffic_cctv_bookmark (cctvId)",
                "CREATE TABLE IF NOT EXISTS em_announcement (id varchar, lang varchar, content varchar, type varchar, needToShow varchar DEFAULT 'Y', voiceCompleted varchar DEFAULT 'N',create_date datetime DEFAULT CURRENT_TIMESTAMP)",
                "CREATE UNIQUE INDEX myid ON em_announcement (id, lang)"
            )
            // etraffic_cctv_bookmark_import holds only ids, and a repeated cctvId replaces the
            // older row. etraffic_pin_record rows start with pin 'U' and a timestamp, and the IF
            // NOT EXISTS on its unique index keeps a repeat run from failing.
            RecyclerViewUtils.execStatements(
                db,
                "CREATE TABLE IF NOT EXISTS etraffic_cctv_bookmark_import (cctvId varchar, UNIQUE(cctvId) ON CONFLICT REPLACE)",
                "CREATE TABLE IF NOT EXISTS etraffic_pin_record (pinId varchar, recordtype varchar, pin varchar DEFAULT 'U', timestamp datetime DEFAULT CURRENT_TIMESTAMP)",
                "CREATE UNIQUE INDEX IF NOT EXISTS pinedId ON etraffic_pin_record (pinId)",
                "CREATE TABLE IF NOT EXISTS bookmark_cycling_parking (bid varchar, pid varchar, type varchar, name varchar, rid varchar, did varchar, lon double, lat double, space int, color int, create_date datetime DEFAULT CURRENT_TIMESTAMP,last_update_time datetime DEFAULT CURRENT_TIMESTAMP)"
            )
            // loclog is created with the wifi and isbackground columns that the oldVersion <= 19,
            // 20 and 37 blocks add step by step on upgraded databases.
            RecyclerViewUtils.execStatements(
                db,
                "CREATE TABLE IF NOT EXISTS loclog (id INTEGER PRIMARY KEY AUTOINCREMENT, uid varchar, lat double, lon double , accuracy double, wifi_rssi int, wifi_ssid varchar, wifi_linkspeed int, wifi_frequency int, wifi_bssid varchar, timestamp datetime DEFAULT CURRENT_TIMESTAMP, isbackground varchar)",
                "CREATE TABLE IF NOT EXISTS apiUrlLog (id INTEGER PRIMARY KEY AUTOINCREMENT, url varchar, timestamp datetime DEFAULT CURRENT_TIMESTAMP)",
                "CREATE TABLE IF NOT EXISTS city (id varchar, lat double, lon double, en_name varchar)",
                "CREATE TABLE IF NOT EXISTS shortcut (type varchar, param varchar, seq int)"
            )
            // None of these tables has a key or unique index, so repeated inserts of the same
            // values produce duplicate rows.
            RecyclerViewUtils.execStatements(
                db,
                "CREATE TABLE IF NOT EXISTS mynews (type varchar, code varchar, aux integer, EN varchar, TC varchar, SC varchar)",
                "CREATE TABLE IF NOT EXISTS poi_category (type varchar, code varchar, name varchar, sequence int)",
                "CREATE TABLE IF NOT EXISTS poi_sub_category (rid int, did int, name varchar, address varchar, lat double, lon double)",
                "CREATE TABLE IF NOT EXISTS etraffic_notice (noticeId varchar, title varchar, type varchar, date varchar, period varchar, region varchar)"
            )
            // cycle_poi_bookmark's composite key allows the same id under different types, for
            // example ('7', 'hub') and ('7', 'toilet'), but rejects a second ('7', 'hub').
            // bookmark_speed_map_panel and bookmark_journey_time allow one row per id and per
            // loc_id.
            RecyclerViewUtils.execStatements(
                db,
                "CREATE TABLE IF NOT EXISTS etraffic_roadworks (roadworkId varchar, title varchar, type varchar, period varchar, region varchar, markerColor varchar)",
                "CREATE TABLE IF NOT EXISTS bookmark_speed_map_panel (name varchar, url varchar, lat double, lon double, id varchar, create_date datetime DEFAULT CURRENT_TIMESTAMP, PRIMARY KEY(id))",
                "CREATE TABLE IF NOT EXISTS bookmark_journey_time (loc_id varchar, lat double, lon double, en_name varchar, tc_name varchar, sc_name varchar, PRIMARY KEY(loc_id))",
                "CREATE TABLE IF NOT EXISTS cycle_poi_bookmark (id varchar, type varchar, name varchar, remarks varchar, lat double, lon double, district varchar, create_date datetime DEFAULT CURRENT_TIMESTAMP, edit_date datetime DEFAULT CURRENT_TIMESTAMP, PRIMARY KEY(id, type))"
            )
            // These unique indexes give speed_map_panel, the CCTV region table and the CCTV table
            // one row per id. Each carries IF NOT EXISTS, so it succeeds whether or not the index
            // already exists.
            RecyclerViewUtils.execStatements(
                db,
                "CREATE TABLE IF NOT EXISTS etraffic_cctv_district_mapping(districtId char(2), regionId varchar, PRIMARY KEY(districtId))",
                "CREATE UNIQUE INDEX IF NOT EXISTS speed_map_panel_id ON speed_map_panel (id)",
                "CREATE UNIQUE INDEX IF NOT EXISTS etraffic_cctv_region_uni_regionId on etraffic_cctv_region (regionId)",
                "CREATE UNIQUE INDEX IF NOT EXISTS etraffic_cctv_uni_cctvId on etraffic_cctv (cctvId)"
            )
            // journey_time_data is unique on the (loc_id, destination_id) pair. The unique index
            // on bookmark.objectId still admits many rows with objectId NULL, because SQLite
            // treats NULLs as distinct in unique indexes.
            RecyclerViewUtils.execStatements(
                db,
                "CREATE UNIQUE INDEX IF NOT EXISTS journey_time_data_uni_id on journey_time_data (loc_id, destination_id)",
                "CREATE UNIQUE INDEX IF NOT EXISTS journey_time_location_uni_id on journey_time_location (loc_id)",
                "CREATE UNIQUE INDEX IF NOT EXISTS bookmark_custom_id on bookmark (objectId)",
                "CREATE UNIQUE INDEX IF NOT EXISTS bookmark_cycle_parking_id on bookmark_cycling_parking (pid)"
            )
            // The IF EXISTS drops succeed when the tables are absent and clear any copies present
            // before the route-search table is created with its full column list, including oft,
            // stopOid, eft and stopEid.
            RecyclerViewUtils.execStatements(
                db,
                "CREATE INDEX IF NOT EXISTS etraffic_cctv_district_mapping_regionId on etraffic_cctv_district_mapping (regionId)",
                "DROP TABLE IF EXISTS e_bookmark_route_search",
                "DROP TABLE IF EXISTS e_bookmark_carpark",
                "CREATE TABLE IF NOT EXISTS e_bookmark_route_search (id INTEGER PRIMARY KEY AUTOINCREMENT, type varchar, olon double, olat double, oName varchar, toHome varchar DEFAULT 'N',  elon double, elat double, eName varchar, ilon double, ilat double, iName varchar, radius int, walkingMode varchar, oid varchar, did varchar, oft varchar, stopOid varchar ,eft varchar, stopEid varchar , create_date datetime DEFAULT CURRENT_TIMESTAMP)"
            )
            // e_bookmark_route_stop already carries param1 to param5. ETA_LOG rows default LAT and
            // LNG to -1, SESSION_ID to an empty string and ATTEMPT to 1 when an insert leaves them
            // out.
            RecyclerViewUtils.execStatements(
                db,
                "CREATE TABLE IF NOT EXISTS e_bookmark_route_stop (id INTEGER PRIMARY KEY AUTOINCREMENT, routeId varchar, routeName varchar, companyCode varchar, routeSeq varchar, routeType varchar, specialType int,  lang varchar, stopID int, stopSeq int, toHome varchar DEFAULT 'N', create_date datetime DEFAULT CURRENT_TIMESTAMP, param1 varchar,param2 varchar,param3 varchar,param4 varchar,param5 varchar)",
                "CREATE TABLE IF NOT EXISTS e_bookmark_route (id INTEGER PRIMARY KEY AUTOINCREMENT, routeId varchar, routeName varchar, companyCode varchar, routeSeq varchar, routeType varchar, specialType int,  lang varchar, toHome varchar DEFAULT 'N', create_date datetime DEFAULT CURRENT_TIMESTAMP)",
                "CREATE TABLE IF NOT EXISTS e_bookmark_carpark (id INTEGER PRIMARY KEY AUTOINCREMENT, parkid varchar, eparkid varchar, name varchar, address varchar, lon double, lat double, toHome varchar DEFAULT 'N', create_date datetime DEFAULT CURRENT_TIMESTAMP)",
                "CREATE TABLE IF NOT EXISTS ETA_LOG (INPUT TEXT, HAS_OUTPUT varchar, TIMESTAMP datetime DEFAULT CURRENT_TIMESTAMP, HKEM_CALL_ID varchar, LAT double DEFAULT -1, LNG double DEFAULT -1, SESSION_ID varchar DEFAULT '', ATTEMPT Int DEFAULT 1)"
            )
            // The index is named TIMESTAMP after the column it covers and supports reading or
            // pruning ETA_LOG rows by time.
            db.execSQL("CREATE INDEX IF NOT EXISTS TIMESTAMP on ETA_LOG (TIMESTAMP)")
        }
    }

    /**
     * Called inside the framework's transaction with the stored version and 44. If any statement
     * throws, the transaction rolls back, the stored version stays as it was and the open call
     * fails, so the next open retries the whole chain from the same oldVersion.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        val s1 = db.toString()

        // The same name check as in onCreate. A database whose path lacks et_db is left unchanged
        // here, while the framework still records the new version.
        if (s1.contains("et_db")) {
            UiHelper.logDebug("DatabaseHelper database $db from version $oldVersion to $newVersion")
            // The blocks have no else, so they accumulate: oldVersion 4 runs every block below,
            // and oldVersion 30 runs the blocks for 30 through 43. No block uses threshold 17, so
            // a database at 17 starts with the oldVersion <= 18 block. Later blocks assume the
            // tables created by earlier ones exist.
            if (oldVersion <= 4) {
                // journey_time_location starts with six columns. journey_type and the image URLs
                // arrive in the oldVersion <= 26 block and uimode in the second oldVersion <= 28
                // block.
                db.execSQL("CREATE TABLE IF NOT EXISTS journey_time_location (loc_id varchar, lat double, lon double, en_name varchar, tc_name varchar, sc_name varchar)")
                db.execSQL("CREATE TABLE IF NOT EXISTS journey_time_data (loc_id varchar, destination_id varchar, capture_date datetime DEFAULT CURRENT_TIMESTAMP, journey_type int, journey_data int, color_id int, journey_desc varchar)")
            }

            if (oldVersion <= 5) {
                db.execSQL("CREATE TABLE IF NOT EXISTS route_result_temp (id INTEGER PRIMARY KEY AUTOINCREMENT, routesInput varchar, returnStr text, UNIQUE(routesInput) ON CONFLICT REPLACE)")
            }

            // Creates the point-to-point route bookmark tables, which the oldVersion <= 7 block
            // then extends with hasCctv.
            if (oldVersion <= 6) {
                db.execSQL("CREATE TABLE IF NOT EXISTS bookmark_p2p_route (id INTEGER PRIMARY KEY AUTOINCREMENT, changedName varchar, routesInput varchar, remark varchar, num_legs INTEGER, fee double, time INTEGER, create_date datetime DEFAULT CURRENT_TIMESTAMP,returnStr text, olon double, olat double,dlon double, dlat double, routeSearchResultStr text, oradius int, dradius int, serviceMode varchar, upDownLoc varchar, oName varchar, dName varchar)")
                db.execSQL("CREATE TABLE IF NOT EXISTS bookmark_p2p_route_legItem (id INTEGER, leg_seq INTEGER, route_name varchar, route_type varchar, company_name varchar, company_code varchar,showClock varchar, showMoney varchar)")
            }

            if (oldVersion <= 7) {
                // SQLite refuses to add a NOT NULL column without a non-null default, so DEFAULT
                // '' is required here, and every existing row reads hasCctv as ''.
                db.execSQL("ALTER TABLE bookmark_p2p_route ADD COLUMN hasCctv varchar(1) NOT NULL DEFAULT ''")
                db.execSQL("CREATE TABLE IF NOT EXISTS bookmark_individual_route (id INTEGER PRIMARY KEY AUTOINCREMENT, name varchar, routesInput varchar,   create_date datetime DEFAULT CURRENT_TIMESTAMP,returnStr text, routeId varchar, routeName varchar,startLoc varchar, endLoc varchar, companyName varchar, routeType varchar,maxRouteSeq varchar, isCircular varchar, hyperLink varchar, showClock varchar, showDollar varchar, companyCode varchar, routeSeq varchar, specialType int, district varchar, remarkCode varchar, remarkDesc varchar, remark varchar, fare double, hasCctv varchar)")
            }

            if (oldVersion <= 8) {
                db.execSQL("CREATE TABLE IF NOT EXISTS e_keywordsearch_history (keyword varchar, type int, lon varchar, lat varchar, create_date datetime DEFAULT CURRENT_TIMESTAMP, UNIQUE(keyword) ON CONFLICT REPLACE)")
                db.execSQL("CREATE TABLE IF NOT EXISTS e_keywordsearch_selected_history (keyword varchar, type int, lon varchar, lat varchar, create_date datetime DEFAULT CURRENT_TIMESTAMP, UNIQUE(keyword) ON CONFLICT REPLACE)")
            }

            // Creates the e_ copies of the route and bookmark tables that the oldVersion <= 10
            // block fills. In this form e_routeinfo_history is unique on the (ROUTE_ID, ROUTE_SEQ)
            // pair, and e_bookmark has no edit_date, isEr or objectId.
            if (oldVersion <= 9) {
                RecyclerViewUtils.execStatements(
                    db,
                    "CREATE TABLE IF NOT EXISTS e_routeinfo_history (ROUTE_ID varchar, ROUTE_NAME varchar, START_LOC varchar, END_LOC varchar, COMPANYNAME varchar, ROUTE_TYPE varchar, MAX_ROUTE_SEQ varchar, IS_CIRCULAR varchar, HYPERLINK varchar, SHOW_CLOCK int, SHOW_DOLLAR int, COMPANY_CODE varchar, ROUTE_SEQ varchar, SPECIAL_TYPE INT, DISTRICT varchar, REMARK_CODE varchar, REMARK_DESC varchar, REMARK varchar, FULL_FARE double, create_date datetime DEFAULT CURRENT_TIMESTAMP, UNIQUE(ROUTE_ID, ROUTE_SEQ) ON CONFLICT REPLACE)",
                    "CREATE TABLE IF NOT EXISTS e_bookmark (id INTEGER PRIMARY KEY AUTOINCREMENT, displayName varchar, changedName varchar, type int, remark varchar, lon double, lat double, geocode varchar, create_date datetime DEFAULT CURRENT_TIMESTAMP)",
                    "CREATE TABLE IF NOT EXISTS e_bookmark_p2p_route (id INTEGER PRIMARY KEY AUTOINCREMENT, changedName varchar, routesInput varchar, remark varchar, num_legs INTEGER, fee double, time INTEGER, create_date datetime DEFAULT CURRENT_TIMESTAMP,returnStr text, olon double, olat double,dlon double, dlat double, routeSearchResultStr text, oradius int, dradius int, serviceMode varchar, upDownLoc varchar, oName varchar, dName varchar)",
                    "CREATE TABLE IF NOT EXISTS e_bookmark_p2p_route_legItem (id INTEGER, leg_seq INTEGER, route_name varchar, route_type varchar, company_name varchar, company_code varchar,showClock varchar, showMoney varchar)"
                )
                db.execSQL("CREATE TABLE IF NOT EXISTS e_bookmark_individual_route (id INTEGER PRIMARY KEY AUTOINCREMENT, name varchar, routesInput varchar,   create_date datetime DEFAULT CURRENT_TIMESTAMP,returnStr text, routeId varchar, routeName varchar,startLoc varchar, endLoc varchar, companyName varchar, routeType varchar,maxRouteSeq varchar, isCircular varchar, hyperLink varchar, showClock varchar, showDollar varchar, companyCode varchar, routeSeq varchar, specialType int, district varchar, remarkCode varchar, remarkDesc varchar, remark varchar, fare double, hasCctv varchar)")
            }

            // A bookmark with id 3 becomes -3 in both tables. Any ids AUTOINCREMENT later hands
            // out in the e_ tables are positive, so they cannot collide with the copied rows.
            // SELECT * copies by column position, so each source table must match its e_ table in
            // column count and order.
            if (oldVersion <= 10) {
                // update id of existing bookmarks to negative value, then copy them to the e_ tables
                RecyclerViewUtils.execStatements(
                    db,
                    "UPDATE bookmark SET id=id*-1",
                    "INSERT INTO e_bookmark SELECT * FROM bookmark",
                    "UPDATE bookmark_individual_route SET id=id*-1",
                    "INSERT INTO e_bookmark_individual_route SELECT * FROM bookmark_individual_route"
                )
            }

            // Creates the walking route table with slon, slat, elon and elat, the names the
            // oldVersion <= 12 block copies from.
            if (oldVersion <= 11) {
                db.execSQL("CREATE TABLE IF NOT EXISTS e_bookmark_walking_route (id INTEGER PRIMARY KEY AUTOINCREMENT, changedName varchar, slon double, slat double,elon double, elat double, create_date datetime DEFAULT CURRENT_TIMESTAMP, returnStr text, oName varchar, dName varchar,time double, dist double)")
            }

            // An upgrade from 11 or earlier gets the table from the previous block, and the IF NOT
            // EXISTS makes this CREATE a no-op. The ALTER gives every existing row walkroute 'Q'.
            // The positional SELECT * then places slon, slat, elon and elat into olon, olat, dlon
            // and dlat, since both tables have the same thirteen columns in the same order.
            if (oldVersion <= 12) {
                RecyclerViewUtils.execStatements(
                    db,
                    "CREATE TABLE IF NOT EXISTS e_bookmark_walking_route (id INTEGER PRIMARY KEY AUTOINCREMENT, changedName varchar, slon double, slat double,elon double, elat double, create_date datetime DEFAULT CURRENT_TIMESTAMP, returnStr text, oName varchar, dName varchar,time double, dist double)",
                    "ALTER TABLE e_bookmark_walking_route ADD COLUMN walkroute varchar(1) NOT NULL DEFAULT 'Q'",
                    "CREATE TABLE IF NOT EXISTS bookmark_walking_route (id INTEGER PRIMARY KEY AUTOINCREMENT, changedName varchar, olon double, olat double,dlon double, dlat double, create_date datetime DEFAULT CURRENT_TIMESTAMP, returnStr text, oName varchar, dName varchar,time double, dist double, walkroute varchar(1))",
                    "INSERT INTO bookmark_walking_route SELECT * FROM e_bookmark_walking_route"
                )
                // Runs after the copy, so the walking bookmarks survive only in
                // bookmark_walking_route. The e_ table itself remains, now empty.
                db.execSQL("DELETE FROM e_bookmark_walking_route")
            }

            // Rebuilds bookmark to add edit_date and isEr. The steps create bookmark_new, copy the
            // listed columns, rename the old table aside, rename the new one into place and drop
            // the old one, so rows are never dropped before they are copied. id is not copied, so
            // rows get fresh ids from 1 and the negative ids set in the oldVersion <= 10 block are
            // lost. edit_date becomes the upgrade time and isEr 'N'.
            if (oldVersion <= 13) {
                RecyclerViewUtils.execStatements(
                    db,
                    "CREATE TABLE IF NOT EXISTS bookmark_new (id INTEGER PRIMARY KEY AUTOINCREMENT, displayName varchar, changedName varchar, type int, remark varchar, lon double, lat double, geocode varchar, create_date datetime DEFAULT CURRENT_TIMESTAMP, edit_date datetime DEFAULT CURRENT_TIMESTAMP, isEr varchar DEFAULT 'N')",
                    "INSERT INTO bookmark_new (displayName, changedName, type, remark, lon, lat, geocode, create_date) SELECT displayName, changedName, type, remark, lon, lat, geocode, create_date FROM bookmark",
                    "ALTER TABLE bookmark RENAME TO bookmark_tmp",
                    "ALTER TABLE bookmark_new RENAME TO bookmark"
                )
                // Drops the renamed old bookmark table, then starts the same create, copy and
                // rename sequence for e_bookmark, with the same effect on ids, edit_date and isEr.
                RecyclerViewUtils.execStatements(
                    db,
                    "DROP TABLE bookmark_tmp",
                    "CREATE TABLE IF NOT EXISTS e_bookmark_new (id INTEGER PRIMARY KEY AUTOINCREMENT, displayName varchar, changedName varchar, type int, remark varchar, lon double, lat double, geocode varchar, create_date datetime DEFAULT CURRENT_TIMESTAMP, edit_date datetime DEFAULT CURRENT_TIMESTAMP, isEr varchar DEFAULT 'N')",
                    "INSERT INTO e_bookmark_new (displayName, changedName, type, remark, lon, lat, geocode, create_date) SELECT displayName, changedName, type, remark, lon, lat, geocode, create_date FROM e_bookmark",
                    "ALTER TABLE e_bookmark RENAME TO e_bookmark_tmp"
                )
                // Finishes the e_bookmark swap before creating the stored route and keyword
                // history tables.
                RecyclerViewUtils.execStatements(
                    db,
                    "ALTER TABLE e_bookmark_new RENAME TO e_bookmark",
                    "DROP TABLE e_bookmark_tmp",
                    "CREATE TABLE IF NOT EXISTS stored_route (id INTEGER PRIMARY KEY AUTOINCREMENT, route_name varchar, olat double, olon double, dlat double, dlon double, i1lat double, i1lng double, i2lat double, i2lng double,i3lat double, i3lng double, a1lat double, a1lng double, a2lat double, a2lng double, oname varchar, dname varchar, criteria varchar, lang varchar,create_date datetime DEFAULT CURRENT_TIMESTAMP, edit_date datetime DEFAULT CURRENT_TIMESTAMP, data text)",
                    "CREATE TABLE IF NOT EXISTS keyword_history (keyword varchar PRIMARY KEY, mode int, record_time datetime DEFAULT CURRENT_TIMESTAMP)"
                )
                // carpark_bookmark is created with vacancy as int. The oldVersion <= 27 block
                // rebuilds it with vacancy as varchar.
                RecyclerViewUtils.execStatements(
                    db,
                    "CREATE TABLE IF NOT EXISTS carpark_bookmark (id INTEGER PRIMARY KEY AUTOINCREMENT, name varchar, lon double, lat double, carpark_type int, inout_type int, run_id int, vacancy_mode varchar, vacancy int, park_id varchar, dist double, epark_id varchar, carpark_marker varchar, carpark_openClose varchar, last_update_time datetime DEFAULT CURRENT_TIMESTAMP, record_time datetime DEFAULT CURRENT_TIMESTAMP)",
                    "CREATE TABLE IF NOT EXISTS carparklist (id int, lon double, lat double, name varchar, carpark_type varchar, inout_type varchar, run_id varchar, vacancy_mode varchar, vacancy varchar, park_id varchar, dist double, epark_id varchar, my_order int DEFAULT 0, carpark_marker varchar, carpark_openClose varchar, marker_title varchar, marker_body varchar, marker_color varchar,isSTT varchar, on_non_pc_total varchar, vacancy_non_pc_total varchar, sttShowBlueP vatchar)",
                    "CREATE TABLE IF NOT EXISTS roadworks (roadWorksID varchar PRIMARY KEY, bound varchar, lane varchar, locDesc varchar, roadName varchar, district varchar, did varchar, rid varchar, street_code varchar, lon double, lat double, remark varchar, worksType varchar, startTime varchar, endTime varchar, lastUpdateTime varchar, status varchar, dist double, markerColor varchar)",
                    "CREATE TABLE IF NOT EXISTS roadworks_routeid_mapping (roadWorksID varchar, routeID varchar, smid varchar)"
                )
                // The index and table order matters: each index comes after the table it covers
                // within the same group.
                RecyclerViewUtils.execStatements(
                    db,
                    "CREATE INDEX roadworks_routeid_mapping_smid on roadworks_routeid_mapping (smid)",
                    "CREATE TABLE IF NOT EXISTS route_result_line_segment (turningPointIndex int, smid varchar)",
                    "CREATE INDEX route_result_line_segment_smid on route_result_line_segment (smid)",
                    "CREATE UNIQUE INDEX route_result_line_segment_turning_smid on route_result_line_segment (turningPointIndex, smid)"
                )
                // etraffic_incident starts without coordinates. The bounding box arrives in the
                // oldVersion <= 22 block, sort_order in the <= 29 block, and titleWa and speech in
                // the <= 42 and <= 43 blocks.
                RecyclerViewUtils.execStatements(
                    db,
                    "CREATE TABLE IF NOT EXISTS etraffic_incident (iId varchar, incidentId varchar, title varchar, content varchar, incidentTime varchar, incidentDate varchar, incidentType varchar)",
                    "CREATE INDEX incidentId on etraffic_incident (iId)",
                    "CREATE TABLE IF NOT EXISTS etraffic_sta (etaId varchar, title varchar, date_range varchar, region varchar, type varchar)",
                    "CREATE INDEX etaId on etraffic_sta (etaId)"
                )
                RecyclerViewUtils.execStatements(
                    db,
                    "CREATE TABLE IF NOT EXISTS etraffic_opened_record (openedId varchar, recordtype varchar)",
                    "CREATE UNIQUE INDEX openedId ON etraffic_opened_record (openedId)",
                    "CREATE TABLE IF NOT EXISTS etraffic_cctv_region (regionId varchar, name varchar, myorder int)",
                    "CREATE INDEX etraffic_cctv_region_regionId on etraffic_cctv_region (regionId)"
                )
                RecyclerViewUtils.execStatements(
                    db,
                    "CREATE TABLE IF NOT EXISTS etraffic_cctv (cctvId varchar, url varchar,name varchar, lat double, lon double, bearing int, districtId char(2), myorder int)",
                    "CREATE INDEX etraffic_cctv_districtId on etraffic_cctv (districtId)",
                    "CREATE INDEX etraffic_cctv_cctvId on etraffic_cctv (cctvId)",
                    "CREATE TABLE IF NOT EXISTS etraffic_cctv_bookmark (cctvId varchar, url varchar,name varchar, lat double, lon double, bearing int, districtId char(2), create_date datetime DEFAULT CURRENT_TIMESTAMP,last_update_time datetime DEFAULT CURRENT_TIMESTAMP,UNIQUE(cctvId) ON CONFLICT REPLACE)"
                )
                db.execSQL("CREATE INDEX etraffic_cctv_bookmark_cctvId on etraffic_cctv_bookmark (cctvId)")
                // This first em_announcement has no lang or content. The oldVersion <= 15 block
                // drops and recreates it.
                db.execSQL("CREATE TABLE IF NOT EXISTS em_announcement (id varchar, type varchar, needToShow varchar DEFAULT 'Y', voiceCompleted varchar DEFAULT 'N',create_date datetime DEFAULT CURRENT_TIMESTAMP)")
                db.execSQL("CREATE UNIQUE INDEX id ON em_announcement (id)")
            }

            // Creates the import table, where a repeated cctvId replaces the existing row.
            if (oldVersion <= 14) {
                db.execSQL("CREATE TABLE IF NOT EXISTS etraffic_cctv_bookmark_import (cctvId varchar, UNIQUE(cctvId) ON CONFLICT REPLACE)")
            }

            if (oldVersion <= 15) {
                // Dropping the table discards every stored announcement and also removes its index
                // named id, which lets the next statement reuse that index name for the (id, lang)
                // pair.
                db.execSQL("DROP TABLE IF EXISTS em_announcement")
                db.execSQL("CREATE TABLE IF NOT EXISTS em_announcement (id varchar, lang varchar, content, varchar, type varchar, needToShow varchar DEFAULT 'Y', voiceCompleted varchar DEFAULT 'N',create_date datetime DEFAULT CURRENT_TIMESTAMP)")
                db.execSQL("CREATE UNIQUE INDEX id ON em_announcement (id, lang)")
            }

            // Creates bookmark_cycling_parking, whose rows the large oldVersion <= 28 block copies
            // into cycle_poi_bookmark as 'park' entries.
            if (oldVersion <= 16) {
                db.execSQL("CREATE TABLE IF NOT EXISTS bookmark_cycling_parking (bid varchar, pid varchar, type varchar, name varchar, rid varchar, did varchar, lon double, lat double, space int, color int, create_date datetime DEFAULT CURRENT_TIMESTAMP,last_update_time datetime DEFAULT CURRENT_TIMESTAMP)")
            }

            // loclog starts with location and signal columns only. The wifi details and
            // isbackground are added by later blocks.
            if (oldVersion <= 18) {
                db.execSQL("CREATE TABLE IF NOT EXISTS loclog (id INTEGER PRIMARY KEY AUTOINCREMENT, uid varchar, lat double, lon double , accuracy double, wifi_rssi int, timestamp datetime DEFAULT CURRENT_TIMESTAMP)")
            }

            // ADD COLUMN without a default leaves these columns NULL in rows that already exist.
            // Only rows written later carry values.
            if (oldVersion <= 19) {
                db.execSQL("ALTER TABLE loclog ADD COLUMN wifi_ssid varchar")
                db.execSQL("ALTER TABLE loclog ADD COLUMN wifi_linkspeed int")
                db.execSQL("ALTER TABLE loclog ADD COLUMN wifi_frequency int")
            }

            if (oldVersion <= 20) {
                db.execSQL("ALTER TABLE loclog ADD COLUMN wifi_bssid varchar")
            }

            // Creates apiUrlLog, whose AUTOINCREMENT id gives each recorded URL its own row, with
            // a timestamp set at insert time.
            if (oldVersion <= 21) {
                db.execSQL("CREATE TABLE IF NOT EXISTS apiUrlLog (id INTEGER PRIMARY KEY AUTOINCREMENT, url varchar, timestamp datetime DEFAULT CURRENT_TIMESTAMP)")
            }

            // Adds the point coordinates and the first half of the bounding box. Existing
            // incidents read NULL in all of them.
            if (oldVersion <= 22) {
                RecyclerViewUtils.execStatements(
                    db,
                    "ALTER TABLE etraffic_incident ADD COLUMN lat double",
                    "ALTER TABLE etraffic_incident ADD COLUMN lon double",
                    "ALTER TABLE etraffic_incident ADD COLUMN max_lat double",
                    "ALTER TABLE etraffic_incident ADD COLUMN max_lon double"
                )
                // Completes the bounding box with the minimum corner.
                db.execSQL("ALTER TABLE etraffic_incident ADD COLUMN min_lat double")
                db.execSQL("ALTER TABLE etraffic_incident ADD COLUMN min_lon double")
            }

            // Older roadworks rows read dateRange as NULL.
            if (oldVersion <= 23) {
                db.execSQL("ALTER TABLE roadworks ADD COLUMN dateRange varchar")
            }

            // Adds objectId to both bookmark tables as NULL for existing rows. The unique index on
            // bookmark.objectId, created in the oldVersion <= 28 block, accepts those many NULLs.
            if (oldVersion <= 24) {
                db.execSQL("ALTER TABLE bookmark ADD COLUMN objectId varchar")
                db.execSQL("ALTER TABLE e_bookmark ADD COLUMN objectId varchar")
            }

            // speed_map_panel gets no index here. The unique index on id comes from the oldVersion
            // <= 28 block.
            if (oldVersion <= 25) {
                db.execSQL("CREATE TABLE IF NOT EXISTS speed_map_panel (name varchar, url varchar, lat double, lon double, id varchar, create_date datetime DEFAULT CURRENT_TIMESTAMP)")
            }

            // Existing journey locations read NULL in the four new columns.
            if (oldVersion <= 26) {
                RecyclerViewUtils.execStatements(
                    db,
                    "ALTER TABLE journey_time_location ADD COLUMN journey_type varchar",
                    "ALTER TABLE journey_time_location ADD COLUMN image_url_en varchar",
                    "ALTER TABLE journey_time_location ADD COLUMN image_url_tc varchar",
                    "ALTER TABLE journey_time_location ADD COLUMN image_url_sc varchar"
                )
            }

            // SQLite cannot change a column's type in place, so the table is renamed aside and
            // recreated with vacancy as varchar before its rows are copied back.
            if (oldVersion <= 27) {
                db.execSQL("ALTER TABLE carpark_bookmark RENAME TO carpark_bookmark_old")
                db.execSQL("CREATE TABLE IF NOT EXISTS carpark_bookmark (id INTEGER PRIMARY KEY AUTOINCREMENT, name varchar, lon double, lat double, carpark_type int, inout_type int, run_id int, vacancy_mode varchar, vacancy varchar, park_id varchar, dist double, epark_id varchar, carpark_marker varchar, carpark_openClose varchar, last_update_time datetime DEFAULT CURRENT_TIMESTAMP, record_time datetime DEFAULT CURRENT_TIMESTAMP)")
                // The column list follows the new table's order, with id kept so bookmark ids
                // survive. CAST(vacancy AS varchar) yields text, so a stored 12 comes back as
                // '12'.
                db.execSQL("INSERT INTO carpark_bookmark SELECT id, name, lon, lat, carpark_type, inout_type, run_id, vacancy_mode, CAST(vacancy AS varchar), park_id, dist, epark_id, carpark_marker, carpark_openClose, last_update_time, record_time FROM carpark_bookmark_old")
            }

            // Drops, recreates and refills a large set of tables. Any rows in the dropped tables
            // are discarded, and the route-search, route and car park bookmark tables are rebuilt
            // from the older bookmark tables. RIDE entries take oradius as radius and serviceMode
            // as walkingMode, DRIVE entries come from stored_route without a radius or mode, and
            // WALKING entries take walkroute as walkingMode.
            if (oldVersion <= 28) {
                RecyclerViewUtils.execStatements(
                    db,
                    "DROP TABLE IF EXISTS city",
                    "DROP TABLE IF EXISTS shortcut",
                    "DROP TABLE IF EXISTS mynews",
                    "DROP TABLE IF EXISTS poi_category"
                )
                RecyclerViewUtils.execStatements(
                    db,
                    "DROP TABLE IF EXISTS poi_sub_category",
                    "DROP TABLE IF EXISTS etraffic_notice",
                    "DROP TABLE IF EXISTS etraffic_roadworks",
                    "DROP TABLE IF EXISTS bookmark_speed_map_panel"
                )
                RecyclerViewUtils.execStatements(
                    db,
                    "DROP TABLE IF EXISTS bookmark_journey_time",
                    "DROP TABLE IF EXISTS cycle_poi_bookmark",
                    "DROP TABLE IF EXISTS etraffic_cctv_district_mapping",
                    "DROP TABLE IF EXISTS etraffic_cctv"
                )
                RecyclerViewUtils.execStatements(
                    db,
                    "DROP TABLE IF EXISTS e_bookmark_route_search",
                    "DROP TABLE IF EXISTS e_bookmark_route_stop",
                    "DROP TABLE IF EXISTS e_bookmark_route",
                    "DROP TABLE IF EXISTS e_bookmark_carpark"
                )
                // Recreates the dropped tables empty, in the shapes the later blocks expect.
                // etraffic_roadworks has no markerColor column until the oldVersion <= 34 and 35
                // blocks.
                RecyclerViewUtils.execStatements(
                    db,
                    "CREATE TABLE IF NOT EXISTS city (id varchar, lat double, lon double, en_name varchar)",
                    "CREATE TABLE IF NOT EXISTS shortcut (type varchar, param varchar, seq int)",
                    "CREATE TABLE IF NOT EXISTS mynews (type varchar, code varchar, aux integer, EN varchar, TC varchar, SC varchar)",
                    "CREATE TABLE IF NOT EXISTS poi_category (type varchar, code varchar, name varchar, sequence int)"
                )
                RecyclerViewUtils.execStatements(
                    db,
                    "CREATE TABLE IF NOT EXISTS poi_sub_category (rid int, did int, name varchar, address varchar, lat double, lon double)",
                    "CREATE TABLE IF NOT EXISTS etraffic_notice (noticeId varchar, title varchar, type varchar, date varchar, period varchar, region varchar)",
                    "CREATE TABLE IF NOT EXISTS etraffic_roadworks (roadworkId varchar, title varchar, type varchar, period varchar, region varchar)",
                    "CREATE TABLE IF NOT EXISTS bookmark_speed_map_panel (name varchar, url varchar, lat double, lon double, id varchar, create_date datetime DEFAULT CURRENT_TIMESTAMP, PRIMARY KEY(id))"
                )
                RecyclerViewUtils.execStatements(
                    db,
                    "CREATE TABLE IF NOT EXISTS bookmark_journey_time (loc_id varchar, lat double, lon double, en_name varchar, tc_name varchar, sc_name varchar, PRIMARY KEY(loc_id))",
                    "CREATE TABLE IF NOT EXISTS cycle_poi_bookmark (id varchar, type varchar, name varchar, remarks varchar, lat double, lon double, district varchar, create_date datetime DEFAULT CURRENT_TIMESTAMP, edit_date datetime DEFAULT CURRENT_TIMESTAMP, PRIMARY KEY(id, type))",
                    "CREATE TABLE IF NOT EXISTS etraffic_cctv_district_mapping(districtId char(2), regionId varchar, PRIMARY KEY(districtId))",
                    "CREATE TABLE IF NOT EXISTS etraffic_cctv (cctvId varchar, url varchar,name varchar, lat double, lon double, bearing int, districtId char(2), myorder int)"
                )
                // Emptying etraffic_cctv_region means the unique index on regionId in the next
                // group is built on an empty table, so duplicate regionIds already stored cannot
                // make it fail. Existing e_bookmark rows read toHome as 'N'.
                RecyclerViewUtils.execStatements(
                    db,
                    "DELETE FROM etraffic_cctv_region",
                    "ALTER TABLE e_bookmark ADD COLUMN toHome varchar DEFAULT 'N'",
                    "ALTER TABLE etraffic_cctv_bookmark ADD COLUMN districtId char(2)",
                    "CREATE UNIQUE INDEX IF NOT EXISTS speed_map_panel_id ON speed_map_panel (id)"
                )
                // The IF NOT EXISTS on each index lets this group run even where the index was
                // already created.
                RecyclerViewUtils.execStatements(
                    db,
                    "CREATE UNIQUE INDEX IF NOT EXISTS etraffic_cctv_region_uni_regionId on etraffic_cctv_region (regionId)",
                    "CREATE UNIQUE INDEX IF NOT EXISTS etraffic_cctv_uni_cctvId on etraffic_cctv (cctvId)",
                    "CREATE UNIQUE INDEX IF NOT EXISTS journey_time_data_uni_id on journey_time_data (loc_id, destination_id)",
                    "CREATE UNIQUE INDEX IF NOT EXISTS journey_time_location_uni_id on journey_time_location (loc_id)"
                )
                // The bookmark objectId index applies to rows copied in the oldVersion <= 13
                // rebuild. Because NULLs are distinct, only two non-NULL equal objectIds would
                // block it.
                RecyclerViewUtils.execStatements(
                    db,
                    "CREATE UNIQUE INDEX IF NOT EXISTS bookmark_custom_id on bookmark (objectId)",
                    "CREATE UNIQUE INDEX IF NOT EXISTS bookmark_cycle_parking_id on bookmark_cycling_parking (pid)",
                    "CREATE INDEX IF NOT EXISTS etraffic_cctv_district_mapping_regionId on etraffic_cctv_district_mapping (regionId)",
                    "CREATE TABLE IF NOT EXISTS cycle_poi_bookmark (id varchar, type varchar, name varchar, remarks varchar, lat double, lon double, district varchar, create_date datetime DEFAULT CURRENT_TIMESTAMP, edit_date datetime DEFAULT CURRENT_TIMESTAMP, PRIMARY KEY(id, type))"
                )
                // e_bookmark rows of type 6, 7 and 8 become 'hub', 'scene' and 'toilet' entries,
                // with objectId as id and changedName as name. Every cycling parking row becomes a
                // 'park' entry with space stored as text in remarks, so 12 becomes '12'. Two
                // source rows mapping to the same (id, type) pair violate the composite key, and
                // the resulting error rolls back the whole upgrade.
                RecyclerViewUtils.execStatements(
                    db,
                    "INSERT INTO cycle_poi_bookmark (id, type, name, remarks, lat, lon, create_date, edit_date) SELECT objectId, 'hub', changedName, '', lat, lon, create_date, edit_date FROM e_bookmark WHERE type = 6",
                    "INSERT INTO cycle_poi_bookmark (id, type, name, remarks, lat, lon, create_date, edit_date) SELECT objectId, 'scene', changedName, '', lat, lon, create_date, edit_date FROM e_bookmark WHERE type = 7",
                    "INSERT INTO cycle_poi_bookmark (id, type, name, remarks, lat, lon, create_date, edit_date) SELECT objectId, 'toilet', changedName, '', lat, lon, create_date, edit_date FROM e_bookmark WHERE type = 8",
                    "INSERT INTO cycle_poi_bookmark (id, type, name, remarks, lat, lon, create_date, edit_date) SELECT pid, 'park', name, space, lat, lon, create_date, last_update_time FROM bookmark_cycling_parking"
                )

                // merge the ride, drive and walking bookmarks into e_bookmark_route_search
                RecyclerViewUtils.execStatements(
                    db,
                    "CREATE TABLE IF NOT EXISTS e_bookmark_route_search (id INTEGER PRIMARY KEY AUTOINCREMENT, type varchar, olon double, olat double, oName varchar, toHome varchar DEFAULT 'N',  elon double, elat double, eName varchar, ilon double, ilat double, iName varchar, radius int, walkingMode varchar, oid varchar, did varchar, create_date datetime DEFAULT CURRENT_TIMESTAMP)",
                    "INSERT INTO e_bookmark_route_search (type, olat, olon, oName, elat, elon, eName, radius, walkingMode, create_date) SELECT 'RIDE', olat, olon, oName, dlat, dlon, dName, oradius, serviceMode, create_date FROM e_bookmark_p2p_route",
                    "INSERT INTO e_bookmark_route_search (type, olat, olon, oName, elat, elon, eName, create_date) SELECT 'DRIVE', olat, olon, oName, dlat, dlon, dName, create_date FROM stored_route",
                    "INSERT INTO e_bookmark_route_search (type, olat, olon, oName, elat, elon, eName, walkingMode, create_date) SELECT 'WALKING', olat, olon, oName, dlat, dlon, dName, walkroute, create_date FROM bookmark_walking_route"
                )
                // e_bookmark_route is filled from the individual route bookmarks with lang left
                // NULL and toHome 'N'. e_bookmark_route_stop starts empty, and its param columns
                // come from the oldVersion <= 30 block.
                RecyclerViewUtils.execStatements(
                    db,
                    "CREATE TABLE IF NOT EXISTS e_bookmark_route_stop (id INTEGER PRIMARY KEY AUTOINCREMENT, routeId varchar, routeName varchar, companyCode varchar, routeSeq varchar, routeType varchar, specialType int,  lang varchar, stopID int, stopSeq int, toHome varchar DEFAULT 'N', create_date datetime DEFAULT CURRENT_TIMESTAMP)",
                    "CREATE TABLE IF NOT EXISTS e_bookmark_route (id INTEGER PRIMARY KEY AUTOINCREMENT, routeId varchar, routeName varchar, companyCode varchar, routeSeq varchar, routeType varchar, specialType int,  lang varchar, toHome varchar DEFAULT 'N', create_date datetime DEFAULT CURRENT_TIMESTAMP)",
                    "INSERT INTO e_bookmark_route (routeId, routeName, companyCode, routeSeq, routeType, specialType, create_date) SELECT routeId, routeName, companyCode, routeSeq, routeType, specialType, create_date FROM e_bookmark_individual_route",
                    "CREATE TABLE IF NOT EXISTS e_bookmark_carpark (id INTEGER PRIMARY KEY AUTOINCREMENT, parkid varchar, eparkid varchar, name varchar, address varchar, lon double, lat double , toHome varchar DEFAULT 'N', create_date datetime DEFAULT CURRENT_TIMESTAMP)"
                )
                // The car park's record_time becomes the bookmark's create_date, and address stays
                // NULL because carpark_bookmark has no such column.
                db.execSQL("INSERT INTO e_bookmark_carpark (parkid, eparkid, name, lat, lon, create_date) SELECT park_id, epark_id, name, lat, lon, record_time FROM carpark_bookmark")
            }

            // A second check on the same threshold runs right after the large block, so every
            // database at 28 or below gets both. By then uimode is the only column
            // journey_time_location still lacks.
            if (oldVersion <= 28) {
                db.execSQL("ALTER TABLE journey_time_location ADD COLUMN uimode int")
            }

            // Existing incidents read sort_order as NULL until they are rewritten.
            if (oldVersion <= 29) {
                db.execSQL("ALTER TABLE etraffic_incident ADD COLUMN sort_order int")
            }

            // Adds the first four param columns to the route stop bookmarks, as NULL for existing
            // rows.
            if (oldVersion <= 30) {
                RecyclerViewUtils.execStatements(
                    db,
                    "ALTER TABLE e_bookmark_route_stop ADD COLUMN param1 varchar",
                    "ALTER TABLE e_bookmark_route_stop ADD COLUMN param2 varchar",
                    "ALTER TABLE e_bookmark_route_stop ADD COLUMN param3 varchar",
                    "ALTER TABLE e_bookmark_route_stop ADD COLUMN param4 varchar"
                )
                // Completes the set with param5.
                db.execSQL("ALTER TABLE e_bookmark_route_stop ADD COLUMN param5 varchar")
            }

            // Creates ETA_LOG and its TIMESTAMP index. LAT, LNG, SESSION_ID and ATTEMPT follow in
            // the oldVersion <= 32 and 33 blocks.
            if (oldVersion <= 31) {
                db.execSQL("CREATE TABLE IF NOT EXISTS ETA_LOG (INPUT TEXT, HAS_OUTPUT varchar, TIMESTAMP datetime DEFAULT CURRENT_TIMESTAMP, HKEM_CALL_ID varchar)")
                db.execSQL("CREATE INDEX IF NOT EXISTS TIMESTAMP on ETA_LOG (TIMESTAMP)")
            }

            // With the default, rows logged before this block read LAT and LNG as -1 rather than
            // NULL.
            if (oldVersion <= 32) {
                db.execSQL("ALTER TABLE ETA_LOG ADD COLUMN LAT double DEFAULT -1")
                db.execSQL("ALTER TABLE ETA_LOG ADD COLUMN LNG double DEFAULT -1")
            }

            // Older ETA_LOG rows read SESSION_ID as '' and ATTEMPT as 1.
            if (oldVersion <= 33) {
                db.execSQL("ALTER TABLE ETA_LOG ADD COLUMN SESSION_ID varchar DEFAULT ''")
                db.execSQL("ALTER TABLE ETA_LOG ADD COLUMN ATTEMPT Int DEFAULT 1")
            }

            // Existing roadworks read markerColor as 'R'.
            if (oldVersion <= 34) {
                db.execSQL("ALTER TABLE etraffic_roadworks ADD COLUMN markerColor varchar DEFAULT 'R'")
            }

            // Dropping the table discards every stored roadwork. For a database at 34 or below,
            // the column added by the previous block is thrown away and comes back with the
            // recreated table, now without a default.
            if (oldVersion <= 35) {
                db.execSQL("DROP TABLE IF EXISTS etraffic_roadworks")
                db.execSQL("CREATE TABLE IF NOT EXISTS etraffic_roadworks (roadworkId varchar, title varchar, type varchar, period varchar, region varchar, markerColor varchar)")
            }

            // Existing route-search bookmarks read all four new columns as empty strings.
            if (oldVersion <= 36) {
                RecyclerViewUtils.execStatements(
                    db,
                    "ALTER TABLE e_bookmark_route_search ADD COLUMN oft varchar DEFAULT ''",
                    "ALTER TABLE e_bookmark_route_search ADD COLUMN stopOid varchar DEFAULT ''",
                    "ALTER TABLE e_bookmark_route_search ADD COLUMN eft varchar DEFAULT ''",
                    "ALTER TABLE e_bookmark_route_search ADD COLUMN stopEid varchar DEFAULT ''"
                )
            }

            // Existing loclog rows read isbackground as ''.
            if (oldVersion <= 37) {
                db.execSQL("ALTER TABLE loclog ADD COLUMN isbackground varchar DEFAULT ''")
            }

            // Each of these three blocks adds columns with an empty-string default, so older
            // selected-history rows never read NULL in them.
            if (oldVersion <= 38) {
                db.execSQL("ALTER TABLE e_keywordsearch_selected_history ADD COLUMN icon varchar DEFAULT ''")
            }
            if (oldVersion <= 39) {
                db.execSQL("ALTER TABLE e_keywordsearch_selected_history ADD COLUMN stopID varchar DEFAULT ''")
            }
            if (oldVersion <= 40) {
                db.execSQL("ALTER TABLE e_keywordsearch_selected_history ADD COLUMN ft varchar DEFAULT ''")
                db.execSQL("ALTER TABLE e_keywordsearch_selected_history ADD COLUMN id varchar DEFAULT ''")
            }
            // Creates etraffic_pin_record with its unique pinId index and gives incidents an iId
            // defaulting to ''.
            if (oldVersion <= 41) {
                db.execSQL("CREATE TABLE IF NOT EXISTS etraffic_pin_record (pinId varchar, recordtype varchar, pin varchar DEFAULT 'U', timestamp datetime DEFAULT CURRENT_TIMESTAMP)")
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS pinedId ON etraffic_pin_record (pinId)")
                db.execSQL("ALTER TABLE etraffic_incident ADD COLUMN iId varchar DEFAULT ''")
            }
            // Adds the two text columns with '' as the value for existing incidents. The
            // oldVersion <= 43 block checks for these columns before adding them.
            if (oldVersion <= 42) {
                db.execSQL("ALTER TABLE etraffic_incident ADD COLUMN titleWa varchar DEFAULT ''")
                db.execSQL("ALTER TABLE etraffic_incident ADD COLUMN speech varchar DEFAULT ''")
            }
            if (oldVersion <= 43) {
                // add the titleWa and speech columns only if the table schema still lacks them
                val query =
                    "SELECT sql FROM sqlite_master WHERE tbl_name='etraffic_incident' AND sql LIKE '%titleWa%'"
                // Matches the stored CREATE text of the table and of any index on it. SQLite
                // rewrites that text when ADD COLUMN runs, so columns added by the previous block
                // show up here. LIKE ignores ASCII case.
                val cursor = db.rawQuery(query, null)
                // True when any schema row mentions titleWa, so an upgrade from 42 adds the
                // columns in the previous block and then skips the ALTERs below. A database
                // already at 43 reaches only this check.
                val alterIfNeeded = cursor.count > 0
                // Closed before the ALTER statements so no cursor stays open on sqlite_master
                // while the schema changes.
                cursor.close()
                // Adding a column that already exists raises an error that would roll back the
                // whole upgrade, which is why the ALTERs run only when the schema lacks titleWa.
                if (!alterIfNeeded) {
                    db.execSQL("ALTER TABLE etraffic_incident ADD COLUMN titleWa varchar DEFAULT ''")
                    db.execSQL("ALTER TABLE etraffic_incident ADD COLUMN speech varchar DEFAULT ''")
                }
            }
        }
    }

    companion object {
        /**
         * The framework stores this number as the database's user_version. A new upgrade block,
         * for example oldVersion <= 44, runs only after this is raised to 45. This class does not
         * override onDowngrade, so opening a file with a higher stored version falls to the
         * framework default, which throws.
         */
        private const val DATABASE_VERSION = 44
    }
}
