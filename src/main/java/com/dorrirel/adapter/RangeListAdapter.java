package com.dorrirel.adapter;

import android.content.Context;

import java.util.ArrayList;

/**
 * One text per row, for the popups' choice lists (sort orders and the like). The list comes with
 * the constructor or later through setData.
 */
public class RangeListAdapter extends TextRowAdapter<String> {

	public RangeListAdapter(Context mcontext) {
		this(mcontext, new ArrayList<String>());
	}

	public RangeListAdapter(Context mcontext, ArrayList<String> list) {
		super(mcontext, list);
	}

	@Override
	protected String text(String item) {
		return item;
	}
}
