package com.dorrirel.entity;

/**
 * The subtotal of one store row of an order after its voucher: position is the row's index and
 * fee the amount to two places, both as text.
 */
public class StoreFeeBean {
	private String position;
	private String fee;

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getFee() {
		return fee;
	}

	public void setFee(String fee) {
		this.fee = fee;
	}
}
