/*
 * Covers the launch flow and the main screen's tabs. afterSplash pins the splash's delay between
 * 2.9 and 3.1 s of looper time and returns the intent it started. shown idles, then reads the
 * fragment that now sits in the main view pager. The first case walks splash, guide and main
 * screen, then checks the "first" preference so a second splash skips the guide; the second clicks
 * every tab button and opens MainActivity with flag "buy".
 */
package com.dorrirel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.dorrirel.fragment.ActivityFragment;
import com.dorrirel.fragment.MineFragment;
import com.dorrirel.fragment.ShoppingCarFragment;
import com.dorrirel.fragment.ShouyeFragment;
import com.dorrirel.fragment.StoreFragment;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private static Intent afterSplash() {
		StartingActivity splash = Robolectric.setupActivity(StartingActivity.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
		// Nothing may be started in the first 2.9 s; by 3.1 s the splash must have finished and
		// started the next screen.
		assertEquals(null, shadowOf(splash).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertTrue(splash.isFinishing());
		return shadowOf(splash).getNextStartedActivity();
	}

	private static Fragment shown(MainActivity main) {
		// Idling lets the fragment transaction queued by a tab click commit before the lookup.
		shadowOf(Looper.getMainLooper()).idle();
		return main.getSupportFragmentManager().findFragmentById(R.id.main_view_pager);
	}

	@Test
	public void firstLaunchShowsTheGuideThenTheMainScreenLaterLaunchesGoStraightThere() {
		// Touching Shop.server starts the server in this JVM before the main screen sends its
		// requests.
		Shop.server.toString();
		Intent guide = afterSplash();
		assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
		GuideActivity g = Robolectric.buildActivity(GuideActivity.class, guide).setup().get();
		((ViewPager) g.findViewById(R.id.guide_pager)).setCurrentItem(2);
		g.findViewById(R.id.guide_start).performClick();
		Intent main = shadowOf(g).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertTrue(shown(Robolectric.buildActivity(MainActivity.class, main).setup().get()) instanceof ShouyeFragment);

		assertEquals("no", RuntimeEnvironment.getApplication().getSharedPreferences("first", Context.MODE_PRIVATE)
				.getString("flag", ""));
		// The preferences written during the guide are still there, so this second splash sees the
		// flag and goes straight to MainActivity.
		assertEquals(MainActivity.class.getName(), afterSplash().getComponent().getClassName());
	}

	@Test
	public void theTabsSwitchAndTheCartFlagOpensTheCart() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		int[] buttons = { R.id.main_radio_btn02, R.id.main_radio_btn03, R.id.main_radio_btn04, R.id.main_radio_btn05,
				R.id.main_radio_btn01 };
		Class<?>[] tabs = { StoreFragment.class, ActivityFragment.class, ShoppingCarFragment.class, MineFragment.class,
				ShouyeFragment.class };
		// The buttons start from 2 and end on 1, so the home tab is also reached by a click and
		// not only shown as the default.
		for (int i = 0; i < buttons.length; i++) {
			main.findViewById(buttons[i]).performClick();
			assertEquals(tabs[i], shown(main).getClass());
			assertTrue(main.findViewById(buttons[i]).isSelected());
		}
		Intent buy = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("flag", "buy");
		// Flag "buy" in the starting intent opens the cart tab in place of the home tab.
		assertTrue(shown(Robolectric.buildActivity(MainActivity.class, buy).setup().get()) instanceof ShoppingCarFragment);
	}
}
