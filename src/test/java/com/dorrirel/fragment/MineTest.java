/*
 * Opens MainActivity with cleared "user" preferences and taps the mine tab, which toasts and
 * starts LoginActivity. It logs in through that very intent and takes MainActivity through pause
 * and resume. It then checks the member's name and balance against the server's member at index 1.
 * Each entry of a table of view ids is then clicked, and the intent it starts is checked for its
 * class and "flag" extra.
 */
package com.dorrirel.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dorrirel.MainActivity;
import com.dorrirel.R;
import com.dorrirel.Shop;
import com.dorrirel.activity.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MineTest {

	/**
	 * Idles the looper so pending tab work has run, then returns the view of the fragment in the
	 * pager's container.
	 */
	private static View mine(MainActivity main) {
		shadowOf(Looper.getMainLooper()).idle();
		return main.getSupportFragmentManager().findFragmentById(R.id.main_view_pager).getView();
	}

	@Test
	public void loggedOutTheTabSendsToLoginAndAfterTheLoginShowsTheMemberAndEachEntryOpensItsScreen() {
		// With the preferences cleared, MainActivity starts with no one logged in.
		RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE).edit().clear().commit();
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = c.get();
		// The fifth radio button is the mine tab.
		main.findViewById(R.id.main_radio_btn05).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("您当前还没有登录", ShadowToast.getTextOfLatestToast());
		Intent login = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

		// The login screen is built from the very intent MainActivity started.
		LoginActivity l = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
		Shop.type(l, R.id.login_et_tell, "13800000002");
		Shop.type(l, R.id.login_et_pwd, "654321");
		// Waits for the toast that answers the submit; its text is not checked.
		Shop.clickAndAwaitToast(l, R.id.login_tv_submit);
		// Pause then resume, as on returning from the login screen; the nickname is awaited
		// afterwards.
		c.pause().resume();
		final View v = mine(main);
		Shop.until(() -> ((TextView) v.findViewById(R.id.mine_nickname)).getText().length() > 0);
		assertEquals(Shop.server.members.get(1).member_name, ((TextView) v.findViewById(R.id.mine_nickname)).getText());
		// The balance shows as the server's available_predeposit with a "元" suffix.
		assertEquals(Shop.server.members.get(1).available_predeposit + "元",
				((TextView) v.findViewById(R.id.mine_user_property)).getText().toString());
		// This member's store info row is visible.
		assertEquals(View.VISIBLE, v.findViewById(R.id.mine_ll_storeInfo).getVisibility());

		// Each row is a view id, the activity class expected, and the "flag" extra expected or
		// null. The five order shortcuts carry flags "1" to "5".
		Object[][] entries = { { R.id.shouye_btn_set, SettingActivity.class, null },
				{ R.id.mine_myCoupon, CouponActivity.class, null }, { R.id.mine_mySave, MySaveActivity.class, null },
				{ R.id.mine_myScan, FootActivity.class, null }, { R.id.mine_all_order, MyOrderActivity.class, null },
				{ R.id.mine_tv_unpay, MyOrderActivity.class, "1" }, { R.id.mine_tv_unsend, MyOrderActivity.class, "2" },
				{ R.id.mine_tv_unreceive, MyOrderActivity.class, "3" }, { R.id.mine_tv_unjudge, MyOrderActivity.class, "4" },
				{ R.id.mine_tv_return, MyOrderActivity.class, "5" }, { R.id.mine_all_property, PropertyActivity.class, null },
				{ R.id.mine_charge, ChargeOnLineActivity.class, null },
				{ R.id.mine_integral_mall, IntegralMallActivity.class, null },
				{ R.id.mine_receiver_addr, ReceiverAddrActivity.class, null },
				{ R.id.mine_receiver_bundleTell, BundleTellActivity.class, null },
				{ R.id.mine_receiver_storeInfo, StoreInfoActivity.class, null },
				{ R.id.mine_receiver_submitMsg, SubmitMsgActivity.class, null } };
		// Every click consumes its own started intent, so each check sees only that entry's
		// intent; a null row asserts that no flag was set.
		for (Object[] e : entries) {
			v.findViewById((Integer) e[0]).performClick();
			Intent next = shadowOf(main).getNextStartedActivity();
			assertEquals(((Class<?>) e[1]).getName(), next.getComponent().getClassName());
			assertEquals(e[2], next.getStringExtra("flag"));
		}
		v.findViewById(R.id.contact_tell).performClick();
		Intent dial = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The contact row opens the dialler with a tel: URI whose number starts with 4.
		assertTrue(dial.getData().toString().startsWith("tel:4"));
	}
}
