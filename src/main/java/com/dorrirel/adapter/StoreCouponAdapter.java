package com.dorrirel.adapter;

import android.content.Context;

import com.dorrirel.entity.StepOneCouspon;

import java.util.ArrayList;

/**
 * The vouchers a store row of the pay screen can use, one price per row.
 */
public class StoreCouponAdapter extends TextRowAdapter<StepOneCouspon> {

	public StoreCouponAdapter(Context mcontext, ArrayList<StepOneCouspon> list) {
		super(mcontext, list);
	}

	@Override
	protected String text(StepOneCouspon item) {
		return "¥" + item.voucher_price;
	}
}
