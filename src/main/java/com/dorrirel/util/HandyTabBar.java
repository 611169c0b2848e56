package com.dorrirel.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A row of tabs over a ViewPager, one per page, titled by the pager adapter's getPageTitle.
 * Tapping a tab turns to its page; turning the pages moves the selection. A TabLayout makes the
 * tab cells and marks the selected one; a TabBarStyle says what else is drawn.
 */
public class HandyTabBar extends LinearLayout {

	/** Makes the tab cells of a HandyTabBar and shows which one is selected. */
	public interface TabLayout {
		View createTab(Context context, CharSequence title);

		void setSelected(View tab, boolean selected);
	}

	private ViewPager pager;
	private TabLayout tabLayout;
	private TabBarStyle style;
	/** The page shown, plus how far (0 to 1) the pager has scrolled toward the next one. */
	private float scroll;
	private final Paint paint = new Paint();

	public HandyTabBar(Context context) {
		this(context, null);
	}

	public HandyTabBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setWillNotDraw(false);
	}

	public HandyTabBar(Context context, AttributeSet attrs, int defStyle) {
		this(context, attrs);
	}

	/** Builds one tab per page of the pager's adapter, which must be set already. */
	public void attachToViewPager(ViewPager vp, TabLayout layout, TabBarStyle style) {
		this.pager = vp;
		this.tabLayout = layout;
		this.style = style;
		removeAllViews();
		PagerAdapter adapter = vp.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			View tab = layout.createTab(getContext(), adapter.getPageTitle(i));
			final int page = i;
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					pager.setCurrentItem(page);
				}
			});
			addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
		vp.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float offset, int offsetPixels) {
				scroll = position + offset;
				invalidate();
			}

			@Override
			public void onPageSelected(int position) {
				select(position);
			}
		});
		scroll = vp.getCurrentItem();
		select(vp.getCurrentItem());
	}

	private void select(int position) {
		for (int i = 0; i < getChildCount(); i++) {
			tabLayout.setSelected(getChildAt(i), i == position);
		}
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (style == null || getChildCount() == 0) {
			return;
		}
		int w = getWidth(), h = getHeight();
		float tab = (float) w / getChildCount();
		if (style.drawLine) {
			paint.setColor(style.lineColor);
			canvas.drawRect(0, h - 1, w, h, paint);
		}
		if (style.drawDivider) {
			paint.setColor(style.lineColor);
			for (int i = 1; i < getChildCount(); i++) {
				canvas.drawRect(i * tab, h / 4, i * tab + 1, h * 3 / 4, paint);
			}
		}
		if (style.drawIndicator) {
			paint.setColor(style.indicatorColor);
			canvas.drawRect(scroll * tab, h - style.indicatorHeight, (scroll + 1) * tab, h, paint);
		}
	}
}
