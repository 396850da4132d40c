/*
 * Shows progress and single-button alert dialogs for one context, with text scaled by the app-wide
 * font factor. The class name given at construction decides what cancelling the progress dialog
 * does: for "MyMapActivity" it stops every request task of that activity, for "MainActivity" it
 * stops the keyword search task. Those casts hold only when the context passed is an instance of
 * the named activity.
 */
package com.galbefen;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;

import com.galbefen.elderly.MainActivity;
import com.galbefen.map.MyMapActivity;

public class ShowDialog {
	
    public ProgressDialog progressDialog;
    Context context;
    String className;
	
	/**
	 * The cancel listener is attached once here, so every later show of the same progress dialog
	 * gets the same cleanup.
	 */
	public ShowDialog(final Context context, final String className) {
		this.context = context;
		this.className = className;
		
    	progressDialog = new ProgressDialog(context);
    	progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (className.equals("MyMapActivity")) {
	                // kill all async task
	        		((MyMapActivity)context).killPoiByLocAsyncTask();
	        		((MyMapActivity)context).killSearchRouteAsyncTask();
	        		((MyMapActivity)context).killGetDetailAsyncTask();
	        		((MyMapActivity)context).killGetRouteInfoAsyncTask();
	        		((MyMapActivity)context).killGetStopRoutesAsyncTask();
	        		((MyMapActivity)context).killNearbyPTAsyncTask();
	        		((MyMapActivity)context).killGetPoiAsyncTask();
	        		((MyMapActivity)context).killGetDetailMultiAsyncTask();
	        		((MyMapActivity)context).killGetBookmarkRouteAsyncTask();
	        		((MyMapActivity)context).killJourneyTimeLocationAsyncTask();
	        		((MyMapActivity)context).killJourneyTimeDataAsyncTask();
	        		((MyMapActivity)context).killCctvAsyncTask();
	        		((MyMapActivity)context).killCctvPicAsyncTask();
	        		((MyMapActivity)context).killSpeedMapAsyncTask();
	        		((MyMapActivity)context).killSmpAsyncTask();
	        		((MyMapActivity)context).killTaxiAsyncTask();
	        		((MyMapActivity)context).killNearbyRoutesAsyncTask();
				}
				// for MainActivity
				if (className.equals("MainActivity")) {
					// The search view may not exist yet, so it is checked before its task is
					// cancelled.
					if (((MainActivity)context).keywordSearchView != null) {
						((MainActivity)context).keywordSearchView.killkeywordSearchActionAsyncTask();
					}
				}
			}
    	});
	}
	
	public void showProgressDialog(String title, String message, boolean cancelable){
        SpannableString ss1=new SpannableString(title);
        // The span covers the whole string, so every character is scaled by Main.fontSizeScale.
        ss1.setSpan(new RelativeSizeSpan(Main.fontSizeScale), 0, ss1.length(), 0);
        SpannableString ss2=new SpannableString(message);
        ss2.setSpan(new RelativeSizeSpan(Main.fontSizeScale), 0, ss2.length(), 0);		
		progressDialog.setTitle(ss1);
		progressDialog.setMessage(ss2);
		progressDialog.setCancelable(cancelable);
		// Touches outside never cancel; when cancelable is true only the back key does, which
		// triggers the cleanup in the cancel listener.
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
	}
	
	/**
	 * Dismissing does not call the cancel listener, so running tasks are left alone on a normal
	 * close.
	 */
	public void closeProgressDialog(){
		progressDialog.dismiss();
	}
	
	public void showPrompt_oneButton(String content, String buttonText, final int action){
	    AlertDialog.Builder  alertbox = new AlertDialog.Builder(context);
	    
	    alertbox.setMessage(content);
	    // The empty handler still lets the neutral button close the dialog, since AlertDialog
	    // dismisses on any button click.
	    alertbox.setNeutralButton(buttonText, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface arg0, int arg1) {

	        }
	    });
	    alertbox.show();	
    }

	public void showErrorClosePrompt_oneButton(String content, String buttonText){
	    AlertDialog.Builder  alertbox = new AlertDialog.Builder(context);
	    
	    alertbox.setMessage(content);
	    alertbox.setNeutralButton(buttonText, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface arg0, int arg1) {
	        }
	    });
	    alertbox.show();	
    }
	
}
