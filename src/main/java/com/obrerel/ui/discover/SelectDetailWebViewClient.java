/*
 * Takes over every link the WebView tries to open. Links carrying an Index/ path become actions on
 * the detail activity instead of page loads.
 */
package com.obrerel.ui.discover;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * 拦截页面内链接，把Index/之后的参数交给页面处理
 */
class SelectDetailWebViewClient extends WebViewClient{
	final DisCover_SelectDetailActivity activity;

	SelectDetailWebViewClient(DisCover_SelectDetailActivity discover_SelectDetailActivity) {
		super();
		this.activity=discover_SelectDetailActivity;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		//页面加载完成时调用
		super.onPageFinished(view, url);
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		//页面加载开始时调用
		super.onPageStarted(view, url, favicon);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		String [] list;
		try {
			// Decoding first lets a percent-encoded 类型 match. For a URL like a/Index/类型=1 the
			// split gives [a/, 类型=1], and with more than one Index/ only the text up to the second
			// is kept.
			list = URLDecoder.decode(url, "UTF-8").split("Index/");
			if (list.length > 1) {
				//截取后的参数
				String code = list[1];
				if (code.contains("类型")) {
					activity.handleJsAction(code);
				}
			}
		}catch (UnsupportedEncodingException | IllegalArgumentException e) {
			// UTF-8 is always supported; a "%" without two hex digits after it cannot be decoded,
			// and such a link is dropped like any other.
			e.printStackTrace();
		}
		// Returning true for every URL means the WebView never navigates itself, even for links
		// without Index/.
		return true;
	}
}
