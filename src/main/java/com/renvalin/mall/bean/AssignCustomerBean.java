package com.renvalin.mall.bean;

import java.util.List;

/**
 * The answer to assigning a customer-service agent: a message, or the messages so far.
 */
public class AssignCustomerBean {
    private String retMsg;
    private List<ChatHistoryBaseBean> msgList;

    public String getRetMsg() {
        return retMsg;
    }

    public List<ChatHistoryBaseBean> getMsgList() {
        return msgList;
    }
}
