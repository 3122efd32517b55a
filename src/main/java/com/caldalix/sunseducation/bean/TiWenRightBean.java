/*
 * Question-and-answer history with one teacher, parsed by Gson into data.
 */
package com.caldalix.sunseducation.bean;

import java.util.List;

/**
 * 提问 与老师的问答记录
 */
public class TiWenRightBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    /**
     * type and refuse are raw ints; a missing key reads as 0, which counts as a student question
     * that was not refused.
     */
    public static class DataBean {
        /**
         * 1 老师回复, 其他 学生提问
         */
        private int type;
        private String url;
        private String createTime;
        /**
         * 1 老师拒绝回答
         */
        private int refuse;

        public int getType() {
            return type;
        }

        public String getUrl() {
            return url;
        }

        public String getCreateTime() {
            return createTime;
        }

        public int getRefuse() {
            return refuse;
        }
    }
}
