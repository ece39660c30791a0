package com.renvalin.mall.utils;

import android.content.Context;
import android.text.TextUtils;

public class JumpLoginUtils {

    /**
     * True, after telling the user to log in first, when no access token is stored.
     */
    public static boolean jumpLogin(Context context) {
        if (TextUtils.isEmpty(SPHelper.getAccess_token())) {
            ToastUtils.makeText(context, "请先登录").show();
            return true;
        }
        return false;
    }
}
