package com.renvalin.mall.bean;

/**
 * The chatting user as the chat API knows them, with the key for the chat token.
 */
public class ChatUserInfoBaseBean extends BaseRetBean {
    private String nickName;
    private String headImg;
    private String kf_secret_key;

    public String getNickName() {
        return nickName;
    }

    public String getHeadImg() {
        return headImg;
    }

    public String getKf_secret_key() {
        return kf_secret_key;
    }
}
