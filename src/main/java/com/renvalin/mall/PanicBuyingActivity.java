/*
 * Opens the promotion page in the shared web screen.
 */
package com.renvalin.mall;

import com.renvalin.mall.constant.ApiDefine;

/**
 * The promotions (panic buying).
 */
public class PanicBuyingActivity extends BaseWebViewActivity {

    @Override
    protected String getUrl() {
        return ApiDefine.KRAPI_PANIC_BUYING;
    }
}
