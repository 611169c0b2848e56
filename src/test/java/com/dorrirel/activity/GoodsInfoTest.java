/*
 * Drives the goods page under Robolectric against the test shop server held by Shop. It checks
 * what the page shows, how its reviews tab loads, pages and filters, how the chosen spec and count
 * feed the cart and buy now, where share, customer service and store lead, and that the page comes
 * back after recreation. The helpers open a page and wait for its name, read view text, send the
 * GET queries the app would send, and tap and read spec values. Most tests log in through Shop
 * first, and an Outage makes the named server call fail inside its try block.
 */
package com.dorrirel.activity;

import static com.dorrirel.Shop.clickAndAwaitToast;
import static com.dorrirel.Shop.server;
import static com.dorrirel.Shop.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrirel.R;
import com.dorrirel.Shop;
import com.dorrirel.consts.UrlConst;
import com.dorrirel.entity.JudgeBean;
import com.dorrirel.pulltorefresh.PullToRefreshLayout;
import com.dorrirel.pulltorefresh.PullToRefreshLayout.OnRefreshListener;
import com.dorrirel.umeng_share.biz.ShareMenuActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import shopserver.Orders.Line;
import shopserver.Orders.Order;
import shopserver.Orders.Receiver;
import shopserver.Outage;
import shopserver.ShopServer.Member;

/** The goods page: its tabs, count, specs, cart, buy now, share, store and customer service. */
@RunWith(RobolectricTestRunner.class)
public class GoodsInfoTest {

	/** The goods page of goodsId, once its name has loaded. */
	static GoodsInfoActivity open(String goodsId) {
		// The page loads the goods named by the goodsId extra.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), GoodsInfoActivity.class).putExtra("goodsId", goodsId);
		GoodsInfoActivity a = Robolectric.buildActivity(GoodsInfoActivity.class, i).setup().get();
		// setup returns before the asynchronous load fills the name, so callers would otherwise
		// read empty fields. until waits for the name text to be non-empty.
		until(() -> text(a, R.id.goods_detail_goodsName).length() > 0);
		return a;
	}

	/**
	 * Casts the view with that id to TextView, so an id of any other kind of view throws
	 * ClassCastException.
	 */
	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** A GET of the server's endpoint, as the app would send it. */
	static String call(String url, String query) {
		// The query is joined with & when the url already has a ?, and with ? when it does not.
		// For example, "x?a=1" with "b=2" gives "x?a=1&b=2".
		return Shop.getText(url + (url.contains("?") ? "&" : "?") + query);
	}

	/** Taps the value at index of the spec group at row, and lets its values lay out again. */
	static void chooseSpec(GoodsInfoActivity a, int row, int index) {
		// getChildAt counts only the groups now laid out on screen, so row is a visible position
		// and not an adapter position. The tap passes a null view, with index as both position and
		// id.
		ListView specs = (ListView) a.findViewById(R.id.goods_parameter_listview);
		((AdapterView<?>) specs.getChildAt(row).findViewById(R.id.goods_rule_gv)).performItemClick(null, index, index);
		// Runs the posted layout work so the value views show the new choice before anyone reads
		// them.
		ShadowLooper.idleMainLooper();
	}

	/** The text colours of the spec values as they show, group by group. */
	static List<Integer> specColors(GoodsInfoActivity a) {
		// Colours are listed group by group and value by value. Only rows and values now laid out
		// are counted.
		List<Integer> colors = new ArrayList<Integer>();
		ListView specs = (ListView) a.findViewById(R.id.goods_parameter_listview);
		for (int row = 0; row < specs.getChildCount(); row++) {
			ViewGroup values = (ViewGroup) specs.getChildAt(row).findViewById(R.id.goods_rule_gv);
			for (int i = 0; i < values.getChildCount(); i++) {
				colors.add(((TextView) values.getChildAt(i).findViewById(R.id.color_item01)).getCurrentTextColor());
			}
		}
		return colors;
	}

	@Test
	public void theGoodsPageShowsTheGoodsRefusesACountBelowOneAndRecordsTheVisit() {
		Member m = Shop.logIn();
		GoodsInfoActivity a = open("1");
		assertEquals("红富士苹果 山东 2.5kg", text(a, R.id.goods_detail_goodsName));
		assertEquals("¥29.90", text(a, R.id.goods_detail_goodsPrice));
		// Goods 1 has two spec groups.
		assertEquals(2, ((ListView) a.findViewById(R.id.goods_parameter_listview)).getAdapter().getCount());
		WebView detail = (WebView) a.findViewById(R.id.goods_detail_webview);
		// The detail web view is loaded asynchronously, so the test waits for its last URL to be
		// the goods' HTML page under the base URL.
		until(() -> UrlConst.BASE.concat("/html/goods/1").equals(shadowOf(detail).getLastLoadedUrl()));
		// At the starting count of 1, reduce only shows a toast and the count stays 1.
		assertEquals("购买数量不能少于1", clickAndAwaitToast(a, R.id.goods_count_reduce));
		assertEquals("1", text(a, R.id.goods_count));
		a.findViewById(R.id.goods_count_add).performClick();
		assertEquals("2", text(a, R.id.goods_count));
		// The visit is recorded on the server: the member's first footprint page holds goods 1.
		assertTrue(call(UrlConst.getFootPrint, "page=1&member_id=" + m.member_id).contains("\"goods_id\":\"1\""));

		// The first child of the gallery container holds the recommended goods. Tapping its first
		// entry opens goods 2.
		ViewGroup recommended = (ViewGroup) ((ViewGroup) a.findViewById(R.id.mhsv_gallery_container)).getChildAt(0);
		recommended.getChildAt(0).performClick();
		assertEquals("2", shadowOf(a).getNextStartedActivity().getStringExtra("goodsId"));
	}

