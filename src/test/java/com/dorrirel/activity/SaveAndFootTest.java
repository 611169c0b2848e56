/*
 * Exercises favourite goods and stores (MySaveActivity) and footprints (FootActivity) against the
 * shop server. The tests mix UI taps with direct endpoint calls through GoodsInfoTest.call, both
 * to set up data and to check what the server holds afterwards. Helpers start a screen with one
 * string extra and wait until the list view has a given row count. Others inflate rows, tap a row
 * or its delete button and wait for the answering toast, or start a load-more through the screen's
 * OnRefreshListener. One helper times a second delete between the server doing the first and its
 * reply showing; another opens a screen while its endpoint is down and pulls up again once the
 * endpoint is back.
 */
package com.dorrirel.activity;

import static com.dorrirel.Shop.clickAndAwaitToast;
import static com.dorrirel.Shop.until;
import static com.dorrirel.activity.GoodsInfoTest.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrirel.R;
import com.dorrirel.Shop;
import com.dorrirel.consts.UrlConst;
import com.dorrirel.pulltorefresh.PullToRefreshLayout;
import com.dorrirel.pulltorefresh.PullToRefreshLayout.OnRefreshListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import shopserver.Outage;
import shopserver.ShopServer.Member;

/** Favourite goods and stores (MySaveActivity) and footprints (FootActivity). */
@RunWith(RobolectricTestRunner.class)
public class SaveAndFootTest {

	static <A extends Activity> A start(Class<A> c, String extra, String value) {
		// setup() takes the activity through create, start and resume before it is returned.
		// Callers with nothing to pass give an empty name and value.
		return Robolectric.buildActivity(c, new Intent(RuntimeEnvironment.getApplication(), c).putExtra(extra, value)).setup().get();
	}

