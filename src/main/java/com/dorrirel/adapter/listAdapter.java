package com.dorrirel.adapter;

import android.content.Context;

import com.dorrirel.entity.MonneyBean;

/**
 * The denominations popup: one voucher denomination per row. The list comes through setData and is
 * null until the denominations have loaded, which shows no rows.
 */
public class listAdapter extends TextRowAdapter<MonneyBean> {

	public listAdapter(Context mcontext) {
		super(mcontext, null);
	}

	@Override
	protected String text(MonneyBean item) {
		return item.voucher_price_describe;
	}
}
