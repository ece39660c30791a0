package com.renvalin.mall.bean;

/**
 * A chat message as the chat API gives it; msgType "0" is the service's.
 */
public class ChatHistoryBaseBean {
    private String msg;
    private String kfHeadImg;
    private String gHeadImg;
    private String msgType;
    private String sendTime;

    public String getMsg() {
        return msg;
    }

    public String getKfHeadImg() {
        return kfHeadImg;
    }

    public String getgHeadImg() {
        return gHeadImg;
    }

    public String getMsgType() {
        return msgType;
    }

    public String getSendTime() {
        return sendTime;
    }
}
