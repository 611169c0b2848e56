/*
 * Turns vertical drags over one content view into a shift of that view, a header above it and a
 * footer below it, and on release either snaps back or holds a bar open and calls the listener.
 * dispatchTouchEvent changes offset and state and asks for a new layout. onLayout reads offset to
 * place the three children. release() and finish() are the only other writers of offset and state.
 * The caller ends each refresh or load with refreshFinish or loadmoreFinish, which resets both to
 * zero and INIT.
 */
package com.dorrirel.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Wraps one content view (a Pullable, or any view, taken as always at its top and end): pulling
 * it down past the header's height asks the listener to refresh, pulling it up past the
 * footer's height asks it to load more. refreshFinish and loadmoreFinish close the header or the
 * footer; both may be called when no pull is in progress.
 */
public class PullToRefreshLayout extends ViewGroup {
	/**
	 * Results passed to refreshFinish and loadmoreFinish; any value other than SUCCEED shows the
	 * failure text.
	 */
	public static final int SUCCEED = 0;
	public static final int FAIL = 1;

	/**
	 * The RELEASE_TO_ states are set while a drag is past barHeight, and release() turns them into
	 * REFRESHING or LOADING; a drag short of the bar stays INIT.
	 */
	private static final int INIT = 0;
	private static final int RELEASE_TO_REFRESH = 1;
	private static final int REFRESHING = 2;
	private static final int RELEASE_TO_LOAD = 3;
	private static final int LOADING = 4;
	/** Pull distance is this many times the finger's way. */
	private static final float RESISTANCE = 0.5f;

	public interface OnRefreshListener {
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}

	private OnRefreshListener listener;
	private int state = INIT;
	private final TextView header;
	private final TextView footer;
	/**
	 * Height of the header and footer in pixels, and the pull distance that arms a refresh or
	 * load; at density 2 it is 120.
	 */
	private final int barHeight;
	/** Distance pulled down (positive) or up (negative). */
	private float offset;
	/**
	 * Y of the previous event, so each move adds only the step since the last event, not the
	 * distance since the touch began.
	 */
	private float lastY;
	/**
	 * Set once a move has shifted the content, so that the end of that gesture is consumed here
	 * instead of reaching the child.
	 */
	private boolean pulling;

	public PullToRefreshLayout(Context context) {
		this(context, null);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		barHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
		header = bar(context, "下拉刷新");
		footer = bar(context, "上拉加载更多");
	}

	private TextView bar(Context context, String text) {
		TextView bar = new TextView(context);
		bar.setText(text);
		bar.setGravity(Gravity.CENTER);
		// Height 0 is only a placeholder; onMeasure gives both bars exactly barHeight. The header
		// and footer are added first, so content() skips them to find the content view.
		addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		return bar;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	/** Ends a refresh: the header says how it went and closes. */
	public void refreshFinish(int refreshResult) {
		finish(header, refreshResult == SUCCEED ? "刷新成功" : "刷新失败", "下拉刷新");
	}

	/** Ends a load of more rows: the footer says how it went and closes. */
	public void loadmoreFinish(int refreshResult) {
		finish(footer, refreshResult == SUCCEED ? "加载成功" : "加载失败", "上拉加载更多");
	}

	/**
	 * Resets state and offset for either bar and relayouts to close it. After a second the idle
	 * text comes back only if state is still INIT, so a pull that has since armed or started a
	 * refresh keeps its own text.
	 */
	private void finish(final TextView bar, String result, final String idle) {
		bar.setText(result);
		state = INIT;
		offset = 0;
		requestLayout();
		postDelayed(new Runnable() {
			@Override
			public void run() {
				if (state == INIT) {
					bar.setText(idle);
				}
			}
		}, 1000);
	}

	/**
	 * First child that is neither bar; null when there is none, and measuring and layout then skip
	 * it.
	 */
	private View content() {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child != header && child != footer) {
				return child;
			}
		}
		return null;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		View content = content();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getY();
			pulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// The finger's step is halved, so a 240 px drag moves the content 120 px, just enough
			// to arm a refresh at density 2.
			float dy = (ev.getY() - lastY) * RESISTANCE;
			lastY = ev.getY();
			// While a refresh or load runs, moves only update lastY and pass through to the child,
			// so the open bar cannot be dragged.
			if (state == REFRESHING || state == LOADING) {
				break;
			}
			boolean top = !(content instanceof Pullable) || ((Pullable) content).canPullDown();
			boolean end = !(content instanceof Pullable) || ((Pullable) content).canPullUp();
			// A pull already under way continues even when the finger reverses, but it is clamped
			// at 0. With offset 10 and dy -30, offset becomes 0, not -20, so one move cannot flip
			// a refresh pull into a load pull.
			if (offset > 0 || (offset == 0 && dy > 0 && top)) {
				offset = Math.max(0, offset + dy);
				state = offset >= barHeight ? RELEASE_TO_REFRESH : INIT;
				header.setText(state == RELEASE_TO_REFRESH ? "释放立即刷新" : "下拉刷新");
			} else if (offset < 0 || (offset == 0 && dy < 0 && end)) {
				offset = Math.min(0, offset + dy);
				state = -offset >= barHeight ? RELEASE_TO_LOAD : INIT;
				footer.setText(state == RELEASE_TO_LOAD ? "释放立即加载" : "上拉加载更多");
			}
			// Returning without calling super keeps the child from scrolling while the layout
			// itself is being dragged.
			if (offset != 0) {
				pulling = true;
				requestLayout();
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		// A pulled gesture's UP or CANCEL is consumed after release(), so the child does not
		// receive it.
		case MotionEvent.ACTION_CANCEL:
			release();
			if (pulling) {
				pulling = false;
				return true;
			}
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * An armed pull snaps to exactly one bar height so the whole bar stays visible while the
	 * listener works, and an unarmed one snaps back to 0. During REFRESHING or LOADING the offset
	 * is left as it is.
	 */
	private void release() {
		if (state == RELEASE_TO_REFRESH) {
			state = REFRESHING;
			offset = barHeight;
			header.setText("正在刷新...");
			if (listener != null) {
				listener.onRefresh(this);
			}
		} else if (state == RELEASE_TO_LOAD) {
			state = LOADING;
			offset = -barHeight;
			footer.setText("正在加载...");
			if (listener != null) {
				listener.onLoadMore(this);
			}
		} else if (state == INIT) {
			offset = 0;
		}
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Header and footer are measured at exactly barHeight, and the content at exactly this
		// layout's own size, whatever their layout params ask.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int barSpec = MeasureSpec.makeMeasureSpec(barHeight, MeasureSpec.EXACTLY);
		measureChild(header, widthMeasureSpec, barSpec);
		measureChild(footer, widthMeasureSpec, barSpec);
		View content = content();
		if (content != null) {
			content.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Everything moves down by offset. With offset 120 and height 800, the header is at 0 to
		// 120, the content at 120 to 920 and the footer at 920 to 1040; at offset 0 both bars lie
		// just outside the layout.
		int shift = (int) offset;
		int width = r - l;
		int height = b - t;
		header.layout(0, shift - barHeight, width, shift);
		View content = content();
		if (content != null) {
			content.layout(0, shift, width, shift + height);
		}
		footer.layout(0, shift + height, width, shift + height + barHeight);
	}
}
