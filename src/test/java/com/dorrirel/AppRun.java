/*
 * Launches the app once under Robolectric against the in-process shop server and records what its
 * main screen shows. It runs the splash for three seconds of looper time, takes the intent the
 * splash started, and passes through the guide only when that intent names it. It builds
 * MainActivity from whichever intent came last and waits until the home grid has rows. It then
 * prints every visible non-empty text and draws the decor view into a PNG.
 */
package com.dorrirel;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in its host, Robolectric, against the stand-in server (README:
 * {@code mvn -B test -Dtest=AppRun}): the splash, the guide of a first launch, then the main
 * screen once its home tab is filled; prints what it shows and writes target/screenshots/main.png.
 * Not one of the tests (its name doesn't end in Test).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppRun {

	@Test
	public void run() throws Exception {
		// Reading Shop.server runs its static start, so the server is up before the splash and
		// later screens send requests.
		System.out.println("stand-in shop server: " + Shop.server);
		StartingActivity splash = Robolectric.setupActivity(StartingActivity.class);
		// StartTest pins the splash's delayed start between 2.9 and 3.1 s, so three seconds is
		// enough.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent next = shadowOf(splash).getNextStartedActivity();
		if (GuideActivity.class.getName().equals(next.getComponent().getClassName())) {
			GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, next).setup().get();
			((ViewPager) guide.findViewById(R.id.guide_pager)).setCurrentItem(2);
			// The start button is clicked on page 2, the page set just before, and the intent it
			// starts replaces next.
			guide.findViewById(R.id.guide_start).performClick();
			next = shadowOf(guide).getNextStartedActivity();
		}
		final MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		// Shop.until idles the main looper between checks so the server replies reach the grid,
		// and fails after 10 s.
		Shop.until(() -> {
			GridView grid = (GridView) main.findViewById(R.id.shouye_gv01);
			return grid != null && grid.getAdapter() != null && grid.getAdapter().getCount() > 0;
		});
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		View root = main.getWindow().getDecorView();
		System.out.println("main screen shows:");
		print(root);
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		File out = new File("target/screenshots/main.png");
		out.getParentFile().mkdirs();
		try (FileOutputStream os = new FileOutputStream(out)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, os);
		}
		System.out.println("screenshot: " + out.getAbsolutePath());
	}

	/**
	 * Walks the tree depth first, and an invisible or gone view is skipped with its whole subtree.
	 */
	private static void print(View v) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println("  " + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
