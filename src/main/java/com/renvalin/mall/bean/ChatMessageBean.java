package com.renvalin.mall.bean;

/**
 * A message from the chat WebSocket: type "text", else an image whose address is the content.
 */
public class ChatMessageBean {
    private String type;
    private String content;
    private String send_time;

    public String getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public String getSend_time() {
        return send_time;
    }
}
