package com.dorrirel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorrirel.R;

import java.util.ArrayList;

/**
 * One text per row (layout tv_item, or the row layout and text view a subclass names) over a list
 * of items; a null list shows no rows. Subclasses say which text an item shows.
 */
public abstract class TextRowAdapter<T> extends BaseAdapter {

	private ArrayList<T> list;
	private LayoutInflater inflater;
	private final int row;
	private final int textId;

	protected TextRowAdapter(Context mcontext, ArrayList<T> list) {
		this(mcontext, list, R.layout.tv_item, R.id.tv_name);
	}

	protected TextRowAdapter(Context mcontext, ArrayList<T> list, int row, int textId) {
		this.list = list;
		inflater = LayoutInflater.from(mcontext);
		this.row = row;
		this.textId = textId;
	}

	protected abstract String text(T item);

	/**
	 * Only swaps the reference; set it before the adapter goes to the list, or call
	 * notifyDataSetChanged.
	 */
	public void setData(ArrayList<T> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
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
			convertView = inflater.inflate(row, parent, false);
		}
		((TextView) convertView.findViewById(textId)).setText(text(list.get(position)));
		return convertView;
	}
}
