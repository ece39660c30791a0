/*
 * Opens the message center page in the shared web screen.
 */
package com.renvalin.mall;

import com.renvalin.mall.constant.ApiDefine;

/**
 * The user's messages.
 */
public class MessageCenterActivity extends BaseWebViewActivity {

    @Override
    protected String getUrl() {
        return ApiDefine.KRAPI_MESSAGE_CENTER;
    }
}
