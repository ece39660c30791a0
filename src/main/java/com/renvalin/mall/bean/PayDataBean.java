/*
 * Keeps the order data a page sends (order id, pay info, success and failure pages) together with
 * the payment parameters the order API returns. All fields are strings read through getters or,
 * for pay_fail_url, directly. Fields absent from the JSON remain null.
 */
package com.renvalin.mall.bean;

/**
 * A page's pay data, and the pay parameters that the order API returns for it.
 */
public class PayDataBean {
    private String order_id;
    private String payInfo;
    private String pay_success_url;
    private String appid;
    private String partnerid;
    private String prepayid;
    private String noncestr;
    private String timestamp;
    private String packageValue;
    private String sign;
    public String pay_fail_url;

    public String getOrder_id() {
        return order_id;
    }

    public String getPayInfo() {
        return payInfo;
    }

    public String getPay_success_url() {
        return pay_success_url;
    }

    public String getAppid() {
        return appid;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getPackageValue() {
        return packageValue;
    }

    public String getSign() {
        return sign;
    }
}
