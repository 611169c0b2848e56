package com.dorrirel.tabmenu;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.dorrirel.util.HandyTabBar;

/** Tab cells for a title bar: white titles, the selected one bold and full white, others faded. */
public class SimpleTabLayout02 implements HandyTabBar.TabLayout {

	@Override
	public View createTab(Context context, CharSequence title) {
		TextView tab = new TextView(context);
		tab.setText(title);
		tab.setTextSize(17);
		tab.setGravity(Gravity.CENTER);
		return tab;
	}

	@Override
	public void setSelected(View tab, boolean selected) {
		tab.setSelected(selected);
		((TextView) tab).setTextColor(selected ? 0xFFFFFFFF : 0xB3FFFFFF);
		((TextView) tab).setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
	}
}
