/*
 * Shows the about page. onCreate sets the layout and title bar, then loadWebView loads one fixed
 * URL into the WebView and turns off its zoom and scroll bars.
 */
package com.obrerel.ui.mine;

import android.content.Context;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.obrerel.R;
import com.obrerel.ui.ChildActivity;

/**
 * 关于我们
 *
 */
public class AboutMe extends ChildActivity {

	private Context context = this;
	
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_mine_aboutme);
		initTitleBar(R.string.aboutme);
		showTitle(false, true, false, false);
		loadWebView();
	}
	

	
	/**
	 * 装载网页
	 */
	private void loadWebView(){
		webView = (WebView)findViewById(R.id.webview);
		// The id query value picks which page the endpoint returns. FaqActivity, FeedBack and
		// Helps load the same endpoint with other id values.
		webView.loadUrl("http://api.shop.example/User!aboutUs.html?appid=YOUR_APP_ID&ciphertext=YOUR_CIPHERTEXT&clientid=YOUR_CLIENT_ID&t=20150403163254&id=14");
		WebSettings webSettings = webView.getSettings();
		webSettings.setBuiltInZoomControls(false);
		webSettings.setSupportZoom(false);
		// Zoom is switched off both as a gesture and as on-screen controls.
		webSettings.setDisplayZoomControls(false);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(false);
		// Overview mode on, wide viewport off and single-column layout together keep the page laid
		// out at the view's own width rather than a wider virtual viewport.
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webView.setVerticalScrollBarEnabled(false);
		webView.setVerticalScrollbarOverlay(false);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setHorizontalScrollbarOverlay(false);
		// Page events go to AboutMeWebClient, which is built with this activity.
		webView.setWebViewClient(new AboutMeWebClient(this));
	}

}
