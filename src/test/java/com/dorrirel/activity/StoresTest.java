/*
 * Drives the stores screens under Robolectric against the server that Shop exposes. The stores tab
 * of MainActivity is opened with a saved or cleared "location" preference. StoreActivity is built
 * for a given storeId extra, and StoreInfoActivity is keyed by the "user" preferences. Helpers
 * build each screen, idle the main looper so queued work runs, and read views back as strings.
 * Assertions that depend on network replies poll with Shop.until, because the replies land
 * asynchronously. One test wraps setup in an Outage, and closing it puts the endpoint back before
 * the retry is checked.
 */
package com.dorrirel.activity;

import static com.dorrirel.Shop.clickAndAwaitToast;
import static com.dorrirel.Shop.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.dorrirel.MainActivity;
import com.dorrirel.R;
import com.dorrirel.Shop;
import com.dorrirel.consts.UrlConst;
import com.dorrirel.entity.StoreGoodsList;
import com.dorrirel.entity.StoreSellGoods;
import com.dorrirel.pulltorefresh.PullToRefreshLayout;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import shopserver.Outage;

/** The stores' screens: nearby stores on the map, a store's page, and the owner's store figures. */
@RunWith(RobolectricTestRunner.class)
public class StoresTest {

	/** The main screen switched to the stores tab, with the location saved (lng, lat) or none (null). */
	private static View storesTab(String lng, String lat) {
		// Reading Shop.server initializes the Shop class before MainActivity is created; the
		// result of toString is discarded.
		Shop.server.toString();
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		// idle() runs every task already queued on the main looper, so setup's posted work is done
		// before the preferences are touched.
		shadowOf(Looper.getMainLooper()).idle();
		// Clearing and then committing (commit writes before returning, unlike apply) keeps a
		// location left by an earlier test from leaking in; with lng null the file stays empty.
		main.getSharedPreferences("location", Context.MODE_PRIVATE).edit().clear().commit();
		if (lng != null) {
			main.getSharedPreferences("location", Context.MODE_PRIVATE).edit().putString("name", "北京市")
					.putString("lng", lng).putString("lat", lat).commit();
		}
		// The second radio button switches to the stores tab; the idle that follows lets the
		// fragment attach before its view is read.
		main.findViewById(R.id.main_radio_btn02).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return main.getSupportFragmentManager().findFragmentById(R.id.main_view_pager).getView();
	}

	/**
	 * A DOWN and an UP at the same point, 1 ms apart, so the view sees a short tap rather than a
	 * drag or long press; x and y are relative to v.
	 */
	private static void tap(View v, float x, float y) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 1, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void nearbyStoresAreMarkedAroundTheSavedLocationAndATappedMarkerOpensItsStore() {
		// The regex joins every store_id in the reply, in order. The lazy first alternative eats
		// up to each id and keeps its digits, and ".+$" then erases the tail after the last id,
		// where the unmatched group gives "". So "213" pins both which ids come back near this
		// point and their order.
		String near = Shop.getText(UrlConst.getNearlyStore + "&lng=116.3795&lat=39.9135");
		assertEquals("213", near.replaceAll(".*?\"store_id\":\"(\\d+)\"|.+$", "$1"));
		MapView map = (MapView) storesTab("116.3795", "39.9135").findViewById(R.id.bmapView);
		// Store 2 stands 0.0005 degrees west and south of the centre: 10 dp at the stand-in's scale.
		float d = 10 * map.getResources().getDisplayMetrics().density;
		// Taps are retried until the map has laid out and its markers exist. Screen y grows
		// downward, so x = width/2 − d is west of the centre and y = height/2 + d is south of it.
		// The loop ends once an item view with map_item_name has been added inside the map.
		until(() -> {
			tap(map, map.getWidth() / 2f - d, map.getHeight() / 2f + d - 2);
			return map.findViewById(R.id.map_item_name) != null;
		});
		assertEquals("绿野生鲜", ((TextView) map.findViewById(R.id.map_item_name)).getText().toString());
		((View) map.findViewById(R.id.map_item_name).getParent()).performClick();
		// The marker's item starts StoreActivity, and the intent is read from the application's
		// shadow, which records started activities.
		Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(StoreActivity.class.getName(), store.getComponent().getClassName());
		// The storeId extra is the string "2", the store whose marker was tapped.
		assertEquals("2", store.getStringExtra("storeId"));
	}

