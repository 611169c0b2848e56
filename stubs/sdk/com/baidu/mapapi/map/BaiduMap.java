/* Stand-in for Baidu's map SDK: the markers, centre and info window of one MapView. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

	public interface OnMarkerClickListener {
		/** True when the click was handled. */
		boolean onMarkerClick(Marker marker);
	}

	private final MapView view;
	/** In drawing order: a higher zIndex comes later. */
	final List<Marker> markers = new ArrayList<Marker>();
	LatLng center = new LatLng(0, 0);
	private OnMarkerClickListener markerClickListener;

	BaiduMap(MapView view) {
		this.view = view;
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.newOverlay();
		if (overlay instanceof Marker) {
			int i = markers.size();
			while (i > 0 && markers.get(i - 1).zIndex > overlay.zIndex) {
				i--;
			}
			markers.add(i, (Marker) overlay);
		}
		view.invalidate();
		return overlay;
	}

	public void setMapStatus(MapStatusUpdate update) {
		center = update.target;
		view.requestLayout();
		view.invalidate();
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void showInfoWindow(InfoWindow infoWindow) {
		view.showInfoWindow(infoWindow);
	}

	boolean clickMarker(Marker marker) {
		return markerClickListener != null && markerClickListener.onMarkerClick(marker);
	}
}
