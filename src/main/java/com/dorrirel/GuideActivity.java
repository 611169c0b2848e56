/*
 * Shows a swipeable ViewPager of the PAGES images and a start view that is visible only on the
 * last page. Tapping the start view opens MainActivity and closes the guide. The adapter builds
 * each page as a plain ImageView when it is needed, and the page-change listener is the only thing
 * that changes the start view's visibility.
 */
package com.dorrirel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

/**
 * The guide of the first launch: a few pages to swipe through; the last one leads on to the
 * main screen.
 */
public class GuideActivity extends Activity {
	private static final int[] PAGES = { R.drawable.guide01, R.drawable.guide02, R.drawable.guide03 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The title bar has to be dropped before setContentView; Android throws if it is requested
		// later.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_activity);
		ViewPager pager = (ViewPager) findViewById(R.id.guide_pager);
		final View start = findViewById(R.id.guide_start);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return PAGES.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView page = new ImageView(GuideActivity.this);
				page.setScaleType(ImageView.ScaleType.FIT_XY);
				page.setImageResource(PAGES[position]);
				container.addView(page);
				// The view itself is the page's key, so isViewFromObject compares by identity and
				// destroyItem casts the key back to a View.
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// With three pages only position 2 shows the start view. No page-change event
				// comes for the first page shown, so the start view's visibility at launch comes
				// from the layout.
				start.setVisibility(position == PAGES.length - 1 ? View.VISIBLE : View.GONE);
			}
		});
		start.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(GuideActivity.this, MainActivity.class));
				// Finishing keeps the guide off the back stack, so Back from the main screen does
				// not return here.
				finish();
			}
		});
	}
}
