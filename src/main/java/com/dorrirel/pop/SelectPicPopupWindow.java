package com.dorrirel.pop;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.dorrirel.R;

/**
 * The picture chooser at the bottom of a screen: take a photo, pick one, or cancel. The first two
 * reach the caller's listener, which switches on btn_take_photo and btn_pick_photo.
 */
public class SelectPicPopupWindow {
	private final PopupWindow window;

	public SelectPicPopupWindow(Activity context, OnClickListener itemsOnClick) {
		View menu = LayoutInflater.from(context).inflate(R.layout.select_pic_popup_window, null);
		menu.findViewById(R.id.btn_take_photo).setOnClickListener(itemsOnClick);
		menu.findViewById(R.id.btn_pick_photo).setOnClickListener(itemsOnClick);
		menu.findViewById(R.id.btn_cancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		window = new PopupWindow(menu, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		window.setBackgroundDrawable(new ColorDrawable(0x80000000));
	}

	public void showAtLocation(View parent, int gravity, int x, int y) {
		window.showAtLocation(parent, gravity, x, y);
	}

	public void dismiss() {
		window.dismiss();
	}
}
