package com.dorrirel.city.wheel.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.dorrirel.city.wheel.widget.adapter.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel of items: the current item sits in the middle row, with up to half the visible rows
 * above and below it. Dragging moves it one row per row height; a tap on a row makes that row
 * current. Every change of the current item is reported to the changing listeners.
 */
public class WheelView extends LinearLayout {
	private WheelViewAdapter viewAdapter;
	private int visibleItems = 5;
	private int currentItem = 0;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final Paint linePaint = new Paint();
	private float lastY;
	private float moved;

	private DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			buildRows();
		}
	};

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		if (this.viewAdapter != null) {
			this.viewAdapter.unregisterDataSetObserver(dataObserver);
		}
		this.viewAdapter = viewAdapter;
		if (viewAdapter != null) {
			viewAdapter.registerDataSetObserver(dataObserver);
		}
		buildRows();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		buildRows();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** Makes index (kept within the items) current and tells the listeners old and new. */
	public void setCurrentItem(int index) {
		if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
			return;
		}
		index = Math.max(0, Math.min(index, viewAdapter.getItemsCount() - 1));
		if (index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		buildRows();
		for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
			listener.onChanged(this, old, index);
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	/** The item index each row shows: the middle row is the current item. */
	private int firstShown() {
		return currentItem - visibleItems / 2;
	}

	/** Fills the rows, handing each adapter call the row it had, which it may reuse. */
	private void buildRows() {
		if (viewAdapter == null) {
			removeAllViews();
			return;
		}
		int count = viewAdapter.getItemsCount();
		for (int k = 0; k < visibleItems; k++) {
			int i = firstShown() + k;
			View cached = k < getChildCount() ? getChildAt(k) : null;
			View row = i >= 0 && i < count ? viewAdapter.getItem(i, cached, this)
					: viewAdapter.getEmptyItem(cached, this);
			if (row != cached) {
				if (cached != null) {
					removeViewAt(k);
				}
				addView(row, k);
			}
		}
		while (getChildCount() > visibleItems) {
			removeViewAt(visibleItems);
		}
	}

	private int rowHeight() {
		View row = getChildCount() > 0 ? getChildAt(0) : null;
		return row != null && row.getHeight() > 0 ? row.getHeight() : 1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			moved = 0;
			return true;
		case MotionEvent.ACTION_MOVE:
			float dy = lastY - event.getY();
			moved += Math.abs(event.getY() - lastY);
			int steps = (int) (dy / rowHeight());
			if (steps != 0) {
				lastY -= steps * rowHeight();
				setCurrentItem(currentItem + steps);
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (moved < rowHeight() / 2) {
				setCurrentItem(firstShown() + (int) (event.getY() / rowHeight()));
			}
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// Two lines frame the middle row, the current item.
		int middle = visibleItems / 2;
		if (getChildCount() > middle) {
			View row = getChildAt(middle);
			linePaint.setColor(0xFFFF8800);
			canvas.drawRect(0, row.getTop(), getWidth(), row.getTop() + 2, linePaint);
			canvas.drawRect(0, row.getBottom() - 2, getWidth(), row.getBottom(), linePaint);
		}
	}
}