	@Test
	public void reviewsWrittenOnOrdersShowByTypeAndPage() {
		Member m = Shop.logIn();
		// Eleven orders of goods 20 are created, each with one line of count 1, and each order's
		// state is set to "40" before its review is sent. The first ten reviews are "good" at 5.0,
		// and the eleventh is "bad" at 1.0 with an image field.
		for (int i = 0; i < 11; i++) {
			Line l = new Line();
			l.goods_id = "20";
			l.goods_num = "1";
			Order o = server.orders.create(m.member_id, new Receiver(), "", Collections.singletonList(l)).get(0);
			o.order_state = "40";
			call(UrlConst.submitJudge, "member_id=" + m.member_id + "&order_id=" + o.order_id
					+ (i < 10 ? "&comment=good&store_desccredit=5.0" : "&comment=bad&store_desccredit=1.0&dat0=AAAA"));
		}
		GoodsInfoActivity a = open("20");
		ViewPager vp = (ViewPager) a.findViewById(R.id.goods_info_viewpager);
		PullToRefreshLayout refresh;
		// Item 2 is the reviews tab. Cast to OnRefreshListener, it lets the test call refresh and
		// load more directly.
		OnRefreshListener tab = (OnRefreshListener) ((FragmentPagerAdapter) vp.getAdapter()).getItem(2);
		// While the review list call fails, opening the tab shows the refresh failure text, and a
		// load more shows the load failure text.
		try (Outage down = new Outage(server, "getGoodsJudgeList")) {
			vp.setCurrentItem(2);
			until(() -> a.findViewById(R.id.goodsJudge_refresh) != null);
			refresh = (PullToRefreshLayout) a.findViewById(R.id.goodsJudge_refresh);
			until(() -> PropertyTest.bars(refresh).contains("刷新失败"));
			tab.onLoadMore(refresh);
			until(() -> PropertyTest.bars(refresh).contains("加载失败"));
		}
		ListView list = (ListView) a.findViewById(R.id.goodsJudge_listview);
		// There are 11 reviews and a refresh shows ten, so a single row here is the review past
		// the first ten.
		tab.onLoadMore(refresh);
		until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		tab.onRefresh(refresh);
		until(() -> list.getAdapter().getCount() == 10);
		tab.onLoadMore(refresh);
		until(() -> list.getAdapter().getCount() == 11);
		int pic = 0;
		// Finds the first row whose review has an image, which is the one review sent with an
		// image field.
		while (((JudgeBean) list.getAdapter().getItem(pic)).geval_image == null) {
			pic++;
		}
		View row = list.getAdapter().getView(pic, null, list);
		// Rebinds that row's view to a row with no image, as a scrolling list reuses views. The
		// check below shows that the image grid's adapter is cleared and not carried over.
		list.getAdapter().getView(pic == 0 ? 1 : 0, row, list);
		assertEquals(null, ((GridView) row.findViewById(R.id.judge_list_item_gv)).getAdapter());

		// This tab shows only the one 1.0 review. The 03 tab has none, so it toasts and leaves the
		// list with no adapter. The 02 tab brings back the ten 5.0 reviews.
		a.findViewById(R.id.goodsJudge_tv_title04).performClick();
		until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		assertEquals("bad", ((JudgeBean) list.getAdapter().getItem(0)).geval_content);
		assertEquals("暂无评价", clickAndAwaitToast(a, R.id.goodsJudge_tv_title03));
		assertEquals(null, list.getAdapter());
		a.findViewById(R.id.goodsJudge_tv_title02).performClick();
		until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
	}

