package com.dorrirel.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dorrirel.R;

import java.util.ArrayList;

/**
 * Grid of the pictures picked for upload. It shows the caller's own list, so pictures the caller
 * adds to it show after notifyDataSetChanged.
 */
public class GvImageAdapter extends BaseAdapter {

	private ArrayList<Bitmap> list;
	private LayoutInflater inflater;

	public GvImageAdapter(Context mcontext, ArrayList<Bitmap> list) {
		this.list = list;
		inflater = LayoutInflater.from(mcontext);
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
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.gv_image_item, parent, false);
		}
		((ImageView) convertView).setImageBitmap(list.get(position));
		return convertView;
	}
}
