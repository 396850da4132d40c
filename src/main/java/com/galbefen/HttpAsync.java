/*
 * Performs one HTTP request off the main thread and passes the string result to the calling
 * component's updateFromAsync on the UI thread. The constructor stores the routing data: context,
 * file path, action code, an opaque object, method name, error flag, params and caller class name.
 * doInBackground adds syscode, version, platform and elderly query parameters to the URL, then
 * picks the HttpHandler call by method. onPostExecute casts the context according to className and
 * hands every stored value back unchanged.
 */
package com.galbefen;

import android.content.Context;
import android.os.AsyncTask;

import com.galbefen.map.MyMapActivity;
import com.galbefen.ui.RouteInfoBusSearchActivity;

public class HttpAsync extends AsyncTask<String, Void, String>{
	
	private static final String TAG = HttpAsync.class.getSimpleName();
	
	Context context;
    private String filePath;
	private int action;
	private Object obj;
	private String method;
	private boolean showErrMsg;
	private String params;
	private String className;
	
	/* Constructor */
	public HttpAsync (Context aContext, String aFilePath, int anAction, Object anObj, String aMethod, boolean aShowErrMsg, String aParams, String aClassName) {
		context = aContext;
		filePath = aFilePath;
		action = anAction;
		obj = anObj;
		method = aMethod;
		showErrMsg = aShowErrMsg;
		params = aParams;
		className = aClassName;
	}
	
	/**
	 * Only urls[0] is used. "x.php?input=a" becomes "x.php?input=a&syscode=S&version=V&p=android"
	 * in portrait. "dl_img" and any unknown method return "", because result is not assigned on
	 * those paths.
	 */
	protected String doInBackground(String... urls) {
		String result = "";
		
        HttpHandler httpHandler = new HttpHandler(context, showErrMsg);
        
        String syscode = Common.getSyscode();
        String url = urls[0];
        if (url.indexOf("?") > -1){
        	url += "&syscode=" + syscode + "&version=" + Main.Companion.getVersionName();
        }else {
        	url += "?syscode=" + syscode + "&version=" + Main.Companion.getVersionName();
        }
        if (Main.isPortrait){
        	url += "&p=android";
        }else {
        	url += "&p=android-tablet";
        }
        if (Main.isElderMode){
        	url += "&elderly=Y";
        }
        
        
        if (method.equals("get")) {
        	result = httpHandler.httpGetHandler(url);
        }else if (method.equals("xml")) {
        	result = httpHandler.xmlGetHandler(url, filePath);
        }else if (method.equals("dl_img")) {
        	httpHandler.httpDownloadImage(url, filePath, params, className);
        }
    	
        return result;
    }
	
	protected void onPostExecute(String in_result) {
		// className must name the context's real type: a known name with another context throws
		// ClassCastException, and an unknown name drops the result without a callback.
		if (className.equals("MyMapActivity")){
			((MyMapActivity) context).updateFromAsync(action, in_result, filePath, obj, params);
		}else if (className.equals("RouteInfoBusSearchActivity")){
			((RouteInfoBusSearchActivity) context).updateFromAsync(action, in_result, filePath, obj, params);
		}else if (className.equals("MyService")) {
			((MyService)context).updateFromAsync(action, in_result, filePath, obj, params);
		}else if (className.equals("GalbefenActivity")){
			((GalbefenActivity) context).updateFromAsync(action, in_result, filePath, obj, params);
		}
    }
	
}
