/*
 * Loads four strings into a WheelView showing three rows and records each changing-listener call
 * as "old>new". It sets items directly, including a repeat and an index past the end. After
 * measuring and laying out, it drags down two rows and taps the top row, then checks the report
 * string, the current item and the visible texts.
 */
package com.dorrirel.city.wheel.widget;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View.MeasureSpec;
import android.widget.TextView;

import com.dorrirel.city.wheel.widget.adapter.ArrayWheelAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WheelViewTest {

	/**
	 * Calls onTouchEvent directly at x 10, without going through dispatchTouchEvent.
	 */
	private static void touch(WheelView wheel, int action, float y) {
		wheel.onTouchEvent(MotionEvent.obtain(0, 0, action, 10, y, 0));
	}

	@Test
	public void eachChangeOfTheCurrentItemIsReportedWithOldAndNew() {
		Context context = RuntimeEnvironment.getApplication();
		WheelView wheel = new WheelView(context, null);
		wheel.setViewAdapter(new ArrayWheelAdapter<String>(context, new String[] { "a", "b", "c", "d" }));
		wheel.setVisibleItems(3);
		StringBuilder seen = new StringBuilder();
		wheel.addChangingListener((w, oldValue, newValue) -> seen.append(oldValue).append('>').append(newValue).append(' '));

		// The first call reports 0>2. Setting 2 again reports nothing, and 9 ends on the last item
		// and is reported as 2>3.
		wheel.setCurrentItem(2);
		wheel.setCurrentItem(2);
		wheel.setCurrentItem(9);
		// Width is fixed at 300 and height is left unspecified, so the wheel picks its own height.
		// Layout must run before children have a height to read.
		wheel.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		wheel.layout(0, 0, 300, wheel.getMeasuredHeight());
		// The first child's height is the row height that the drags and taps are scaled by.
		float row = wheel.getChildAt(0).getHeight();
		// dragging down two rows brings the items two back; a tap on the top row makes it current
		touch(wheel, MotionEvent.ACTION_DOWN, row);
		touch(wheel, MotionEvent.ACTION_MOVE, row * 3);
		touch(wheel, MotionEvent.ACTION_UP, row * 3);
		touch(wheel, MotionEvent.ACTION_DOWN, row / 2);
		touch(wheel, MotionEvent.ACTION_UP, row / 2);

		// Dragging down two rows gives 3>1, and the tap on the top row gives 1>0.
		assertEquals("0>2 2>3 3>1 1>0 ", seen.toString());
		assertEquals(0, wheel.getCurrentItem());
		// With item 0 current, the top row is blank and the middle row shows "a".
		assertEquals("", ((TextView) wheel.getChildAt(0)).getText().toString());
		assertEquals("a", ((TextView) wheel.getChildAt(1)).getText().toString());
	}
}
