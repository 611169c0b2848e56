/*
 * Loads a member's footprint records from the server one page at a time and shows them in a
 * pull-to-refresh list, with a button that asks the server to delete them. onCreate reads the
 * stored userId and the screen width, then init wires the views and requests page 1. A pull-down
 * goes through getListData and parsePrint, which replace the shared list and rebuild the adapter,
 * while a load-more goes through getListRefreshData and parseRefreshPrint, which append to that
 * same list. The page counter is shared: it returns to 1 after a successful refresh and steps back
 * by one when a load-more fails, so the next load-more asks for that page again.
 */
package com.dorrirel.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorrirel.R;
import com.dorrirel.adapter.FootPrintAdapter;
import com.dorrirel.consts.UrlConst;
import com.dorrirel.entity.FootPrintBean;
import com.dorrirel.entity.FootPrintInfo;
import com.dorrirel.pulltorefresh.PullToRefreshLayout;
import com.dorrirel.pulltorefresh.PullToRefreshLayout.OnRefreshListener;
import com.dorrirel.pulltorefresh.PullableListView;
import com.dorrirel.util.ToastUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FootActivity extends Activity implements OnClickListener,		OnRefreshListener{

	/**
	 * The activity itself, used as the Context for Volley, toasts and the adapter.
	 */
	private FootActivity mContext;
	private ImageButton back;
	private TextView clear;
	private PullToRefreshLayout refresh;
	private PullableListView listview;
	private Gson gson;

	/**
	 * Number of the last page requested; load-more increments it before asking, so after a refresh
	 * the next request is page 2.
	 */
	private int page=1;
	/**
	 * Owned by the activity and handed to every adapter it builds, so changes made here in place
	 * reach the list view after notifyDataSetChanged.
	 */
	private ArrayList<FootPrintBean> list=new ArrayList<FootPrintBean>();
	/**
	 * Stays null until the first successful parse, which is why parseRefreshPrint checks it.
	 */
	private FootPrintAdapter adapter;
	private RequestQueue mQueue;
	private int width;
	/**
	 * Empty when nothing is stored under "userId" in the "user" preferences; it is still sent as
	 * member_id.
	 */
	private String userId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features have to be requested before any content is set, so this precedes
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.foot_activity_layout);
		mContext=this;
		SharedPreferences sp = getSharedPreferences("user",Context.MODE_PRIVATE);
		userId=sp.getString("userId","");
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		
		// Runs after userId and width are set because the first request and the adapter it leads
		// to both read them.
		init();
		
	}

	private void init() {

		back=(ImageButton)findViewById(R.id.foot_print_back);
		clear=(TextView)findViewById(R.id.foot_print_clear);
		refresh=(PullToRefreshLayout)findViewById(R.id.foot_print_refresh);
		listview=(PullableListView)findViewById(R.id.mine_save_listview);
		
		// The queue must exist before getListData(1) adds the first request to it.
		mQueue = Volley.newRequestQueue(mContext);
		gson=new Gson();
		getListData(1);
		
		back.setOnClickListener(this);
		clear.setOnClickListener(this);
		refresh.setOnRefreshListener(this);
	}

	public void onClick(View v) {
		switch(v.getId()){
		case R.id.foot_print_back:
			finish();
			break;
		case R.id.foot_print_clear:
			clearData();
			break;
		}
	}

	/**
	 * POSTs member_id and page; a reply goes to parsePrint and a network error finishes the
	 * pull-down as failed. pageNum is final so the anonymous getParams, which Volley calls when it
	 * builds the request body, can read it.
	 */
	private void getListData(final int pageNum) {
		StringRequest request= new StringRequest(Method.POST, UrlConst.getFootPrint, new Listener<String>() {
			
			public void onResponse(String response) {
				
				// A reply that cannot be parsed is only printed here, so neither refreshFinish
				// call runs for it.
				try {
					parsePrint(response);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		},new Response.ErrorListener() {
									
			public void onErrorResponse(VolleyError error) {
				refresh.refreshFinish(PullToRefreshLayout.FAIL);
			}
		}){
			protected Map<String, String> getParams()
					throws AuthFailureError {
				
				HashMap<String, String> map=new HashMap<String, String>();
				map.put("member_id",userId);
				map.put("page", String.valueOf(pageNum));
				
				return map;
			}
			
		};
		mQueue.add(request);
	}
	
	/**
	 * Same request as getListData, but its result is appended by parseRefreshPrint and it ends the
	 * load-more indicator instead of the pull-down one.
	 */
	private void getListRefreshData(final int pageNum) {
		StringRequest request= new StringRequest(Method.POST, UrlConst.getFootPrint, new Listener<String>() {
			
			public void onResponse(String response) {
				
				try {
					parseRefreshPrint(response);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		},new Response.ErrorListener() {
									
			public void onErrorResponse(VolleyError error) {
				// Undoes the increment from onLoadMore: if page went from 2 to 3 and the call
				// fails, page returns to 2 and the next load-more asks for 3 again.
				page--;
				refresh.loadmoreFinish(PullToRefreshLayout.FAIL);
			}
		}){
			protected Map<String, String> getParams()
					throws AuthFailureError {
				
				HashMap<String, String> map=new HashMap<String, String>();
				map.put("member_id",userId);
				map.put("page", String.valueOf(pageNum));
				
				return map;
			}
			
		};
		mQueue.add(request);
	}

	protected void parsePrint(String response) {
		Type type=new TypeToken<FootPrintInfo>(){}.getType();
		FootPrintInfo info = gson.fromJson(response, type);
		
		String code=info.status;
		String tis=info.out_txt;
		
		// Status "1" means success; equals on the literal also handles a missing status without
		// throwing.
		if("1".equals(code)){
			ArrayList<FootPrintBean> arr = info.data;
			//每次下来刷新，正确解析出后，就先清空再添加
			if(list.size()>0){
				list.clear();
			}
			list.addAll(arr);
			
			// A fresh adapter is set on every successful refresh, so the list view starts again
			// from the top of page 1.
			adapter=new FootPrintAdapter(mContext, list, width, mQueue, userId);
			listview.setAdapter(adapter);
		
			// Resets paging so the following load-more requests page 2.
			page=1;
			refresh.refreshFinish(PullToRefreshLayout.SUCCEED);
		}else{
			ToastUtil.toast(mContext, tis);
			refresh.refreshFinish(PullToRefreshLayout.FAIL);
		}
		
	}
	
	/**
	 * Appends one more page to the shared list, building the adapter first if no refresh has
	 * succeeded yet.
	 */
	protected void parseRefreshPrint(String response) {
		Type type=new TypeToken<FootPrintInfo>(){}.getType();
		FootPrintInfo info = gson.fromJson(response, type);
		
		String code=info.status;
		String tis=info.out_txt;
		
		if("1".equals(code)){
			ArrayList<FootPrintBean> arr = info.data;
			list.addAll(arr);
			if(adapter==null){
				adapter=new FootPrintAdapter(mContext, list, width, mQueue, userId);
				listview.setAdapter(adapter);
			}
			adapter.notifyDataSetChanged();
			refresh.loadmoreFinish(PullToRefreshLayout.SUCCEED);
		}else{
			ToastUtil.toast(mContext, tis);
			// Rolls back the increment from onLoadMore, as the network-error path does.
			page--;
			refresh.loadmoreFinish(PullToRefreshLayout.FAIL);
		}
	}

	/**
	 * POSTs member_id with type "2" to the delete endpoint; the server's out_txt is shown whatever
	 * the outcome.
	 */
	private void clearData() {
		StringRequest request= new StringRequest(Method.POST, UrlConst.deleteFootPrint, new Listener<String>() {
			
			public void onResponse(String response) {
				try {
					JSONObject obj=new JSONObject(response);
					
					String code=obj.getString("status");
					String tis=obj.getString("out_txt");
					ToastUtil.toast(mContext, tis);
					if("1".equals(code)){
						// Empties the shared list in place so the adapter, which holds the same
						// list, shows nothing after the notify.
						list.removeAll(list);
						adapter.notifyDataSetChanged();
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		},new Response.ErrorListener() {
									
			public void onErrorResponse(VolleyError error) {
			}
		}){
			protected Map<String, String> getParams()
					throws AuthFailureError {
				
				HashMap<String, String> map=new HashMap<String, String>();
				map.put("member_id",userId);
				map.put("goods_id", "");
				map.put("type", "2");
				
				return map;
			}
			
		};
		mQueue.add(request);
		
	}

	/**
	 * Keeps the layout passed in so the parse methods finish that one; page is only reset once
	 * parsePrint succeeds.
	 */
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		refresh=pullToRefreshLayout;
		getListData(1);	
	}

	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		refresh=pullToRefreshLayout;
		// Incremented before the request; a failed reply or a network error decrements it again.
		page++;
		getListRefreshData(page);
	}
	
}
