/*
 * Prepares local data at launch and then opens a portrait or landscape map screen in route-search
 * mode. onCreate seeds bookmarks from a start-page XML file when the bookmark table is empty,
 * records the display size, starts MyService when the running-service scan does not find it, and
 * empties the cctv folder. If some bookmarks lack WGS84 coordinates, convertToWgs84 sends them to
 * the server through HttpAsync, and the map opens only after updateFromAsync stores the reply.
 * Otherwise onCreate opens the map at once. A reply that arrives while the activity is paused is
 * parked in pendingAsyncUpdate and replayed by onResume.
 */
package com.galbefen;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galbefen.map.MyMapActivityLand;
import com.galbefen.map.MyMapActivityPort;
import com.galbefen.xml.BookmarkParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

public class GalbefenActivity extends Activity {
    private static final String TAG = GalbefenActivity.class.getSimpleName();

    public Handler handler = new Handler();
    
    /**
     * Action code handed to HttpAsync and matched again in updateFromAsync to recognise the
     * conversion reply.
     */
    final int CONVERT_TO_WGS84 = 0;
    
    ImageButton routeSearchBtn;
    TextView routeSearchTv;
    ImageButton routeInfoBtn;
    TextView routeInfoTv;
    ImageButton myRoutesBtn;
	TextView myRoutesTv;
	ImageButton trafficDaatBtn;
	TextView trafficDaatTv;
	ImageButton settingsBtn;
	TextView settingsTv;
    
    public ShowDialog showDialog;
    
    /**
     * Gate for clearFolder, which returns at once unless this is true; the delayed runnable in
     * checkStatusAction sets it before each deletion.
     */
    public boolean deletingFolder = false;
    
    /**
     * The conversion task in flight, or null; killConvertedWgs84AsyncTask cancels it and clears
     * the reference before convertToWgs84 creates a replacement.
     */
    public HttpAsync getConvertedWsg84AsyncTask = null;
    
    /**
     * Non-null only while registered: onResume registers it when null, and onPause and onDestroy
     * unregister it and set it back to null.
     */
    private DrssServiceReceiver drssServiceReceiver;
    
    /**
     * Set by onPause and onDestroy and cleared by onResume; while it is true, updateFromAsync
     * defers its work instead of touching the UI.
     */
    boolean destroying = false;
    
    /**
     * Holds at most one deferred updateFromAsync call; a second deferral before onResume
     * overwrites the first.
     */
    private Runnable pendingAsyncUpdate = null;
    
    protected Handler mHandler = new Handler();
	