	static ListView rows(Activity a, int count) {
		// MySaveActivity and FootActivity both use the mine_save_listview id, so one helper serves
		// both screens.
		ListView list = (ListView) a.findViewById(R.id.mine_save_listview);
		// The wait needs both a set adapter and the exact count, so rows(a, 0) waits for a loaded
		// empty list and not for an unset one. The same ListView object is returned, so callers
		// can keep reading it after later loads.
		until(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
		return list;
	}

	static View row(ListView list, int i) {
		// Each call inflates a new row view with no convertView.
		return list.getAdapter().getView(i, null, list);
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Taps the unswiped row and returns the extra of the screen it opened. */
	static String open(Activity a, View row, String extra) {
		// A lone ACTION_UP at 0,0 goes to the row itself, not through the list, so the row's own
		// touch handling decides that it was a tap. The screen that tap started is then read back
		// from the activity's shadow.
		row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		return shadowOf(a).getNextStartedActivity().getStringExtra(extra);
	}

	/** Taps the row's delete button; returns the toast that answers. */
	static String delete(View row, int button) {
		// Counting toasts before the click lets the wait see a new toast even when its text equals
		// the previous one.
		int shown = ShadowToast.shownToastCount();
		row.findViewById(button).performClick();
		until(() -> ShadowToast.shownToastCount() > shown);
		return ShadowToast.getTextOfLatestToast();
	}

	static void loadMore(Activity a, int refresh) {
		((OnRefreshListener) a).onLoadMore((PullToRefreshLayout) a.findViewById(refresh));
	}

	@Test
	public void favouritesOnceEachListByKindAndPageOpenAndRemove() {
		Member m = Shop.logIn();
		GoodsInfoActivity goods = GoodsInfoTest.open("5");
		// The second tap on the same goods must be refused, so each goods is favourited only once.
		assertEquals("收藏成功", clickAndAwaitToast(goods, R.id.goods_info_save));
		assertEquals("已收藏过该商品", clickAndAwaitToast(goods, R.id.goods_info_save));
		// Goods 6 to 15 are saved through the endpoint, giving 11 favourite goods in all: goods 5
		// is the oldest and goods 15 the newest.
		for (int id = 6; id <= 15; id++) {
			call(UrlConst.saveGoods, "member_id=" + m.member_id + "&goods_id=" + id);
		}
		assertEquals("收藏成功", clickAndAwaitToast(start(StoreActivity.class, "storeId", "2"), R.id.store_tv_save));

		MySaveActivity a = start(MySaveActivity.class, "", "");
		// Page 1 shows 10 of the 11. The load-more adds the last one, goods 5, at position 10.
		ListView list = rows(a, 10);
		assertEquals("五常大米 5kg", text(row(list, 0), R.id.product_save_item_productName));
		loadMore(a, R.id.save_list_refresh);
		rows(a, 11);
		assertEquals("5", open(a, row(list, 10), "goodsId"));
		// Deleting row 0 brings the count back to 10. The server's first page no longer lists
		// goods 15, which shows that row 0 held the newest favourite.
		assertEquals("取消收藏成功", delete(row(list, 0), R.id.product_save_item_delete));
		rows(a, 10);
		assertFalse(call(UrlConst.getSaveData, "type=1&page=1&member_id=" + m.member_id).contains("\"goods_id\":\"15\""));

		a.findViewById(R.id.mine_save_store).performClick();
		// The store tab lists the one saved store, store 2.
		list = rows(a, 1);
		assertEquals("绿野生鲜", text(row(list, 0), R.id.store_save_item_name));
		assertEquals("2", open(a, row(list, 0), "storeId"));
		assertEquals("取消收藏成功", delete(row(list, 0), R.id.store_save_item_delete));
		rows(a, 0);
	}

	/** Deletes rows 0 and 1, the second tapped once the server has done the first but before its reply shows. */
	static void deleteTwo(Activity a, int button, String url, String kept, String first) {
		// The second row's view is inflated before any delete, so it still holds the item at
		// position 1 after the list changes.
		ListView list = rows(a, 3);
		View second = row(list, 1);
		// clickAndAwaitServer taps row 0's button and waits until the server's first page no
		// longer contains `first`. The second tap therefore comes after the server has done the
		// first delete but before the screen has handled its reply. Two of the 3 rows go, leaving
		// 1.
		Shop.clickAndAwaitServer(row(list, 0).findViewById(button), () -> !call(url, kept).contains(first));
		second.findViewById(button).performClick();
		rows(a, 1);
	}

	@Test
	public void twoDeletesBeforeTheFirstReplyRemoveTheRowsTapped() {
		Member m = Shop.logIn();
		// Each kind gets items 1 to 3, so row 0 is item 3 and row 1 is item 2. After both deletes
		// only item 1 is left, and the asserts open it.
		for (int id = 1; id <= 3; id++) {
			call(UrlConst.saveGoods, "member_id=" + m.member_id + "&goods_id=" + id);
			call(UrlConst.saveStore, "member_id=" + m.member_id + "&store_id=" + id);
			call(UrlConst.addFootPrint, "member_id=" + m.member_id + "&goods_id=" + id);
		}
		MySaveActivity a = start(MySaveActivity.class, "", "");
		deleteTwo(a, R.id.product_save_item_delete, UrlConst.getSaveData, "type=1&page=1&member_id=" + m.member_id, "\"goods_id\":\"3\"");
		assertEquals("1", open(a, row(rows(a, 1), 0), "goodsId"));
		a.findViewById(R.id.mine_save_store).performClick();
		deleteTwo(a, R.id.store_save_item_delete, UrlConst.getSaveData, "type=2&page=1&member_id=" + m.member_id, "\"store_id\":\"3\"");
		assertEquals("1", open(a, row(rows(a, 1), 0), "storeId"));
		FootActivity f = start(FootActivity.class, "", "");
		deleteTwo(f, R.id.product_save_item_delete, UrlConst.getFootPrint, "page=1&member_id=" + m.member_id, "\"goods_id\":\"3\"");
		assertEquals("1", open(f, row(rows(f, 1), 0), "goodsId"));
	}

	@Test
	public void aFailedFavouritesOrFootprintsLoadSaysSoAndTheNextPullUpAsksForTheSamePage() {
		Member m = Shop.logIn();
		// Goods 5 to 15 give 11 favourites and 11 footprints. Page 2 holds only the oldest, goods
		// 5, so after the failed loads the next pull-up shows a single row for goods 5.
		for (int id = 5; id <= 15; id++) {
			call(UrlConst.saveGoods, "member_id=" + m.member_id + "&goods_id=" + id);
			call(UrlConst.addFootPrint, "member_id=" + m.member_id + "&goods_id=" + id);
		}
		MySaveActivity a = failThenLoadMore(MySaveActivity.class, R.id.save_list_refresh, "getSaveData");
		assertEquals("5", open(a, row(rows(a, 1), 0), "goodsId"));
		FootActivity f = failThenLoadMore(FootActivity.class, R.id.foot_print_refresh, "getFootPrint");
		assertEquals("5", open(f, row(rows(f, 1), 0), "goodsId"));
	}

	/** Opens the screen while its list endpoint is down, sees the load and a load-more fail, then pulls up again with the server back. */
	static <A extends Activity> A failThenLoadMore(Class<A> c, int refresh, String endpoint) {
		A a;
		// The screen is started and both failures are seen inside the try block, so the Outage
		// closes only once the header and footer show their failure texts.
		try (Outage down = new Outage(Shop.server, endpoint)) {
			a = start(c, "", "");
			PullToRefreshLayout pull = (PullToRefreshLayout) a.findViewById(refresh);
			until(() -> PropertyTest.bars(pull).contains("刷新失败"));
			loadMore(a, refresh);
			until(() -> PropertyTest.bars(pull).contains("加载失败"));
		}
		// This load-more runs after the Outage is closed. The caller then waits for the rows it
		// brings.
		loadMore(a, refresh);
		return a;
	}

	@Test
	public void footprintsListNewestFirstByPageAndRemoveOneOrAll() {
		Member m = Shop.logIn();
		// Footprints for goods 1 to 11 fill page 1 with goods 11 down to goods 2. The load-more
		// adds goods 1 at position 10.
		for (int id = 1; id <= 11; id++) {
			call(UrlConst.addFootPrint, "member_id=" + m.member_id + "&goods_id=" + id);
		}
		FootActivity a = start(FootActivity.class, "", "");
		ListView list = rows(a, 10);
		assertEquals("黑猪五花肉 500g", text(row(list, 0), R.id.product_save_item_productName));
		assertEquals("¥38.00", text(row(list, 0), R.id.product_save_item_price));
		loadMore(a, R.id.foot_print_refresh);
		rows(a, 11);
		assertEquals("1", open(a, row(list, 10), "goodsId"));
		// Deleting row 0 removes goods 11 from the server's first page.
		assertEquals("删除成功", delete(row(list, 0), R.id.product_save_item_delete));
		rows(a, 10);
		assertFalse(call(UrlConst.getFootPrint, "page=1&member_id=" + m.member_id).contains("\"goods_id\":\"11\""));
		// The clear button empties both the list and the server's footprints, which leaves no
		// goods_id in the reply at all.
		assertEquals("足迹已清空", clickAndAwaitToast(a, R.id.foot_print_clear));
		rows(a, 0);
		assertFalse(call(UrlConst.getFootPrint, "page=1&member_id=" + m.member_id).contains("goods_id"));
	}
}
