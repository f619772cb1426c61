/*
 * Loads every link the page opens in the same WebView and returns true, so the link is never
 * passed to another app.
 */
package com.obrerel.ui.mine;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Opens the page's links in the same WebView.
 */
class AboutMeWebClient extends WebViewClient {
	final AboutMe activity;

	AboutMeWebClient(AboutMe activity) {
		this.activity = activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		return true;
	}
}
