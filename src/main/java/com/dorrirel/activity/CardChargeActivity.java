/*
 * Shows a card top-up screen with an amount field and a charge button, where the back button
 * closes the screen.
 */
package com.dorrirel.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dorrirel.R;

public class CardChargeActivity extends Activity implements OnClickListener {
	private ImageButton back;
	private TextView charge;
	private EditText etFee;
	/**
	 * Holds this activity so it can be used as a context.
	 */
	private CardChargeActivity mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.card_charge_activity);
		mContext = this;
		init();
		
	}

	/**
	 * Binds the views and registers this activity as the click listener for both buttons.
	 */
	private void init() {
		back = (ImageButton) findViewById(R.id.charge_card_back);
		charge = (TextView) findViewById(R.id.charge_card_charge);
		etFee = (EditText) findViewById(R.id.charge_card_etMoney);
		back.setOnClickListener(this);
		charge.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.charge_card_back:
			finish();
			break;

		default:
			break;
		}
	}
}
