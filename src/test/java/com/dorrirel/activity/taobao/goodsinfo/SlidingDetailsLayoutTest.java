/*
 * Drags a SlidingDetailsLayout holding two TextViews up and down along y, and records each
 * listener callback in order. The recorded order shows when a drag turns the page and when it only
 * reaches the edge and springs back.
 */
package com.dorrirel.activity.taobao.goodsinfo;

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
public class SlidingDetailsLayoutTest {

	@Test
	public void pullUpPastTheEndShowsTheDetailsAndPullDownReturns() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		SlidingDetailsLayout layout = new SlidingDetailsLayout(activity);
		layout.addView(new TextView(activity));
		layout.addView(new TextView(activity));
		final List<String> calls = new ArrayList<>();
		// Every callback appends its name; position adds the page it reports as "page n".
		layout.setPositionChangListener(new SlidingDetailsLayout.PositionChangListener() {
			public void position(int positon) {
				calls.add("page " + positon);
			}

			public void onTop() {
				calls.add("onTop");
			}

			public void onBottom() {
				calls.add("onBottom");
			}

			public void backTop() {
				calls.add("backTop");
			}

			public void backBottom() {
				calls.add("backBottom");
			}
		});
		// pulled up past the threshold and back under it: nothing turns
		drag(layout, 400, 100, 380);
		// a pull down on the main page does nothing
		drag(layout, 100, 400, 400);
		// A full pull up from 400 to 100 reaches the bottom and turns to the details page, page 1.
		drag(layout, 400, 100, 100);
		// On the details page a pull down reaches the top and returns to page 0.
		drag(layout, 100, 400, 400);
		// Drag one gives onBottom then backBottom. Drag two gives nothing. Drag three gives
		// onBottom and page 1, and drag four gives onTop and page 0.
		assertEquals("[onBottom, backBottom, onBottom, page 1, onTop, page 0]", calls.toString());
	}

	/**
	 * DOWN at from, MOVEs to via and to, then UP at to, with x fixed at 0 and event times 0 to 3
	 * ms.
	 */
	private static void drag(View v, float from, float via, float to) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, from, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 1, MotionEvent.ACTION_MOVE, 0, via, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 2, MotionEvent.ACTION_MOVE, 0, to, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 3, MotionEvent.ACTION_UP, 0, to, 0));
	}
}
