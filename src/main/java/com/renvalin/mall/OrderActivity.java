/*
 * Opens the orders page in the shared web screen.
 */
package com.renvalin.mall;

import com.renvalin.mall.constant.ApiDefine;

/**
 * The user's orders.
 */
public class OrderActivity extends BaseWebViewActivity {

    @Override
    protected String getUrl() {
        return ApiDefine.KRAPI_ORDER;
    }
}
