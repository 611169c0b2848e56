/*
 * Shows nearby stores as markers on a Baidu map. onCreateView reads a saved latitude and longitude
 * from the "location" preferences, and init sends them to the store endpoint through Volley. The
 * response text goes through the handler as message 103 to parseData. parseData places one marker
 * per store, stores each marker's label, name and id in its extra Bundle, recentres the map, and
 * installs a click listener. Clicking a marker shows an InfoWindow, and tapping that window opens
 * StoreActivity for the store. The MapView follows the fragment's resume, pause and destroy
 * callbacks.
 */
package com.dorrirel.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMap.OnMarkerClickListener;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorrirel.R;
import com.dorrirel.activity.StoreActivity;
import com.dorrirel.consts.UrlConst;
import com.dorrirel.entity.MapStoreBean;
import com.dorrirel.entity.MapStoreInfo;
import com.dorrirel.util.ToastUtil;
import com.dorrirel.volley.bitmap.cach.BitmapCache;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * 附近店铺界面
 */
@SuppressLint({ "InflateParams", "HandlerLeak" })
public class StoreFragment extends Fragment {
	private BaiduMap mMap;
	private MapView mapView;
	private View viewItem;
	private View view;
	private RequestQueue mQueue;
	private LatLng center;
	private String lat;
	private String lng;
	private Gson gson;
	private InfoWindow infoWindow;
	
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
		// Runs before inflating the layout, because that layout holds the Baidu MapView.
		SDKInitializer.initialize(getActivity().getApplicationContext());
		view = inflater.inflate(R.layout.store_fragment_layout,container,false);
		SharedPreferences sp = this.getActivity().getSharedPreferences("location",Activity.MODE_PRIVATE);
		// Missing keys come back as empty strings, which the check below tests for.
		lng = sp.getString("lng", "");
		lat = sp.getString("lat", "");
		// LatLng takes latitude first, so the saved "lat" comes before "lng" here. This point
		// becomes the map centre once stores are loaded; with no saved location there is none.
		if (!lat.isEmpty() && !lng.isEmpty()) {
			center = new LatLng(Double.valueOf(lat),Double.valueOf(lng));
		}
		init();
		return view;
	}

	private void init() {
		mapView = (MapView)view.findViewById(R.id.bmapView);
		mMap = mapView.getMap();
		mQueue = Volley.newRequestQueue(this.getActivity());
		gson = new Gson();
		 try {
			// Any exception raised while building or queueing the request is printed, so view
			// creation still completes.
			getStoreData(lng,lat);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取附近店铺信息
	 */
	private void getStoreData(String lng, String lat) {
		// Coordinates are appended as raw strings, so a missing location sends empty lng and lat
		// values.
		String url = UrlConst.getNearlyStore + "&lng="+lng+"&lat="+lat;
		StringRequest request = new StringRequest(Request.Method.GET, url, 
			new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					// The response text is sent to the handler under key "str", with what set to
					// 103, which is the only case the handler acts on.
					Message msg = new Message();
					msg.what = 103;
					Bundle bundle = new Bundle();
					bundle.putString("str", response);
					msg.setData(bundle);
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		});
		mQueue.add(request);
	}
	/**
	 * 解析获取的店铺信息数据
	 */
	protected void parseData(String response) {
		// A status of "1" leads to placing markers; any other status shows out_txt in a toast.
		Type type = new TypeToken<MapStoreInfo>(){}.getType();
		MapStoreInfo info = gson.fromJson(response, type);
		String code = info.status;
		String tis = info.out_txt;
		if("1".equals(code)){
			ArrayList<MapStoreBean> arr = info.data;
	        ArrayList<LatLng>points = new ArrayList<LatLng>();
	        // A single icon descriptor is shared by every marker in this batch.
	        BitmapDescriptor icon = 
			        BitmapDescriptorFactory.fromResource(R.drawable.redmarker);
	        for (int i = 0; i < arr.size(); i++) {
				Double lng_d = Double.valueOf(arr.get(i).point_lng);
				Double lat_d = Double.valueOf(arr.get(i).point_lat);
				// LatLng takes latitude first, so point_lat goes before point_lng; point_lng
				// "116.4" with point_lat "39.9" gives LatLng(39.9, 116.4).
				LatLng ll = new LatLng(lat_d, lng_d);
				points.add(ll);
	        	OverlayOptions options = new MarkerOptions()   
		        	.position(ll)   
		        	.icon(icon)
		        	.zIndex(12);
		        Marker marker = (Marker) mMap.addOverlay(options);
		        // These three keys are read back by name in onMarkerClick.
		        Bundle bundle = new Bundle();
		        bundle.putString("icon", arr.get(i).store_label);
		        bundle.putString("name", arr.get(i).store_name);
		        bundle.putString("id", arr.get(i).store_id);
		        marker.setExtraInfo(bundle);
			}
	        MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(center);
	        mMap.setMapStatus(u);
	        // Each successful parse installs a new listener, which replaces the one set before.
	        mMap.setOnMarkerClickListener(new OnMarkerClickListener() {
				@SuppressLint("InflateParams") 
				@Override
				public boolean onMarkerClick(Marker arg00) {
					// A new popup view is inflated on each click, and the viewItem field holds
					// only the latest one.
					viewItem = getActivity().getLayoutInflater().inflate(R.layout.map_pop_item, null, false);
					ImageView logo = (ImageView) viewItem.findViewById(R.id.map_item_pop);
					TextView storName = (TextView) viewItem.findViewById(R.id.map_item_name);
					String uri = arg00.getExtraInfo().getString("icon");
					String name = arg00.getExtraInfo().getString("name");
					String storeId = arg00.getExtraInfo().getString("id");
					// Each click builds its own ImageLoader and BitmapCache over the shared queue;
					// load_ring shows while the logo loads and faile shows on error.
					ImageLoader imageLoader = new ImageLoader(mQueue,new BitmapCache());
					ImageListener listener = ImageLoader.getImageListener(logo, R.drawable.load_ring, R.drawable.faile);
					imageLoader.get(uri, listener);
					storName.setText(name);
					viewItem.setOnClickListener(new MyOnclickListner(storeId));
					// The window is anchored at the marker's position with a y offset of -50.
					infoWindow = new InfoWindow(viewItem,new LatLng(arg00.getPosition().latitude,arg00.getPosition().longitude),-50);
					mMap.showInfoWindow(infoWindow);
					// Returning true marks the click as handled.
					return true;
				}
			});
		}else{
			ToastUtil.toast(getActivity(),tis);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The MapView gets the same lifecycle calls as the fragment.
		mapView.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}		

	// The Handler has no explicit Looper, so it binds to the thread that constructs the fragment.
	// Parse errors such as malformed JSON are caught and printed.
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 103:
				try {
					Bundle b = msg.getData();
					String json_str = b.getString("str");
					parseData(json_str);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		};
	};
	
	// Holds the store id taken from the clicked marker and opens StoreActivity with it as the
	// "storeId" extra.
	class MyOnclickListner implements OnClickListener {
		private String storeId;
		public MyOnclickListner(String id) {
			storeId = id;
		}
		
		@Override
		public void onClick(View v) {
			Intent in = new Intent(StoreFragment.this.getActivity(),StoreActivity.class);
			in.putExtra("storeId", storeId);
			startActivity(in);
		}
		
	}
	
	
	@Override
	public void onDetach() {
		super.onDetach();
		try {
			// Reflection sets the support Fragment's private mChildFragmentManager field to null;
			// if the field cannot be found or set, the exception is printed and detach continues.
			Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
