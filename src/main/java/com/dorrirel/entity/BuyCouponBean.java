/*
 * Holds one coupon as four private strings, reached from outside only through plain getters and
 * setters; the price stays a String, so callers must parse it before doing arithmetic.
 */
package com.dorrirel.entity;

/**
 * 优惠券数据模型类
 */
public class BuyCouponBean {
    //优惠券id
    private String couponId;
    //优惠券店铺id
    private String couponStoreid;
    //优惠券金额
    private String couponPrice;
    //优惠券说明
    private String markContent;
	
	public String getCouponId() {
		return couponId;
	}

	public void setCouponId(String couponId) {
		this.couponId = couponId;
	}

	public String getCouponStoreid() {
		return couponStoreid;
	}

	public void setCouponStoreid(String couponStoreid) {
		this.couponStoreid = couponStoreid;
	}

	/**
	 * Returns the stored text unchanged, or null when setCouponPrice was never called.
	 */
	public String getCouponPrice() {
		return couponPrice;
	}

	public void setCouponPrice(String couponPrice) {
		this.couponPrice = couponPrice;
	}

	public String getMarkContent() {
		return markContent;
	}

	public void setMarkContent(String markContent) {
		this.markContent = markContent;
	}
}
