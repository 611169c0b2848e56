/*
 * Lists present orders of type "20" for the user id saved in the "user" preferences, with
 * pull-to-refresh and paged load-more. The first load and every refresh request page 1 through
 * getListData. Its parseData replaces the contents of `all` and builds a new adapter. onLoadMore
 * increments page before getListRefreshData runs, and parseRefreshData appends to `all` and
 * notifies the adapter. Every load-more failure, whether network, parse or a non-"1" status, steps
 * page back so the next attempt asks for the same page again.
 */
package com.dorrirel.fragment;

import android.app.Activity;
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

/**
 * 未发货赠品订单界面
 */
public class UnSendPresentFragment extends Fragment implements OnRefreshListener{
	private View view;
	private PullToRefreshLayout refresh;
	private PullableListView listview;
	private RequestQueue mQueue;
	private Gson gson;
	private String userId;
	private PresentOrderAdapter adapter;
	/**
	 * The last page loaded successfully; parseData resets it to 1 and onLoadMore raises it before
	 * each request.
	 */
	private int page = 1;
	/**
	 * The list backing the adapter; it is cleared and refilled in place rather than replaced.
	 */
	private ArrayList<PresentLisBean> all = new ArrayList<PresentLisBean>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.all_order_fragment, container, false);
		userId = getActivity().getSharedPreferences("user", Activity.MODE_PRIVATE).getString("userId", "");
		init();
		return view;
	}

	private void init() {
		refresh = (PullToRefreshLayout)view.findViewById(R.id.order_refresh);
		listview = (PullableListView) view.findViewById(R.id.order_listview);
		mQueue = Volley.newRequestQueue(getActivity());
		gson = new Gson();
		// The request is asynchronous, so adapter is still null when set below and is built only
		// once a response is parsed.
		getListData(1);
		refresh.setOnRefreshListener(this);
		listview.setAdapter(adapter);
		
	}

	/**
	 * 获取未发货赠品订单数据
	 */
	private void getListData(int pa) {
		// Both fetch methods build the same URL; only the parse path and failure handling differ.
		String url = UrlConst.getPresentOrder+"&member_id="+userId+"&type="+"20"+"&page="+String.valueOf(pa);
		StringRequest request = new StringRequest(Request.Method.GET, url, 
			new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					parseData(response);
				} catch (Exception e) {
					e.printStackTrace();
					// A parse exception ends the pull-down spinner as a failure.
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
	/**
	 * 上拉加载更多
	 */
	private void getListRefreshData(int pa) {
		String url = UrlConst.getPresentOrder+"&member_id="+userId+"&type="+"20"+"&page="+String.valueOf(pa);
		StringRequest request = new StringRequest(Request.Method.GET, url, 
			new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					parseRefreshData(response);
				} catch (Exception e) {
					e.printStackTrace();
					// Undoes the increment from onLoadMore. If page is 2, a load-more requests 3;
					// on failure page returns to 2, so the next load-more asks for 3 again.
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
		Type type = new TypeToken<PresentListInfo>(){}.getType();
		PresentListInfo info = gson.fromJson(response, type);
		String code = info.status;
		String tis = info.out_txt;
		if("1".equals(code)){
			ArrayList<PresentLisBean> arr = info.data;
			// Clearing keeps the same list object, which both the old and new adapters refer to.
			if(all.size()>0)
				all.clear();
			all.addAll(arr);
			adapter = new PresentOrderAdapter(getActivity(),all,mQueue,"unsend");
			listview.setAdapter(adapter);
			// Resetting to 1 makes the next load-more request page 2.
			page = 1;
			// SUCCEED reports success to the pull layout and FAIL reports failure. The same codes are used
			// for loadmoreFinish.
			refresh.refreshFinish(PullToRefreshLayout.SUCCEED);
		}else{
			ToastUtil.toast(getActivity(), tis);
			refresh.refreshFinish(PullToRefreshLayout.FAIL);
		}
	}

	protected void parseRefreshData(String response) {
		Type type = new TypeToken<PresentListInfo>(){}.getType();
		// A null or malformed response throws here, and the caller catches it and rolls back page.
		PresentListInfo info = gson.fromJson(response, type);
		String code = info.status;
		String tis = info.out_txt;
		if("1".equals(code)){
			ArrayList<PresentLisBean> arr = info.data;
			all.addAll(arr);
			// parseData creates the adapter; it is built here when no full load has
			// succeeded yet.
			if (adapter == null) {
				adapter = new PresentOrderAdapter(getActivity(), all, mQueue, "unsend");
				listview.setAdapter(adapter);
			}
			// The adapter already holds `all`, so notifying it is enough to show the appended
			// rows.
			adapter.notifyDataSetChanged();
			refresh.loadmoreFinish(PullToRefreshLayout.SUCCEED);
		}else{
			// A rejected status also rolls back page, so that page number is requested again.
			page--;
			ToastUtil.toast(getActivity(), tis);
			refresh.loadmoreFinish(PullToRefreshLayout.FAIL);
		}
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		try {

			// Same reflective reset of the private child fragment manager as in the map fragment;
			// failures are only printed.
			Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);

		} catch (Exception e) {
			e.printStackTrace();
		}
	} 
	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// Keeps the layout that fired the callback so the finish calls reach it.
		this.refresh = pullToRefreshLayout;
		getListData(1);
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		this.refresh = pullToRefreshLayout;
		// Pre-incremented so the request asks for the page after the last one loaded.
		++page;
		getListRefreshData(page);
	}

}
