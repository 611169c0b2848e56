package com.dorrirel.fragment;

/** CouponActivity's 已使用 tab: the member's used vouchers. */
public class CounponUsedFragment extends CounponFragment {

	public CounponUsedFragment() {
		this("");
	}

	public CounponUsedFragment(String userId) {
		super(userId, "1");
	}
}
