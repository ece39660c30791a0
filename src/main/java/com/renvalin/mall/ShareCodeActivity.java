package com.renvalin.mall;

/**
 * Shows the user's invitation code page given in its shopUrl extra.
 */
public class ShareCodeActivity extends BaseWebViewActivity {

    @Override
    protected String getUrl() {
        return getIntent().getStringExtra("shopUrl");
    }
}
