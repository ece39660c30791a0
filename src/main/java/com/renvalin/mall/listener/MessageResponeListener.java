package com.renvalin.mall.listener;

import okhttp3.Call;

/**
 * The answer to a chat model's request.
 */
public interface MessageResponeListener {
    void onError(Call call, Exception e);

    void onMessageRespone(String json, String url, Object tag);
}
