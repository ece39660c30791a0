/*
 * The bind answer's data carries the new access token, user id and tag beside the server message.
 */
package com.renvalin.mall.bean;

/**
 * The answer to binding a mobile number: the new session.
 */
public class RegisterBean extends BaseLatestBean<RegisterBean.Data> {

    public static class Data extends BaseDataBean {
        private String access_token;
        private String user_id;
        private String user_tag;
        /**
         * A primitive int, so it reads 0 when the answer omits it.
         */
        public int auth_type;

        public String getAccess_token() {
            return access_token;
        }

        public String getUser_id() {
            return user_id;
        }

        public String getUser_tag() {
            return user_tag;
        }
    }
}
