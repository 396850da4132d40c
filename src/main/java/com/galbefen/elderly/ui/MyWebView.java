/*
 * Shows a web page inside an elderly-mode screen with a themed header and a loading dialog.
 * updateView inflates the layout and must run before either load method, since it sets the WebView
 * they use. updateWebView posts its setup and the load to a Handler. That setup enables
 * JavaScript, routes tel:, mailto: and later http(s) links to other apps, and closes the dialog
 * when the page finishes. Both load methods scale page text from Main.fontSize.
 */
package com.galbefen.elderly.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.galbefen.Common;
import com.galbefen.Main;
import com.galbefen.R;
import com.galbefen.elderly.MainActivity;

public class MyWebView {
	private static final String TAG = MyWebView.class.getSimpleName();
	
	LinearLayout mainLayout;
	WebView mainWebView;
	/**
	 * The no-argument Handler binds to the Looper of the thread that runs the constructor, and
	 * posted work runs on that thread.
	 */
	Handler handler;
	LinearLayout downArrow;
	
	/**
	 * Kept public so the caller can tell which screen to return to when back is pressed.
	 */
	public String fromView = "";
	/**
	 * Separates the page's own loading from the user's link taps; it is reset to false before each
	 * load and set to true in onPageFinished.
	 */
	boolean finishLoading = false;
	
	MainActivity context;
	
	public MyWebView(MainActivity context){
		this.context = context;
		handler = new Handler();
	}
	
	/**
	 * @param title header title
	 * @param fromView string to indicate back to which view when back is pressed
	 */
	public void updateView(String title, String fromView){
		Common.setLocale(context);
		this.fromView = fromView;
		mainLayout = (LinearLayout)context.getLayoutInflater().inflate(R.layout.e_webview, null);
		
		downArrow = (LinearLayout)mainLayout.findViewById(R.id.e_down_arrow);
		downArrow.setVisibility(View.GONE);
		
		LinearLayout headerContainer = (LinearLayout)mainLayout.findViewById(R.id.e_webview_header);
		Common.updateHeaderUI(context, headerContainer, Main.currentTheme, title, true);
		
		mainWebView = (WebView)mainLayout.findViewById(R.id.e_webview_webview);
	}

	/**
	 * Get layout of view to show
	 */
	public View getView(){
		return mainLayout;
	}
	
	/**
	 * Update webview to show given URL
	 * @param url URL of webpage to show
	 */
	@SuppressWarnings("deprecation")
	public void updateWebView(final String url){
		mainWebView.clearView();
		
		finishLoading = false;
		context.showDialog.showProgressDialog("", context.getString(R.string.general_loading), true);
		// Runs after updateWebView returns, so the progress dialog is already showing when the
		// load starts.
		handler.post(new Runnable(){
			public void run(){
				mainWebView.getSettings().setJavaScriptEnabled(true); 
				mainWebView.setWebChromeClient(new WebChromeClient() {
					public void onProgressChanged(WebView view, int progress) {
					}
				});
				mainWebView.setWebViewClient(new WebViewClient(){
					public void onReceivedError(WebView view, int errorCode, String description, String failingUrl){
					}
					public boolean shouldOverrideUrlLoading(WebView view, String url){
						if(url.startsWith("tel:")){
							Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
							context.startActivity(intent);
						}else if(url.startsWith("http:") || url.startsWith("https:")) {
							// Before the first page finishes, http(s) requests such as redirects
							// load inside this WebView; after that, a tapped link opens in an
							// external browser.
							if(!finishLoading){
								//this is webpage requests, keep in mainWebView
								return false;
							}else{
								//this is link clicked in content, open new page
								Uri uriUrl = Uri.parse(url);
								Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
								context.startActivity(launchBrowser);
							}
						}
						if(url.startsWith("mailto:")){
							String mailTo = "";
							mailTo = url.substring(url.indexOf(":")+1);
							Intent email_intent = new Intent(android.content.Intent.ACTION_SENDTO, Uri.parse(url));
							context.startActivity(Intent.createChooser(email_intent, "Send email..."));
						}
						// Reached for every URL except http(s) before the page finishes, so tel:,
						// mailto:, links after loading and any other scheme are not loaded in this
						// WebView.
						return true;
					}
					
					public void onPageFinished(WebView view, String url) {
	                    super.onPageFinished(view, url);
	                    finishLoading = true;
	                    // This is the only place the dialog opened in updateWebView is closed.
	                    context.showDialog.closeProgressDialog();
	                }
				});
				
				mainWebView.getSettings().setLoadWithOverviewMode(true);
				mainWebView.getSettings().setUseWideViewPort(true);
				mainWebView.getSettings().setBuiltInZoomControls(true);
				mainWebView.getSettings().setSupportZoom(true);
				
				WebSettings webSettings = mainWebView.getSettings();
				// On API 14 and later, text zoom is a percentage: 150 for "large", 80 for "small"
				// and 100 for any other value.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					if(Main.fontSize.equals("large")){
						webSettings.setTextZoom(150);
					}else if(Main.fontSize.equals("small")){
						webSettings.setTextZoom(80);
					}else{
						webSettings.setTextZoom(100);
					}
				} else {
					// On older APIs the default font size read at the start is scaled instead;
					// from 16, "large" gives 24 and "small" gives (int) 12.8 = 12.
					float fs = webSettings.getDefaultFontSize();
					webSettings.setDefaultFontSize((int) (Main.fontSizeScale * fs));
					if(Main.fontSize.equals("large")){
						webSettings.setDefaultFontSize((int) (fs * 1.5));
					}else if(Main.fontSize.equals("small")){
						webSettings.setDefaultFontSize((int) (fs * 0.8));
					}else{
						webSettings.setDefaultFontSize((int) fs);
					}
				}
				
			    mainWebView.loadUrl(url);
			}
		});
	}
	
	/**
	 * Update webview to show webpage from assets
	 * @param path path of asset to load
     */
	public void updateWebViewFromAsset(String path){
		// Loads at once on the calling thread, with no progress dialog and no handler post. It
		// reuses whatever clients an earlier updateWebView call set, and applies the text scaling
		// after loadUrl has been called.
		mainWebView.clearView();
		
		mainWebView.loadUrl(path);
		WebSettings myWebSett = mainWebView.getSettings();
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			if(Main.fontSize.equals("large")){
				myWebSett.setTextZoom(150);
			}else if(Main.fontSize.equals("small")){
				myWebSett.setTextZoom(80);
			}else{
				myWebSett.setTextZoom(100);
			}
		} else {
			float fs = myWebSett.getDefaultFontSize();
			myWebSett.setDefaultFontSize((int) (Main.fontSizeScale * fs));
			if(Main.fontSize.equals("large")){
				myWebSett.setDefaultFontSize((int) (fs * 1.5));
			}else if(Main.fontSize.equals("small")){
				myWebSett.setDefaultFontSize((int) (fs * 0.8));
			}else{
				myWebSett.setDefaultFontSize((int) fs);
			}
		}
	}
}
