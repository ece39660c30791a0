package com.renvalin.mall.bean;

/**
 * A page's setRenderData call: what the screen shows around the page.
 */
public class RenderBean {
    private String title;

    public String getTitle() {
        return title;
    }
}
