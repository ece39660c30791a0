package com.renvalin.mall;

import com.renvalin.mall.constant.ApiDefine;

/**
 * Lets a newly bound user set up the profile.
 */
public class SetUserActivity extends BaseWebViewActivity {

    @Override
    protected String getUrl() {
        return ApiDefine.KRAPI_SET_USER;
    }
}
