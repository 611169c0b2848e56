/*
 * Robolectric tests of the Baidu location and map classes used by the app. The first checks that a
 * started LocationClient reports to its listener on schedule and stops with stop(). The second
 * checks that a marker tap reaches the click listener, which adds an info window to the map view.
 * Both advance time by idling the main looper.
 */
package com.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.dorrirel.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaiduStandInTest {

	@Test
	public void startedClientReportsItsFixToListenersEveryScanSpanUntilStopped() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		LocationClient client = new LocationClient(activity.getApplicationContext());
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		// Asks for a fix every 5000 ms.
		option.setScanSpan(5000);
		option.setIsNeedAddress(true);
		client.setLocOption(option);
		client.start();
		final List<String> fixes = new ArrayList<>();
		// The listener is registered after start(), so the test also covers listeners added to a
		// client that is already running.
		client.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				fixes.add(location.getCity() + " " + location.getLatitude() + "," + location.getLongitude());
			}
		});
		// Advances the main looper's clock by 5000 ms, one scan span, running everything due in
		// that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
		client.stop();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20000));
		// Exactly two identical reports are expected within that first span. None may arrive in
		// the 20000 ms after stop().
		assertEquals("[北京市 39.915119,116.403963, 北京市 39.915119,116.403963]", fixes.toString());
	}

	@Test
	public void tapOnAMarkerReachesTheListenerWhichShowsAnInfoWindow() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		// Initialisation comes before the MapView is constructed.
		SDKInitializer.initialize(activity.getApplicationContext());
		MapView view = new MapView(activity);
		activity.setContentView(view);
		view.onResume();
		final BaiduMap map = view.getMap();
		LatLng here = new LatLng(39.9, 116.4);
		// Two markers 0.01 degrees of longitude apart; the exact comparison with 116.4 tags the
		// first "1" and the second "2".
		for (LatLng p : new LatLng[] { here, new LatLng(39.9, 116.41) }) {
			Marker marker = (Marker) map.addOverlay(new MarkerOptions().position(p)
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.redmarker)).zIndex(12));
			Bundle extra = new Bundle();
			extra.putString("id", p.longitude == 116.4 ? "1" : "2");
			marker.setExtraInfo(extra);
		}
		// Centres the map on the first marker so its position is known in screen terms.
		map.setMapStatus(MapStatusUpdateFactory.newLatLng(here));
		final TextView popup = new TextView(activity);
		map.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				// append rather than setText, so the text records every marker tapped, in order.
				popup.append(marker.getExtraInfo().getString("id"));
				map.showInfoWindow(new InfoWindow(popup, marker.getPosition(), -50));
				return true;
			}
		});
		// Runs pending main-looper work before the view's size is read for the tap coordinates.
		shadowOf(Looper.getMainLooper()).idle();
		float cx = view.getWidth() / 2f, cy = view.getHeight() / 2f;
		// The first tap is 10 px above the centre, where the first marker lies; the second is 100
		// px to the right.
		tap(view, cx, cy - 10);
		tap(view, cx + 100, cy - 10);
		// Only the first tap may have reached the listener.
		assertEquals("1", popup.getText().toString());
		// Showing the info window must have added the popup view as a child of the map view.
		assertSame(view, popup.getParent());
	}

	/**
	 * A press and release at the same point, 1 ms apart, with no meta keys.
	 */
	private static void tap(MapView view, float x, float y) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 1, MotionEvent.ACTION_UP, x, y, 0));
	}
}
