/*
 * Shows a start screen and, three seconds later, routes by a "flag" string kept in the "first"
 * preferences. An empty value is replaced by "no" and leads to the guide screen, while "no" leads
 * straight to the main screen.
 */
package com.dorrirel;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;

public class StartingActivity extends Activity
{
	private SharedPreferences sp;
	private String flag;
	private static final int FIRST_LOADING = 2003;
	
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case FIRST_LOADING:
				if (flag.isEmpty() || flag == null) {
					sp.edit().putString("flag", "no").commit();
					startActivity(new Intent(StartingActivity.this ,GuideActivity.class));
					finish();
				}
				if ("no".equals(flag)) {
					startActivity(new Intent(StartingActivity.this,MainActivity.class));
					finish();
				}
				break;

			default:
				break;
			}
		}
		
	};
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.starting_layout);
		
		sp = getSharedPreferences("first", MODE_PRIVATE);
		flag = sp.getString("flag", "");
		
		// The 3000 ms delayed message is the only trigger for routing; any other stored value
		// leaves the start screen open.
		handler.sendEmptyMessageDelayed(FIRST_LOADING, 3000);
	}

}
