/*
 * Saves two search records through DBManager and lists them through SearchRecordAdater with a
 * second DBManager. Rows come latest first, each showing its text and a type label, and delete()
 * then leaves the query empty.
 */
package com.dorrirel.sqlite;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.dorrirel.R;
import com.dorrirel.adapter.SearchRecordAdater;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchHistoryTest {

	@Test
	public void searchesAreKeptLatestFirstAndListedUntilCleared() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		DBManager manager = new DBManager(activity);
		manager.add(new Record("1", "苹果"));
		// Type "2" with text holding a quote and a comment marker; the row shows it unchanged.
		manager.add(new Record("2", "水果店'; --"));
		// the screen, opened again, lists what was saved before
		SearchRecordAdater adapter = new SearchRecordAdater(activity, new DBManager(activity).query());
		assertEquals(2, adapter.getCount());
		// The latest record is at position 0; type "2" shows the store label and type "1" the
		// goods label.
		assertEquals("水果店'; -- 店铺", row(adapter.getView(0, null, null)));
		assertEquals("苹果 商品", row(adapter.getView(1, null, null)));
		// delete() with no arguments removes every record.
		manager.delete();
		assertEquals(0, manager.query().size());
	}

	private static String row(View v) {
		return ((TextView) v.findViewById(R.id.search_record_item_value)).getText() + " "
				+ ((TextView) v.findViewById(R.id.search_record_item_type)).getText();
	}
}
