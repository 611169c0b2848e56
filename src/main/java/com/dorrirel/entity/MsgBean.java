package com.dorrirel.entity;

/**
 * The buyer's remark for one store of an order.
 */
public class MsgBean {
	private String msg;
	private String storeId;

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getStoreId() {
		return storeId;
	}

	public void setStoreId(String storeId) {
		this.storeId = storeId;
	}
}
