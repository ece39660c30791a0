/*
 * Plain stand-in for the WeChat SDK (a billing service, not rebuilt here): a request to WeChat.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