	@Test
	public void withNoSavedLocationTheStoresTabOpensAndToastsTheServersText() {
		// The count is taken first so that only a toast raised after the tab opens satisfies the
		// wait.
		int shown = ShadowToast.shownToastCount();
		storesTab(null, null);
		until(() -> ShadowToast.shownToastCount() > shown);
		assertEquals("没有定位信息", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * setup() takes StoreActivity through create, start and resume with the storeId extra already
	 * in its intent.
	 */
	private static StoreActivity store(String id) {
		return Robolectric.buildActivity(StoreActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), StoreActivity.class).putExtra("storeId", id)).setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Picks an entry of the class, sales or price popup opened by the tab id; waits for the grid anew. */
	private static void pick(StoreActivity a, int tab, int position) {
		// The grid is looked up before the tab click so the same GridView is watched throughout.
		GridView gv = (GridView) a.findViewById(R.id.store_gridview);
		a.findViewById(tab).performClick();
		// Clearing the adapter gives the wait a marker: it becomes non-null again only once the
		// reply for the picked entry sets a new one. Without this, until would pass at once on the
		// old adapter.
		gv.setAdapter(null);
		// The entries are read from the latest popup window, which the tab click just opened.
		ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.show_listview);
		// performItemClick with a null view; the position doubles as the row id.
		list.performItemClick(null, position, position);
		until(() -> gv.getAdapter() != null);
	}

	private static String first(StoreActivity a) {
		return ((StoreGoodsList) ((GridView) a.findViewById(R.id.store_gridview)).getAdapter().getItem(0)).goods_name;
	}

	/**
	 * The cart count is the second child of the cart button's parent.
	 */
	private static String badge(StoreActivity a) {
		return ((TextView) ((ViewGroup) a.findViewById(R.id.store_to_cart).getParent()).getChildAt(1)).getText().toString();
	}

	@Test
	public void aStoreShowsItsHeaderAndGoodsByClassSalesAndPriceAndKeepsTheFavouriteAndCart() {
		// The member id from the login is used later to ask the server directly for this member's
		// favourites and cart.
		String member = Shop.logIn().member_id;
		StoreActivity a = store("1");
		GridView gv = (GridView) a.findViewById(R.id.store_gridview);
		// Header, first goods page and cart badge arrive separately, so all three are awaited
		// together.
		until(() -> text(a, R.id.store_name).length() > 0 && gv.getAdapter() != null && "0".equals(badge(a)));
		// One string joins address, score, sales count, both promotion lines, the star rating (the
		// float prints as 4.8) and the ad pager's page count, 2.
		assertEquals("北京市东城区东直门南大街1号 4.8 3135 满100减10 满99包邮 4.8 2", text(a, R.id.store_locationAddr) + " "
				+ text(a, R.id.store_scroe) + " " + text(a, R.id.store_sellCount) + " " + text(a, R.id.store_actionSell) + " "
				+ text(a, R.id.store_actionDisc) + " " + ((RatingBar) a.findViewById(R.id.store_star)).getRating() + " "
				+ ((ViewPager) ((ViewGroup) a.findViewById(R.id.store_detai_ads)).getChildAt(0)).getAdapter().getCount());
		assertEquals(10, gv.getAdapter().getCount());
		// onLoadMore is called directly in place of a pull gesture; the second page adds 3 goods
		// to the first 10.
		a.onLoadMore((PullToRefreshLayout) a.findViewById(R.id.store_detail_refresh));
		until(() -> gv.getAdapter().getCount() == 13);

		// Class entry 1 lists 4 goods; the price and sales entries are then checked by their first
		// goods.
		pick(a, R.id.store_title_classfy, 1);
		assertEquals(4, gv.getAdapter().getCount());
		pick(a, R.id.store_title_price, 0);
		assertEquals("本地小白菜 1kg", first(a));
		pick(a, R.id.store_title_sellCount, 0);
		assertEquals("土鸡蛋 30枚", first(a));

		assertEquals("收藏成功", clickAndAwaitToast(a, R.id.store_tv_save));
		// The member's type=2 saved list on the server must now hold this store's name.
		assertTrue(Shop.getText(UrlConst.getSaveData + "?type=2&page=1&member_id=" + member).contains("老李农场直营店"));

		// Row 0's view is built straight from the adapter, outside the grid, and its cart button
		// is clicked.
		gv.getAdapter().getView(0, null, gv).findViewById(R.id.activity_detail_shoppingCar).performClick();
		// The badge counts up once the ball has flown to the cart (800 ms).
		until(() -> {
			// The clock moves 100 ms per poll, so the 800 ms flight ends after about eight polls.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return "1".equals(badge(a));
		});
		// The server's own cart count must agree with the badge.
		assertTrue(Shop.getText(UrlConst.getCartCount + "?member_id=" + member).contains("\"data\":\"1\""));

		a.findViewById(R.id.store_to_cart).performClick();
		Intent cart = shadowOf(a).getNextStartedActivity();
		// Class name and "flag" extra are joined so one assertion checks both; the store screen
		// also finishes.
		assertEquals(MainActivity.class.getName() + " buy", cart.getComponent().getClassName() + " " + cart.getStringExtra("flag"));
		assertTrue(a.isFinishing());
	}

