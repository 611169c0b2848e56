/*
 * Checks, under Robolectric, that the city picker, started for a result, stays open when a
 * province is tapped and finishes with the tapped city as its result.
 */
package com.dorrirel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrirel.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CityActivityTest {

	/**
	 * Finds the adapter position whose row text equals text by building each row fresh, with no
	 * view to reuse. It throws AssertionError naming the text if no row matches, so a missing
	 * entry fails with that name and not with a bad index.
	 */
	private static int row(ListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((TextView) list.getAdapter().getView(i, null, list)).getText().toString().equals(text)) {
				return i;
			}
		}
		throw new AssertionError(text + " not listed");
	}

	@Test
	public void theCityTappedGoesBackAsTheExtraCity() {
		Activity home = Robolectric.setupActivity(Activity.class);
		// Starting from a plain activity with a request code gives the picker a caller, so its
		// result code and result intent can be read afterwards.
		home.startActivityForResult(new Intent(home, CityActivity.class), 10);
		Intent started = shadowOf(home).getNextStartedActivityForResult().intent;
		CityActivity a = Robolectric.buildActivity(CityActivity.class, started).setup().get();
		ListView list = (ListView) a.findViewById(R.id.city_listview);

		shadowOf(list).performItemClick(row(list, "广东省"));
		assertFalse(a.isFinishing());
		// Row lookup runs again after the province tap because that tap changes what the list
		// holds.
		shadowOf(list).performItemClick(row(list, "深圳市"));
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals("深圳市", shadowOf(a).getResultIntent().getStringExtra("city"));
	}
}
