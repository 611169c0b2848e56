/*
 * Stand-in for Baidu's location SDK (a positioning service that can't be had here): a device
 * that, once started, reports the fix of its setting (location.properties beside this class:
 * latitude, longitude, radius, city) to every registered listener on the main thread, again
 * every scan span while it runs.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<BDLocationListener>();
	private final Properties fix = new Properties();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable report = new Runnable() {
		@Override
		public void run() {
			BDLocation location = new BDLocation(Double.parseDouble(fix.getProperty("latitude")),
					Double.parseDouble(fix.getProperty("longitude")),
					Float.parseFloat(fix.getProperty("radius")),
					option.isNeedAddress ? fix.getProperty("city") : null);
			for (BDLocationListener listener : listeners) {
				listener.onReceiveLocation(location);
			}
			if (option.scanSpan >= 1000) {
				handler.postDelayed(this, option.scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
		InputStream in = LocationClient.class.getResourceAsStream("location.properties");
		try {
			fix.load(new InputStreamReader(in, "UTF-8"));
			in.close();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	/** May be called from any thread; the listener hears every fix from then on. */
	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void start() {
		if (!started) {
			started = true;
			handler.post(report);
		}
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(report);
	}
}
