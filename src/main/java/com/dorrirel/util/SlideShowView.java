/*
 * A ViewPager filled with one ImageView per address, each loaded through Volley with an in-memory
 * BitmapCache. A self-reposting runnable advances the page while the view is attached to a window.
 * setImageUris replaces the pages and the adapter together.
 */
package com.dorrirel.util;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.dorrirel.R;
import com.dorrirel.volley.bitmap.cach.BitmapCache;

import java.util.ArrayList;
import java.util.List;

/**
 * An image banner: one page per picture address, loaded with Volley. While it is shown it moves
 * on to the next page every few seconds, from the last back to the first.
 */
public class SlideShowView extends FrameLayout {
	/**
	 * Milliseconds between automatic page turns.
	 */
	private static final int INTERVAL = 4000;
	private ViewPager pager;
	private ImageLoader imageLoader;
	private List<ImageView> pages = new ArrayList<ImageView>();

	/**
	 * Wraps with modulo: with 3 pages, page 2 goes to 0. It reposts itself even with zero or one
	 * page, so the timer keeps running until detach removes it.
	 */
	private Runnable next = new Runnable() {
		@Override
		public void run() {
			if (pages.size() > 1) {
				pager.setCurrentItem((pager.getCurrentItem() + 1) % pages.size());
			}
			postDelayed(this, INTERVAL);
		}
	};

	public SlideShowView(Context context) {
		this(context, null);
	}

	public SlideShowView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SlideShowView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		pager = new ViewPager(context);
		addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// Each banner has its own request queue and its own memory cache, so images are not shared
		// between instances.
		imageLoader = new ImageLoader(Volley.newRequestQueue(context), new BitmapCache());
	}

	/** Makes the pages anew, one for each address, and shows the first. */
	public void setImageUris(List<String> imageUris) {
		// A new list each call; the adapter keeps the list it was built with, and next uses pages
		// for the page count.
		pages = new ArrayList<ImageView>();
		for (String uri : imageUris) {
			ImageView page = new ImageView(getContext());
			page.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// load_ring shows while the image loads and faile if the request fails.
			imageLoader.get(uri, ImageLoader.getImageListener(page, R.drawable.load_ring, R.drawable.faile));
			pages.add(page);
		}
		final List<ImageView> shown = pages;
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return shown.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// The same ImageView objects are added and removed as pages come and go; they are
				// never rebuilt, so loaded images stay in them.
				container.addView(shown.get(position));
				return shown.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Each attach starts the timer. onDetachedFromWindow removes it, otherwise the runnable
		// would keep reposting itself.
		postDelayed(next, INTERVAL);
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(next);
		super.onDetachedFromWindow();
	}
}
