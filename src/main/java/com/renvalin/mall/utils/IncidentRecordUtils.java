/*
 * Posts usage events as a form to the incident endpoint, with the stored token, a device line and
 * the version code; recordIncident turns its ints into strings and delegates to recordIncidentNew.
 * The request runs asynchronously, the reply is ignored and failures are only logged.
 */
package com.renvalin.mall.utils;

import android.content.Context;
import android.os.Build;

import com.renvalin.mall.BuildConfig;
import com.renvalin.mall.constant.ApiDefine;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

/**
 * Records the user's actions with the API, fire and forget.
 */
public class IncidentRecordUtils {

    public static void recordIncidentNew(Context context, String type, String code) {
        // The token is read on each call, so SPHelper.init must have run first or the read throws.
        OkHttpUtils.post()
                .url(ApiDefine.KRAPI_INCIDENT_RECORD)
                .addParams("type", type)
                .addParams("code", code)
                .addParams("access_token", SPHelper.getAccess_token())
                .addParams("user_device", getUserDevice(context))
                .addParams("version", String.valueOf(ContentUtil.getVersionCode()))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtils.e("incident", String.valueOf(e));
                    }

                    @Override
                    public void onResponse(String response, int id) {
                    }
                });
    }

    public static void recordIncident(Context context, int type, int code, String extra) {
        // Code and extra are joined without a separator, so code 12 and extra "ab" send "12ab".
        recordIncidentNew(context, String.valueOf(type), code + extra);
    }

    public static String getUserDevice(Context context) {
        return Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE;
    }

    /**
     * The promotion code of the channel this build is for.
     */
    public static String getTuiguangma() {
        return BuildConfig.FLAVOR;
    }
}
