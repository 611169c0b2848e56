/*
 * An ImageLoader memory cache that keeps bitmaps by address in an LRU map and evicts the least
 * recently used once their bytes exceed the limit.
 */
package com.dorrirel.volley.bitmap.cach;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader.ImageCache;

/**
 * The memory cache of one ImageLoader: each instance keeps its own images.
 */
public class BitmapCache implements ImageCache {
	/**
	 * The limit is 8 MiB because sizeOf counts bytes. A 100 by 100 ARGB_8888 bitmap has 400-byte
	 * rows and counts as 40,000.
	 */
	private LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			return bitmap.getRowBytes() * bitmap.getHeight();
		}
	};

	public Bitmap getBitmap(String url) {
		return cache.get(url);
	}

	public void putBitmap(String url, Bitmap bitmap) {
		cache.put(url, bitmap);
	}
}
