/*
 * Shows each picture address of a review as a cropped image view built in code, with no layout
 * file. Rows are recycled, and BitmapUtils loads each address into its view.
 */
package com.dorrirel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;

/**
 * The pictures of one review, each a 100dp square loaded from its address.
 */
public class JudgeListImgAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<String> list;
	private BitmapUtils bitmapUtils;

	public JudgeListImgAdapter(Context context, ArrayList<String> list) {
		this.context = context;
		this.list = list;
		bitmapUtils = new BitmapUtils(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView img = (ImageView) convertView;
		if (img == null) {
			img = new ImageView(context);
			// Full cell width and 100dp high: 100 times the screen density gives pixels, so 300
			// pixels at density 3.
			img.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					(int) (100 * context.getResources().getDisplayMetrics().density)));
			img.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		// Runs on every bind, so a recycled view is given this position's address.
		bitmapUtils.display(img, list.get(position));
		return img;
	}
}
