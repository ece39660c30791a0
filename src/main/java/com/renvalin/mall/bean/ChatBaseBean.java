/*
 * Holds one chat row for ChatAdapter: text, avatar address, type, time and a picture given as an
 * in-memory bitmap, a remote imgUrl or an imgPath. Rows come from the four-argument constructor or
 * from the setters. The adapter uses imgUrl over imgPath when both are set.
 */
package com.renvalin.mall.bean;

import android.graphics.Bitmap;

/**
 * One row of the chat list. type "0" is the service's, "1" the user's own, "2" a notice.
 */
public class ChatBaseBean {
    private String msgContent;
    private String userIcon;
    private String type;
    private int status;
    private String time;
    /**
     * A bitmap already in memory, shown without any network load.
     */
    private Bitmap bitmap;
    private String imgUrl;
    private String imgPath;
    public String krMobile;

    /**
     * Lets a row be filled entirely through the setters.
     */
    public ChatBaseBean() {
    }

    public ChatBaseBean(String msgContent, String userIcon, String type, int status) {
        this.msgContent = msgContent;
        this.userIcon = userIcon;
        this.type = type;
        this.status = status;
    }

    public String getMsgContent() {
        return msgContent;
    }

    public void setMsgContent(String msgContent) {
        this.msgContent = msgContent;
    }

    public String getUserIcon() {
        return userIcon;
    }

    public void setUserIcon(String userIcon) {
        this.userIcon = userIcon;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getImgPath() {
        return imgPath;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }
}
