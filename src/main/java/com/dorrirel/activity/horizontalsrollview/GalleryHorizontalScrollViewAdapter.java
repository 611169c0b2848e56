/*
 * Builds the item views a GalleryHorizontalScrollView asks for one position at a time; its
 * initData calls getCount and then getView for each position, so one fresh view is inflated per
 * goods with no reuse.
 */
package com.dorrirel.activity.horizontalsrollview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.dorrirel.R;
import com.dorrirel.entity.CommentBean;
import com.dorrirel.volley.bitmap.cach.BitmapCache;

import java.util.ArrayList;

/**
 * The items of a GalleryHorizontalScrollView: each recommended goods with its picture, name and
 * price. Pictures load through the caller's request queue.
 */
public class GalleryHorizontalScrollViewAdapter {
	private ArrayList<CommentBean> list;
	private LayoutInflater inflater;
	private ImageLoader imageLoader;

	public GalleryHorizontalScrollViewAdapter(Context context, ArrayList<CommentBean> list, RequestQueue queue) {
		this.list = list;
		inflater = LayoutInflater.from(context);
		// The image loader shares the caller's queue, so picture requests run alongside the
		// screen's other requests; each adapter gets its own BitmapCache.
		imageLoader = new ImageLoader(queue, new BitmapCache());
	}

	public int getCount() {
		return list.size();
	}

	public View getView(int position, ViewGroup parent) {
		View view = inflater.inflate(R.layout.gallery_item, parent, false);
		CommentBean bean = list.get(position);
		ImageView img = (ImageView) view.findViewById(R.id.gallery_item_img);
		// The loading drawable shows until the picture arrives, and the failure drawable shows if
		// the load fails.
		imageLoader.get(bean.goods_image, ImageLoader.getImageListener(img, R.drawable.load_ring, R.drawable.faile));
		((TextView) view.findViewById(R.id.gallery_item_name)).setText(bean.goods_name);
		((TextView) view.findViewById(R.id.gallery_item_price)).setText("¥" + bean.goods_price);
		return view;
	}
}