	@Test
	public void theChosenSpecGoesIntoTheCartWithItsCountAndLoggedOutGoesToLogIn() {
		Member m = Shop.logIn();
		GoodsInfoActivity a = open("1");
		// A second goods page is opened. The checks below on a show that it leaves a's spec
		// choices as they were.
		open("5");
		// Each of the two groups shows two values, and the first value in each starts chosen
		// (title colour). The rest are plain (black).
		int chosen = a.getResources().getColor(R.color.title), plain = a.getResources().getColor(R.color.black);
		assertEquals(Arrays.asList(chosen, plain, chosen, plain), specColors(a));
		// Choosing value 1 of group 0 moves that group's choice and leaves group 1 as it was.
		chooseSpec(a, 0, 1);
		assertEquals(Arrays.asList(plain, chosen, chosen, plain), specColors(a));
		// the groups bound again keep the choice
		((android.widget.BaseAdapter) ((ListView) a.findViewById(R.id.goods_parameter_listview)).getAdapter()).notifyDataSetChanged();
		ShadowLooper.idleMainLooper();
		assertEquals(Arrays.asList(plain, chosen, chosen, plain), specColors(a));
		a.findViewById(R.id.goods_count_add).performClick();
		a.findViewById(R.id.goods_info_addTo_shoppingCar).performClick();
		until(() -> "加入购物车成功".equals(ShadowToast.getTextOfLatestToast()));
		String cart = call(UrlConst.getCartList, "member_id=" + m.member_id);
		// With that choice and a count of 2, the cart holds goods 2 with count 2 and no goods 1.
		// The chosen spec picks the goods id that goes into the cart.
		assertTrue(cart, cart.contains("\"goods_id\":\"2\"") && cart.contains("\"goods_num\":\"2\"") && !cart.contains("\"goods_id\":\"1\""));

		// An empty userId in the "user" preferences makes the page treat the user as logged out.
		RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE).edit().putString("userId", "").commit();
		GoodsInfoActivity out = open("1");
		assertEquals("您当前还没有登录", clickAndAwaitToast(out, R.id.goods_info_addTo_shoppingCar));
		assertEquals(LoginActivity.class.getName(), shadowOf(out).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void buyingNowOpensThePayScreenWithTheChosenSpecsGoodsAndCount() {
		Shop.logIn();
		GoodsInfoActivity a = open("1");
		// Choosing value 1 of group 1 makes goods 3 the goods bought.
		chooseSpec(a, 1, 1);
		a.findViewById(R.id.goods_count_add).performClick();
		a.findViewById(R.id.goods_info_buy).performClick();
		// The pay screen is started after asynchronous work, so the test waits until an activity
		// has been started.
		until(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent pay = shadowOf(a).getNextStartedActivity();
		assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals("3", pay.getStringExtra("goodsId"));
		assertEquals("2", pay.getStringExtra("count"));
		assertEquals("goods", pay.getStringExtra("flag"));
	}

	@Test
	public void shareStoreAndCustomerServiceLeaveWithTheGoodsAndStore() {
		Shop.logIn();
		// Goods 7 belongs to store 2.
		GoodsInfoActivity a = open("7");
		a.findViewById(R.id.goods_info_share).performClick();
		Intent share = shadowOf(a).getNextStartedActivity();
		assertEquals(ShareMenuActivity.class.getName(), share.getComponent().getClassName());
		assertEquals("精品香蕉 1.5kg", share.getStringExtra("name"));
		assertTrue(share.getStringExtra("path").endsWith("/img/goods.png"));
		a.findViewById(R.id.goods_info_callService).performClick();
		// Customer service opens an ACTION_VIEW chat link.
		Intent qq = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, qq.getAction());
		assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=10002", qq.getDataString());
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // no app takes the chat link
		assertEquals("没有可以打开客服聊天的应用", clickAndAwaitToast(a, R.id.goods_info_callService));
		// Switches the check back off so the store screen can be started below.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
		a.findViewById(R.id.goods_info_toStore).performClick();
		assertEquals("2", shadowOf(a).getNextStartedActivity().getStringExtra("storeId"));
		// Going to the store also finishes the goods page.
		assertTrue(a.isFinishing());
	}

	@Test
	public void theGoodsPageComesBackWhenTheSystemRecreatesIt() {
		server.getClass(); // started before the page asks it
		Intent i = new Intent(RuntimeEnvironment.getApplication(), GoodsInfoActivity.class).putExtra("goodsId", "1");
		ActivityController<GoodsInfoActivity> c = Robolectric.buildActivity(GoodsInfoActivity.class, i).setup();
		((ViewPager) c.get().findViewById(R.id.goods_info_viewpager)).setCurrentItem(2);
		// The reviews tab is selected and laid out before recreation, so the rebuilt page restores
		// that state.
		ShadowLooper.idleMainLooper();
		c.recreate();
		GoodsInfoActivity a = c.get();
		until(() -> text(a, R.id.goods_detail_goodsName).length() > 0);
		View slide = a.findViewById(R.id.slidingDetailsLayout);
		// The arguments are down time, event time, action, x, y and meta state. The drag runs from
		// y 1000 up to y 0, which slides the details view up. After that the title text shows and
		// the tab bar is gone.
		slide.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 1000, 0));
		slide.dispatchTouchEvent(MotionEvent.obtain(0, 1, MotionEvent.ACTION_MOVE, 0, 0, 0));
		assertEquals(View.VISIBLE, a.findViewById(R.id.goods_info_titleTv).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.goods_info_tab_bar).getVisibility());
		((ViewPager) a.findViewById(R.id.goods_info_viewpager)).setCurrentItem(2);
		ListView reviews = (ListView) a.findViewById(R.id.goodsJudge_listview);
		until(() -> reviews.getAdapter() != null && reviews.getAdapter().getCount() > 0);
		a.findViewById(R.id.goods_info_toStore).performClick();
		// Goods 1 belongs to store 1, unlike goods 7 above.
		assertEquals("1", shadowOf(a).getNextStartedActivity().getStringExtra("storeId"));
	}
}
