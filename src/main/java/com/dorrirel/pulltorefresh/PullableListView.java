/*
 * Reports to PullToRefreshLayout whether the list is at its top or its end, judged from the first
 * and last visible rows and their edges.
 */
package com.dorrirel.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/** A scrolling list that tells its PullToRefreshLayout when it is at its top or its end. */
public class PullableListView extends ListView implements Pullable {

	public PullableListView(Context context) {
		super(context);
	}

	public PullableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean canPullDown() {
		// An empty list counts as at its top. Otherwise adapter row 0 must be the first visible
		// row and its top must not be scrolled above the list's top edge.
		return getCount() == 0 || (getFirstVisiblePosition() == 0 && getChildCount() > 0 && getChildAt(0).getTop() >= 0);
	}

	@Override
	public boolean canPullUp() {
		// An empty list is also at its end, so both pull directions work on it.
		if (getCount() == 0) {
			return true;
		}
		int last = getChildCount() - 1;
		// The last adapter row must be visible and its bottom must fit within the list's measured
		// height.
		return getLastVisiblePosition() == getCount() - 1 && last >= 0
				&& getChildAt(last).getBottom() <= getMeasuredHeight();
	}
}
