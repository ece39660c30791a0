package com.renvalin.mall;

import com.renvalin.mall.constant.ApiDefine;

/**
 * The launcher: the mall's tab page picked by the index extra (0 home, 1 store, 2 shopping cart, 3 user).
 */
public class MainActivity extends BaseWebViewActivity {

    @Override
    protected String getUrl() {
        return ApiDefine.MAIN_TABS[getIntent().getIntExtra("index", 0)];
    }
}
