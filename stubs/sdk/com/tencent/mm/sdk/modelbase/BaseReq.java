/* Stand-in for WeChat's Open SDK: the base of a request handed to IWXAPI.sendReq. */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
