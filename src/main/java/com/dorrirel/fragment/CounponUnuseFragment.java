package com.dorrirel.fragment;

/** CouponActivity's 未使用 tab: the member's unused vouchers. */
public class CounponUnuseFragment extends CounponFragment {

	public CounponUnuseFragment() {
		this("");
	}

	public CounponUnuseFragment(String userId) {
		super(userId, "0");
	}
}
