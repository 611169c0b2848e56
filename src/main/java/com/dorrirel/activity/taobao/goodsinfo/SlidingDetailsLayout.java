package com.dorrirel.activity.taobao.goodsinfo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Two pages stacked one over the other: its first child is the main page, its second the
 * details. Pulling up at the end of the main page, or down at the top of the details, past a
 * threshold and letting go turns to the other page.
 */
public class SlidingDetailsLayout extends ViewGroup {
	/** Pull distance is this many times the finger's way. */
	private static final float RESISTANCE = 0.5f;

	public interface PositionChangListener {
		/** The page now shown: 0 the main page, 1 the details. */
		void position(int positon);

		/** Pulled far enough down at the top of the details: letting go returns to the main page. */
		void onTop();

		/** Pulled far enough up at the end of the main page: letting go shows the details. */
		void onBottom();

		/** A pull down at the top of the details went back under the threshold. */
		void backTop();

		/** A pull up at the end of the main page went back under the threshold. */
		void backBottom();
	}

	private PositionChangListener listener;
	private final int threshold;
	private int page;
	/** Distance pulled: up on the main page (negative), down on the details (positive). */
	private float offset;
	private boolean past;
	private float lastY;

	public SlidingDetailsLayout(Context context) {
		this(context, null);
	}

	public SlidingDetailsLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SlidingDetailsLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		threshold = (int) (60 * context.getResources().getDisplayMetrics().density);
	}

	public void setPositionChangListener(PositionChangListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = (ev.getY() - lastY) * RESISTANCE;
			lastY = ev.getY();
			View shown = getChildAt(page);
			if (page == 0 && (offset < 0 || (dy < 0 && !shown.canScrollVertically(1)))) {
				offset = Math.min(0, offset + dy);
			} else if (page == 1 && (offset > 0 || (dy > 0 && !shown.canScrollVertically(-1)))) {
				offset = Math.max(0, offset + dy);
			} else {
				break;
			}
			boolean nowPast = Math.abs(offset) >= threshold;
			if (nowPast != past && listener != null) {
				if (page == 0) {
					if (nowPast) {
						listener.onBottom();
					} else {
						listener.backBottom();
					}
				} else if (nowPast) {
					listener.onTop();
				} else {
					listener.backTop();
				}
			}
			past = nowPast;
			requestLayout();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			boolean pulled = offset != 0;
			if (past) {
				page = 1 - page;
				if (listener != null) {
					listener.position(page);
				}
			}
			offset = 0;
			past = false;
			requestLayout();
			if (pulled) {
				return true;
			}
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int height = b - t;
		int top = (int) offset - page * height;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).layout(0, top + i * height, r - l, top + (i + 1) * height);
		}
	}
}
