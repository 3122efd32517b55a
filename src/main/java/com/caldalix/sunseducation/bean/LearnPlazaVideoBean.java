/*
 * Nests the category (title, price) and its video list under data; any level may be null when the
 * body lacks that key, so callers check before reading.
 */
package com.caldalix.sunseducation.bean;

import java.util.List;

/**
 * 学习广场分类下的视频
 */
public class LearnPlazaVideoBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    /**
     * cate and dataList are parsed separately, so one can be present while the other is null.
     */
    public static class DataBean {
        private CateBean cate;
        private List<DataListBean> dataList;

        public CateBean getCate() {
            return cate;
        }

        public List<DataListBean> getDataList() {
            return dataList;
        }

        public static class CateBean {
            private String title;
            private int price;

            public String getTitle() {
                return title;
            }

            public int getPrice() {
                return price;
            }
        }

        /**
         * One video: id, name, desc, src and icon come as strings, and isFree as a raw int that no
         * code here interprets.
         */
        public static class DataListBean {
            /**
             * 当前选中播放, 只在本地使用
             */
            public boolean isopen;
            private int isFree;
            private String id;
            private String name;
            private String desc;
            private String src;
            private String icon;

            /**
             * Reads the public isopen field, which callers may also write directly because it has
             * no setter.
             */
            public boolean isopen() {
                return isopen;
            }

            public int getIsFree() {
                return isFree;
            }

            public String getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public String getDesc() {
                return desc;
            }

            public String getSrc() {
                return src;
            }

            public String getIcon() {
                return icon;
            }
        }
    }
}
