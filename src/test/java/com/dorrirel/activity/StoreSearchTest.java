/*
 * Checks the store search result screen, which is started with a "search" extra and fills its list
 * from the server's store list reply. One test waits for the list and reads the only matching
 * store's name and rating. The other makes the server give the request an empty reply through
 * Reply, then checks that a following search still fills its list.
 */
package com.dorrirel.activity;

import static com.dorrirel.Shop.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dorrirel.R;
import com.dorrirel.Shop;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import shopserver.Reply;

@RunWith(RobolectricTestRunner.class)
public class StoreSearchTest {

	@Test
	public void searchingStoresListsTheMatchingStoreWithItsRating() throws InterruptedException {
		Shop.server.getClass(); // the stand-in server is up
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoreListActivity.class).putExtra("search", "绿野");
		StoreListActivity a = Robolectric.buildActivity(StoreListActivity.class, intent).setup().get();
		ListView list = (ListView) a.findViewById(R.id.store_listview);
		// Polls by hand with a 10 s deadline. Each pass sleeps 10 ms and then idles the main
		// looper, so callbacks the reply has posted get to run.
		long deadline = System.currentTimeMillis() + 10_000;
		while (list.getAdapter() == null) {
			if (System.currentTimeMillis() > deadline) {
				fail("no store list within 10 s");
			}
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		ListAdapter stores = list.getAdapter();
		assertEquals(1, stores.getCount());
		android.view.View row = stores.getView(0, null, list);
		assertEquals("绿野生鲜", ((TextView) row.findViewById(R.id.searh_store_name)).getText().toString());
		// The rating is compared within 0.01, as RatingBar holds a float.
		assertEquals(4.5f, ((RatingBar) row.findViewById(R.id.searh_store_star)).getRating(), 0.01f);
	}

	@Test
	public void anEmptyReplyIsReadWithoutACrash() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoreListActivity.class).putExtra("search", "绿野");
		// While the Reply is open, the store list request gets the empty reply. Waiting for hits >
		// 0 makes sure the screen's request reached it before the block closes.
		try (Reply empty = new Reply(Shop.server, null, "getStoreListData")) {
			Robolectric.buildActivity(StoreListActivity.class, intent).setup();
			until(() -> empty.hits > 0);
		}
		// the next search, answered as usual, is read after the empty reply
		ListView list = (ListView) Robolectric.buildActivity(StoreListActivity.class, intent).setup().get().findViewById(R.id.store_listview);
		// An adapter set on the next screen shows that replies are still handled after the empty
		// one has been read.
		until(() -> list.getAdapter() != null);
	}
}
