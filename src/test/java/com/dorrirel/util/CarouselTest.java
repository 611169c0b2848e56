/*
 * Gives a Kanner three image addresses and checks that its ViewPager has three pages. It then
 * waits for the first two laid-out pages to show their loaded pictures by width. Advancing the
 * main looper clock then moves the pager on by itself, wrapping from the last page to the first.
 */
package com.dorrirel.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.dorrirel.Shop;
import com.dorrirel.consts.UrlConst;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CarouselTest {

	@Test
	public void pagesAreBuiltFromTheAddressesLoadedAndAdvancedInTurn() throws Exception {
		// Reading Shop.server initializes the Shop class before any picture is requested.
		Shop.server.hashCode();
		Activity activity = Robolectric.setupActivity(Activity.class);
		Kanner kanner = new Kanner(activity);
		activity.setContentView(kanner);
		kanner.setImagesUrl(new String[] { UrlConst.BASE + "/img/ad.png", UrlConst.BASE + "/img/goods.png",
				UrlConst.BASE + "/img/store.png" });
		// The pager is the Kanner's first child.
		ViewPager pager = (ViewPager) kanner.getChildAt(0);
		assertEquals(3, pager.getAdapter().getCount());
		// the first two pages are laid out, each with its own picture (ad.png is 128 wide, goods.png
		// 64); Volley hands pictures on 100 ms late, so the clock moves on (well short of a turn)
		long deadline = System.currentTimeMillis() + 10_000;
		while (!"[128, 64]".equals(widths(pager).toString())) {
			if (System.currentTimeMillis() > deadline) {
				fail("pictures not shown: " + widths(pager));
			}
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		}
		// From page 0, 8 s of looper time reaches page 2 and a further 4 s wraps to page 0.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(8000));
		assertEquals(2, pager.getCurrentItem());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
		assertEquals(0, pager.getCurrentItem());
	}

	/**
	 * Reads the bitmap width of each pager child in child order.
	 */
	private static List<Integer> widths(ViewPager pager) {
		List<Integer> widths = new ArrayList<>();
		for (int i = 0; i < pager.getChildCount(); i++) {
			widths.add(((BitmapDrawable) ((ImageView) pager.getChildAt(i)).getDrawable()).getBitmap().getWidth());
		}
		return widths;
	}
}
