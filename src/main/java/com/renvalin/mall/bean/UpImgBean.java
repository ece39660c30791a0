package com.renvalin.mall.bean;

/**
 * The answer to an upload: the attachment's id.
 */
public class UpImgBean extends BaseLatestBean<UpImgBean.Data> {

    public static class Data {
        private String id;

        public String getId() {
            return id;
        }
    }
}
