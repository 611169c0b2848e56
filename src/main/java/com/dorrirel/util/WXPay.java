package com.dorrirel.util;

import org.json.JSONException;
import org.json.JSONObject;

import com.tencent.mm.sdk.modelpay.PayReq;

/** The WeChat payment request of an order, made from the "data" of the server's orderPay reply. */
public final class WXPay {

	private WXPay() {
	}

	public static PayReq request(JSONObject data) throws JSONException {
		PayReq req = new PayReq();
		req.appId = data.getString("appid");
		req.partnerId = data.getString("partnerid");
		req.prepayId = data.getString("prepayid");
		req.nonceStr = data.getString("noncestr");
		req.timeStamp = data.getString("timestamp");
		req.packageValue = data.getString("package");
		req.sign = data.getString("sign");
		return req;
	}
}
