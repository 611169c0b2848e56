/*
 * Shows a paged list of the user's orders with order_state=50 from UrlConst.getOrder, bound to an
 * AllOrderAdapter inside a pull-to-refresh layout. onCreateView reads the user id and runs init,
 * which queues the first-page request. Pulling down reloads page 1 through onRefresh, and pulling
 * up fetches the next page through onLoadMore. Both paths share the all list and the page counter,
 * and every request ends by reporting SUCCEED or FAIL to the layout.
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

public class OrderReturnFragment extends Fragment implements PullToRefreshLayout.OnRefreshListener {

	private View view;
	private PullToRefreshLayout refresh;
	private PullableListView listview;
	private RequestQueue mQueue;
	private Gson gson;
	private String userId;
	/**
	 * Last page asked for by load-more. onLoadMore raises it before the request and each failed
	 * load lowers it again: from page 1, a failed pull-up to 2 leaves it at 1, so the next pull-up
	 * asks for 2 again.
	 */
	private int page = 1;
	/**
	 * The same list object backs every adapter built here. parseData clears and refills it and
	 * parseRefreshData appends to it, so the current adapter sees both.
	 */
	private ArrayList<PresentOderBean> all = new ArrayList<PresentOderBean>();
	private IWXAPI msgApi;
	private AllOrderAdapter adapter;
	private MyOrderActivity mcontext;

	/**
	 * The system re-creates a shown fragment through this one; onCreateView then takes mcontext
	 * and msgApi from the MyOrderActivity it is attached to.
	 */
	public OrderReturnFragment() {
	}

	/**
	 * With these values set, onCreateView keeps them because mcontext is not null.
	 */
	public OrderReturnFragment(IWXAPI msgApi, MyOrderActivity mContext) {
		this.msgApi = msgApi;
		this.mcontext = mContext;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.all_order_fragment, container, false);
		// Read on each view creation; with no stored id this is the empty string, and the request
		// still goes out with an empty member_id.
		userId = getActivity()
				.getSharedPreferences("user", Context.MODE_PRIVATE)
				.getString("userId", "");
		// The host must be a MyOrderActivity, or this cast throws.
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
		mQueue = Volley.newRequestQueue(getActivity());
		gson = new Gson();
		// Queued before the listener is set. Volley delivers the response later on the main
		// thread, after init has returned and refresh and listview are assigned.
		getListData(1);
		refresh.setOnRefreshListener(this);
	}

	// 加载数据
	private void getListData(int pa) {
		String url = UrlConst.getOrder + "&member_id=" + userId
				+ "&order_state=50" + "&page="
				+ String.valueOf(pa);
		StringRequest request = new StringRequest(Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							parseData(response);
						} catch (Exception e) {
							refresh.refreshFinish(PullToRefreshLayout.FAIL);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A network or HTTP error ends the pull-down like a parse failure and
						// leaves the shown list unchanged.
						refresh.refreshFinish(PullToRefreshLayout.FAIL);
					}
				});
		mQueue.add(request);
	}

	// 加载更多数据
	private void getRefeshListData(int pa) {
		String url = UrlConst.getOrder + "&member_id=" + userId
				+ "&order_state=50" + "&page="
				+ String.valueOf(pa);
		StringRequest request = new StringRequest(Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							parseRefreshData(response);
						} catch (Exception e) {
							// Undoes the increment from onLoadMore so the next pull-up requests
							// the same page.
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
		// The TypeToken names a plain class, so this parses as PresentOderInfo.class would. The
		// null Gson returns for an empty body makes the next line throw into the callback's catch.
		PresentOderInfo info = gson.fromJson(response, type);
		String code = info.status;
		String tis = info.out_txt;
		if ("1".equals(code)) {
			ArrayList<PresentOderBean> arr = info.data;
			if(all.size()>0){
				all.clear();
			}
			all.addAll(arr);
			// Each successful first page gets a new adapter over the shared list. page is reset so
			// that load-more continues from page 2.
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
			// Appends to the list the current adapter holds; the adapter is built here when no first
			// page has loaded yet.
			if (arr.size() > 0) {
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

	// 通过反射清空 mChildFragmentManager
	@Override
	public void onDetach() {
		super.onDetach();
		try {
			// If the field cannot be found or set, the exception is only printed; super.onDetach
			// has already run.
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
		// Keeps the layout that fired the event so that the request callbacks finish that same
		// layout.
		refresh = pullToRefreshLayout;
		getListData(1);
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		refresh = pullToRefreshLayout;
		page++;
		getRefeshListData(page);
	}
}
