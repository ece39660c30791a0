/*
 * Plain stand-in for the WeChat SDK (a billing service, not rebuilt here): WeChat's answer, whose
 * errCode is 0 when paid, -2 when cancelled.
 */
package com.tencent.mm.sdk.modelbase;

public class BaseResp {
    public int errCode;
}
