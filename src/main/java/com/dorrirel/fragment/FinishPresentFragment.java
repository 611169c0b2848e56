/*
 * Lists a member's present orders from the getPresentOrder URL with type 40 and shows them through
 * a PresentOrderAdapter in "done" mode. getListData feeds parseData, which replaces the contents
 * of all and installs a new adapter. onLoadMore raises page and calls getListRefreshData, which
 * feeds parseRefreshData; that method appends to all and notifies the adapter. The user id is read
 * from the "user" preferences in onCreateView before init sends the first request, and one Volley
 * queue serves every request.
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
import com.dorrirel.adapter.PresentOrderAdapter;
import com.dorrirel.consts.UrlConst;
import com.dorrirel.entity.PresentLisBean;
import com.dorrirel.entity.PresentListInfo;
import com.dorrirel.pulltorefresh.PullToRefreshLayout;
import com.dorrirel.pulltorefresh.PullToRefreshLayout.OnRefreshListener;
import com.dorrirel.pulltorefresh.PullableListView;
import com.dorrirel.util.ToastUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;

public class FinishPresentFragment extends Fragment implements OnRefreshListener {

	
	private View view;
	private String userId;
	private PullToRefreshLayout refresh;
	private PullableListView listview;
	private PresentOrderAdapter adapter;
	private Gson gson;
	private RequestQueue mQueue;
	private ArrayList<PresentLisBean> all=new ArrayList<PresentLisBean>();
	/**
	 * Number of the last page requested; a successful first-page load sets it to 1, and a failed
	 * load-more decrements it.
	 */
	private int page=1;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view=inflater.inflate(R.layout.all_order_fragment, container, false);
		userId=getActivity().getSharedPreferences("user",Context.MODE_PRIVATE).getString("userId", "");
		init();
		return view;
	}
	
	private void init() {
		refresh = (PullToRefreshLayout)view.findViewById(R.id.order_refresh);
		listview = (PullableListView)view.findViewById(R.id.order_listview);
		mQueue=Volley.newRequestQueue(getActivity());
		gson=new Gson();
		// Uses the current page, which is 1 on a new instance; parseData sets it back to 1 after a
		// successful load.
		getListData(page);
		refresh.setOnRefreshListener(this);
		// The request above completes later, so on a new instance adapter is still null here and
		// parseData installs the real one.
		listview.setAdapter(adapter);
	}
	
	private void getListData(int p) {
		// With userId "7" and p 3 the URL ends in &member_id=7&type=40&page=3.
		String url=UrlConst.getPresentOrder+"&member_id="+userId+"&type="+40+"&page="+p;
		StringRequest sr=new StringRequest(Request.Method.GET, url, 
				new Response.Listener<String>(){

					@Override
					public void onResponse(String response) {
						// Parse failures, such as malformed JSON or a null data list, are logged
						// and finish the refresh as failed.
						try{
							parseData(response);
						}catch(Exception e){
							e.printStackTrace();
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
	private void getListRefreshData(int p) {
		String url=UrlConst.getPresentOrder+"&member_id="+userId+"&type="+40+"&page="+p;
		StringRequest sr=new StringRequest(Request.Method.GET, url, 
				new Response.Listener<String>(){
					@Override
					public void onResponse(String response) {
						try{
							parseRefreshData(response);
						}catch(Exception e){
							e.printStackTrace();
							// Undoes the increment from onLoadMore so the same page is requested
							// again next time.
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
		Type type=new TypeToken<PresentListInfo>(){}.getType();
		PresentListInfo info=gson.fromJson(response, type);
		String code=info.status;
		String tis=info.out_txt;
		// Only status "1" counts as success; any other value shows out_txt and fails the refresh.
		if("1".equals(code)){
			
			ArrayList<PresentLisBean> arr=info.data;
				if(all.size()>0){
					all.clear();
				}
				all.addAll(arr);
				// A new adapter is made on every refresh over the same all list, and it is always
				// given "done" as its mode.
				adapter=new PresentOrderAdapter(getActivity(),all,mQueue,"done");
				listview.setAdapter(adapter);
				// Resets paging so the next load-more asks for page 2.
				page=1;
				refresh.refreshFinish(PullToRefreshLayout.SUCCEED);
		}else{
			ToastUtil.toast(getActivity(), tis);
			refresh.refreshFinish(PullToRefreshLayout.FAIL);
		}
	}
	/**
	 * Appends the next page to all through the adapter created in parseData, or built here when no
	 * first page has loaded yet.
	 */
	protected void parseRefreshData(String response) {
		Type type=new TypeToken<PresentListInfo>(){}.getType();
		PresentListInfo info=gson.fromJson(response, type);
		String code=info.status;
		String tis=info.out_txt;
		if("1".equals(code)){
			
			ArrayList<PresentLisBean> arr=info.data;
			// Unlike AllOrderFragment, an empty page still reaches notifyDataSetChanged, while a
			// null data list throws into the listener's catch, which steps page back.
			all.addAll(arr);
			if(adapter==null){
				adapter=new PresentOrderAdapter(getActivity(),all,mQueue,"done");
				listview.setAdapter(adapter);
			}
			adapter.notifyDataSetChanged();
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
		// Keeps the layout that raised the event so the finish call goes back to it.
		refresh=pullToRefreshLayout;
		// A pull-down always restarts from the first page.
		getListData(1);
	}
	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		refresh=pullToRefreshLayout;
		// page is incremented before the request is sent, and a failed load steps it back.
		page++;
		getListRefreshData(page);
	}
	
	
	
}
