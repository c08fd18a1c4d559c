/*
 * Shows a web page inside the app. Another screen calls displayPage, which starts this activity
 * with the URL as an intent extra. onCreate reads that extra into _urlPath, then builds a WebView
 * with JavaScript and zoom turned on, attaches the client below and loads the URL. The save data
 * copies _urlPath out on save and back on restore. The inner client only logs page errors, answers
 * HTTP auth requests itself and cancels loads that hit SSL errors.
 */
package com.valtarix.fenrotra;

import android.content.Context;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class HTMLDisplayer extends Screen {
	
	/**
	 * URL of the shown page. It is set in onCreate from the intent and carried across save and
	 * restore by HTMLDisplayer_SaveData.
	 */
	private String _urlPath;
		
	@Override
	protected boolean needsStaticData() {
		return true;
	}

	public HTMLDisplayer() {
		_urlPath = null;
	}
	
	@Override
	protected HTMLDisplayer_SaveData getSaveData() {
		return new HTMLDisplayer_SaveData();
	}
	
	/**
	 * Holds _urlPath while Screen saves and restores state. preSave and postRestore cast the
	 * activity to HTMLDisplayer, so they must only be given this screen.
	 */
	protected class HTMLDisplayer_SaveData extends Screen_SaveData {
		private String _urlPath;
		public HTMLDisplayer_SaveData() {
			_urlPath = null;
		}
		public void preSave(Screen activity) {
			super.preSave(activity);
			_urlPath = ((HTMLDisplayer)activity)._urlPath;
		}
		public void postRestore(Screen activity) {
			super.postRestore(activity);
			((HTMLDisplayer)activity)._urlPath = _urlPath;
		}
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// Needs a "urlPath" extra under the same key that displayPage writes. An intent with no
		// extras at all makes getExtras() return null here.
		_urlPath = (String) getIntent().getExtras().get("urlPath");
		WebView webView = new WebView(HTMLDisplayer.this);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // Starts at 50 percent scale. Wide viewport and overview mode lay the page out at its full
        // width, and the built-in controls let the user zoom from there.
        webView.setInitialScale(50);
		// The client is attached before loadUrl so that its callbacks already apply to the first
		// load.
		webView.setWebViewClient(new HTMLDisplayerWebViewClient());
        webView.loadUrl(_urlPath);
		setContentView(webView);
	}
	
	// Opens the given URL in a new HTMLDisplayer screen.
    public static void displayPage(Context ctx, String urlPath) {
		Intent intent = new Intent(ctx, HTMLDisplayer.class);
		intent.putExtra("urlPath", urlPath);
		ctx.startActivity(intent);
    }

	private class HTMLDisplayerWebViewClient extends WebViewClient{

	    public void onReceivedError(WebView view, int errorCode,
	            String description, String failingUrl) {
	    	// Logs the error description and does nothing else with it.
	    	Log.d(getClass().getName(), "HTMLDisplayerWebViewClient.onReceivedError() Start with error: " + description);
	        
	    	Log.d(getClass().getName(), "HTMLDisplayerWebViewClient.onReceivedError() End");
	    }

	    public void onReceivedHttpAuthRequest(WebView view,
				HttpAuthHandler handler, String host, String realm) {
	    	Log.d(getClass().getName(), "HTMLDisplayerWebViewClient.onReceivedHttpAuthRequest() Start");
	        handler.proceed("", "");

	    	Log.d(getClass().getName(), "HTMLDisplayerWebViewClient.onReceivedHttpAuthRequest() End");
	    }
	    	    
	    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
	    	Log.d(getClass().getName(), "HTMLDisplayerWebViewClient.onReceivedSslError() Start");
	
	        // Never load a page whose certificate failed validation
	        handler.cancel();
	        
	    	Log.d(getClass().getName(), "HTMLDisplayerWebViewClient.onReceivedSslError() End");
	    }

	}

}
