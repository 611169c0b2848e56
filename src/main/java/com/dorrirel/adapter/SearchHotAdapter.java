/*
 * Shows each hot search term as is, in the search_hot_item layout instead of the default text row.
 */
package com.dorrirel.adapter;

import android.content.Context;

import com.dorrirel.R;

import java.util.ArrayList;

/**
 * The hot search terms, one cell each.
 */
public class SearchHotAdapter extends TextRowAdapter<String> {

	public SearchHotAdapter(Context context, ArrayList<String> list) {
		super(context, list, R.layout.search_hot_item, R.id.search_hot_item_text);
	}

	@Override
	protected String text(String item) {
		return item;
	}
}
