/*
 * Opens the share-earning page in the shared web screen.
 */
package com.renvalin.mall;

import com.renvalin.mall.constant.ApiDefine;

/**
 * Share to earn.
 */
public class ShareEaringActivity extends BaseWebViewActivity {

    @Override
    protected String getUrl() {
        return ApiDefine.KRAPI_SHARE_EARNING;
    }
}
