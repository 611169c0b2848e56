package com.dorrirel.tabmenu;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.dorrirel.R;
import com.dorrirel.util.HandyTabBar;

/** Tab cells for list pages: dark titles on a white bar, the selected one in red. */
public class SimpleTabLayout implements HandyTabBar.TabLayout {

	@Override
	public View createTab(Context context, CharSequence title) {
		TextView tab = new TextView(context);
		tab.setText(title);
		tab.setTextSize(15);
		tab.setGravity(Gravity.CENTER);
		return tab;
	}

	@Override
	public void setSelected(View tab, boolean selected) {
		tab.setSelected(selected);
		((TextView) tab).setTextColor(tab.getResources().getColor(selected ? R.color.red : R.color.black));
	}
}
