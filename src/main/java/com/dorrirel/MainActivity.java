/*
 * Hosts five tab fragments in one container and swaps them when a button in the bottom radio group
 * is checked. onCreate reads an optional "flag" extra before init builds the fragment list, so the
 * first tab shown depends on it: "goods" or "buy" opens the cart fragment at index 3, and anything
 * else, including a missing extra, opens index 0. Each later tab change replaces the container's
 * content with the fragment at the matching index and marks only that button as selected.
 */
package com.dorrirel;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dorrirel.fragment.ActivityFragment;
import com.dorrirel.fragment.MineFragment;
import com.dorrirel.fragment.ShoppingCarFragment;
import com.dorrirel.fragment.ShouyeFragment;
import com.dorrirel.fragment.StoreFragment;

import java.util.ArrayList;

public class MainActivity extends FragmentActivity
{

	private RadioGroup radioGroup;
	private RadioButton btn01;
	private RadioButton btn02;
	private RadioButton btn03;
	private RadioButton btn04;
	private RadioButton btn05;
	private MainActivity mContext;
	private String flag;
	
	private FragmentManager fm;

	private ArrayList<Fragment> pagers = new ArrayList<Fragment>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		
		try {
			// mContext must be set before init, because the cart fragment is built with it. Any
			// exception from setup is printed, and the activity stays open with whatever was set
			// up by then.
			mContext = this;
			flag = getIntent().getStringExtra("flag");
			init();
		} 
		catch(Exception e){
			e.printStackTrace();
		}

	}

	private void init()
	{
		radioGroup = (RadioGroup) findViewById(R.id.main_radioGroup);
		btn01 = (RadioButton) findViewById(R.id.main_radio_btn01);
		btn02 = (RadioButton) findViewById(R.id.main_radio_btn02);
		btn03 = (RadioButton) findViewById(R.id.main_radio_btn03);
		btn04 = (RadioButton) findViewById(R.id.main_radio_btn04);
		btn05 = (RadioButton) findViewById(R.id.main_radio_btn05);

		// The list order is the index each tab uses below, 0 for btn01 through 4 for btn05. The
		// same instances are reused on every switch, so a fragment keeps its object between tab
		// changes.
		pagers.add(new ShouyeFragment());
		pagers.add(new StoreFragment());
		pagers.add(new ActivityFragment());
		pagers.add(new ShoppingCarFragment(mContext));
		pagers.add(new MineFragment());
		
		fm = getSupportFragmentManager();
		
		if ("goods".equals(flag)) {
			fm.beginTransaction().replace(R.id.main_view_pager, pagers.get(3)).commit();
			// setSelected drives only the button's selected look; it does not check the button in
			// the RadioGroup.
			btn04.setSelected(true);
		} else if ("buy".equals(flag)) {
			fm.beginTransaction().replace(R.id.main_view_pager, pagers.get(3)).commit();
			btn04.setSelected(true);
		} else {
			fm.beginTransaction().replace(R.id.main_view_pager, pagers.get(0)).commit();
			btn01.setSelected(true);
		}

		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				// Each branch clears the selected state on the other four buttons, sets it on the
				// checked one, then replaces the container. For example, checking btn03 shows
				// pagers.get(2).
				if (checkedId == btn01.getId())
				{
					try {
						btn01.setSelected(true);
						btn02.setSelected(false);
						btn03.setSelected(false);
						btn04.setSelected(false);
						btn05.setSelected(false);
						fm.beginTransaction().replace(R.id.main_view_pager, pagers.get(0)).commit();
					} 
					catch(Exception e){
						e.printStackTrace();
					}
				}
				if (checkedId == btn02.getId())
				{
					btn01.setSelected(false);
					btn02.setSelected(true);
					btn03.setSelected(false);
					btn04.setSelected(false);
					btn05.setSelected(false);
					fm.beginTransaction().replace(R.id.main_view_pager, pagers.get(1)).commit();
				}

				if (checkedId == btn03.getId())
					{
					btn01.setSelected(false);
					btn02.setSelected(false);
					btn03.setSelected(true);
					btn04.setSelected(false);
					btn05.setSelected(false);
					fm.beginTransaction().replace(R.id.main_view_pager, pagers.get(2)).commit();
					}
				if (checkedId == btn04.getId())
				{
					btn01.setSelected(false);
					btn02.setSelected(false);
					btn03.setSelected(false);
					btn04.setSelected(true);
					btn05.setSelected(false);
					fm.beginTransaction().replace(R.id.main_view_pager, pagers.get(3)).commit();
						
				}
				if (checkedId == btn05.getId())
				{
					btn01.setSelected(false);
					btn02.setSelected(false);
					btn03.setSelected(false);
					btn04.setSelected(false);
					btn05.setSelected(true);
					fm.beginTransaction().replace(R.id.main_view_pager, pagers.get(4)).commit();
				}
			}

		});
	}


}
