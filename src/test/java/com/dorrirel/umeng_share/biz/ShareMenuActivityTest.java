/*
 * Starts ShareMenuActivity with "name" and "path" extras and checks that it finishes during setup.
 * It must also start a chooser wrapping an ACTION_SEND intent, whose text is checked with and
 * without a picture path.
 */
package com.dorrirel.umeng_share.biz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShareMenuActivityTest {

	/**
	 * Asserts the screen is already finishing after setup, then unwraps the SEND intent from the
	 * chooser's EXTRA_INTENT.
	 */
	private static Intent shared(String name, String path) {
		Intent intent = new Intent().putExtra("name", name).putExtra("path", path);
		ShareMenuActivity activity = Robolectric.buildActivity(ShareMenuActivity.class, intent).setup().get();
		assertTrue(activity.isFinishing());
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		return send;
	}

	@Test
	public void nameAndPictureGoToTheShareSheetAndTheScreenCloses() {
		// With a path, the text is the name, a newline, and the path.
		assertEquals("红富士苹果\nhttp://shop/img/goods.png",
				shared("红富士苹果", "http://shop/img/goods.png").getStringExtra(Intent.EXTRA_TEXT));
		// an activity shared before its banner loaded has no picture yet
		assertEquals("周末特卖", shared("周末特卖", null).getStringExtra(Intent.EXTRA_TEXT));
	}
}
