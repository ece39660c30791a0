package com.renvalin.mall.bean;

/**
 * A new chat message pushed by the server.
 */
public class MessageNewBean extends ChatHistoryBaseBean {
}
