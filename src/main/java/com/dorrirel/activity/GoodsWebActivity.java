/*
 * Opens the page whose URL comes in the "web" intent extra in a full-screen WebView. The page can
 * run JavaScript, read files, use built-in zoom controls and lay out in a single column that fits
 * the screen width.
 */
package com.dorrirel.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.dorrirel.R;

@SuppressLint("SetJavaScriptEnabled")
public class GoodsWebActivity extends Activity {

	private WebView webview;
	private String uri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods_web_layout);
		// Errors while reading the extra or setting up the WebView are caught and printed, so the
		// screen stays open with whatever layout was set.
		try {
			uri = getIntent().getStringExtra("web");
			init();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void init() {
		webview = (WebView) findViewById(R.id.shouye_webview);
		WebSettings setting = webview.getSettings();
		setting.setJavaScriptEnabled(true);
		setting.setAllowFileAccess(true);
		setting.setBuiltInZoomControls(true);
		setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		setting.setLoadWithOverviewMode(true);
		webview.loadUrl(uri);

	}
}
