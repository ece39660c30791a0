/*
 * Sends the bind-and-login request and passes its outcome to the attached view. Calls are
 * asynchronous, so a view detached before the answer arrives gets nothing. The stored access token
 * goes along with the form, so SPHelper must be initialised first, as the application does at
 * start-up.
 */
package com.renvalin.mall.presenter;

import android.content.Context;

import com.android.volley.VolleyError;
import com.renvalin.mall.bean.RegisterBean;
import com.renvalin.mall.constant.ApiDefine;
import com.renvalin.mall.net.GsonRequestHelper;
import com.renvalin.mall.utils.SPHelper;
import com.renvalin.mall.view.BindMobilePhoneV;

import java.util.HashMap;
import java.util.Map;

/**
 * Binds the mobile number and logs in with the SMS code, answering the view held between
 * attachView and detachView.
 */
public class BindMobileActvityP {
    private Context context;
    private BindMobilePhoneV view;

    public BindMobileActvityP(Context context) {
        this.context = context;
    }

    public void attachView(BindMobilePhoneV view) {
        this.view = view;
    }

    public void detachView() {
        view = null;
    }

    /**
     * Every argument becomes a form field under the server's name, for example userDevice as
     * user_device.
     */
    public void doDynamicLogin(String mobile, String dynamic_password, String bind_type, String bind_id,
                               String bind_hash, String userDevice, String tuiguangma, boolean shouldCache) {
        Map<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("dynamic_password", dynamic_password);
        params.put("bind_type", bind_type);
        params.put("bind_id", bind_id);
        params.put("bind_hash", bind_hash);
        params.put("user_device", userDevice);
        params.put("tuiguangma", tuiguangma);
        // Sends the currently stored token along, so an existing session is linked to the bind.
        params.put("access_token", SPHelper.getAccess_token());
        // A new helper for each call; all of them share the static queue.
        GsonRequestHelper helper = new GsonRequestHelper(context);
        helper.sendPOSTRequest(ApiDefine.KRAPI_USER_BIND_MOBILE, RegisterBean.class, params, shouldCache, null);
        // Set after sending; this works because the helper reads its listener only when the answer
        // is delivered on the main thread.
        helper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onError(VolleyError error) {
                // Null after detachView, so a late answer is silently dropped.
                if (view != null) {
                    // String.valueOf turns a null message into "null"; the second argument names
                    // the request for the view.
                    view.onError(String.valueOf(error.getMessage()), "doDynamicLogin");
                }
            }

            @Override
            public void onSuccess(Object data) {
                if (view != null) {
                    view.doDynamicLogin((RegisterBean) data);
                }
            }
        });
    }
}
