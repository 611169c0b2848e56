/*
 * A registration step screen with two actions: back closes it, and submit shows a completion toast
 * and closes it too. Submitting sends no request and reads no input.
 */
package com.dorrirel.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dorrirel.R;
import com.dorrirel.util.ToastUtil;

public class Register02Activity extends Activity implements OnClickListener {
	private ImageButton back;
	private TextView submit;
	private Register02Activity mContext;

	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register02_activity);
		mContext = this;
		init();
	}

	private void init() {
		back = (ImageButton) findViewById(R.id.register02_back);
		submit = (TextView) findViewById(R.id.register02_tv_submit);
		back.setOnClickListener(this);
		submit.setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register02_back:
			finish();
			break;
		case R.id.register02_tv_submit:
			// The toast is shown before finish, so it stays on screen after the activity closes.
			ToastUtil.toast(mContext, "注册完成");
			finish();
			break;
		default:
			break;
		}
	}

}
