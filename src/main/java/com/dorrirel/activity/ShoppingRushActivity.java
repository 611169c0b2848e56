/*
 * Shows a shopping-rush web page. On create it fetches JSON from UrlConst.getShoppingRush and,
 * when status is "1", loads the returned "link" into the WebView. Scripts on that page can call
 * AndroidWebView.firstPage(goodsId) to open the goods detail screen for that id.
 */
package com.dorrirel.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dorrirel.R;
import com.dorrirel.consts.UrlConst;

import org.json.JSONObject;

/**
 * 购物抢购页面
 */
@SuppressLint("SetJavaScriptEnabled")
public class ShoppingRushActivity extends Activity implements View.OnClickListener {

	private ShoppingRushActivity mContext;
	// 请求队列
	private RequestQueue mQueue;

	private WebView webview;
	private WebSettings setting;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shopping_rush_layout);
		mContext = this;
		init();
	}

	private void init() {
		webview = (WebView) findViewById(R.id.shopping_rush_webview);
		setting = webview.getSettings();
		// The page and its calls into the AndroidWebView bridge both depend on JavaScript.
		setting.setJavaScriptEnabled(true);
		setting.setAllowFileAccess(true);
		setting.setBuiltInZoomControls(true);
		// Together with overview mode, this fits the page to the screen width in one column.
		setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		setting.setLoadWithOverviewMode(true);
		mQueue = Volley.newRequestQueue(mContext);
		
		// The bridge is registered before any URL loads, so the page's scripts find the
		// AndroidWebView object from the first load.
		webview.addJavascriptInterface(new DemoJavaScriptInterface(), "AndroidWebView");
		
		// The fetch is asynchronous, and the WebView stays blank until a status "1" response
		// supplies a link.
		getWebData();
	}
	private void getWebData() {
		StringRequest request = new StringRequest(Method.GET, UrlConst.getShoppingRush, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject obj = new JSONObject(response);
					String code = obj.getString("status");
					// A status other than "1", or a missing "link", leaves the page empty. The
					// exception is only printed.
					if("1".equals(code)) {
						String uri = obj.getString("link");
						webview.loadUrl(uri);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				
			}
		});
		mQueue.add(request);
	}

	@Override
	public void onClick(View v) {
	}
	
	private class DemoJavaScriptInterface {

		DemoJavaScriptInterface() {
		}

		/**
		 * 由页面脚本调用，打开商品详情
		 */
		@JavascriptInterface
		public void firstPage(String goodsId) {
			// @JavascriptInterface makes this callable from page scripts. goodsId is forwarded
			// unchanged as the "goodsId" extra.
			Intent in = new Intent(mContext, GoodsInfoActivity.class);
			in.putExtra("goodsId", goodsId);
			startActivity(in);
		}
	}
	
}
