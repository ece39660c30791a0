/*
 * Opens the earnings page in the shared web screen.
 */
package com.renvalin.mall;

import com.renvalin.mall.constant.ApiDefine;

/**
 * The user's earnings.
 */
public class NewProfitActivity extends BaseWebViewActivity {

    @Override
    protected String getUrl() {
        return ApiDefine.KRAPI_NEW_PROFIT;
    }
}
