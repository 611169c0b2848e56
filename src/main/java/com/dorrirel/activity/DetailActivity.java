/*
 * Lists account detail entries of one of two kinds, chosen by the "type" extra, with
 * pull-to-refresh and load-more paging. getListData fetches a page and parseData replaces the
 * list, while getListRefreshData fetches a further page and parseRefreshData appends to it. Type
 * "1" parses into DetailInfo shown by DetailAdapter, and type "2" into DetailInfo02 shown by
 * DetailAdapter02. The lists all and all02, the adapters and the page counter are shared across
 * these calls. Each path ends by telling the refresh layout whether the refresh or load-more
 * succeeded.
 */
package com.dorrirel.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;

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
import com.dorrirel.adapter.DetailAdapter;
import com.dorrirel.adapter.DetailAdapter02;
import com.dorrirel.consts.UrlConst;
import com.dorrirel.entity.DetailInfo;
import com.dorrirel.entity.DetailInfo02;
import com.dorrirel.entity.DtailBean;
import com.dorrirel.entity.DtailBean02;
import com.dorrirel.pulltorefresh.PullToRefreshLayout;
import com.dorrirel.pulltorefresh.PullToRefreshLayout.OnRefreshListener;
import com.dorrirel.pulltorefresh.PullableListView;
import com.dorrirel.util.ToastUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class DetailActivity extends Activity implements OnClickListener,OnRefreshListener{
	private DetailActivity mContext;
	private ImageButton back;
	private String userId,type;
	private DetailAdapter adapter;
	private DetailAdapter02 adapter02;
	private RequestQueue mQueue;
	private Gson gson;
	private PullToRefreshLayout refresh;
	private PullableListView listview;
	/**
	 * Last page requested; load-more raises it first and failures lower it again, while a
	 * successful full reload sets it back to 1.
	 */
	private int page = 1;
	private ArrayList<DtailBean> all = new ArrayList<DtailBean>();
	private ArrayList<DtailBean02> all02 = new ArrayList<DtailBean02>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail_activity_layout);
		mContext = this;
		SharedPreferences cookie = getSharedPreferences("user", MODE_PRIVATE);
		userId = cookie.getString("userId", "");
		// Only "1" or "2" is handled by the parsers; any other value leaves every response
		// unparsed and the refresh layout never finished.
		type = getIntent().getStringExtra("type");
		init();
	}

	private void init() {
		back = (ImageButton) findViewById(R.id.detail_back);
		refresh = (PullToRefreshLayout) 
				findViewById(R.id.detail_activity_refresh);
		listview = (PullableListView) 
				findViewById(R.id.detail_listview);
		mQueue = Volley.newRequestQueue(mContext);
		gson = new Gson();
		// The first load goes through the full-reload path, so it also sets page to 1 on success.
		getListData(1);
		
		back.setOnClickListener(this);
		refresh.setOnRefreshListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.detail_back:
			finish();
			break;

		default:
			break;
		}
	}
	
	private void getListData(int pageNum){
		String url = UrlConst.getDetailData+"&member_id="+userId+"&type="
				+type+"&page="+String.valueOf(pageNum);
		StringRequest request = new StringRequest(Method.GET, url,
				new Listener<String>(){

			@Override
			public void onResponse(String response) {
				parseData(response);
			}}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						refresh.refreshFinish(PullToRefreshLayout.FAIL);
					}
				});
		mQueue.add(request);
	}
	
	private void getListRefreshData(int pageNum){
		String url = UrlConst.getDetailData+"&member_id="+userId+"&type="
				+type+"&page="+String.valueOf(pageNum);
		StringRequest request = new StringRequest(Method.GET, url,
				new Listener<String>(){

					@Override
					public void onResponse(String response) {
						parseRefreshData(response);
					}}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Undoes the increment from onLoadMore so the same page is asked for next
						// time, e.g. page 3 fails and the counter drops back to 2.
						page--;
						refresh.loadmoreFinish(PullToRefreshLayout.FAIL);
					}
				});
		mQueue.add(request);
	}

	private void parseData(String response) {
		if("1".equals(type)){
			// Inside this block type is the Gson Type and shadows the field, whose value was
			// already tested above.
			Type type = new TypeToken<DetailInfo>() {}.getType();
			DetailInfo info = gson.fromJson(response, type);
			String code = info.status;
			String tis = info.out_txt;
			if("1".equals(code)){
				ArrayList<DtailBean> arr = info.data;
				// Full reload: old entries are dropped and a new adapter is set, so the list shows
				// only the first page.
				if(all.size()>0) all.clear();
				all.addAll(arr);
				adapter = new DetailAdapter(mContext, all);
				listview.setAdapter(adapter);
				page = 1;
				refresh.refreshFinish(PullToRefreshLayout.SUCCEED);
			}else{
				// The server message is shown only on failure; the list keeps its previous
				// contents.
				ToastUtil.toast(mContext, tis);
				refresh.refreshFinish(PullToRefreshLayout.FAIL);
			}
		}else if("2".equals(type)){
			Type type02 = new TypeToken<DetailInfo02>() {}.getType();
			DetailInfo02 info02 = gson.fromJson(response, type02);
			String code = info02.status;
			String tis = info02.out_txt;
			if("1".equals(code)){
				ArrayList<DtailBean02> arr02 =	info02.data;
				// Example: after pages 1 to 3 are loaded, a pull-to-refresh empties all02 and
				// refills it with page 1 only.
				if(all02.size()>0) all02.clear();
				all02.addAll(arr02);
				adapter02 = new DetailAdapter02(mContext, all02);
				listview.setAdapter(adapter02);
				page = 1;
				refresh.refreshFinish(PullToRefreshLayout.SUCCEED);
			}else{
				ToastUtil.toast(mContext, tis);
				refresh.refreshFinish(PullToRefreshLayout.FAIL);
			}
		}
	}

	
	protected void parseRefreshData(String response) {
		if("1".equals(type)){
			Type type = new TypeToken<DetailInfo>() {}.getType();
			DetailInfo info = gson.fromJson(response, type);
			String code = info.status;
			String tis = info.out_txt;
			if("1".equals(code)){
				ArrayList<DtailBean> arr = info.data;
				// Appends after the existing entries in the same list the adapter was built with,
				// then notifies it rather than building a new adapter.
				all.addAll(arr);
				// Appending uses the adapter built by an earlier successful parseData, or builds it
				// here if that load failed.
				if(adapter == null){
					adapter = new DetailAdapter(mContext, all);
					listview.setAdapter(adapter);
				}
				adapter.notifyDataSetChanged();
				refresh.loadmoreFinish(PullToRefreshLayout.SUCCEED);
			}else{
				ToastUtil.toast(mContext, tis);
				// A refused page is undone like a network failure, so the next load-more retries
				// the same number.
				page--;
				refresh.loadmoreFinish(PullToRefreshLayout.FAIL);
			}
		}else if("2".equals(type)){
			Type type02 = new TypeToken<DetailInfo02>() {}.getType();
			DetailInfo02 info02 = gson.fromJson(response, type02);
			String code = info02.status;
			String tis = info02.out_txt;
			if("1".equals(code)){
				ArrayList<DtailBean02> arr02 =	info02.data;
				all02.addAll(arr02);
				if(adapter02 == null){
					adapter02 = new DetailAdapter02(mContext, all02);
					listview.setAdapter(adapter02);
				}
				// Same append path as above, for the second kind of entry.
				adapter02.notifyDataSetChanged();
				refresh.loadmoreFinish(PullToRefreshLayout.SUCCEED);
			}else{
				ToastUtil.toast(mContext, tis);
				page--;
				refresh.loadmoreFinish(PullToRefreshLayout.FAIL);
			}
		}
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// Keeps the layout passed by the callback so the later finish call goes to it.
		this.refresh = pullToRefreshLayout;
		getListData(1);
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		this.refresh = pullToRefreshLayout;
		// The page count is raised before the request is sent and lowered again if the load fails.
		page ++ ;
		getListRefreshData(page);
	}

}
