/*
 * Lists the promotions from getActivityList in a pull-to-refresh list, with one banner,
 * description and end date per row. Tapping a row opens ActivityDetail with that promotion's id
 * and description. The list `all` is filled in place by each successful load and is read by both
 * the row adapter and the click listener, so a position means the same promotion to both. Pulling
 * down reloads; pulling up ends at once, because there is nothing more to fetch.
 */
package com.dorrirel.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.dorrirel.R;
import com.dorrirel.activity.ActivityDetail;
import com.dorrirel.consts.UrlConst;
import com.dorrirel.entity.OnsellListBean;
import com.dorrirel.entity.OnsellListInfo;
import com.dorrirel.pulltorefresh.PullToRefreshLayout;
import com.dorrirel.pulltorefresh.PullableListView;
import com.dorrirel.util.ToastUtil;
import com.dorrirel.volley.bitmap.cach.BitmapCache;

import java.util.ArrayList;

/**
 * 活动: the promotions, each with its banner; a row opens its goods (ActivityDetail).
 */
public class ActivityFragment extends Fragment implements PullToRefreshLayout.OnRefreshListener {
	private View view;
	private PullToRefreshLayout refresh;
	private PullableListView listview;
	private RequestQueue mQueue;
	private ImageLoader imageLoader;
	/**
	 * Shared by ActivityAdapter and the item click listener. It is only ever cleared and refilled,
	 * never replaced, so both keep reading the same list.
	 */
	private ArrayList<OnsellListBean> all = new ArrayList<OnsellListBean>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activity_fragment_layout, container, false);
		refresh = (PullToRefreshLayout) view.findViewById(R.id.activity_refresh);
		listview = (PullableListView) view.findViewById(R.id.activity_listview);
		mQueue = Volley.newRequestQueue(getActivity());
		// BitmapCache keeps decoded banners, so rows scrolled back into view can reuse an image
		// that is already loaded.
		imageLoader = new ImageLoader(mQueue, new BitmapCache());
		refresh.setOnRefreshListener(this);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// position comes from ActivityAdapter, which is backed by `all`, so this is the
				// promotion the row shows.
				OnsellListBean bean = all.get(position);
				Intent intent = new Intent(getActivity(), ActivityDetail.class);
				intent.putExtra("aId", bean.activity_id);
				intent.putExtra("name", bean.activity_desc);
				startActivity(intent);
			}
		});
		// The first load runs when the view is made; later loads come only from onRefresh.
		getListData();
		return view;
	}

	private void getListData() {
		StringRequest request = new StringRequest(StringRequest.Method.GET, UrlConst.getActivityList, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					// The whole parse and update sits in one try block, so malformed JSON is
					// printed and leaves the list as it was.
					OnsellListInfo info = new Gson().fromJson(response, OnsellListInfo.class);
					if ("1".equals(info.status)) {
						// Clearing and refilling in place keeps `all` the same object that the
						// click listener indexes.
						all.clear();
						all.addAll(info.data);
						// A new adapter on every successful load makes the list rebuild all of its
						// rows from the refilled data.
						listview.setAdapter(new ActivityAdapter());
						refresh.refreshFinish(PullToRefreshLayout.SUCCEED);
					} else {
						// Any status other than "1" shows the server's out_txt and marks the pull
						// as failed, keeping the old rows.
						ToastUtil.toast(getActivity(), info.out_txt);
						refresh.refreshFinish(PullToRefreshLayout.FAIL);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Network errors only end the refresh animation as failed; the rows on screen
				// stay.
				refresh.refreshFinish(PullToRefreshLayout.FAIL);
			}
		});
		mQueue.add(request);
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// Keeps the layout that raised this pull, so getListData finishes the animation on that
		// same layout.
		refresh = pullToRefreshLayout;
		getListData();
	}

	/** The server sends every promotion at once, so there is never more to load. */
	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
	}

	class ActivityAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return all.size();
		}

		@Override
		public Object getItem(int position) {
			return all.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.activity_list_item, parent, false);
			}
			OnsellListBean bean = all.get(position);
			ImageView banner = (ImageView) convertView.findViewById(R.id.activity_item_banner);
			// Shows load_ring while the banner downloads and faile if it fails. A recycled row
			// starts a new request for its new banner.
			imageLoader.get(bean.activity_banner, ImageLoader.getImageListener(banner, R.drawable.load_ring, R.drawable.faile));
			((TextView) convertView.findViewById(R.id.activity_item_desc)).setText(bean.activity_desc);
			((TextView) convertView.findViewById(R.id.activity_item_date)).setText("截止：" + bean.activity_end_date);
			return convertView;
		}
	}
}
