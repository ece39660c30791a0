package com.renvalin.mall.bean;

/**
 * The push that carries a new chat message.
 */
public class MessageNewInfoBean {
    private MessageNewBean msgInfo;

    public MessageNewBean getMsgInfo() {
        return msgInfo;
    }
}
