/*
 * Fetches the user's orders with order_state=40 page by page and shows them in a pull-to-refresh
 * list through an AllOrderAdapter. onCreateView resolves the user id and the host activity, then
 * init binds the views and requests page 1. A pull-down reloads page 1 and rebuilds the adapter,
 * and a pull-up requests the next page and appends it to the same list. The page counter is raised
 * before each load-more and lowered whenever that load fails, so it always names the last page
 * that loaded.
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

/**
 * 待评价
 *
 */
public class OrderUnJudgeFragment extends Fragment implements
		PullToRefreshLayout.OnRefreshListener {
	
	private View view;
	private PullToRefreshLayout refresh;
	private PullableListView listview;
	private RequestQueue mQueue;
	private Gson gson;
	private String userId;
	/**
	 * Starts at 1 for the first page loaded by init. onLoadMore is the only method that raises it;
	 * parseData sets it back to 1.
	 */
	private int page = 1;
	/**
	 * Shared by parseData, which empties and refills it, and parseRefreshData, which appends.
	 * Every adapter created here wraps this same instance.
	 */
	private ArrayList<PresentOderBean> all = new ArrayList<PresentOderBean>();
	private IWXAPI msgApi;
	private AllOrderAdapter adapter;
	private MyOrderActivity mcontext;

	/**
	 * The system re-creates a shown fragment through this one; onCreateView then takes mcontext
	 * and msgApi from the MyOrderActivity it is attached to.
	 */
	public OrderUnJudgeFragment() {
	}

	/**
	 * When this constructor is used, mcontext is set, so onCreateView does not replace it or
	 * msgApi.
	 */
	public OrderUnJudgeFragment(IWXAPI msgApi, MyOrderActivity mContext) {
		this.msgApi = msgApi;
		this.mcontext = mContext;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.all_order_fragment, container, false);
		// Refreshed on each onCreateView from the "user" preferences, with "" as the value when no
		// id was stored.
		userId = getActivity()
				.getSharedPreferences("user", Context.MODE_PRIVATE)
				.getString("userId", "");
		// Fallback after the no-argument constructor: the host activity, which must be a
		// MyOrderActivity, provides both values.
		if (mcontext == null) {
			mcontext = (MyOrderActivity) getActivity();
			msgApi = mcontext.msgApi;
		}
		init();
		return view;
	}

	private void init() {
		refresh = (PullToRefreshLayout) view.findViewById(R.id.order_refresh);
		listview = (PullableListView) view.findViewById(R.id.order_listview);
		// Each new view gets its own request queue, which every request of this view uses.
		mQueue = Volley.newRequestQueue(getActivity());
		gson = new Gson();
		// The first load starts before the listener is attached; its response comes back through
		// Volley later, when refresh and listview are already assigned.
		getListData(1);
		refresh.setOnRefreshListener(this);
	}

	// 加载数据
	private void getListData(int pa) {
		String url = UrlConst.getOrder + "&member_id=" + userId
				+ "&order_state=40" + "&page=" + String.valueOf(pa);
		StringRequest request = new StringRequest(Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							parseData(response);
						} catch (Exception e) {
							// Any parse exception ends the pull-down as failed without printing
							// it, and the list keeps its previous rows.
							refresh.refreshFinish(PullToRefreshLayout.FAIL);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Volley errors, such as no connection or an HTTP error status, end the
						// pull-down as failed in the same way.
						refresh.refreshFinish(PullToRefreshLayout.FAIL);
					}
				});
		mQueue.add(request);
	}

	// 加载更多数据
	private void getRefeshListData(int pa) {
		String url = UrlConst.getOrder + "&member_id=" + userId
				+ "&order_state=40" + "&page=" + String.valueOf(pa);
		StringRequest request = new StringRequest(Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							parseRefreshData(response);
						} catch (Exception e) {
							// Rolls back the increment from onLoadMore. Example: page goes 2 to 3
							// in onLoadMore, the parse fails, page returns to 2, and the next
							// pull-up asks for 3 again.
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
		Type type = new TypeToken<PresentOderInfo>() {
		}.getType();
		// A malformed body, or the null Gson returns for an empty one, throws here; the response
		// callback catches it and finishes the refresh as failed.
		PresentOderInfo info = gson.fromJson(response, type);
		String code = info.status;
		String tis = info.out_txt;
		// Only status "1" loads rows. Any other value, or none, shows out_txt and leaves the list
		// as it was.
		if ("1".equals(code)) {
			ArrayList<PresentOderBean> arr = info.data;
			if(all.size()>0){
				all.clear();
			}
			all.addAll(arr);
			// A fresh adapter is set on each successful reload, and the page counter is reset
			// below so paging starts over.
			adapter = new AllOrderAdapter(mcontext, all, mQueue,
					msgApi, userId);
			listview.setAdapter(adapter);
			page = 1;
			refresh.refreshFinish(PullToRefreshLayout.SUCCEED);
		} else {
			ToastUtil.toast(getActivity(), tis);
			refresh.refreshFinish(PullToRefreshLayout.FAIL);
		}
	}

	protected void parseRefreshData(String response) {
		Type type = new TypeToken<PresentOderInfo>() {
		}.getType();
		PresentOderInfo info = gson.fromJson(response, type);
		String code = info.status;
		String tis = info.out_txt;
		if ("1".equals(code)) {
			ArrayList<PresentOderBean> arr = info.data;
			// Appends only a non-empty page. The adapter is built here when no first page has loaded
			// yet.
			if (arr.size() > 0) {
				all.addAll(arr);
				if (adapter == null) {
					adapter = new AllOrderAdapter(mcontext, all, mQueue, msgApi, userId);
					listview.setAdapter(adapter);
				}
				adapter.notifyDataSetChanged();
			}
			// A successful empty page still ends as SUCCEED and keeps page at its raised value.
			refresh.loadmoreFinish(PullToRefreshLayout.SUCCEED);
		} else {
			// A non-"1" status on load-more steps the page back, just as an exception or network
			// error does.
			page--;
			ToastUtil.toast(getActivity(), tis);
			refresh.loadmoreFinish(PullToRefreshLayout.FAIL);
		}
	}
	
	 // 通过反射清空 mChildFragmentManager
	 @Override
	    public void onDetach() {
	        super.onDetach();
	        try {
	            // Looked up on Fragment itself because the field is declared there. If the lookup
	            // or set fails, the exception is printed and detaching is unaffected.
	            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
	            childFragmentManager.setAccessible(true);
	            childFragmentManager.set(this, null);

	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	    }

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// Stores the layout that raised the event, because both callbacks finish whatever layout
		// is held in refresh.
		refresh = pullToRefreshLayout;
		getListData(1);
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		refresh = pullToRefreshLayout;
		// The counter is raised first and its new value is sent, so the request asks for the page
		// after the last one loaded.
		page++;
		getRefeshListData(page);
	}
}
