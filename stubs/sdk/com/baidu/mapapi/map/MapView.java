/*
 * Stand-in for Baidu's map SDK view (a map service that can't be had here): no map is drawn.
 * It draws the markers of its BaiduMap around the map's centre (a fixed scale), lets a tap on a
 * marker's icon reach the OnMarkerClickListener while the view is resumed, and shows an
 * InfoWindow's view at its point.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;

public class MapView extends FrameLayout {
	/** Scale of the map, in dp per degree: 0.01 degree is 200 dp. */
	private static final float DP_PER_DEGREE = 20000f;

	private final BaiduMap map;
	private InfoWindow infoWindow;
	private boolean resumed;
	private float downX, downY;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!SDKInitializer.isInitialized()) {
			throw new IllegalStateException("SDKInitializer.initialize must run before a MapView is made");
		}
		map = new BaiduMap(this);
		setWillNotDraw(false);
	}

	public BaiduMap getMap() {
		return map;
	}

	public void onResume() {
		resumed = true;
	}

	public void onPause() {
		resumed = false;
	}

	/** Drops every marker and the info window. */
	public void onDestroy() {
		map.markers.clear();
		showInfoWindow(null);
		invalidate();
	}

	void showInfoWindow(InfoWindow window) {
		if (infoWindow != null) {
			removeView(infoWindow.view);
		}
		infoWindow = window;
		if (window != null) {
			addView(window.view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}
	}

	private float scale() {
		return DP_PER_DEGREE * getResources().getDisplayMetrics().density;
	}

	private float x(LatLng p) {
		return getWidth() / 2f + (float) (p.longitude - map.center.longitude) * scale();
	}

	private float y(LatLng p) {
		return getHeight() / 2f - (float) (p.latitude - map.center.latitude) * scale();
	}

	/** The icon's bounds: centred above its point, which is the icon's bottom edge. */
	private Rect iconBounds(Marker marker) {
		Drawable icon = marker.icon.drawable(getContext());
		int x = Math.round(x(marker.position));
		int y = Math.round(y(marker.position));
		int w = icon.getIntrinsicWidth();
		return new Rect(x - w / 2, y - icon.getIntrinsicHeight(), x - w / 2 + w, y);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (Marker marker : map.markers) {
			Drawable icon = marker.icon.drawable(getContext());
			icon.setBounds(iconBounds(marker));
			icon.draw(canvas);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (infoWindow != null) {
			View v = infoWindow.view;
			int x = Math.round(x(infoWindow.position)) - v.getMeasuredWidth() / 2;
			int y = Math.round(y(infoWindow.position)) + infoWindow.yOffset - v.getMeasuredHeight();
			v.layout(x, y, x + v.getMeasuredWidth(), y + v.getMeasuredHeight());
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = event.getX();
			downY = event.getY();
		} else if (event.getActionMasked() == MotionEvent.ACTION_UP
				&& Math.hypot(event.getX() - downX, event.getY() - downY) < ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
			tap(event.getX(), event.getY());
		}
		return true;
	}

	/** A tap at (x, y) reaches the listener with the topmost marker whose icon is there. */
	private void tap(float x, float y) {
		if (!resumed) {
			return;
		}
		for (int i = map.markers.size() - 1; i >= 0; i--) {
			Marker marker = map.markers.get(i);
			if (iconBounds(marker).contains(Math.round(x), Math.round(y))) {
				map.clickMarker(marker);
				return;
			}
		}
	}
}
