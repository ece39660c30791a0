package com.renvalin.mall.bean;

/**
 * What a page shares: title and link.
 */
public class WebInfoBean {
    private String title;
    private String link;

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }
}
