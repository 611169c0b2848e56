/*
 * Shows an array as the rows of a wheel picker. Each row is a centred TextView 36dp high holding
 * String.valueOf of its item. getItem builds or reuses its row through getEmptyItem, so a recycled
 * row is cleared before it gets new text, and blank rows past the ends come from that same
 * builder. Observers are registered with a DataSetObservable.
 */
package com.dorrirel.city.wheel.widget.adapter;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Wheel adapter over an array: each item is a row of its text (String.valueOf), the empty
 * rows above and below the ends are blank.
 */
public class ArrayWheelAdapter<T> implements WheelViewAdapter {
	private Context context;
	private T[] items;
	private DataSetObservable observers = new DataSetObservable();

	public ArrayWheelAdapter(Context context, T[] items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public View getItem(int index, View cachedView, ViewGroup parent) {
		TextView row = (TextView) getEmptyItem(cachedView, parent);
		// index must lie in 0..getItemsCount()-1, or the array access throws.
		row.setText(String.valueOf(items[index]));
		return row;
	}

	@Override
	public View getEmptyItem(View cachedView, ViewGroup parent) {
		// A cached view that is a TextView is reused with its text cleared. Null or any other view
		// type gets a new row.
		if (cachedView instanceof TextView) {
			((TextView) cachedView).setText("");
			return cachedView;
		}
		TextView row = new TextView(context);
		// Converts 36dp to pixels for this screen, for example 72px at density 2, so rows keep the
		// same physical height.
		int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36,
				context.getResources().getDisplayMetrics());
		row.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
		row.setGravity(Gravity.CENTER);
		row.setTextSize(16);
		row.setTextColor(0xFF333333);
		return row;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		observers.registerObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		observers.unregisterObserver(observer);
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}
}
