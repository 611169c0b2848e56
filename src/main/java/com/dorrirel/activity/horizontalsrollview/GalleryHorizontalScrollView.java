package com.dorrirel.activity.horizontalsrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * A row of goods that scrolls sideways; a tap on one tells the listener its position in the
 * adapter's list.
 */
public class GalleryHorizontalScrollView extends HorizontalScrollView {

	public interface OnClickImageChangeListener {
		void onClickImageChangeListener(int position, View view);
	}

	private LinearLayout container;
	private OnClickImageChangeListener mOnClickImageListener;

	public GalleryHorizontalScrollView(Context context) {
		this(context, null);
	}

	public GalleryHorizontalScrollView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GalleryHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		container = new LinearLayout(context);
		addView(container);
	}

	/** Shows one item for each of the adapter's goods, in its order. */
	public void initData(GalleryHorizontalScrollViewAdapter adapter) {
		container.removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			final int position = i;
			View item = adapter.getView(i, container);
			item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mOnClickImageListener != null) {
						mOnClickImageListener.onClickImageChangeListener(position, v);
					}
				}
			});
			container.addView(item);
		}
	}

	public void setmOnClickImageListener(OnClickImageChangeListener listener) {
		mOnClickImageListener = listener;
	}
}
