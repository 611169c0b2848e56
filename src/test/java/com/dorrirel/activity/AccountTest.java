/*
 * Exercises registration, login and password reset against the server held in Shop, typing into
 * the screens' fields and reading the toast each click brings. user() returns the "user"
 * preferences the app writes on success. member looks up a member's id by mobile in the server's
 * list, and gives null when there is none. Accounts 13800000001 and 13800000002 must already exist
 * on the server, the latter with password 654321 and a store.
 */
package com.dorrirel.activity;

import static com.dorrirel.Shop.clickAndAwaitToast;
import static com.dorrirel.Shop.server;
import static com.dorrirel.Shop.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.dorrirel.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import shopserver.ShopServer.Member;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	private static SharedPreferences user() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE);
	}

	private static String member(String mobile) {
		// The scan is linear and the first member with the mobile wins.
		for (Member m : server.members) {
			if (m.mobile.equals(mobile)) {
				return m.member_id;
			}
		}
		return null;
	}

	@Test
	public void registerWithTheSmsCodeStoresTheNewMemberAndOpensLogin() {
		RegisterActivity a = Robolectric.setupActivity(RegisterActivity.class);
		type(a, R.id.register_et_tell, "13900000001");
		// clickAndAwaitToast returns only after the reply's toast, so by the next step the server
		// has stored a code for this number.
		assertEquals("验证码已发送", clickAndAwaitToast(a, R.id.register_tv_sendYzm));
		type(a, R.id.register_et_pwd, "secret1");
		type(a, R.id.register_repwd, "secret1");
		// The code is read from the server's map keyed by mobile, not from any message the app
		// shows.
		type(a, R.id.register_et_yzm, server.codes.get("13900000001"));

		assertEquals("注册成功", clickAndAwaitToast(a, R.id.register_tv_next));
		// The stored userId must be the id the server gave the new member.
		assertEquals(member("13900000001"), user().getString("userId", ""));
		assertEquals(LoginActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	@Test
	public void registerWithAWrongCodeIsRefused() {
		RegisterActivity a = Robolectric.setupActivity(RegisterActivity.class);
		// A different number from the first case keeps member() from finding the member registered
		// there.
		type(a, R.id.register_et_tell, "13900000002");
		clickAndAwaitToast(a, R.id.register_tv_sendYzm);
		type(a, R.id.register_et_pwd, "secret1");
		type(a, R.id.register_repwd, "secret1");
		type(a, R.id.register_et_yzm, "wrong");

		assertEquals("验证码错误", clickAndAwaitToast(a, R.id.register_tv_next));
		// After a refused code there is no new member and no stored id, and the screen stays open.
		assertNull(member("13900000002"));
		assertEquals("", user().getString("userId", ""));
		assertFalse(a.isFinishing());
	}

	@Test
	public void storeOwnerLogsInAndIsMarkedAsStore() {
		LoginActivity a = Robolectric.setupActivity(LoginActivity.class);
		type(a, R.id.login_et_tell, "13800000002");
		type(a, R.id.login_et_pwd, "654321");

		assertEquals("登录成功", clickAndAwaitToast(a, R.id.login_tv_submit));
		// Only a store owner gets "id" set; the reset case shows member 1 with an empty "id".
		assertEquals("2", user().getString("userId", ""));
		assertEquals("1", user().getString("id", ""));
		assertTrue(a.isFinishing());
	}

	@Test
	public void loginWithAWrongPasswordIsRefused() {
		LoginActivity a = Robolectric.setupActivity(LoginActivity.class);
		type(a, R.id.login_et_tell, "13800000002");
		// The first click, with no password typed, gives its own toast before the wrong password
		// is tried.
		assertEquals("密码不能为空", clickAndAwaitToast(a, R.id.login_tv_submit));
		type(a, R.id.login_et_pwd, "000000");

		assertEquals("账号或密码错误", clickAndAwaitToast(a, R.id.login_tv_submit));
		assertEquals("", user().getString("userId", ""));
		assertFalse(a.isFinishing());
	}

	@Test
	public void loginLinksToRegisterAndForgottenPassword() {
		LoginActivity a = Robolectric.setupActivity(LoginActivity.class);
		a.findViewById(R.id.login_tv_register).performClick();
		// getNextStartedActivity removes the intent it returns, so the second read sees only the
		// second click's screen.
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
		a.findViewById(R.id.login_tv_forgot).performClick();
		next = shadowOf(a).getNextStartedActivity();
		assertEquals(ForgotPwdActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void forgottenPasswordIsResetAndTheNewOneLogsIn() {
		ForgotPwdActivity f = Robolectric.setupActivity(ForgotPwdActivity.class);
		type(f, R.id.forgot_pwd_etAcount, "13800000001");
		assertEquals("验证码已发送", clickAndAwaitToast(f, R.id.forgot_pwd_sendYzm));
		// On this screen the field forgot_pwd_etTell takes the new password.
		type(f, R.id.forgot_pwd_etTell, "newpass");
		type(f, R.id.forgot_pwd_etYzm, server.codes.get("13800000001"));
		assertEquals("密码已重置", clickAndAwaitToast(f, R.id.forgot_pwd_submit));

		LoginActivity a = Robolectric.setupActivity(LoginActivity.class);
		type(a, R.id.login_et_tell, "13800000001");
		type(a, R.id.login_et_pwd, "newpass");
		assertEquals("登录成功", clickAndAwaitToast(a, R.id.login_tv_submit));
		// Logging in with the new password as member 1 shows the reset reached that account.
		assertEquals("1", user().getString("userId", ""));
		assertEquals("", user().getString("id", ""));
	}
}
