package com.dorrirel;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;
import shopserver.ShopServer.Member;

/** The stand-in shop server, started once in-process, and the waits on its replies. */
public final class Shop {
	public static final ShopServer server = start();

	private static ShopServer start() {
		try {
			return ShopServer.start();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Clicks the view, then idles the main looper until a new toast shows; returns its text. */
	public static String clickAndAwaitToast(Activity a, int id) {
		int shown = ShadowToast.shownToastCount();
		a.findViewById(id).performClick();
		long deadline = System.currentTimeMillis() + 10_000;
		while (ShadowToast.shownToastCount() == shown) {
			if (System.currentTimeMillis() > deadline) {
				fail("no reply toasted within 10 s");
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
		return ShadowToast.getTextOfLatestToast();
	}

	/** Idles the main looper until the condition holds, for 10 s at most. */
	public static void until(BooleanSupplier condition) {
		long deadline = System.currentTimeMillis() + 10_000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > deadline) {
				fail("the awaited state did not come within 10 s");
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * Clicks the view, then, leaving the main looper be, waits until the server's state shows
	 * done and a moment for the app to get the reply, which waits unshown.
	 */
	public static void clickAndAwaitServer(View v, BooleanSupplier done) {
		v.performClick();
		long deadline = System.currentTimeMillis() + 10_000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
			LockSupport.parkNanos(20_000_000L);
		}
		LockSupport.parkNanos(300_000_000L);
	}

	/** The body of a GET to the server, as the app would read it. */
	public static byte[] get(String url) {
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public static String getText(String url) {
		return new String(get(url), StandardCharsets.UTF_8);
	}

	private static int mobiles = 0;

	/** A fresh member of the server, logged in through prefs "user" as the app stores it. */
	public static Member logIn() {
		Member m = server.addMember("1370000" + String.format("%04d", ++mobiles), "123456");
		m.member_name = "会员" + m.member_id;
		m.paypwd = "";
		RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE).edit().clear()
				.putString("userId", m.member_id).commit();
		return m;
	}
}
