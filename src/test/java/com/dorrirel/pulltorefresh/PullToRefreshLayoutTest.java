/*
 * Feeds vertical drags to a PullToRefreshLayout holding one TextView, with a listener that logs
 * "refresh" and "load" into calls. Short drags and a pull made during a refresh add nothing.
 * Finishing a refresh or a load, even as FAIL, lets later pulls call back again.
 */
package com.dorrirel.pulltorefresh;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PullToRefreshLayoutTest {
	/**
	 * One list per test instance, filled by the listener that layout() installs.
	 */
	private final List<String> calls = new ArrayList<>();

	/**
	 * The layout is created in an activity that has already been set up and is then made its
	 * content view.
	 */
	private PullToRefreshLayout layout() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		PullToRefreshLayout layout = new PullToRefreshLayout(activity);
		layout.addView(new TextView(activity));
		layout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout l) {
				calls.add("refresh");
			}

			@Override
			public void onLoadMore(PullToRefreshLayout l) {
				calls.add("load");
			}
		});
		activity.setContentView(layout);
		return layout;
	}

	/**
	 * DOWN at from, one MOVE to to, then UP, with x fixed at 0.
	 */
	private static void drag(View v, float from, float to) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, from, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 1, MotionEvent.ACTION_MOVE, 0, to, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 2, MotionEvent.ACTION_UP, 0, to, 0));
	}

	@Test
	public void pullDownRefreshesPullUpLoadsAndShortPullsDoNothing() {
		PullToRefreshLayout layout = layout();
		// 20 px down and then 20 px up both fall short, so no callback runs.
		drag(layout, 100, 120);
		drag(layout, 400, 380);
		assertEquals(0, calls.size());
		// A 1000 px pull down from the top starts a refresh.
		drag(layout, 0, 1000);
		// while refreshing, another pull asks for nothing
		drag(layout, 0, 1000);
		layout.refreshFinish(PullToRefreshLayout.SUCCEED);
		// After the refresh is finished, a 1000 px pull up asks for more.
		drag(layout, 1000, 0);
		layout.loadmoreFinish(PullToRefreshLayout.FAIL);
		// A load finished as FAIL still lets the next pull down refresh.
		drag(layout, 0, 1000);
		assertEquals("[refresh, load, refresh]", calls.toString());
	}
}
