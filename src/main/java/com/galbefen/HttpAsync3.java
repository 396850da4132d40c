/*
 * Works like HttpAsync2 but also carries a caller string, myParams, which goes back to the
 * callback together with the result. For getHandler the URL first receives the same syscode,
 * version, platform and elderly parameters that HttpAsync appends. The callback must be set before
 * the task finishes.
 */
package com.galbefen;

import android.app.Activity;
import android.os.AsyncTask;

public class HttpAsync3 extends AsyncTask<String, Void, String>{
	
	private static final String TAG = HttpAsync3.class.getSimpleName();
	
	private Activity activity;
	
	private int handler;
	
	/**
	 * Opaque caller value passed back unchanged so that one callback can tell several requests
	 * apart.
	 */
	String myParams;
	
	private boolean showNetworkFail;
	
    public static final int xmlHandler = 0;

    public static final int getHandler = 1;
	
    public static final int postHandler = 2;

    public static final int downImageHandler = 3;

    public static final int downFileHandler = 4;
    
    public static final int uploadImageHandler = 5;
	
	
	/* Constructor */
	public HttpAsync3 (int handler, String aParams) {
		this.handler = handler;
		myParams = aParams;
	}
	
	/**
	 * url0 is used only by getHandler; the xml, image and file cases receive the original params
	 * without the added query parameters. Codes with no case return "".
	 */
	protected String doInBackground(String... params) {
		String result = "";
		
        HttpHandler httpHandler = new HttpHandler();
        
        String syscode = Common.getSyscode();
        String url0 = params[0];
        if (url0.indexOf("?") > -1){
        	url0 += "&syscode=" + syscode + "&version=" + Main.Companion.getVersionName();
        }else {
        	url0 += "?syscode=" + syscode + "&version=" + Main.Companion.getVersionName();
        }
        if (Main.isPortrait){
        	url0 += "&p=android";
        }else {
        	url0 += "&p=android-tablet";
        }
        if (Main.isElderMode){
        	url0 += "&elderly=Y";
        }
        
        switch (handler) {
	        case xmlHandler:
	        	result = httpHandler.xmlGetHandler(params);
	        	break;
	    	case getHandler:
	    		result = httpHandler.httpGetHandler(url0);
	    		break;
        	case downImageHandler:
        		result = httpHandler.httpDownloadImage(params);
        		break;
        	case downFileHandler:
        		result = httpHandler.httpDownloadFileHandler(params);
        		break;
        }
    	
        return result;
    }

    
    private HttpResponseHandler responseHandler;
    
	/**
	 * Throws NullPointerException if setHttpResponseHandler was never called.
	 */
	protected void onPostExecute(String result) {
		responseHandler.response(result, myParams);
    }
	
	public void setHttpResponseHandler (HttpResponseHandler responseHandler) {
		this.responseHandler = responseHandler;
	}
	
	public interface HttpResponseHandler {
		public void response (String result, String params);
	}
	
}
