/*
 * Stand-in for WeChat's Open SDK (a payment service that can't be had here): only the members
 * the app calls. No payment is ever made: every payment request answers unpaid.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

	boolean registerApp(String appId);

	/** Hands a request to WeChat; for a payment, true only when it was paid. */
	boolean sendReq(BaseReq req);
}
