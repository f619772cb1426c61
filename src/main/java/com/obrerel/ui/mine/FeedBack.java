/*
 * Shows the feedback page. onCreate sets the layout and title bar, then loadWebView loads a fixed
 * URL and sets the view's zoom, layout and scroll-bar options.
 */
package com.obrerel.ui.mine;

import android.content.Context;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.obrerel.R;
import com.obrerel.ui.ChildActivity;

/**
 * 意见反馈
 *
 */
public class FeedBack extends ChildActivity {

	private Context context = this;
	
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_mine_feedback);
		initTitleBar(R.string.feedback);
		showTitle(false, true, false, false);
		loadWebView();
	}
	
	/**
	 * 装载网页
	 */
	private void loadWebView(){
		webView = (WebView)findViewById(R.id.webview);
		// Same endpoint as AboutMe; the id query value here is 7, the same value Helps passes.
		webView.loadUrl("http://api.shop.example/User!aboutUs.html?appid=YOUR_APP_ID&ciphertext=YOUR_CIPHERTEXT&clientid=YOUR_CLIENT_ID&t=20150403163254&id=7");
		WebSettings webSettings = webView.getSettings();
		// Zoom is disabled both as a gesture and as on-screen controls.
		webSettings.setBuiltInZoomControls(false);
		webSettings.setSupportZoom(false);
		webSettings.setDisplayZoomControls(false);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(false);
		// Single-column layout with overview mode on and wide viewport off keeps the page at the
		// view's own width.
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webView.setVerticalScrollBarEnabled(false);
		webView.setVerticalScrollbarOverlay(false);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setHorizontalScrollbarOverlay(false);
		// Page events go to FeedBackWebClient, which is constructed with this activity.
		webView.setWebViewClient(new FeedBackWebClient(this));
	}

}
