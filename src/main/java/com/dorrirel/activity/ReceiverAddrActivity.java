/*
 * Lists the member's saved receiving addresses and opens the add-address screen. onCreate records
 * the screen width, the member id from the "user" preferences and an optional "flag" extra, then
 * init sends a POST for the addresses. parseAddrData turns the reply into an AddrInfo with Gson.
 * On status "1" it gives the list a new AddrAdapter carrying the width, the shared queue and the
 * flag. A new intent delivered to this activity reloads the list the same way.
 */
package com.dorrirel.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorrirel.R;
import com.dorrirel.adapter.AddrAdapter;
import com.dorrirel.consts.UrlConst;
import com.dorrirel.entity.AddrBean;
import com.dorrirel.entity.AddrInfo;
import com.dorrirel.pulltorefresh.MlistView;
import com.dorrirel.util.ToastUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 地址选择Activity类
 * 
 */
public class ReceiverAddrActivity extends Activity implements OnClickListener {
	private ImageButton back;
	private ImageButton addAddr;
	private ReceiverAddrActivity mContext;
	private int width;
	private MlistView listview;
	private RequestQueue mQueue;
	private Gson gson;
	// 获取账号ID
	private String userId;
	private String flag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.receiver_addr_activity);
		mContext = this;
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Width of the default display in pixels, passed on to the adapter.
		width = dm.widthPixels;
		SharedPreferences sp = getSharedPreferences("user",
				Context.MODE_PRIVATE);
		userId = sp.getString("userId", "");
		// Null when the caller set no "flag" extra. The value is handed to AddrAdapter as is.
		flag = getIntent().getStringExtra("flag");
		init();
	}

	private void init() {
		back = (ImageButton) findViewById(R.id.addr_activity_back);
		addAddr = (ImageButton) findViewById(R.id.addr_activity_addAddr);
		listview = (MlistView) findViewById(R.id.addr_activity_listview);
		mQueue = Volley.newRequestQueue(mContext);
		gson = new Gson();
		getAddrData();
		back.setOnClickListener(this);
		addAddr.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.addr_activity_back:
			finish();
			break;
		case R.id.addr_activity_addAddr:
			Intent intent = new Intent(mContext, AddAddrActivity.class);
			// The extra is set only when present, so AddAddrActivity sees no "flag" key when this
			// screen received none.
			if(flag != null){
				intent.putExtra("flag", flag);
			}
			startActivity(intent);
			break;
		default:
			break;
		}

	}

	// AddAddrActivity returns here after an add or an edit: the list is loaded again.
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		getAddrData();
	}

	/**
	 * 请求获取用户收货地址数据
	 */
	private void getAddrData() {
		StringRequest request = new StringRequest(Request.Method.POST,
				UrlConst.getAddr, new Listener<String>() {

					public void onResponse(String s) {
						try {
							parseAddrData(s);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					public void onErrorResponse(VolleyError volleyError) {
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				HashMap<String, String> map = new HashMap<String, String>();
				// Sent as a form field in the POST body rather than in the URL.
				map.put("member_id", userId);
				return map;
			}

		};
		mQueue.add(request);
	}

	/**
	 * 解析获取的用户数据
	 * 
	 * @param s
	 */
	protected void parseAddrData(String s) {
		Type type = new TypeToken<AddrInfo>() {
		}.getType();
		AddrInfo info = gson.fromJson(s, type);
		String code=info.status;
		String tis=info.out_txt;
		if("1".equals(code)){
			ArrayList<AddrBean> arr=info.data;
			// Each successful load replaces the adapter, so the list shows the latest reply
			// instead of adding to the old rows.
			listview.setAdapter(new AddrAdapter(mContext, arr, width, mQueue,flag));
		}else{
			ToastUtil.toast(mContext, tis);
		}
	}

}
