/*
 * Checks the settings screen and the screens it opens: avatar upload from the album, third-party
 * accounts, nickname, login and pay passwords, phone binding and feedback. Each test logs a member
 * in and builds the screen from the extras its caller would pass. Results are checked in the
 * member record that Shop.server keeps, in the "user" shared preferences and in the server's
 * feedback and code stores. Verification codes are read back from server.codes by phone number,
 * and Outage makes an endpoint fail for the length of a try block.
 */
package com.dorrirel.activity;

import static com.dorrirel.Shop.clickAndAwaitToast;
import static com.dorrirel.Shop.server;
import static com.dorrirel.Shop.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorrirel.R;
import com.dorrirel.Shop;
import com.dorrirel.consts.UrlConst;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import shopserver.Outage;
import shopserver.ShopServer.Member;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	static SharedPreferences user() {
		// These are the "user" preferences where the tests set "flag", find "userId" after login,
		// and expect nothing at all after logout.
		return RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE);
	}

	/** Settings as MineFragment opens it, with the profile it has loaded. */
	private static SettingActivity settings(Member m) {
		Intent in = new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class);
		in.putExtra("name", m.member_name);
		// The avatar extra is a full URL built from the base address and the member's stored file
		// name.
		in.putExtra("img", UrlConst.BASE + "/img/" + m.member_avatar);
		in.putExtra("tell", m.mobile);
		return Robolectric.buildActivity(SettingActivity.class, in).setup().get();
	}

	/** Clicks the row and starts the screen it opens, with the intent it was given. */
	private static <T extends Activity> T open(Activity from, int row, Class<T> screen) {
		// Asserts the class of the started screen before building it from that exact intent, so
		// extras set by the clicked row reach it.
		from.findViewById(row).performClick();
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(screen, next).setup().get();
	}

	@Test
	public void avatarPickedFromTheAlbumIsUploadedAndNamedByTheProfile() throws Exception {
		Member m = Shop.logIn();
		SettingActivity a = settings(m);
		a.findViewById(R.id.setting_activity_header).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.btn_pick_photo).performClick();
		assertFalse(popup.isShowing());
		IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());

		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A real 6×4 PNG is encoded with ImageIO and registered as the content behind the Uri, so
		// the screen can read actual image bytes when the album result arrives.
		ImageIO.write(new BufferedImage(6, 4, BufferedImage.TYPE_INT_RGB), "png", png);
		Uri picture = Uri.parse("content://media/external/images/media/7");
		shadowOf(a.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(png.toByteArray()));
		int shown = ShadowToast.shownToastCount();
		// Delivers RESULT_OK with the picture's Uri as data, matching the ACTION_GET_CONTENT
		// request captured above.
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture));
		Shop.until(() -> ShadowToast.shownToastCount() > shown);

		assertEquals("头像上传成功", ShadowToast.getTextOfLatestToast());
		ImageView img = (ImageView) a.findViewById(R.id.user_header_img);
		// the picked picture is shown once the server has it
		assertTrue(shadowOf(((BitmapDrawable) img.getDrawable()).getBitmap()).getDescription()
				.startsWith("Bitmap for " + picture));
		// The profile read back from the server must name the avatar by the member's stored file
		// name. The bytes at that URL must decode as an image, and the data object must have
		// exactly 7 fields.
		JSONObject data = new JSONObject(Shop.getText(UrlConst.getUserBaseInfo + "&member_id=" + m.member_id))
				.getJSONObject("data");
		assertEquals(UrlConst.BASE + "/img/" + m.member_avatar, data.getString("member_avatar"));
		assertNotNull(ImageIO.read(new ByteArrayInputStream(Shop.get(data.getString("member_avatar")))));
		assertEquals(7, data.length());
	}

	@Test
	public void thirdPartyAccountKeepsOnlyThePayPasswordAndLogsOut() {
		Member m = Shop.logIn();
		// The "third" flag has to be set before the screen is built, because it is read when the
		// screen sets up. That flag hides the avatar, nickname and login-password rows and leaves
		// only the pay-password row.
		user().edit().putString("flag", "third").commit();
		SettingActivity a = settings(m);
		assertEquals(View.GONE, a.findViewById(R.id.setting_activity_header).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.setting_activity_nickname).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.setting_activity_loginPwd).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.setting_activity_pwd).getVisibility());
		a.findViewById(R.id.setting_activity_exsit).performClick();
		// Logging out clears every "user" preference, starts the login screen and finishes
		// settings.
		assertTrue(user().getAll().isEmpty());
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	@Test
	public void nicknameChangesOnTheServerAndComesBackToSettings() {
		Member m = Shop.logIn();
		SettingActivity a = settings(m);
		a.findViewById(R.id.setting_activity_nickname).performClick();
		IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
		NicknameActivity n = Robolectric.buildActivity(NicknameActivity.class, next.intent).setup().get();
		assertEquals("昵称不能为空", clickAndAwaitToast(n, R.id.change_nickname_submit));
		assertFalse(n.isFinishing());

		// The name contains a space and an ampersand, and the server must store it unchanged.
		type(n, R.id.change_nickname_new, "小王 & 朋友");
		assertEquals("昵称修改成功", clickAndAwaitToast(n, R.id.change_nickname_submit));
		assertEquals("小王 & 朋友", m.member_name);
		assertTrue(n.isFinishing());
		// Settings gets result code 1005 and the result intent back unchanged, as the system would
		// deliver them, and then shows the new name.
		assertEquals(1005, shadowOf(n).getResultCode());
		shadowOf(a).receiveResult(next.intent, shadowOf(n).getResultCode(), shadowOf(n).getResultIntent());
		assertEquals("小王 & 朋友", ((TextView) a.findViewById(R.id.setting_tv_nickname)).getText().toString());
	}

	@Test
	public void loginPasswordChangeLetsOnlyTheNewPasswordLogIn() {
		Member m = Shop.logIn();
		LoginPwdActivity p = open(settings(m), R.id.setting_activity_loginPwd, LoginPwdActivity.class);
		type(p, R.id.login_pwd_etOld, "123456");
		type(p, R.id.login_pwd_etNew, "abc");
		type(p, R.id.login_pwd_etConfirm, "abc");
		// The checks run in a fixed order. The length test comes first ("abc" is under 6), then
		// the mismatch of new and confirm, and only then the old password the server checks.
		assertEquals("密码长度应不小于6", clickAndAwaitToast(p, R.id.login_pwd_submit));
		type(p, R.id.login_pwd_etNew, "newpass1");
		assertEquals("两次输入的密码不一致", clickAndAwaitToast(p, R.id.login_pwd_submit));
		type(p, R.id.login_pwd_etOld, "wrong1");
		type(p, R.id.login_pwd_etConfirm, "newpass1");
		assertEquals("原密码错误", clickAndAwaitToast(p, R.id.login_pwd_submit));
		type(p, R.id.login_pwd_etOld, "123456");
		assertEquals("登录密码修改成功", clickAndAwaitToast(p, R.id.login_pwd_submit));
		assertTrue(p.isFinishing());

		// Clearing the preferences logs out locally, so the login screen starts fresh. There the
		// old password is refused and the new one logs in and stores the member's id.
		user().edit().clear().commit();
		LoginActivity l = Robolectric.setupActivity(LoginActivity.class);
		type(l, R.id.login_et_tell, m.mobile);
		type(l, R.id.login_et_pwd, "123456");
		assertEquals("账号或密码错误", clickAndAwaitToast(l, R.id.login_tv_submit));
		type(l, R.id.login_et_pwd, "newpass1");
		assertEquals("登录成功", clickAndAwaitToast(l, R.id.login_tv_submit));
		assertEquals(m.member_id, user().getString("userId", ""));
	}

	@Test
	public void payPasswordNeedsTheCodeSentToTheMembersPhone() {
		Member m = Shop.logIn();
		PayPwdActivity p = open(settings(m), R.id.setting_activity_pwd, PayPwdActivity.class);
		assertEquals(m.mobile, ((TextView) p.findViewById(R.id.change_tv_tell)).getText().toString());
		assertEquals("验证码已发送", clickAndAwaitToast(p, R.id.change_tv_getPwd));
		type(p, R.id.change_pay_newPwd, "246810");
		type(p, R.id.change_pay_confirm, "246810");
		type(p, R.id.payPwd_et_yzm, "wrong");
		// With a wrong code the pay password stays empty and the screen stays open.
		assertEquals("验证码错误", clickAndAwaitToast(p, R.id.pay_pwd_submit));
		assertEquals("", m.paypwd);
		assertFalse(p.isFinishing());

		// server.codes maps a phone number to the last code sent to it; here that is the member's
		// own number.
		type(p, R.id.payPwd_et_yzm, server.codes.get(m.mobile));
		assertEquals("支付密码设置成功", clickAndAwaitToast(p, R.id.pay_pwd_submit));
		assertEquals("246810", m.paypwd);
		assertTrue(p.isFinishing());
	}

	@Test
	public void anotherPhoneIsBoundWithItsCode() {
		Member m = Shop.logIn();
		String old = m.mobile;
		Intent in = new Intent(RuntimeEnvironment.getApplication(), BundleTellActivity.class).putExtra("tell", old);
		BundleTellActivity b = Robolectric.buildActivity(BundleTellActivity.class, in).setup().get();
		// The code goes to the new number, an empty code is refused, and the right code then makes
		// the new number the member's mobile.
		type(b, R.id.bundle_etTell, "13600000009");
		assertEquals("验证码已发送", clickAndAwaitToast(b, R.id.bundle_get_YZM));
		assertEquals("验证码不能为空", clickAndAwaitToast(b, R.id.bundle_phone_submit));
		type(b, R.id.bundle_etYZM, server.codes.get("13600000009"));
		assertEquals("手机号绑定成功", clickAndAwaitToast(b, R.id.bundle_phone_submit));
		assertEquals("13600000009", m.mobile);
		assertTrue(b.isFinishing());
	}

	@Test
	public void feedbackIsStoredOnceEveryFieldIsFilled() {
		Member m = Shop.logIn();
		Intent in = new Intent(RuntimeEnvironment.getApplication(), SubmitMsgActivity.class).putExtra("name", m.member_name);
		SubmitMsgActivity f = Robolectric.buildActivity(SubmitMsgActivity.class, in).setup().get();
		// The first empty field is named in the toast before anything is sent.
		assertEquals("请输入您的姓名", clickAndAwaitToast(f, R.id.submit_msg_submit));
		type(f, R.id.submit_msg_trueName, "王小二");
		type(f, R.id.submit_msg_tell, "13700009999");
		type(f, R.id.submit_msg_postbox, "wang@example.com");
		type(f, R.id.submit_msg_content, "配送可以再快一点");
		int before = server.profile.feedback.size();
		// The failed submit stores nothing: after the retry succeeds, the feedback list has grown
		// by exactly one entry, and that entry is at index `before`.
		try (Outage down = new Outage(server, "submitMsg")) {
			assertEquals("网络错误", clickAndAwaitToast(f, R.id.submit_msg_submit));
		}
		assertEquals("提交成功，感谢您的反馈", clickAndAwaitToast(f, R.id.submit_msg_submit));
		assertEquals(before + 1, server.profile.feedback.size());
		assertEquals(m.member_name, server.profile.feedback.get(before).get("member_name"));
		assertEquals("配送可以再快一点", server.profile.feedback.get(before).get("content"));
		assertTrue(f.isFinishing());
	}
}
