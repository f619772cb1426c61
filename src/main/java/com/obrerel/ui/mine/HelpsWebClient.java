/*
 * Loads each help-page link in the same WebView and returns true, so the WebView handles it
 * itself.
 */
package com.obrerel.ui.mine;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Opens the page's links in the same WebView.
 */
class HelpsWebClient extends WebViewClient {
	final Helps activity;

	HelpsWebClient(Helps activity) {
		this.activity = activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		return true;
	}
}
