/*
 * Sends chat API calls through OkHttpUtils as form posts. Each call forwards a failure to the
 * listener's onError. A success passes the raw response text and the request address to
 * onMessageRespone, leaving parsing to the listener.
 */
package com.renvalin.mall.model;

import android.content.Context;

import com.renvalin.mall.constant.ApiDefine;
import com.renvalin.mall.listener.MessageResponeListener;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

/**
 * The chat API's requests.
 */
public class ChatModel {

    public ChatModel(Context context) {
    }

    /**
     * Tells the chat API that the user has read a message.
     */
    public void noticeRead(int orgId, String token, int guestId, String msgType, String messageId, String kfCode,
                           final MessageResponeListener listener) {
        // Kept final so the callback can hand the address back, letting one listener tell the
        // answers of different requests apart.
        final String url = ApiDefine.KRAPI_CHAT_NOTICE_READ;
        OkHttpUtils.post()
                .url(url)
                .addParams("orgId", String.valueOf(orgId))
                .addParams("token", token)
                .addParams("guestId", String.valueOf(guestId))
                .addParams("msgType", msgType)
                .addParams("messageId", messageId)
                .addParams("kfCode", kfCode)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // The request id is dropped; only the call and the exception reach the
                        // listener.
                        listener.onError(call, e);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // The tag is always null here.
                        listener.onMessageRespone(response, url, null);
                    }
                });
    }
}
