/*
 * Runs one long scenario through the search screen. An empty query is refused, then a hot word and
 * a typed store query each open their result screen with the query in the "search" extra. A second
 * SearchActivity shows the saved history, which runs both searches again before the clear button
 * empties the history and the local DBManager table.
 */
package com.dorrirel.activity;

import static com.dorrirel.Shop.clickAndAwaitToast;
import static com.dorrirel.Shop.server;
import static com.dorrirel.Shop.until;
import static com.dorrirel.activity.GoodsListTest.bar;
import static com.dorrirel.activity.GoodsListTest.ids;
import static com.dorrirel.activity.GoodsListTest.pull;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import com.dorrirel.R;
import com.dorrirel.Shop;
import com.dorrirel.sqlite.DBManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	private static Intent next(Activity a, Class<?> screen, String search) {
		Intent i = shadowOf(a).getNextStartedActivity();
		// Comparing class name and extra as one string makes a failure show both values; each call
		// consumes the next started intent.
		assertEquals(screen.getName() + " " + search, i.getComponent().getClassName() + " " + i.getStringExtra("search"));
		return i;
	}

	@Test
	public void searchesAreKeptAndRunAgain() {
		// Reading Shop.server forces Shop's class initialisation before the screen sends its first
		// request.
		server.getClass();
		SearchActivity s = Robolectric.setupActivity(SearchActivity.class);
		assertEquals("搜索内容不能为空", clickAndAwaitToast(s, R.id.indro_search_btn));
		assertNull(shadowOf(s).getNextStartedActivity());

		// a hot word searches goods; the pulls finish
		GridView hot = (GridView) s.findViewById(R.id.search_hot_search);
		until(() -> hot.getAdapter() != null);
		shadowOf(hot).performItemClick(0);
		GoodsListActivity02 goods = GoodsListTest.list(next(s, GoodsListActivity02.class, "苹果"));
		until(() -> "1,2,3,4".equals(ids(goods)));
		// The two pulls, down and then up, must leave the header and footer showing their success
		// texts.
		pull(goods, 0, 1000);
		pull(goods, 1000, 0);
		assertEquals("刷新成功 加载成功", bar(goods, 0) + " " + bar(goods, 1));

		// a store search; the store found opens
		s.findViewById(R.id.search_typeName).performClick();
		// The second item of the type popup switches the search to stores before the query is
		// typed.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.popu_item02).performClick();
		Shop.type(s, R.id.search_et_content, "绿野");
		s.findViewById(R.id.indro_search_btn).performClick();
		StoreListActivity stores = Robolectric.buildActivity(StoreListActivity.class, next(s, StoreListActivity.class, "绿野"))
				.setup().get();
		ListView found = (ListView) stores.findViewById(R.id.store_listview);
		until(() -> found.getAdapter() != null);
		shadowOf(found).performItemClick(0);
		assertEquals("2", shadowOf(stores).getNextStartedActivity().getStringExtra("storeId"));

		// the history runs a search again; clear empties it
		s = Robolectric.setupActivity(SearchActivity.class);
		ListView history = (ListView) s.findViewById(R.id.search_record);
		// The new screen lists the history newest first: position 1 is the earlier goods search
		// and position 0 the later store search.
		shadowOf(history).performItemClick(1);
		next(s, GoodsListActivity02.class, "苹果");
		shadowOf(history).performItemClick(0);
		next(s, StoreListActivity.class, "绿野");
		s.findViewById(R.id.search_clear).performClick();
		// Clearing removes the adapter and empties the database table that the history was read
		// from.
		assertNull(history.getAdapter());
		assertEquals(0, new DBManager(s).query().size());
	}
}
