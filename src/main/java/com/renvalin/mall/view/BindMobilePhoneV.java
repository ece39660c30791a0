package com.renvalin.mall.view;

import com.renvalin.mall.bean.BaseDataBean;
import com.renvalin.mall.bean.BaseLatestBean;
import com.renvalin.mall.bean.RegisterBean;

/**
 * The bind-mobile screen as its presenter sees it.
 */
public interface BindMobilePhoneV {
    void sendLoginCode(BaseLatestBean<BaseDataBean> sendCodeBean);

    void doDynamicLogin(RegisterBean bean);

    void onError(String error, String tag);
}
