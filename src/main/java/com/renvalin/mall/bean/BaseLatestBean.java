package com.renvalin.mall.bean;

/**
 * An API answer with its data.
 */
public class BaseLatestBean<T> extends BaseRetBean {
    private T data;

    public T getData() {
        return data;
    }
}
