package com.renvalin.mall.bean;

/**
 * An answer's data that carries only the server's message.
 */
public class BaseDataBean {
    private String msg;

    public String getMsg() {
        return msg;
    }
}
