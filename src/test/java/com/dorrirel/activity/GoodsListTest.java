/*
 * Drives the goods list screen under Robolectric against the test shop server. It covers how
 * category screens open it, how its sort tabs and pulls fill and page the grid, how it recovers
 * from failed loads, and how quick add and the cart icon behave. ids reads the grid's goods ids in
 * order as a comma list, pull sends a down, move and up to the refresh layout, and bar reads that
 * layout's header or footer text. until waits out each asynchronous load.
 */
package com.dorrirel.activity;

import static com.dorrirel.Shop.server;
import static com.dorrirel.Shop.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrirel.R;
import com.dorrirel.Shop;
import com.dorrirel.consts.UrlConst;
import com.dorrirel.entity.ClassGoodsBean;
import com.dorrirel.fragment.FunctionFragment01;
import com.dorrirel.pulltorefresh.PullToRefreshLayout;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import shopserver.Outage;
import shopserver.ShopServer.Member;

@RunWith(RobolectricTestRunner.class)
public class GoodsListTest {

	static GoodsListActivity02 list(Intent intent) {
		// Reading the static server field makes Shop's static setup run before the activity asks
		// for data.
		server.getClass();
		return Robolectric.buildActivity(GoodsListActivity02.class, intent).setup().get();
	}

	/**
	 * A grid with no adapter yet gives "", so until can compare before the first load ends.
	 */
	static String ids(GoodsListActivity02 a) {
		ListAdapter shown = ((GridView) a.findViewById(R.id.goods_lsit_gv)).getAdapter();
		String ids = "";
		for (int i = 0; shown != null && i < shown.getCount(); i++) {
			ids += (i == 0 ? "" : ",") + ((ClassGoodsBean) shown.getItem(i)).goods_id;
		}
		return ids;
	}

