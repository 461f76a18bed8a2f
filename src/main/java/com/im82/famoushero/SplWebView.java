package com.im82.famoushero;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A web view overlay. Links open inside it, not in the browser, so Back steps through its
 * history.
 */
public class SplWebView extends WebView {

	public SplWebView(Context context) {
		super(context);
		setWebViewClient(new WebViewClient());
	}
}
