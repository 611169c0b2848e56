package com.dorrirel.fragment;

/** CouponActivity's 已过期 tab: the member's expired vouchers. */
public class CounponOutTimeFragment extends CounponFragment {

	public CounponOutTimeFragment() {
		this("");
	}

	public CounponOutTimeFragment(String userId) {
		super(userId, "2");
	}
}
