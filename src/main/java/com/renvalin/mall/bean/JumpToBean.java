/*
 * Read-only form of a page's jumpTo call; target names the destination and params is absent or
 * empty unless the target needs goods data.
 */
package com.renvalin.mall.bean;

/**
 * A page's jumpTo call: the target and, for oneYuanData, the promotion's goods.
 */
public class JumpToBean {
    private String target;
    private Params params;

    public String getTarget() {
        return target;
    }

    public Params getParams() {
        return params;
    }

    /**
     * The promotion goods' ids as strings; fields missing from the call stay null.
     */
    public static class Params {
        private String goods_id;
        private String promotion_id;
        private String promotion_goods_id;

        public String getGoods_id() {
            return goods_id;
        }

        public String getPromotion_id() {
            return promotion_id;
        }

        public String getPromotion_goods_id() {
            return promotion_goods_id;
        }
    }
}
