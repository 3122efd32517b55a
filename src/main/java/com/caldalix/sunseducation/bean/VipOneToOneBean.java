/*
 * Homework list that VipOneToOneActivity parses after its BaseBean success check.
 */
package com.caldalix.sunseducation.bean;

import java.util.List;

/**
 * 一对一作业列表
 */
public class VipOneToOneBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    /**
     * complete picks the action on tap there: 1 opens videoUrl, and any other value shows
     * commit_img for re-upload.
     */
    public static class DataBean {
        /**
         * 1 已批改(有讲解视频), 0 未批改
         */
        private int complete;
        private String time;
        private String commit_img;
        private String videoUrl;

        public int getComplete() {
            return complete;
        }

        public String getTime() {
            return time;
        }

        public String getCommit_img() {
            return commit_img;
        }

        public String getVideoUrl() {
            return videoUrl;
        }
    }
}
