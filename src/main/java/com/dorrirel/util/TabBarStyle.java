package com.dorrirel.util;

import android.content.Context;

/**
 * How a HandyTabBar draws itself: an indicator under the current tab, dividers between the tabs
 * and a line along the bottom. Made with a Builder.
 */
public class TabBarStyle {
	final boolean drawIndicator;
	final int indicatorColor;
	final int indicatorHeight;
	final boolean drawDivider;
	final boolean drawLine;
	final int lineColor;

	private TabBarStyle(Builder b) {
		drawIndicator = b.drawIndicator == 1;
		indicatorColor = b.indicatorColor;
		indicatorHeight = b.indicatorHeight;
		drawDivider = b.drawDivider;
		drawLine = b.drawLine == 1;
		lineColor = b.lineColor;
	}

	public static class Builder {
		private final Context context;
		private int drawIndicator = 1;
		private int indicatorColor = 0xFFE02020;
		private int indicatorHeight = 6;
		private boolean drawDivider;
		private int drawLine;
		private int lineColor = 0xFFE02020;

		public Builder(Context context) {
			this.context = context;
		}

		/** 1 draws the indicator under the current tab, 0 leaves it out. */
		public Builder setDrawIndicator(int drawIndicator) {
			this.drawIndicator = drawIndicator;
			return this;
		}

		public Builder setIndicatorColorResource(int colorRes) {
			indicatorColor = context.getResources().getColor(colorRes);
			return this;
		}

		/** The indicator's height in pixels. */
		public Builder setIndicatorHeight(int height) {
			indicatorHeight = height;
			return this;
		}

		public Builder setDrawDivider(boolean drawDivider) {
			this.drawDivider = drawDivider;
			return this;
		}

		/** 1 draws a line along the bottom of the bar, 0 leaves it out. */
		public Builder setDrawLine(int drawLine) {
			this.drawLine = drawLine;
			return this;
		}

		public Builder setlineColorResource(int colorRes) {
			lineColor = context.getResources().getColor(colorRes);
			return this;
		}

		public TabBarStyle build() {
			return new TabBarStyle(this);
		}
	}
}
