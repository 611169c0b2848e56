/*
 * Shows a paged list of the user's orders filtered by order_state 10, fetched with Volley and
 * parsed by Gson into PresentOderInfo. onCreateView inflates the layout, reads userId from the
 * "user" preferences and calls init, which loads page 1 and registers the fragment as the
 * pull-to-refresh listener. A pull-down goes through getListData and parseData, which replace the
 * whole list and bind a new AllOrderAdapter. A pull-up goes through getRefeshListData and
 * parseRefreshData, which append the next page to the shared list all. The page field holds the
 * last page asked for and is lowered by one whenever a load-more attempt fails.
 */
package com.dorrirel.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Request.Method;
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
import com.dorrirel.pulltorefresh.PullableListView;
import com.dorrirel.util.ToastUtil;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;

public class OrderUnpayFragment extends Fragment implements PullToRefreshLayout.OnRefreshListener {
	
	private View view;
	private RequestQueue mQueue;
	private Gson gson;
	private String userId;
	private PullToRefreshLayout refresh;
	private PullableListView listview;
	private AllOrderAdapter adapter;
	private MyOrderActivity mcontext;
	/**
	 * Last page asked for by load-more. onLoadMore raises it before sending, and every failure
	 * path of that request lowers it again: from 1 a failed load-more leaves it at 1, so the next
	 * pull-up asks for page 2 again.
	 */
	private int page = 1;
	/**
	 * Rows shown by the adapter. The same list object is cleared on a full reload and appended to
	 * on load-more, so the adapter sees each change through it.
	 */
	private ArrayList<PresentOderBean> all=new ArrayList<>();
	private IWXAPI msgApi;

	/**
	 * The system re-creates a shown fragment through this one; onCreateView then takes mcontext
	 * and msgApi from the MyOrderActivity it is attached to.
	 */
	public OrderUnpayFragment() {
	}

	/**
	 * Keeps the IWXAPI handle and the owning activity so that onCreateView need not look them up.
	 */
	public OrderUnpayFragment(IWXAPI msgApi,MyOrderActivity mcontext){
		this.msgApi = msgApi;
		this.mcontext = mcontext;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view  = inflater.inflate(R.layout.all_order_fragment, container,false);
		userId = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE).getString("userId", "");
		if (mcontext == null) {
			// The cast throws ClassCastException unless the host activity is a MyOrderActivity.
			mcontext = (MyOrderActivity) getActivity();
			msgApi = mcontext.msgApi;
		}
		init();
		return view;
	}

	private void init() {
		refresh =(PullToRefreshLayout) view.findViewById(R.id.order_refresh);
		listview=(PullableListView) view.findViewById(R.id.order_listview);
		// A new queue is made on each view creation; both loaders and the adapter share it.
		mQueue  =Volley.newRequestQueue(getActivity());
		gson = new Gson();
		getListData(1);
		refresh.setOnRefreshListener(this);
	}
	
	private void getListData(final int pa){
		StringBuilder sb = new StringBuilder();
		// The parameters begin with "&", so they extend a query already in UrlConst.getOrder; page
		// 1 ends in "&order_state=10&page=1".
		sb.append(UrlConst.getOrder).append("&member_id=").append(userId)
		  .append("&order_state=").append(10)
		  .append("&page=").append(String.valueOf(pa));
		StringRequest request = new StringRequest(Method.GET, sb.toString(), new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				try {
					parseData(response);
				} catch (Exception e) {
					// Gson failures or null fields inside parseData land here, so the pull-down
					// indicator still stops instead of spinning.
					refresh.refreshFinish(PullToRefreshLayout.FAIL);
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				refresh.refreshFinish(PullToRefreshLayout.FAIL);
			}
		});
		mQueue.add(request);
	}
	
	private void getRefeshListData(final int pa){
		StringBuilder sb = new StringBuilder();
		sb.append(UrlConst.getOrder).append("&member_id=").append(userId)
		  .append("&order_state=").append(10)
		  .append("&page=").append(String.valueOf(pa));
		StringRequest request = new StringRequest(Method.GET, sb.toString(), new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				try {
					parseRefreshData(response);
				} catch (Exception e) {
					// Undoes the increment from onLoadMore so the same page is requested on the
					// next pull-up.
					page--;
					refresh.loadmoreFinish(PullToRefreshLayout.FAIL);
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				page--;
				refresh.loadmoreFinish(PullToRefreshLayout.FAIL);
			}
		});
		mQueue.add(request);
	}
	protected void parseData(String response) {
		Type type = new TypeToken<PresentOderInfo>(){}.getType();
		
		PresentOderInfo info =gson.fromJson(response, type);
		String code = info.status;
		String tis = info.out_txt;
		// Only status "1" counts as success; anything else shows out_txt and finishes with FAIL.
		if ("1".equals(code)) {
			ArrayList<PresentOderBean> arr =info.data;
			if (all.size()>0) {
				// A pull-down reload replaces the rows rather than appending, so only page 1 is
				// shown afterwards.
				all.clear();
			}
			all.addAll(arr);
			adapter =new AllOrderAdapter(mcontext, all, mQueue,msgApi,userId);
			listview.setAdapter(adapter);
			// Resetting to 1 makes the next load-more ask for page 2.
			page =1;
			refresh.refreshFinish(PullToRefreshLayout.SUCCEED);
		} else {
			ToastUtil.toast(getActivity(), tis);
			refresh.refreshFinish(PullToRefreshLayout.FAIL);
		}
		
	}
	
	protected void parseRefreshData(String response) {
		Type type = new TypeToken<PresentOderInfo>(){}.getType();
		
		PresentOderInfo info =gson.fromJson(response, type);
		String code = info.status;
		String tis = info.out_txt;
		if ("1".equals(code)) {
			ArrayList<PresentOderBean> arr =info.data;
			// An empty page skips the redraw, but load-more still finishes with SUCCEED.
			if (arr.size()>0) {
				all.addAll(arr);
				if (adapter == null) {
					adapter = new AllOrderAdapter(mcontext, all, mQueue, msgApi, userId);
					listview.setAdapter(adapter);
				}
				adapter.notifyDataSetChanged();
			}
			refresh.loadmoreFinish(PullToRefreshLayout.SUCCEED);
		} else {
			page--;
			ToastUtil.toast(getActivity(), tis);
			refresh.loadmoreFinish(PullToRefreshLayout.FAIL);
		}
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		 try {  
	            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");  
	            childFragmentManager.setAccessible(true);  
	            childFragmentManager.set(this, null);   
	        }catch (Exception e) {  
	            e.printStackTrace();  
	        }  
	}
	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// Stores the layout that started the gesture so the finish calls in the response handlers
		// reach it.
		refresh =pullToRefreshLayout;
		getListData(1);
	}
	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		refresh =pullToRefreshLayout;
		// Raised before the request so the URL carries the next page number, e.g. 1 becomes 2.
		page++;
		getRefeshListData(page);
	}

}
