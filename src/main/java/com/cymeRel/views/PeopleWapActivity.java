/*
 * Shows the site at URLConstants.WAP_URL in a WebView with JavaScript on, a progress bar that
 * tracks page loading and hides at 100, and a back key that steps back through the WebView's
 * history before falling through to normal handling.
 */
package com.cymeRel.views;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.cymeRel.common.URLConstants;

/**
 * 手机网站页面
 */
public class PeopleWapActivity extends BaseActivity {

	private WebView webView;
	private ProgressBar progressBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.peoplewap);
		progressBar = (ProgressBar) findViewById(R.id.people_progress);
		webView = (WebView) findViewById(R.id.people_wap);
		webView.getSettings().setJavaScriptEnabled(true);
		// 网站内的链接仍在本页面中打开
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true tells the WebView the link was handled here, after loading it
				// into this same view.
				view.loadUrl(url);
				return true;
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progressBar.setProgress(newProgress);
				// Visible for any value below 100, so a new page load brings the bar back after an
				// earlier load hid it.
				progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
			}
		});
		webView.loadUrl(URLConstants.WAP_URL);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 返回键先在网站内后退
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		// Reached when there is no page to go back to or for any other key, leaving the event to
		// the superclass.
		return super.onKeyDown(keyCode, event);
	}

}
