package com.renvalin.mall.fragment;

import com.renvalin.mall.constant.ApiDefine;

/**
 * The user's collected stores: the goods fragment's web view with the stores' page.
 */
public class CollectStoreFragment extends CollectGoodsFragment {

    @Override
    protected String getUrl() {
        return ApiDefine.KRAPI_COLLECT_STORE;
    }
}
