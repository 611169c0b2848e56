/*
 * Shows the lottery layout without a title bar; its back button closes the screen and returns to
 * whatever opened it.
 */
package com.dorrirel.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;

import com.dorrirel.R;

/**
 * The lucky draw screen, opened from the home page's lottery entry.
 */
public class LotteryActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lottery_activity);
		findViewById(R.id.lottery_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
