/*
 * Wraps the promotion's start, server-current and end times in seconds inside the usual ret/data
 * answer.
 */
package com.renvalin.mall.bean;

/**
 * The answer about a rush promotion; times are in seconds.
 */
public class PromotionRushBean extends BaseLatestBean<PromotionRushBean.Data> {

    public static class Data {
        private Promotion promotion;

        public Promotion getPromotion() {
            return promotion;
        }
    }

    public static class Promotion {
        private long start_time;
        private long current_time;
        private long end_time;

        public long getStart_time() {
            return start_time;
        }

        public long getCurrent_time() {
            return current_time;
        }

        /**
         * The only setter, so start and end stay as the server sent them while current_time can be
         * moved locally.
         */
        public void setCurrent_time(long current_time) {
            this.current_time = current_time;
        }

        public long getEnd_time() {
            return end_time;
        }
    }
}
