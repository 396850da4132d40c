/*
 * Runs one HttpHandler operation, chosen by an integer code given to the constructor, and passes
 * the string result to a callback on the UI thread. setHttpResponseHandler must be called before
 * the task finishes, since onPostExecute calls the handler without a null check. URLs are passed
 * on exactly as given, with no extra query parameters.
 */
package com.galbefen;

import android.app.Activity;
import android.os.AsyncTask;

public class HttpAsync2 extends AsyncTask<String, Void, String>{
	
	private static final String TAG = HttpAsync.class.getSimpleName();
	
	private Activity activity;
	
	private int handler;
	
	private boolean showNetworkFail;
	
    public static final int xmlHandler = 0;

    public static final int getHandler = 1;
	
    public static final int postHandler = 2;

    public static final int downImageHandler = 3;

    public static final int downFileHandler = 4;
    
    public static final int uploadImageHandler = 5;
	
	
	/* Constructor */
	public HttpAsync2 (int handler) {
		this.handler = handler;
	}
	
	protected String doInBackground(String... params) {
		String result = "";
		
        HttpHandler httpHandler = new HttpHandler();
        
        // postHandler and uploadImageHandler have no case, so those codes return "". getHandler
        // uses only params[0], while the other cases get the whole array.
        switch (handler) {
	        case xmlHandler:
	        	result = httpHandler.xmlGetHandler(params);
	        	break;
	    	case getHandler:
	    		result = httpHandler.httpGetHandler(params[0]);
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
    
	protected void onPostExecute(String result) {
		responseHandler.response(result);
    }
	
	public void setHttpResponseHandler (HttpResponseHandler responseHandler) {
		this.responseHandler = responseHandler;
	}
	
	public interface HttpResponseHandler {
		public void response (String result);
	}
	
}
