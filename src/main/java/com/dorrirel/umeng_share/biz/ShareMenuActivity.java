package com.dorrirel.umeng_share.biz;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Shares a goods or an activity: extras "name" and "path" (its picture's address, which may be
 * missing) go to the system's share sheet as text, and this screen closes.
 */
public class ShareMenuActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String name = getIntent().getStringExtra("name");
		String path = getIntent().getStringExtra("path");
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_TEXT, path == null ? name : name + "\n" + path);
		startActivity(Intent.createChooser(send, "分享到"));
		finish();
	}
}