	@Test
	public void aStoreWhoseGoodsFailToLoadSaysSoAndTheNextPullUpAsksForTheSamePage() {
		StoreActivity a;
		PullToRefreshLayout pull;
		// While getStoreClassData is down, the first refresh and the first load-more both fail and
		// show their failure texts.
		try (Outage down = new Outage(Shop.server, "getStoreClassData")) {
			a = store("1");
			pull = (PullToRefreshLayout) a.findViewById(R.id.store_detail_refresh);
			until(() -> PropertyTest.bars(pull).contains("刷新失败"));
			a.onLoadMore(pull);
			until(() -> PropertyTest.bars(pull).contains("加载失败"));
		}
		// The Outage has closed and the endpoint is back. A count of 3 matches the second page
		// seen above (13 − 10), so the retry asked for the page that the failed load-more had
		// asked for.
		a.onLoadMore(pull);
		GridView gv = (GridView) a.findViewById(R.id.store_gridview);
		until(() -> gv.getAdapter() != null && gv.getAdapter().getCount() == 3);
	}

	@Test
	public void aStoreWithNoClassesSaysSoAndAStoreThatFailedToLoadToo() {
		// Store 3 loads its header, but it has no classes.
		StoreActivity a = store("3");
		until(() -> text(a, R.id.store_name).length() > 0);
		assertEquals("该商家没有分类", clickAndAwaitToast(a, R.id.store_title_classfy));
		// Store 99 raises two toasts on opening; once both are seen, its class tab gives the same
		// no-class toast.
		int shown = ShadowToast.shownToastCount();
		StoreActivity none = store("99");
		until(() -> ShadowToast.shownToastCount() == shown + 2);
		assertEquals("该商家没有分类", clickAndAwaitToast(none, R.id.store_title_classfy));
	}

	@Test
	public void theOwnerSeesTheStoresFiguresAndBestSellersAndOpensTodaysOrders() {
		// userId "2" and id "1" in the "user" preferences are what StoreInfoActivity reads here;
		// the expected figures belong to store 1.
		RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE).edit().putString("userId", "2")
				.putString("id", "1").commit();
		StoreInfoActivity a = Robolectric.setupActivity(StoreInfoActivity.class);
		ListView best = (ListView) a.findViewById(R.id.store_info_listview);
		until(() -> best.getAdapter() != null);
		// One string joins store name, sales count, last sales money and the goods count 13.
		assertEquals("老李农场直营店 3135 ¥0.00 13", text(a, R.id.store_info_storeName) + " " + text(a, R.id.store_info_sellCount) + " "
				+ text(a, R.id.store_info_lastSellMoney) + " " + text(a, R.id.fra04_goods_allCount));
		assertEquals("土鸡蛋 30枚", ((StoreSellGoods) best.getAdapter().getItem(0)).goods_name);
		a.findViewById(R.id.current_day_order).performClick();
		Intent orders = shadowOf(a).getNextStartedActivity();
		assertEquals(MerchantOrderActivity.class.getName(), orders.getComponent().getClassName());
		assertEquals("1", orders.getStringExtra("storeId"));

		// Only userId changes; this user gets the toast and no figures.
		RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE).edit().putString("userId", "1").commit();
		int shown = ShadowToast.shownToastCount();
		Robolectric.setupActivity(StoreInfoActivity.class);
		until(() -> ShadowToast.shownToastCount() > shown);
		assertEquals("您还没有店铺", ShadowToast.getTextOfLatestToast());
		// The dispatcher count is recorded before a third screen is built and destroyed at once;
		// the count must fall back to this value.
		long queues = PropertyTest.dispatchers();
		Robolectric.buildActivity(StoreInfoActivity.class).setup().destroy();
		until(() -> PropertyTest.dispatchers() == queues); // the closed screen's queue stops
	}
}
