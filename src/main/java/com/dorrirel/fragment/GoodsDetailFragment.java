/*
 * Shows the goods' description page in a WebView. The goods id comes from the constructor or, when
 * it is absent, from the host activity's "goodsId" extra. One GET to getGoodsUrl returns a JSON
 * object. On status "1" its "link" is loaded; otherwise "out_txt" is shown.
 */
package com.dorrirel.fragment;

import org.json.JSONObject;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dorrirel.R;
import com.dorrirel.consts.UrlConst;
import com.dorrirel.util.ToastUtil;

/** The "详情" tab of a goods: the goods' description page (getGoodsUrl) in a WebView. */
public class GoodsDetailFragment extends Fragment {
	private String goodsId;
	private WebView webView;

	public GoodsDetailFragment(String goodsId) {
		this.goodsId = goodsId;
	}

	// Android uses this constructor when it re-creates the fragment; onCreateView then takes goodsId
	// from the goods page's intent.
	public GoodsDetailFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.goods_detail_fragment, container, false);
		// A fragment re-created through the empty constructor has no goodsId, so it is read from
		// the intent that opened the page.
		if (goodsId == null) {
			goodsId = getActivity().getIntent().getStringExtra("goodsId");
		}
		webView = (WebView) view.findViewById(R.id.goods_detail_webview);
		// With a WebViewClient set, links followed inside the page load in this WebView rather
		// than opening a separate browser.
		webView.setWebViewClient(new WebViewClient());
		getWebUrl();
		return view;
	}

	private void getWebUrl() {
		// For example, goods id "15" asks for getGoodsUrl + "&goods_id=15".
		StringRequest request = new StringRequest(Method.GET, UrlConst.getGoodsUrl + "&goods_id=" + goodsId,
				new Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject obj = new JSONObject(response);
							if ("1".equals(obj.getString("status"))) {
								webView.loadUrl(obj.getString("link"));
							} else {
								ToastUtil.toast(getActivity(), obj.getString("out_txt"));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});
		Volley.newRequestQueue(getActivity()).add(request);
	}
}
