/*
 * Lists the stores that match a search term passed in the "search" extra. The term is URL-encoded,
 * sent as a GET through this screen's Volley queue, and the JSON reply is parsed by Gson into
 * SearchStoreInfo. On status "1" the stores fill the list and a tap opens StoreActivity with that
 * store's id; any other status toasts the server's out_txt.
 */
package com.dorrirel.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorrirel.R;
import com.dorrirel.adapter.SearchStoreAdapter;
import com.dorrirel.consts.UrlConst;
import com.dorrirel.entity.SearchStoreBean;
import com.dorrirel.entity.SearchStoreInfo;
import com.dorrirel.pulltorefresh.MlistView;
import com.dorrirel.util.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;

/***
 * 店铺列表
 */
public class StoreListActivity extends Activity implements View.OnClickListener {

	private StoreListActivity mContext;
	private ImageButton back;
	private MlistView listview;
	private RequestQueue mQueue;
	private Gson gson;

	private String search_str;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_list_layout);
		mContext = this;
		// Null when the starting intent carries no "search" extra.
		search_str = getIntent().getStringExtra("search");
		init();
	}

	/**
	 * 初始化控件
	 */
	private void init() {
		back = (ImageButton) findViewById(R.id.store_lsit_back);
		listview = (MlistView) findViewById(R.id.store_listview);

		mQueue = Volley.newRequestQueue(mContext);
		gson = new Gson();

		back.setFocusable(true);
		back.setFocusableInTouchMode(true);
		back.requestFocus();

		getListData();
		back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.store_lsit_back:
			mContext.finish();
			break;
		}
	}
	
	/** 获取店铺列表数据 */
	private void getListData() {
		// 搜索词需编码后再拼入查询串
		String search = search_str;
		// A null term skips encoding, and string concatenation then puts the literal text "null"
		// into the URL.
		if (search != null) {
			try {
				// Spaces and non-ASCII characters are escaped, for example "a b" becomes "a+b".
				// The Java platform always supports UTF-8, so the catch is not expected to run.
				search = URLEncoder.encode(search, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		String url = UrlConst.getStoreListData + "&search=" + search;
		StringRequest request = new StringRequest(StringRequest.Method.GET, url, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				// Parse failures are only printed, and the list stays empty.
				try {
					parseData(response);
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

	/**
	 * 解析店铺列表数据 
	 * @param response
	 */
	protected void parseData(String response) {
		Type type = new TypeToken<SearchStoreInfo>() {
		}.getType();
		SearchStoreInfo info = gson.fromJson(response, type);
		String code = info.status;
		String tis = info.out_txt;
		if ("1".equals(code)) {
			// Final so the click listener can capture it. The clicked position indexes this same
			// list that the adapter displays.
			final ArrayList<SearchStoreBean> arr = info.data;
			SearchStoreAdapter adapter = new SearchStoreAdapter(mContext, arr,mQueue);
			listview.setAdapter(adapter);
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					startActivity(new Intent(mContext, StoreActivity.class).putExtra("storeId", arr.get(position).store_id));
				}
			});
		} else {
			ToastUtil.toast(mContext, tis);
		}
	}
}
