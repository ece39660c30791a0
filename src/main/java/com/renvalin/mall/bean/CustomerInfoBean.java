/*
 * The assigned agent's code, nickname and avatar address; with no setters, the fields can only be
 * filled by reflection, as a JSON mapper does.
 */
package com.renvalin.mall.bean;

/**
 * The customer-service agent of a chat.
 */
public class CustomerInfoBean {
    private String kfCode;
    private String nickName;
    private String headImg;

    public String getKfCode() {
        return kfCode;
    }

    public String getNickName() {
        return nickName;
    }

    public String getHeadImg() {
        return headImg;
    }
}
