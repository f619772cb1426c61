/*
 * Shows a fixed web page in a WebView that is built in code rather than inflated from a layout.
 */
package com.obrerel.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The store tab's second page (fragment_web): the mothers' circle web page.
 */
public class StoreWebFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		WebView webView = new WebView(getActivity());
		// Without a WebViewClient, clicked links would open in an outside browser; this client
		// keeps navigation inside the view.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl("http://api.shop.example/User!aboutUs.html?appid=YOUR_APP_ID&ciphertext=YOUR_CIPHERTEXT&clientid=YOUR_CLIENT_ID&t=20150403163254&id=20");
		return webView;
	}
}
