/*
 * Drives the home screen, MainActivity, under Robolectric against the shop server reached through
 * Shop.server, and checks where its taps lead. Each test first stores a member id in the "user"
 * preferences through home, which then builds the activity, so the screen reads the login state as
 * it starts. Started screens are checked by popping them one at a time through next, so the order
 * of taps must match the order of checks. Toasts are read with clickAndAwaitToast, and slow loads
 * are waited out with until.
 */
package com.dorrirel.activity;

import static com.dorrirel.Shop.clickAndAwaitToast;
import static com.dorrirel.Shop.server;
import static com.dorrirel.Shop.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrirel.MainActivity;
import com.dorrirel.R;
import com.dorrirel.Shop;
import com.dorrirel.util.SlideShowView;
import com.dorrirel.zxing.MipcaActivityCapture;

import java.lang.reflect.Method;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import shopserver.Outage;
import shopserver.Profile;
import shopserver.ShopServer.Member;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	private MainActivity main;

	/**
	 * Pass "" for a logged-out home or a member id for a logged-in one; the built screen lands in
	 * main, which every test reads after this call.
	 */
	private void home(String member) { // "" = logged out
		// Reading a static field of Shop makes the JVM initialize that class before the activity
		// is built and starts asking for data.
		server.getClass();
		// commit writes synchronously, so the id is stored before setupActivity runs the create
		// and resume steps that read it.
		RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE).edit()
				.putString("userId", member).commit();
		main = Robolectric.setupActivity(MainActivity.class);
	}

	private static Intent next(Activity from, Class<?> screen) {
		// getNextStartedActivity removes the intent it returns, so two calls in a row check two
		// different launches; if nothing was started, i is null and the assertion line throws.
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), i.getComponent().getClassName());
		return i;
	}

	private String goods() {
		return next(main, GoodsInfoActivity.class).getStringExtra("goodsId");
	}

	@Test
	public void theHomePageShowsGoodsThatOpen() {
		home("");
		GridView base = (GridView) main.findViewById(R.id.shouye_gv01);
		GridView fruit = (GridView) main.findViewById(R.id.shouye_gv02);
		ImageView ad = (ImageView) main.findViewById(R.id.souye_ad_pic04);
		ImageView hot = (ImageView) main.findViewById(R.id.shouye_hot_pic05);
		ViewPager slides = (ViewPager) ((SlideShowView) main.findViewById(R.id.slideshowView)).getChildAt(0);
		// The slides, both grids and both single pictures load separately, so the counts are read
		// only once all five have arrived.
		until(() -> base.getAdapter() != null && fruit.getAdapter() != null && ad.getDrawable() != null
				&& hot.getDrawable() != null && slides.getAdapter() != null);
		// The three counts are joined into one string so a mismatch reports all of them together:
		// 3 slides, 6 base goods, 6 fruit goods.
		assertEquals("3 6 6", slides.getAdapter().getCount() + " " + base.getCount() + " " + fruit.getCount());

		main.findViewById(R.id.shouye_ad_pic01).performClick();
		assertEquals("13", goods());
		main.findViewById(R.id.shouye_hot_pic05).performClick();
		assertEquals("15", goods());
		// the third ad is a picture only
		assertEquals("该图片仅供参考", clickAndAwaitToast(main, R.id.souye_ad_pic03));

		// The click listener sits on the item's picture, so the test builds row 2 from the adapter
		// and taps that picture; in these data it opens goods 3, while grid row 4 opens goods 5.
		base.getAdapter().getView(2, null, base).findViewById(R.id.shouye_gv01_item_img).performClick();
		assertEquals("3", goods());
		shadowOf(fruit).performItemClick(4);
		assertEquals("5", goods());
	}

	@Test
	public void theFixNamesTheCityAndTheLabelPicksAnother() {
		home("");
		TextView city = (TextView) main.findViewById(R.id.shouye_city);
		until(() -> {
			// Each poll moves the main looper clock on by a second, so work the screen posts with
			// a delay, such as the location result, gets to run.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			return "北京市".equals(city.getText().toString());
		});
		SharedPreferences l = main.getSharedPreferences("location", 0);
		assertEquals("北京市 116.403963 39.915119", l.getString("name", "") + " " + l.getString("lng", "") + " " + l.getString("lat", ""));

		city.performClick();
		// The city label starts CityActivity for a result; receiveResult then hands back RESULT_OK
		// with "深圳市" in the "city" extra, and the label must show it.
		Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(CityActivity.class.getName(), pick.getComponent().getClassName());
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("city", "深圳市"));
		assertEquals("深圳市", city.getText().toString());
	}

	@Test
	public void checkingInCreditsPointsOnceADay() {
		home("");
		// Logged out, the check-in tile answers with a toast and also opens the login screen.
		assertEquals("您当前还没有登录", clickAndAwaitToast(main, R.id.function01_03));
		next(main, LoginActivity.class);

		Member m = Shop.logIn();
		// Points start at zero so the credit can be checked exactly: one check-in gives 10, and a
		// second the same day gives only a toast.
		m.member_points = "0";
		home(m.member_id);
		assertEquals("签到成功，获得10积分", clickAndAwaitToast(main, R.id.function01_03));
		assertEquals("今天已经签到过了", clickAndAwaitToast(main, R.id.function01_03));
		// logs.get(0) is the first entry in the server's points log; m is read back afterwards, so
		// the server is expected to update this same member record.
		Profile.Entry log = server.profile.logs.get(0);
		assertEquals("10 +10 签到 " + m.member_id, m.member_points + " " + log.amount + " " + log.desc + " " + log.member_id);
	}

	@Test
	public void theTilesOpenTheirScreens() throws Exception {
		home("");
		ActivityController<MainActivity> c;
		// While the Outage is open the two picture calls fail, so the ad and hot goods pictures
		// never receive their data.
		try (Outage down = new Outage(server, "getRecommendPic", "getHotGoods")) {
			// Built through a controller rather than setupActivity so the test can pause and
			// resume this same screen afterwards.
			c = Robolectric.buildActivity(MainActivity.class).setup();
			main = c.get();
			// an ad or hot goods picture tapped before its data came does nothing
			main.findViewById(R.id.shouye_ad_pic01).performClick();
			main.findViewById(R.id.shouye_hot_pic01).performClick();
			main.findViewById(R.id.function01_05).performClick();
			// Since next pops the first launch, seeing the login screen here also proves the two
			// picture taps started nothing.
			next(main, LoginActivity.class);
		}
		// a login on the login screen counts once home shows again
		main.getSharedPreferences("user", Context.MODE_PRIVATE).edit().putString("userId", "1").commit();
		// Pausing and resuming lets the screen reread the "userId" written above, so the lottery
		// tile now opens the lottery instead of the login screen.
		c.pause().resume();
		main.findViewById(R.id.function01_05).performClick();
		next(main, LotteryActivity.class);
		// the scan button shows its word, and a tap on its corner, under the word, reaches it
		ViewGroup scan = (ViewGroup) main.findViewById(R.id.shouye_btn_sao).getParent();
		assertEquals("扫一扫", ((TextView) scan.getChildAt(1)).getText().toString());
		// Down and up at (1, 1) fall in the group's top-left corner, below the word; the main
		// looper is then idled so the posted click runs before the check.
		scan.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		scan.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
		next(main, MipcaActivityCapture.class);

		main.findViewById(R.id.function01_08).performClick();
		Intent travel = next(main, GoodsWebActivity.class);
		Activity web = Robolectric.buildActivity(GoodsWebActivity.class, travel).setup().get();
		assertEquals(travel.getStringExtra("web"), shadowOf((WebView) web.findViewById(R.id.shouye_webview)).getLastLoadedUrl());

		main.findViewById(R.id.function01_04).performClick();
		Activity rush = Robolectric.buildActivity(ShoppingRushActivity.class, next(main, ShoppingRushActivity.class))
				.setup().get();
		WebView page = (WebView) rush.findViewById(R.id.shopping_rush_webview);
		// The bridge is only used once the rush page has loaded, recognised here by its address
		// ending in /html/rush.
		until(() -> String.valueOf(shadowOf(page).getLastLoadedUrl()).endsWith("/html/rush"));
		// as the page's script does
		Object bridge = shadowOf(page).getJavascriptInterface("AndroidWebView");
		Method firstPage = bridge.getClass().getMethod("firstPage", String.class);
		// setAccessible lets the reflective call reach firstPage whatever the access of the bridge
		// class; goods id 12 must then reach the goods detail screen.
		firstPage.setAccessible(true);
		firstPage.invoke(bridge, "12");
		assertEquals("12", next(rush, GoodsInfoActivity.class).getStringExtra("goodsId"));
	}
}
