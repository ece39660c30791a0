package com.renvalin.mall.bean;

import java.util.List;

/**
 * A page of the chat's history.
 */
public class ChatHistoryBean extends TokenBaseBean {
    private List<ChatHistoryBaseBean> chatList;

    public List<ChatHistoryBaseBean> getChatList() {
        return chatList;
    }
}
