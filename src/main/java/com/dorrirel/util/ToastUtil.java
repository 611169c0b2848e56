package com.dorrirel.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

	/**
	 * Shows a short toast. Fragments pass getActivity(), which is null once they are detached.
	 */
	public static void toast(Context context, String text) {
		if (context == null) {
			return;
		}
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