	static void pull(GoodsListActivity02 a, float from, float to) {
		// For action codes 0, 2 and 1, the down is at y from, and the move and up are at y to. So
		// 1000 to 0 pulls up to load more, and 0 to 1000 pulls down to refresh.
		for (int action : new int[] { 0, 2, 1 }) { // down, move, up
			a.findViewById(R.id.goods_list_refresh).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, action == 0 ? from : to, 0));
		}
	}

	/** The pull's header (0) or footer (1) text. */
	static String bar(GoodsListActivity02 a, int i) {
		return ((TextView) ((ViewGroup) a.findViewById(R.id.goods_list_refresh)).getChildAt(i)).getText().toString();
	}

	@Test
	public void categoryCellsOpenTheirGoods() {
		server.getClass();
		ClassfyActivity c = Robolectric.setupActivity(ClassfyActivity.class);
		ListView seconds = (ListView) c.findViewById(R.id.listview02);
		until(() -> seconds.getAdapter() != null);
		// Selecting the second top-level category fills the second-level list. Its row 1 is built
		// fresh, and the first third-level cell in it is tapped.
		shadowOf((ListView) c.findViewById(R.id.classfy_listview_type)).performItemClick(1);
		GridView thirds = (GridView) seconds.getAdapter().getView(1, null, seconds).findViewById(R.id.second_class_gv);
		shadowOf(thirds).performItemClick(0);
		Intent goods = shadowOf(c).getNextStartedActivity();
		assertEquals("base 坚果炒货", goods.getStringExtra("flag") + " " + goods.getStringExtra("name"));
		GoodsListActivity02 a = list(goods);
		until(() -> "19,20".equals(ids(a)));
		// the cell of goods 19, taken for goods 20 as a scrolling grid does, opens goods 20
		GridView gv = (GridView) a.findViewById(R.id.goods_lsit_gv);
		gv.getAdapter().getView(1, gv.getAdapter().getView(0, null, gv), gv).findViewById(R.id.activity_detail_gv_img).performClick();
		assertEquals("20", shadowOf(a).getNextStartedActivity().getStringExtra("goodsId"));

		FragmentActivity h = Robolectric.setupActivity(FragmentActivity.class);
		// The fragment is added to a bare activity and its pending transaction is run at once, so
		// its views can be clicked right away.
		h.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new FunctionFragment01(h)).commit();
		h.getSupportFragmentManager().executePendingTransactions();
		h.findViewById(R.id.function01_01).performClick();
		goods = shadowOf(h).getNextStartedActivity();
		assertEquals("base 1", goods.getStringExtra("flag") + " " + goods.getStringExtra("gcId"));
	}

	@Test
	public void theSelfRunListSortsPagesAndRefreshes() {
		GoodsListActivity02 a = list(new Intent(RuntimeEnvironment.getApplication(), GoodsListActivity02.class)
				.putExtra("flag", "base").putExtra("name", "基地直供").putExtra("gcId", "").putExtra("own", "1"));
		// The self-run list's first page holds ten goods in id order.
		until(() -> "1,2,3,4,5,6,8,9,10,13".equals(ids(a)));
		a.findViewById(R.id.goods_lsit_tv03).performClick();
		until(() -> "13,5,1,15,6,8,17,9,2,16".equals(ids(a)));
		pull(a, 1000, 0);
		// There are thirteen goods in all. A pull up appends the three left over, so the list ends
		// with 3, 10 and 4 after this sort's first page.
		until(() -> ids(a).endsWith("16,3,10,4"));
		// Pulling down reloads only the first page of the current sort.
		pull(a, 0, 1000);
		until(() -> "13,5,1,15,6,8,17,9,2,16".equals(ids(a)));

		a.findViewById(R.id.goods_lsit_tv02).performClick();
		until(() -> ids(a).startsWith("9,8,5,6,13,"));
		a.findViewById(R.id.goods_lsit_ll04).performClick();
		until(() -> ids(a).startsWith("9,8,10,"));
		// A second tap on this sort reverses its order, taking the first three from 9,8,10 to
		// 17,15,2.
		a.findViewById(R.id.goods_lsit_ll04).performClick();
		until(() -> ids(a).startsWith("17,15,2,"));
		a.findViewById(R.id.goods_lsit_tv01).performClick();
		until(() -> ids(a).startsWith("1,2,3,"));
	}

	@Test
	public void aFailedLoadSaysSoAndTheNextPullUpAsksForTheSamePage() {
		GoodsListActivity02 a;
		PullToRefreshLayout pull;
		try (Outage down = new Outage(server, "getGoods")) {
			a = list(new Intent(RuntimeEnvironment.getApplication(), GoodsListActivity02.class)
					.putExtra("flag", "base").putExtra("name", "基地直供").putExtra("gcId", "").putExtra("own", "1"));
			pull = (PullToRefreshLayout) a.findViewById(R.id.goods_list_refresh);
			// The first load fails during the outage, so the header shows the refresh failure
			// text. The load more after it shows the load failure text in the footer.
			until(() -> "刷新失败".equals(bar(a, 0)));
			a.onLoadMore(pull);
			until(() -> "加载失败".equals(bar(a, 1)));
		}
		a.onLoadMore(pull);
		// After the outage, the next load more gives 15, 16 and 17, the three goods past the first
		// ten, and only those.
		until(() -> "15,16,17".equals(ids(a)));
		a.onRefresh(pull);
		until(() -> "1,2,3,4,5,6,8,9,10,13".equals(ids(a)));
	}

	static void quickAdd(GoodsListActivity02 a) {
		GridView gv = (GridView) a.findViewById(R.id.goods_lsit_gv);
		// Builds the first cell fresh and taps its cart button.
		gv.getAdapter().getView(0, null, gv).findViewById(R.id.activity_detail_shoppingCar).performClick();
	}

	@Test
	public void quickAddCountsOnTheBadgeAndTheCartIconOpensTheCart() {
		Intent fruit = new Intent(RuntimeEnvironment.getApplication(), GoodsListActivity02.class).putExtra("flag", "fruit");
		GoodsListActivity02 out = list(fruit);
		until(() -> !ids(out).isEmpty());
		quickAdd(out);
		assertEquals("您当前还没有登录", ShadowToast.getTextOfLatestToast());
		// Logged out, quick add shows the login toast and starts LoginActivity.
		assertEquals(".activity.LoginActivity", shadowOf(out).getNextStartedActivity().getComponent().getShortClassName());

		Member m = Shop.logIn();
		GoodsListActivity02 a = list(fruit);
		View cart = a.findViewById(R.id.goods_list_cart);
		// The badge is the second child of the cart icon's parent.
		TextView badge = (TextView) ((ViewGroup) cart.getParent()).getChildAt(1);
		until(() -> !ids(a).isEmpty() && "0".equals(badge.getText().toString()));
		quickAdd(a);
		// the badge counts when the ball, drawn flying, lands
		Canvas screen = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
		until(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			a.getWindow().getDecorView().draw(screen);
			return "1".equals(badge.getText().toString());
		});
		// The server's cart count for the member is now 1.
		assertTrue(Shop.getText(UrlConst.getCartCount + "?member_id=" + m.member_id).contains("\"data\":\"1\""));
		cart.performClick();
		Intent tab = shadowOf(a).getNextStartedActivity();
		assertEquals(".MainActivity goods", tab.getComponent().getShortClassName() + " " + tab.getStringExtra("flag"));
	}
}
