/*
 * Drives the receiver address list and the add and edit screen against the server's address store.
 * loggedInMember puts a new member and its addresses straight into the server while holding the
 * server's lock, then stores the id as the logged-in user. list opens ReceiverAddrActivity and
 * waits for its rows, and returnTo delivers by hand the intent AddAddrActivity sends back. Several
 * cases bind row views by hand through the adapter to copy what a scrolling list does with
 * recycled views, and one makes the server answer getAddr with an empty reply.
 */
package com.dorrirel.activity;

import static com.dorrirel.Shop.clickAndAwaitToast;
import static com.dorrirel.Shop.until;
import static com.dorrirel.Shop.server;
import static com.dorrirel.Shop.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.Volley;
import com.dorrirel.R;
import com.dorrirel.Shop;
import com.dorrirel.adapter.AddrAdapter;
import com.dorrirel.city.wheel.widget.WheelView;
import com.dorrirel.entity.AddrBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import shopserver.Addresses.Address;
import shopserver.Reply;
import shopserver.ShopServer.Member;

@RunWith(RobolectricTestRunner.class)
public class AddressTest {

	/** A new member with the given addresses (receiver, "P C Z", street, default), logged in. */
	private static String loggedInMember(String... addresses) {
		String id;
		synchronized (server) {
			// The new id is one more than the highest numeric id, so ids 1 and 2 give 3; a
			// non-numeric id would throw NumberFormatException.
			int max = 0;
			for (Member m : server.members) {
				max = Math.max(max, Integer.parseInt(m.member_id));
			}
			Member m = new Member();
			m.member_id = id = String.valueOf(max + 1);
			// The mobile is "137" with the id appended, so id 5 gives 1375.
			m.mobile = "137" + id;
			server.members.add(m);
			// Addresses come four values at a time, so a count that is not a multiple of four
			// reads past the end. The area string needs three space-separated parts, because
			// area[1] and area[2] are read.
			for (int i = 0; i < addresses.length; i += 4) {
				String[] area = addresses[i + 1].split(" ");
				server.addresses.addAddr(Map.of("member_id", id, "member_name", addresses[i], "phone", "13700000000",
						"area_info", addresses[i + 1], "area_a", area[1], "area_b", area[2],
						"address", addresses[i + 2], "is_default", addresses[i + 3]));
			}
		}
		// The edit has no clear(), so other keys, such as "id" from an earlier login, stay.
		RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE).edit()
				.putString("userId", id).commit();
		return id;
	}

	private static List<Address> stored(String member) {
		synchronized (server) {
			return server.addresses.of(member);
		}
	}

	/** The address list opened with flag (or none), once its rows are shown. */
	private static ActivityController<ReceiverAddrActivity> list(String flag, int rows) {
		Intent in = new Intent(RuntimeEnvironment.getApplication(), ReceiverAddrActivity.class);
		// With no flag the list runs in plain manage mode; "change" and "present" are the flags
		// that make a tapped row a pick.
		if (flag != null) {
			in.putExtra("flag", flag);
		}
		ActivityController<ReceiverAddrActivity> c = Robolectric.buildActivity(ReceiverAddrActivity.class, in).setup();
		awaitRows(c.get(), rows);
		return c;
	}

	private static ListView rows(Activity a) {
		return (ListView) a.findViewById(R.id.addr_activity_listview);
	}

	private static void awaitRows(Activity a, int rows) {
		// Both the adapter count and the child count must match, so the rows are laid out as views
		// and not only loaded into the adapter.
		until(() -> rows(a).getAdapter() != null && rows(a).getAdapter().getCount() == rows
				&& rows(a).getChildCount() == rows);
	}

	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Back to the list from AddAddrActivity: the list below gets the intent and reloads. */
	private static void returnTo(ActivityController<ReceiverAddrActivity> list, AddAddrActivity a, int rows) {
		// AddAddrActivity finishes and starts the list with CLEAR_TOP and SINGLE_TOP, which would
		// hand the intent to the existing list; newIntent delivers it here by hand.
		assertTrue(a.isFinishing());
		Intent back = shadowOf(a).getNextStartedActivity();
		int flags = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;
		assertEquals(flags, back.getFlags() & flags);
		// Clearing the adapter first stops awaitRows from passing at once on the old rows when the
		// count is the same, as in the edit case with 2 rows before and after.
		rows(list.get()).setAdapter(null);
		list.newIntent(back);
		awaitRows(list.get(), rows);
	}

	private static void delete(ReceiverAddrActivity a, View row) {
		int shown = ShadowToast.shownToastCount();
		// The count expected after the delete is one less than now; awaitRows then waits for the
		// list to shrink to it.
		int left = rows(a).getAdapter().getCount() - 1;
		row.findViewById(R.id.addr_item_delete).performClick();
		// Any new toast ends the wait, and then it must be the delete success text.
		until(() -> ShadowToast.shownToastCount() > shown);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		awaitRows(a, left);
	}

	@Test
	public void addIsRefusedWithAnEmptyFieldThenTakesTheRegionFromTheWheel() {
		String member = loggedInMember();
		// A member with no addresses gives an empty list, so a wait for zero rows is met.
		ActivityController<ReceiverAddrActivity> list = list(null, 0);
		list.get().findViewById(R.id.addr_activity_addAddr).performClick();
		AddAddrActivity a = Robolectric.buildActivity(AddAddrActivity.class,
				shadowOf(list.get()).getNextStartedActivity()).setup().get();
		type(a, R.id.add_addr_etTell, "13911112222");
		// With only the phone filled in, the submit is refused and nothing is stored for the
		// member.
		assertEquals("请填写收件人", clickAndAwaitToast(a, R.id.add_addr_submit));
		assertTrue(stored(member).isEmpty());

		type(a, R.id.add_addr_etReceiver, "张三");
		a.findViewById(R.id.add_addr_choose).performClick();
		// The region picker is a popup window, and Robolectric keeps the latest one on the
		// application shadow.
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((WheelView) pop.findViewById(R.id.city_pop_province)).setCurrentItem(2);
		((WheelView) pop.findViewById(R.id.city_pop_city)).setCurrentItem(1);
		// Province item 2 and city item 1 give the region and postcode checked below, while the
		// zone wheel is left where it is.
		pop.findViewById(R.id.city_pop_ok).performClick();
		assertEquals("广东省 深圳市 福田区 518033", text(a, R.id.add_addr_province) + " " + text(a, R.id.add_addr_city)
				+ " " + text(a, R.id.add_addr_zone) + " " + text(a, R.id.add_addr_code));
		type(a, R.id.add_addr_addr, "深南大道1号");
		assertEquals("添加成功", clickAndAwaitToast(a, R.id.add_addr_submit));

		// is_default comes back "1" even though the default toggle was never pressed.
		Address added = stored(member).get(0);
		assertEquals("广东省 深圳市 福田区 深南大道1号", added.address);
		assertEquals("1", added.is_default);
		returnTo(list, a, 1);
		View row = rows(list.get()).getChildAt(0);
		// The row joins the receiver, the default label and the full address, area first, then
		// street.
		assertEquals("张三 默认地址 广东省 深圳市 福田区 深南大道1号", text(row, R.id.addr_item_name) + " "
				+ text(row, R.id.addr_item_type) + " " + text(row, R.id.addr_item_addr));
	}

	@Test
	public void editFromTheListOpenedWithoutAFlagMakesTheAddressTheDefault() {
		// The second address is not the default; editing it and pressing the default toggle must
		// move the default to it.
		String member = loggedInMember("李四", "北京市 北京市 东城区", "东城路1号", "1", "李四", "上海市 上海市 黄浦区", "南京路2号", "");
		ActivityController<ReceiverAddrActivity> list = list(null, 2);
		rows(list.get()).getChildAt(1).findViewById(R.id.addr_item_edit).performClick();
		Intent edit = shadowOf(list.get()).getNextStartedActivity();
		// An edit started from a list opened without a flag carries no flag either.
		assertNull(edit.getStringExtra("flag"));
		AddAddrActivity a = Robolectric.buildActivity(AddAddrActivity.class, edit).setup().get();
		assertEquals("上海市", text(a, R.id.add_addr_province));
		type(a, R.id.add_addr_addr, "南京路3号");
		a.findViewById(R.id.default_tv_addr).performClick();
		assertEquals("修改成功", clickAndAwaitToast(a, R.id.add_addr_submit));

		List<Address> now = stored(member);
		// The edited address is now at index 0 and is the default, and the former default at index
		// 1 has lost its flag.
		assertEquals("上海市 上海市 黄浦区 南京路3号", now.get(0).address);
		assertEquals("1", now.get(0).is_default);
		assertEquals("", now.get(1).is_default);
		returnTo(list, a, 2);
		assertEquals("上海市 上海市 黄浦区 南京路3号", text(rows(list.get()).getChildAt(0), R.id.addr_item_addr));
	}

	@Test
	public void deleteRemovesTheAddressOfTheRowPressedAlsoOnARecycledRow() {
		String member = loggedInMember("甲", "北京市 北京市 东城区", "一号", "1", "乙", "北京市 北京市 西城区", "二号", "",
				"丙", "北京市 北京市 朝阳区", "三号", "");
		ReceiverAddrActivity a = list(null, 3).get();
		ListView rows = rows(a);
		// the view of row 1 taken for row 2, as a scrolling list does
		View recycled = rows.getAdapter().getView(2, rows.getChildAt(1), rows);
		// Asking for view 2 with row 1's view as convertView rebinds it to the third address, so
		// its delete button must act on that address.
		assertEquals("丙", text(recycled, R.id.addr_item_name));
		// Binding row 0 and then reusing its view for row 1 checks that the default label is
		// cleared and addr_item_line is gone again for a row that is not the default.
		View first = rows.getAdapter().getView(1, rows.getAdapter().getView(0, null, rows), rows);
		assertEquals("", text(first, R.id.addr_item_type));
		assertEquals(View.GONE, first.findViewById(R.id.addr_item_line).getVisibility());
		delete(a, recycled);
		// The second address is still at index 1, so the recycled view deleted the third one.
		assertEquals("乙", stored(member).get(1).true_name);
		// Child 1 now holds the second address, so this leaves only the first.
		delete(a, rows.getChildAt(1));
		assertEquals(1, stored(member).size());
		assertEquals("甲", stored(member).get(0).true_name);
	}

	@Test
	public void anEmptyReplyIsReadWithoutACrashAndTheNextLoadShowsTheList() {
		loggedInMember("甲", "北京市 北京市 东城区", "一号", "1");
		ActivityController<ReceiverAddrActivity> c;
		try (Reply empty = new Reply(server, null, "getAddr")) {
			c = Robolectric.buildActivity(ReceiverAddrActivity.class).setup();
			// Waiting on hits makes sure the list's first load got the overridden reply before the
			// try block closes it.
			until(() -> empty.hits > 0);
		}
		// A new intent loads the list again, and it must show the one address, so the activity
		// came through the empty reply.
		c.newIntent(new Intent());
		awaitRows(c.get(), 1);
	}

	@Test
	public void aSecondDeleteTappedBeforeTheFirstReplyRemovesItsOwnRow() {
		String member = loggedInMember("甲", "北京市 北京市 东城区", "一号", "1", "乙", "北京市 北京市 西城区", "二号", "",
				"丙", "北京市 北京市 朝阳区", "三号", "");
		ReceiverAddrActivity a = list(null, 3).get();
		ListView rows = rows(a);
		// Row 2's view is bound before any delete, so it still holds the third address when
		// clicked after the list has changed.
		View third = rows.getAdapter().getView(2, null, rows);
		int shown = ShadowToast.shownToastCount();
		// The wait ends once the server holds two addresses, without idling the looper, so the app
		// has not yet handled that reply when the second delete is clicked.
		Shop.clickAndAwaitServer(rows.getAdapter().getView(1, null, rows).findViewById(R.id.addr_item_delete), () -> stored(member).size() == 2);
		third.findViewById(R.id.addr_item_delete).performClick();
		// One toast per delete; only one row may then remain, so the second delete removed its own
		// address and not whatever had moved into its position.
		until(() -> ShadowToast.shownToastCount() == shown + 2);
		assertEquals(1, rows.getAdapter().getCount());
	}

	@Test
	public void rowZeroEditsTheDefaultItShowsWhereverTheListHasIt() {
		loggedInMember("甲", "北京市 北京市 东城区", "一号", "1", "乙", "北京市 北京市 西城区", "二号", "");
		ReceiverAddrActivity a = list(null, 2).get();
		// The beans go in reversed, default second, yet row 0 must still show and edit the default
		// and row 1 the other address.
		ArrayList<AddrBean> beans = new ArrayList<>();
		beans.add((AddrBean) rows(a).getAdapter().getItem(1));
		beans.add((AddrBean) rows(a).getAdapter().getItem(0));
		AddrAdapter adapter = new AddrAdapter(a, beans, 480, Volley.newRequestQueue(a), null);
		View row = adapter.getView(0, null, rows(a));
		assertEquals("甲", text(row, R.id.addr_item_name));
		row.findViewById(R.id.addr_item_edit).performClick();
		assertEquals("甲", ((AddrBean) shadowOf(a).getNextStartedActivity().getSerializableExtra("data")).true_name);
		assertEquals("乙", text(adapter.getView(1, null, rows(a)), R.id.addr_item_name));
	}

	@Test
	public void aPickedAddressGoesBackToTheCallerWithItsResultCode() {
		String member = loggedInMember("甲", "北京市 北京市 东城区", "一号", "1", "乙", "北京市 北京市 西城区", "二号", "");
		String picked = stored(member).get(1).address_id;
		for (Object[] flagAndCode : new Object[][] { { "change", 301 }, { "present", 302 } }) {
			ReceiverAddrActivity a = list((String) flagAndCode[0], 2).get();
			long t = SystemClock.uptimeMillis();
			// The tap is a single ACTION_UP event at (5, 5) dispatched to row 1's view.
			rows(a).getChildAt(1).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
			assertTrue(a.isFinishing());
			// The flag decides the result code, "change" giving 301 and "present" 302, and the
			// picked AddrBean comes back in extra "bean".
			assertEquals(flagAndCode[1], shadowOf(a).getResultCode());
			assertEquals(picked, ((AddrBean) shadowOf(a).getResultIntent().getSerializableExtra("bean")).address_id);
		}
	}
}