    /* Called when the activity is first started. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
               
        Main.setScreenOrientation(this, getRequestedOrientation());
        
		getSharedPreferences("td_hktransport", 0);
		
        Common.setLocale(this);

        showDialog = new ShowDialog(this, "GalbefenActivity");
		
		// The seed file is looked up under the app files directory at
		// data/com.galbefen/bookmarkStart.xml, and only when the table reports zero bookmarks.
		File newxmlfile = new File(getFilesDir().getPath() + "/data/com.galbefen/", "bookmarkStart.xml");
        // populate start page bookmark xml if database has nothing exists
        if (newxmlfile.exists() && Main.db.getBookmarkCount(Main.etDatabase, false) == 0){
    		// fis is declared outside the try so that finally can close it; parse or insert
    		// failures are only logged, so startup continues with whatever the table holds.
    		FileInputStream fis = null;
    		try {
    			fis = new FileInputStream(getFilesDir().getPath() + "/data/com.galbefen/bookmarkStart.xml");
    			BookmarkParser bookmarkParser = new BookmarkParser();
    			String[][] bookmarks = bookmarkParser.parseXML(fis);
    			Main.db.populateBookmarkFromXml(Main.etDatabase, bookmarks);
    		} catch (Exception e) {
    			Log.e(TAG, "##### " + e.toString());
    		} finally {
    			if (fis != null) {
    				try { fis.close(); } catch (IOException e) {}
    			}
    		}
        }
    	
        
        // The raw display size in pixels goes into the shared Main fields before
        // Common.setScreenAdjust runs.
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay(); 
        Main.screenWidth = display.getWidth();
        Main.screenHeight = display.getHeight();
        
        // adjust the screen resolution
        Common.setScreenAdjust(this);
        
        // Large and extra-large screen layouts switch the shared map tile size to 512; any other
        // layout leaves Common.MAP_TILE_SIZE at its current value.
        if (((getResources().getConfiguration().screenLayout) & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE ||
        		((getResources().getConfiguration().screenLayout) & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE ||
        		((getResources().getConfiguration().screenLayout) & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
        	Common.MAP_TILE_SIZE = 512;
		}
        Main.db.getJourneyTimeLocationCount(Main.etDatabase);

        // The flag is cleared after repopulating, so the route reload happens once for each time
        // the flag is raised.
        if (Main.reloadBookmarkRoute_hasCctv){
        	// reload the route data
        	Main.db.poplulateHasCctv(Main.etDatabase, false);
        	Main.reloadBookmarkRoute_hasCctv = false;
        }
        
        
        if (!isServiceRunning(MyService.class.getName())) {
        	// mHandler was created on the main thread, so the service start runs on the main
        	// looper after onCreate returns.
        	mHandler.post(new Runnable()
            {
                public void run()
                {
                    startService(new Intent(GalbefenActivity.this, MyService.class));
                }
            });
        }
        
        
        // delete old cctv folder every app start
        Common.deleteFolderContent(new File(Common.FOLDER_PATH + "cctv/"));
        
        
        try {
        	getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        	e.printStackTrace();
        }
        
        
        // check if any record contain null wgs84
        String[][] noWgs84Records = Main.db.getNoWgs84Record_bookmark(Main.etDatabase);
        // A null result means no bookmark needs conversion. Otherwise the map launch moves to
        // updateFromAsync, after the server reply.
        if (noWgs84Records != null){
        	convertToWgs84(true, noWgs84Records);
        } else {
            // The loading dialog stays open while the map starts; onPause closes it when this
            // activity leaves the foreground.
            showDialog.showProgressDialog("",getString(R.string.general_loading), false);
    		
    		// start map activity
            Intent intent;
    		if (Main.isPortrait){
    		 	intent = new Intent(this, MyMapActivityPort.class);
    		}else {
    			intent = new Intent(this, MyMapActivityLand.class);
    		}
            
            Intent fromIntent = getIntent();
            
            // Caller extras are forwarded only when oName is present, calledTime is under 15
            // seconds old and password equals MD5.toMD5 of calledTime joined with a fixed suffix.
            // A missing password becomes "" so equals cannot throw. For example, a calledTime
            // 20000 ms in the past fails the check, and the map still opens but without the route
            // extras.
            if (fromIntent != null && fromIntent.getStringExtra("oName") != null){
            	long calledTime = fromIntent.getLongExtra("calledTime", 0);
            	String password = fromIntent.getStringExtra("password");
            	if (password == null) password = "";
            	String genPassword = MD5.toMD5(calledTime + "3904");
            	if (System.currentTimeMillis() - calledTime < 15 * 1000 && password.equals(genPassword)) {
	            	intent.putExtra("calledTime", fromIntent.getLongExtra("calledTime", 0));
	    			intent.putExtra("password", fromIntent.getStringExtra("password"));
	    	    	intent.putExtra("oName", fromIntent.getStringExtra("oName"));
	    	    	intent.putExtra("oLon", fromIntent.getDoubleExtra("oLon", 0));
	    	    	intent.putExtra("oLat", fromIntent.getDoubleExtra("oLat", 0));
	    	    	intent.putExtra("dName", fromIntent.getStringExtra("dName"));
	    	    	intent.putExtra("dLon", fromIntent.getDoubleExtra("dLon", 0));
	    	    	intent.putExtra("dLat", fromIntent.getDoubleExtra("dLat", 0));
	    	    	intent.putExtra("lang", fromIntent.getStringExtra("lang"));
	    	    	// Main.lang is read back from the outgoing intent, so the locale follows the
	    	    	// caller's lang extra, which may be null.
	    	    	Main.lang = intent.getStringExtra("lang");
	    	    	
	    	    	Common.updateLocale(Main.lang, this);
	    	    	
	    	    	Common.saveBehindRouteSearchResultSetting(this);
            	}
            }
            
            
            intent.putExtra("mapMode", "routeSearch");
            
            // NEW_TASK, SINGLE_TOP and NO_ANIMATION are set together; SINGLE_TOP reuses a map
            // activity that is already on top instead of stacking another.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
    		startActivity(intent);
        }

        
    }
    
    /**
     * disclaimerContainer and disclaimerAbs must be non-null before showDisclaimerAnimation runs,
     * because it calls methods on both.
     */
    WebView disclaimerWebView;
    Button disclaimerConfirm;
    LinearLayout disclaimerContainer;
    AbsoluteLayout disclaimerAbs;
    /**
     * Centres the disclaimer panel at three quarters of the screen height, with 95% of the width
     * in portrait or 50% in landscape. On a 1080x1920 portrait screen: height 1440, width 1026, x
     * = 540 - 513 = 27, y = (1920 - 1440) / 2 = 240.
     */
    public void showDisclaimerAnimation() {	 
		int sx, sy;
    	Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay(); 
    	sx = display.getWidth();
    	sy = display.getHeight();
    	
    	// load main panel
    	int disclaimerHeight = sy * 3 / 4;
    	int disclaimerWidth;
    	if (Main.isPortrait){
    		disclaimerWidth = (int) (0.95 * sx);
    	}else {
    		disclaimerWidth = (int) (0.5 * sx);
    	}
    	int popupX = sx / 2 - disclaimerWidth / 2; 
    	int popupY = (sy - disclaimerHeight) / 2;
    	
		AbsoluteLayout.LayoutParams layoutParams_disclaimerContainer = (AbsoluteLayout.LayoutParams) disclaimerContainer.getLayoutParams();
		AbsoluteLayout.LayoutParams lp_disclaimerContainer = new AbsoluteLayout.LayoutParams(disclaimerWidth, disclaimerHeight, popupX, popupY);
		disclaimerContainer.setLayoutParams(lp_disclaimerContainer);
		
		disclaimerAbs.setVisibility(View.VISIBLE);
    }

