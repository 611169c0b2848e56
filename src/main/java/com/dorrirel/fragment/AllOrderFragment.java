/*
 * Shows a member's orders in a pull-to-refresh list that pages through the getOrder URL. A
 * pull-down calls getListData(1), and parseData uses that response to replace the contents of all
 * and build a new adapter. A pull-up raises page and calls getRefeshListData, and parseRefreshData
 * appends that response to all. Both requests go through one Volley queue created in init. The
 * user id is read from the "user" preferences before init runs, because every URL embeds it.
 */
package com.dorrirel.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorrirel.R;
import com.dorrirel.activity.MyOrderActivity;
import com.dorrirel.adapter.AllOrderAdapter;
import com.dorrirel.consts.UrlConst;
import com.dorrirel.entity.PresentOderBean;
import com.dorrirel.entity.PresentOderInfo;
import com.dorrirel.pulltorefresh.PullToRefreshLayout;
import com.dorrirel.pulltorefresh.PullToRefreshLayout.OnRefreshListener;
import com.dorrirel.pulltorefresh.PullableListView;
import com.dorrirel.util.ToastUtil;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;

public class AllOrderFragment extends Fragment implements OnRefreshListener {

	private View view;
	private String userId;
	private PullToRefreshLayout refresh;
	private PullableListView listview;
	private AllOrderAdapter adapter;
	private Gson gson;
	private RequestQueue mQueue;
	private IWXAPI msgApi;
	/**
	 * Number of the last page requested; a successful first-page load sets it back to 1, and a
	 * failed load-more steps it down.
	 */
	private int page=1;

	private MyOrderActivity mcontext;
	/**
	 * The same list object is handed to every adapter, so appends made here show after
	 * notifyDataSetChanged.
	 */
	private ArrayList<PresentOderBean> all=new ArrayList<PresentOderBean>();

	/**
	 * The system re-creates a shown fragment through this one; onCreateView then takes mcontext
	 * and msgApi from the MyOrderActivity it is attached to.
	 */
	public AllOrderFragment() {
	}

	public AllOrderFragment(IWXAPI msgApi, MyOrderActivity mcontext) {
		this.msgApi=msgApi;
		this.mcontext=mcontext;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view=inflater.inflate(R.layout.all_order_fragment, container, false);
		userId=getActivity().getSharedPreferences("user",Context.MODE_PRIVATE).getString("userId", "");
		// mcontext is null after the system re-creates the fragment; the cast throws
		// ClassCastException unless the host is a MyOrderActivity.
		if(mcontext==null){
			mcontext=(MyOrderActivity)getActivity();
			msgApi=mcontext.msgApi;
		}
		init();
		return view;
	}

	private void init() {
		refresh = (PullToRefreshLayout)view.findViewById(R.id.order_refresh);
		listview = (PullableListView)view.findViewById(R.id.order_listview);
		mQueue=Volley.newRequestQueue(getActivity());
		gson=new Gson();

		getListData(1);
		refresh.setOnRefreshListener(this);
	}

	private void getListData(int p) {
		// order_state is sent with no value; with userId "12" and p 2 the URL ends in
		// &member_id=12&order_state=&page=2.
		String url=UrlConst.getOrder+"&member_id="+userId+"&order_state="+"&page="+p;
		StringRequest sr=new StringRequest(Request.Method.GET, url, 
				new Response.Listener<String>(){
			@Override
			public void onResponse(String response) {
				try {
					// Any exception during parsing, such as malformed JSON or a null result from
					// Gson on an empty body, finishes the refresh as failed and shows no toast.
					parseData(response);
				} catch (Exception e) {
					refresh.refreshFinish(PullToRefreshLayout.FAIL);
				}
			}
		}, new Response.ErrorListener(){
			@Override
			public void onErrorResponse(VolleyError error) {
				refresh.refreshFinish(PullToRefreshLayout.FAIL);
			}
			});
		mQueue.add(sr);
	}
	private void getRefeshListData(int p) {
		String url=UrlConst.getOrder+"&member_id="+userId+"&order_state="+"&page="+p;
		StringRequest sr=new StringRequest(Request.Method.GET, url, 
				new Response.Listener<String>(){
			@Override
			public void onResponse(String response) {
				try {
					parseRefreshData(response);
				} catch (Exception e) {
					// Undoes the increment made in onLoadMore so the next pull-up asks for the
					// same page again.
					page--;
					refresh.loadmoreFinish(PullToRefreshLayout.FAIL);
				}
			}
		}, new Response.ErrorListener(){
			@Override
			public void onErrorResponse(VolleyError error) {
				page--;
				refresh.loadmoreFinish(PullToRefreshLayout.FAIL);
			}
		});
		mQueue.add(sr);
	}


	protected void parseData(String response) {
		Type type=new TypeToken<PresentOderInfo>(){}.getType();
		PresentOderInfo info=gson.fromJson(response, type);
		String code=info.status;
		String tis=info.out_txt;
		// Only status "1" counts as success; any other value, null included, passes out_txt to
		// ToastUtil and fails the refresh.
		if("1".equals(code)){

			ArrayList<PresentOderBean> arr=info.data;

			if(all.size()>0){
				all.clear();
			}
			if(arr!=null){
				all.addAll(arr);
			}
			// A new adapter is built on every successful refresh, even when all is empty, and it
			// is given mcontext rather than getActivity().
			adapter=new AllOrderAdapter(mcontext,all,mQueue,msgApi,userId);
			listview.setAdapter(adapter);
			// Resets paging so the next load-more asks for page 2.
			page=1;
			refresh.refreshFinish(PullToRefreshLayout.SUCCEED);

		}else{
			ToastUtil.toast(getActivity(), tis);
			refresh.refreshFinish(PullToRefreshLayout.FAIL);
		}
	}

	protected void parseRefreshData(String response) {
		Type type=new TypeToken<PresentOderInfo>(){}.getType();
		PresentOderInfo info=gson.fromJson(response, type);
		String code=info.status;
		String tis=info.out_txt;
		if("1".equals(code)){
			ArrayList<PresentOderBean> arr=info.data;
			// An empty page leaves the list untouched but still reports SUCCEED. The adapter is built
			// here when no first page has loaded yet.
			if(arr!=null&&arr.size()>0){
				all.addAll(arr);
				if(adapter==null){
					adapter=new AllOrderAdapter(mcontext,all,mQueue,msgApi,userId);
					listview.setAdapter(adapter);
				}
				adapter.notifyDataSetChanged();
			}
			refresh.loadmoreFinish(PullToRefreshLayout.SUCCEED);


		}else{
			page--;
			ToastUtil.toast(getActivity(), tis);
			refresh.loadmoreFinish(PullToRefreshLayout.FAIL);
		}
	}

	@Override  
	public void onDetach() {  
		super.onDetach();  
		// reset the support library's child fragment manager so it is not reused after detach
		try {  
			Field childFragmentManager = Fragment.class  
					.getDeclaredField("mChildFragmentManager");  
			childFragmentManager.setAccessible(true);  
			childFragmentManager.set(this, null);  

		} catch (Exception e) {  
			e.printStackTrace();  
		}  
	}  

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// Keeps the layout that raised the event, so the finish call goes back to that view.
		refresh=pullToRefreshLayout;
		getListData(1);
	}
	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		refresh=pullToRefreshLayout;
		// page advances before the request is sent, and a failed load steps it back.
		page++;
		getRefeshListData(page);
	}
}
