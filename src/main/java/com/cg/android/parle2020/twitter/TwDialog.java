package com.cg.android.parle2020.twitter;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows Twitter's authorization page in a WebView and hands the verifier on to TwitterApp when the
 * page sends the WebView to the callback URL.
 */
class TwDialog extends Dialog {

	TwDialog(Context context, String url, final TwitterApp twitter) {
		super(context);
		WebView webView = new WebView(context);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (!url.startsWith(TwitterApp.CALLBACK_URL)) {
					return false;
				}
				dismiss();
				twitter.onVerifier(Uri.parse(url).getQueryParameter("oauth_verifier"));
				return true;
			}
		});
		webView.loadUrl(url);
		setContentView(webView);
	}
}