    /**
     * Registered in onResume for the "drss.TO_CLIENT" action.
     */
    public class DrssServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            intent.getExtras();
        }
    }
    
    /**
     * Compares each class name among at most 50 running services and returns true if any one
     * matches; the scan keeps going after a match.
     */
    private boolean isServiceRunning(String searchStr) {
    	boolean serviceRunning = false;
    	ActivityManager am = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);    
    	List<ActivityManager.RunningServiceInfo> l = am.getRunningServices(50);
    	Iterator<ActivityManager.RunningServiceInfo> i = l.iterator();      
    	while (i.hasNext()) {
    		ActivityManager.RunningServiceInfo runningServiceInfo = i.next();
    		if(runningServiceInfo.service.getClassName().equals(searchStr)) serviceRunning = true;
    	}
    	return serviceRunning;
    }
    
    
    /**
     * Deletes depth-first, children before their directory, so the directory is already empty when
     * its own delete runs. The return value of delete is not checked, so a failed deletion goes
     * unreported.
     */
    public void clearFolder(File files) throws IOException {
    	if (deletingFolder == false) return;
        if (files.isDirectory()) {
            String[] children = files.list();
            for (int i = 0; i < children.length; i++) {
            	Log.e(TAG, "delete files");
            	clearFolder(new File(files, children[i]));
            }
        }
        files.delete();
    }
    
	/**
	 * The receiver, locale and status check are handled before super.onResume. The pending update
	 * is cleared before it runs so that the same reply is not replayed a second time.
	 */
	public void onResume() {
		destroying = false;
		
		if (drssServiceReceiver == null) {
	        drssServiceReceiver = new DrssServiceReceiver();
	        registerReceiver(drssServiceReceiver, new IntentFilter("drss.TO_CLIENT"));
		}
		
		Common.setLocale(this);
		
        checkStatusAction();
        
		super.onResume();
		
		if (pendingAsyncUpdate != null) {
			Runnable r = pendingAsyncUpdate;
			pendingAsyncUpdate = null;
			r.run();
		}

	}
	
	/**
	 * When mapUpdateNeeded is set, shows the loading dialog and, 100 ms later, deletes every entry
	 * under Common.SHARED_PATH + "et". The flag is reset and committed at once, so the cleanup is
	 * tried only once. Any exception, including a null list when the folder is absent, is
	 * swallowed, and the dialog is still closed.
	 */
	private void checkStatusAction () {
        
        SharedPreferences settings = getSharedPreferences("td_hktransport", 0);
		SharedPreferences.Editor editor = settings.edit();
		
		boolean mapUpdateNeeded = settings.getBoolean("mapUpdateNeeded", false);
		if (mapUpdateNeeded){
			showDialog.showProgressDialog("",getString(R.string.general_loading), false);
			handler.postDelayed(new Runnable () {
				public void run () {
					try {
						File file = new File(Common.SHARED_PATH + "et");
		                String[] files = file.list();
		                for(String temp : files){
		                    File fileDelete = new File(Common.SHARED_PATH + "et/" + temp);
		                    deletingFolder = true;
		                    clearFolder(fileDelete);
		                }
		        	} catch (Exception e) {}
		        	showDialog.closeProgressDialog();
				}
			}, 100);
			
			editor.putBoolean("mapUpdateNeeded", false);
			editor.commit();
		}
	}
	
	/**
	 * Joins each record's first two fields as "a,b-"; for example {{"1","2"},{"3","4"}} gives
	 * input "1,2-3,4-", which is appended to the batchGeocodeConvert.php URL.
	 */
	public void convertToWgs84(boolean showProgressBar, String[][] record_bookmark) {
		String input = "";
        for (int i = 0; i < record_bookmark.length; ++i){
        	input += record_bookmark[i][0] + "," + record_bookmark[i][1] + "-";
        }
		
		String url = Main.Companion.getHkeServerUrl() + "batchGeocodeConvert.php?input=" + input;
		
    	if (showProgressBar){
    		showDialog.showProgressDialog("",getString(R.string.general_loading), true);
    	}	
    	
    	killConvertedWgs84AsyncTask();
		// The class name "GalbefenActivity" makes HttpAsync.onPostExecute route the reply back to
		// updateFromAsync here; "get" selects a plain HTTP GET.
		getConvertedWsg84AsyncTask = new HttpAsync (
				this,"converted_wgs84.xml",
				CONVERT_TO_WGS84,
				null,
				"get",
				true,
				"",
				"GalbefenActivity"
				);
		getConvertedWsg84AsyncTask.execute(new String[]{url});
	}
	
	public void killConvertedWgs84AsyncTask() {
		if (getConvertedWsg84AsyncTask != null) {
			getConvertedWsg84AsyncTask.cancel(true);
			getConvertedWsg84AsyncTask = null;
		}
	}
	
	/**
	 * A call made while destroying is true is wrapped in a Runnable for onResume. Replies use
	 * "|*|" between records and "||" between id, then two numbers. "A||1.5||2.5|*|" splits into
	 * ["A||1.5||2.5", ""], so only index 0 is used, and bookmark A gets 1.5 and 2.5. An empty
	 * reply or one containing "ERROR:" shows the connection-error toast, and the map does not
	 * open.
	 */
	public void updateFromAsync(final int action, final String result, final String filePath, final Object obj, final String params) {
		if (destroying == true) {
			pendingAsyncUpdate = new Runnable() {
				public void run() {
					updateFromAsync(action, result, filePath, obj, params);
				}
			};
			return;
		}
		
		String[] tmpResult;
		
		if (action == CONVERT_TO_WGS84){
			
			Log.e(TAG, "CONVERT_TO_WGS84 ok");
			
			showDialog.closeProgressDialog();

            if (result.equals("")) {
            	showDialog.closeProgressDialog();
            	
        		Common.showToast(getApplicationContext(), getString(R.string.general_connection_error), Toast.LENGTH_SHORT);
            	return;
            }else if (result.indexOf("ERROR:") == -1){
	            	showDialog.closeProgressDialog();

		    		tmpResult = result.split("\\|\\*\\|", -1);
		    		
		    		// The element after the last "|*|" is never parsed, so a reply with no
		    		// separator updates nothing, but the map still opens.
		    		if (tmpResult.length-1 > 0){
		    			for (int i = 0; i < tmpResult.length-1; ++i){
		    				String[] tmpResultItem = tmpResult[i].split("\\|\\|", -1);
		    				Main.db.updateBookmarkWgs84(Main.etDatabase, tmpResultItem[0], Double.parseDouble(tmpResultItem[1]), Double.parseDouble(tmpResultItem[2]));
		    			}
		    		}
		    		
		    		
		    		// From here the launch matches the one in onCreate, and it happens only after
		    		// the bookmarks have been updated.
		    		showDialog.showProgressDialog("",getString(R.string.general_loading), false);
		    		
		    		// start map activity
		            Intent intent;
		    		if (Main.isPortrait){
		    		 	intent = new Intent(this, MyMapActivityPort.class);
		    		}else {
		    			intent = new Intent(this, MyMapActivityLand.class);
		    		}
		            
		            Intent fromIntent = getIntent();
		            
		            // Uses the same 15-second and password check as onCreate; unlike onCreate,
		            // this path does not call Common.saveBehindRouteSearchResultSetting.
		            if (fromIntent != null && fromIntent.getStringExtra("oName") != null){
		            	long calledTime = fromIntent.getLongExtra("calledTime", 0);
		            	String password = fromIntent.getStringExtra("password");
		            	if (password == null) password = "";
		            	String genPassword = MD5.toMD5(calledTime + "3904");
		            	if (System.currentTimeMillis() - calledTime < 15 * 1000 && password.equals(genPassword)) {
			            	intent.putExtra("calledTime", fromIntent.getLongExtra("calledTime", 0));
			    			intent.putExtra("password", fromIntent.getStringExtra("password"));
			    	    	intent.putExtra("oName", fromIntent.getStringExtra("oName"));
			    	    	intent.putExtra("oLon", fromIntent.getDoubleExtra("oLon", 0));
			    	    	intent.putExtra("oLat", fromIntent.getDoubleExtra("oLat", 0));
			    	    	intent.putExtra("dName", fromIntent.getStringExtra("dName"));
			    	    	intent.putExtra("dLon", fromIntent.getDoubleExtra("dLon", 0));
			    	    	intent.putExtra("dLat", fromIntent.getDoubleExtra("dLat", 0));
			    	    	intent.putExtra("lang", fromIntent.getStringExtra("lang"));
			    	    	Main.lang = intent.getStringExtra("lang");
			    	    	
			    	    	Common.updateLocale(Main.lang, this);
			    	    						    	    	
			    	    	Log.e(TAG, ">>>>>>>>>>>>>>>>>>>>>>> GalbefenSplashScreenActivity2 placeName = " +fromIntent.getStringExtra("oName") + ", " + fromIntent.getStringExtra("dName"));
		            	}
		            }
		            
		            
		            intent.putExtra("mapMode", "routeSearch");
		            
		            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
		    		startActivity(intent);
		    		
            } else {
        		Common.showToast(getApplicationContext(), getString(R.string.general_connection_error), Toast.LENGTH_SHORT);
            }
		}
	}
	
	/**
	 * Raises destroying first, so a reply that arrives after this point is deferred to onResume
	 * instead of opening the map.
	 */
	public void onPause() {
		
		destroying = true;
		
		unregisterReceiver(drssServiceReceiver);
	    drssServiceReceiver = null;
	    
	    showDialog.closeProgressDialog();
	    
		super.onPause();

	}
	/**
	 * Unregisters only when onPause has not already done so, and stores showTips as true for the
	 * next launch.
	 */
	public void onDestroy() {

	    destroying = true;
	    
	    if (drssServiceReceiver != null){
		    unregisterReceiver(drssServiceReceiver);
		    drssServiceReceiver = null;
	    }
	    
	    SharedPreferences settings = getSharedPreferences("td_hktransport", 0);
	    SharedPreferences.Editor editor = settings.edit();
	    
	    editor.putBoolean("showTips", true);
	    editor.commit();
	    
		super.onDestroy();		
	}	
    
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    	// Re-applies the screen orientation through Main after every configuration change that
    	// this activity handles itself.
    	Main.setScreenOrientation(this);
    	
	}
	
	/**
	 * Returning true reports the event as populated without adding any text to it.
	 */
	@Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {

	    return true;
    }
	
}
