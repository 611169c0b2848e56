/*
 * Stand-in for Umeng's share SDK class com.umeng.socialize.media.WBShareCallBackActivity, the
 * screen Sina Weibo returns to after a share. With no share service here it just closes.
 */
package com.umeng.socialize.media;

import android.app.Activity;
import android.os.Bundle;

public class WBShareCallBackActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
