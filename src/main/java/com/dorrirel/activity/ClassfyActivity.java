/*
 * Shows a two-level category browser: a request fetches the category tree, the left list shows the
 * top categories and the right list shows the sub-categories of the selected one. getClassData
 * queues the GET, and parseData turns the JSON into ClassInfo and, on status "1", builds both
 * adapters, opening on the first category's children. Clicks on the left list then swap the data
 * in the existing right adapter instead of creating a new one. Back closes the screen and search
 * opens SearchActivity.
 */
package com.dorrirel.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorrirel.R;
import com.dorrirel.adapter.ClassTypeAdapter;
import com.dorrirel.adapter.SecondClassAdapter;
import com.dorrirel.consts.UrlConst;
import com.dorrirel.entity.ClassInfo;
import com.dorrirel.entity.ClassOne;
import com.dorrirel.entity.ClassSecond;
import com.dorrirel.pulltorefresh.MlistView;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class ClassfyActivity extends Activity implements OnClickListener{
	private ClassfyActivity mContext;
	private ImageButton back,search;          
	private ListView listType;
	private MlistView listData;
	private ClassTypeAdapter adapter;
	private SecondClassAdapter secondAdapter;
	private RequestQueue mQueue;
	private Gson gson;
	private ArrayList<ClassOne> arr;
	private ImageView ad;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.classfy_activity_layout);
		mContext = this;
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		init();
	}

	private void init() {
		back = (ImageButton) findViewById(R.id.classfy_back);
		search = (ImageButton) findViewById(R.id.classfy_btn_search);
		listType = (ListView) findViewById(R.id.classfy_listview_type);
		listData = (MlistView) findViewById(R.id.listview02);
		ad = (ImageView) findViewById(R.id.classfy_iv_ad);
		
		// The queue is also passed to both adapters, so all requests on this screen share it.
		mQueue = Volley.newRequestQueue(mContext);
		gson = new Gson();
		getClassData();
		back.setOnClickListener(this);
		search.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.classfy_back:
			finish();
			break;
		case R.id.classfy_btn_search:
			startActivity(new Intent(mContext, SearchActivity.class));
			break;
		default:
			break;
		}
	}

	/**
	 * Any exception from parsing, such as malformed JSON or an empty category list, is caught in
	 * onResponse, so the lists just stay empty.
	 */
	private void getClassData() {
		StringRequest request = new StringRequest(Method.GET, UrlConst.getClassData, 
			new Listener<String>(){
			@Override
			public void onResponse(String response) {
				try {
					parseData(response);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		});
		mQueue.add(request);
	}

	protected void parseData(String response) {
		// Gson maps the whole response onto ClassInfo; status and data are then read from its
		// fields.
		Type type = new TypeToken<ClassInfo>() {}.getType();
		ClassInfo info = gson.fromJson(response, type);
		String code = info.status;
		if("1".equals(code)){
			arr = info.data;
			adapter = new ClassTypeAdapter(mContext, arr, mQueue, ad);
			listType.setAdapter(adapter);
			// The right list starts with the children of item 0; arr.get(0) throws on an empty
			// list.
			setSecondList(arr.get(0).xia);
		}
		listType.setOnItemClickListener(new OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Clicks rely on arr and secondAdapter set by a successful parse above.
				ClassOne category = arr.get(position);
				// Clicking row 2 passes position 2 to the left adapter and puts arr.get(2).xia
				// into the right adapter, and both are redrawn.
				adapter.setSelectID(position);
				adapter.notifyDataSetChanged();
				secondAdapter.setData(category.xia);
				secondAdapter.notifyDataSetChanged();
			}
		});
	}

	protected void setSecondList(ArrayList<ClassSecond> seconds) {
		// Called once per successful parse; later selections reuse this adapter through setData.
		secondAdapter = new SecondClassAdapter(mContext, seconds, mQueue);
		listData.setAdapter(secondAdapter);
	}
}
