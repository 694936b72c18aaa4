package com.al.zhuan.utility;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Opens the links of a page in the same WebView rather than in a browser.
 */
public class webViewClient extends WebViewClient {

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		return true;
	}
}
