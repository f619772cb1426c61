/*
 * Keeps the feedback page's links in its own WebView: each link is loaded there and true is
 * returned, so no other app opens it.
 */
package com.obrerel.ui.mine;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Opens the page's links in the same WebView.
 */
class FeedBackWebClient extends WebViewClient {
	final FeedBack activity;

	FeedBackWebClient(FeedBack activity) {
		this.activity = activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		return true;
	}
}
