/*
 * Shows each store goods class by its stc_name, in the default text row layout of TextRowAdapter.
 */
package com.dorrirel.adapter;

import android.content.Context;

import com.dorrirel.entity.StoreGoodsClass;

import java.util.ArrayList;

/**
 * A store's goods classes, one name per row.
 */
public class StoreByClassAdapter extends TextRowAdapter<StoreGoodsClass> {

	public StoreByClassAdapter(Context mcontext, ArrayList<StoreGoodsClass> list) {
		super(mcontext, list);
	}

	@Override
	protected String text(StoreGoodsClass item) {
		return item.stc_name;
	}
}
