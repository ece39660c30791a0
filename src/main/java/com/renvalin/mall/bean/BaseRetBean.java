package com.renvalin.mall.bean;

/**
 * An API answer's return code: 0 is success.
 */
public class BaseRetBean {
    private int ret;

    public int getRet() {
        return ret;
    }
}
