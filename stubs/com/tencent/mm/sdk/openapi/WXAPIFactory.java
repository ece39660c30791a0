/*
 * Plain stand-in for the WeChat SDK (a billing service, not rebuilt here): instead of WeChat, it
 * answers every request at once, unpaid (errCode -2, cancelled), by starting the app's
 * wxapi.WXPayEntryActivity with the answer, as WeChat does. Only a test's own call may set
 * another answer.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class WXAPIFactory {
    private static int answer = -2;

    public static void setAnswerForTest(int errCode) {
        answer = errCode;
    }

    public static IWXAPI createWXAPI(final Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean sendReq(BaseReq req) {
                Intent intent = new Intent();
                intent.setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity");
                intent.putExtra("errCode", answer);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                BaseResp resp = new BaseResp();
                resp.errCode = intent.getIntExtra("errCode", -2);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
