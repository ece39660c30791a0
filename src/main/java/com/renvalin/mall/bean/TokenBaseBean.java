package com.renvalin.mall.bean;

/**
 * A chat API answer: retCode "200" is success.
 */
public class TokenBaseBean {
    private String retCode;

    public String getRetCode() {
        return retCode;
    }
}
