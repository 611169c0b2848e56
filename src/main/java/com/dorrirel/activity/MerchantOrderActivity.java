/*
 * Loads one store's orders with a single GET as soon as the screen opens and fills the list from
 * the parsed reply. The store id comes from the "storeId" extra and travels in the URL. There is
 * no reload, so the list shows the result of that one request.
 */
package com.dorrirel.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ListView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.dorrirel.R;
import com.dorrirel.adapter.MerchantOrderAdapter;
import com.dorrirel.consts.UrlConst;
import com.dorrirel.entity.OrderEntityInfo;
import com.dorrirel.util.ToastUtil;

/**
 * 商家当天订单: the orders the store of the "storeId" extra got today.
 */
public class MerchantOrderActivity extends Activity implements View.OnClickListener {
	private MerchantOrderActivity mContext;
	private ImageButton back;
	private ListView listview;
	private RequestQueue mQueue;
	private String storeId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.merchant_order_layout);
		mContext = this;
		// Null when the store page was tapped before its data came; the server then knows no store.
		storeId = getIntent().getStringExtra("storeId");
		back = (ImageButton) findViewById(R.id.merchant_order_back);
		listview = (ListView) findViewById(R.id.merchant_order_listview);
		mQueue = Volley.newRequestQueue(mContext);
		back.setOnClickListener(this);
		getOrder();
	}

	private void getOrder() {
		// The id is joined with "&" as a further query parameter of the base URL. "12" gives
		// ...&store_id=12, and a null id gives ...&store_id= with an empty value.
		String url = UrlConst.getMerchantOrder + "&store_id=" + (storeId == null ? "" : storeId);
		StringRequest request = new StringRequest(StringRequest.Method.GET, url, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				try {
					OrderEntityInfo info = new Gson().fromJson(response, OrderEntityInfo.class);
					// Only status "1" fills the list; otherwise the server's out_txt is shown as a
					// toast and the list stays empty.
					if ("1".equals(info.status)) {
						listview.setAdapter(new MerchantOrderAdapter(mContext, info.data));
					} else {
						ToastUtil.toast(mContext, info.out_txt);
					}
				} catch (Exception e) {
					// A reply that Gson cannot parse is only logged.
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
		if (v.getId() == R.id.merchant_order_back) {
			finish();
		}
	}
}
