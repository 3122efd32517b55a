/*
 * Gson fills the private fields, which are exposed through getters only; data is null when the
 * body has no data array.
 */
package com.caldalix.sunseducation.bean;

import java.util.List;

/**
 * 学习广场分类
 */
public class LearnPlazaBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    /**
     * One category; price and isPay are plain ints, and a key missing from the body leaves 0 or
     * null.
     */
    public static class DataBean {
        private String cateId;
        private String title;
        private String icon;
        private int price;
        /**
         * 1 已兑换, 0 未兑换
         */
        private int isPay;

        public String getCateId() {
            return cateId;
        }

        public String getTitle() {
            return title;
        }

        public String getIcon() {
            return icon;
        }

        public int getPrice() {
            return price;
        }

        public int getIsPay() {
            return isPay;
        }
    }
}
