package com.renvalin.mall;

/**
 * Shows the page given in its url extra.
 */
public class UrlWebViewActivity extends BaseWebViewActivity {

    @Override
    protected String getUrl() {
        return getIntent().getStringExtra("url");
    }
}
