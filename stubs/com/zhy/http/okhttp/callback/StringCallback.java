/*
 * Stand-in for com.zhy:okhttputils (served by no registry reached here), written from the app's
 * calls: the answer to a request, as text, on the main thread.
 */
package com.zhy.http.okhttp.callback;

import okhttp3.Call;

public abstract class StringCallback {

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(String response, int id);
}
