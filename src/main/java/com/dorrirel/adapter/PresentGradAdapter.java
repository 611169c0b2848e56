package com.dorrirel.adapter;

import android.content.Context;

import com.dorrirel.entity.GradBean;

import java.util.ArrayList;

/**
 * The levels popup: one member level per row. The list is null until the levels have loaded,
 * which shows no rows.
 */
public class PresentGradAdapter extends TextRowAdapter<GradBean> {

	public PresentGradAdapter(Context mcontext, ArrayList<GradBean> list) {
		super(mcontext, list);
	}

	@Override
	protected String text(GradBean item) {
		return item.level_name;
	}
}
