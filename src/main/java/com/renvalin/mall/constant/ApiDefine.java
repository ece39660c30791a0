/*
 * Builds every address from two base strings, one for API endpoints and one for web pages.
 * Changing a base moves all the addresses built on it. MAIN_TABS is indexed by MainActivity's
 * index extra, so only 0 to 3 are valid, and other values throw ArrayIndexOutOfBoundsException.
 */
package com.renvalin.mall.constant;

/**
 * The addresses of the mall's API and of its web pages.
 */
public class ApiDefine {
    /**
     * Base of the JSON endpoints; it ends with "/" so paths append directly.
     */
    private static final String API = "https://api.shop.example/v2/";
    /**
     * Base of the pages shown in WebViews; it also ends with "/".
     */
    private static final String WAP = "https://m.shop.example/";

    /**
     * JSON endpoints, called through the request helpers.
     */
    public static final String KRAPI_USER_SEND_VERIFY_CODE = API + "user/send_verify_code";
    public static final String KRAPI_USER_BIND_MOBILE = API + "user/bind_mobile";
    public static final String KRAPI_INCIDENT_RECORD = API + "stat/incident";
    /**
     * Ends in "tag=", so the caller appends the user's tag to get the full page address.
     */
    public static final String KRAPI_SHARE_CODE = WAP + "user/share_code?tag=";
    public static final String KRAPI_RUSH_GOODS = API + "promotion/rush_goods";
    public static final String KRAPI_UPDATE_USER_PROFILE = API + "user/update_profile";
    public static final String KRAPI_ATTACHMENT_UPLOAD = API + "attachment/upload";
    public static final String KRAPI_CHAT_USER_INFO = API + "chat/user_info";
    public static final String QUERY_CHAT_RECORD = API + "chat/query_record";
    public static final String KRAPI_CHAT_NOTICE_READ = API + "chat/notice_read";

    /**
     * Web pages, loaded into web screens and fragments.
     */
    public static final String KRAPI_VMALL = WAP + "vmall";
    public static final String KRAPI_SET_USER = WAP + "user/set_user";
    public static final String KRAPI_NEW_PROFIT = WAP + "user/profit";
    public static final String KRAPI_SHARE_EARNING = WAP + "share/earning";
    public static final String KRAPI_MESSAGE_CENTER = WAP + "user/messages";
    public static final String KRAPI_ORDER = WAP + "order";
    public static final String KRAPI_PANIC_BUYING = WAP + "promotion";
    public static final String KRAPI_COLLECT_GOODS = WAP + "collect/goods";
    public static final String KRAPI_COLLECT_STORE = WAP + "collect/store";
    /** MainActivity's tabs by its index extra: home, store, shopping cart, user. */
    public static final String[] MAIN_TABS = {WAP + "index", WAP + "store", WAP + "cart", WAP + "user"};
}
