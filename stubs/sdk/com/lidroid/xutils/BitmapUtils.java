/*
 * Stand-in for xUtils' BitmapUtils (an image loader that isn't served here): loads a picture's
 * address into an ImageView through Volley's ImageLoader with the app's BitmapCache. One request
 * queue serves every instance.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.dorrirel.volley.bitmap.cach.BitmapCache;

public class BitmapUtils {
	private static RequestQueue queue;
	private final ImageLoader loader;

	public BitmapUtils(Context context) {
		synchronized (BitmapUtils.class) {
			if (queue == null) {
				queue = Volley.newRequestQueue(context.getApplicationContext());
			}
		}
		loader = new ImageLoader(queue, new BitmapCache());
	}

	public void display(ImageView container, String uri) {
		loader.get(uri, ImageLoader.getImageListener(container, 0, 0));
	}
}
