/*
 * Teacher and subject rows for the question screen, parsed by Gson into data.
 */
package com.caldalix.sunseducation.bean;

import java.util.List;

/**
 * 提问 科目与老师
 */
public class TiWenLeftBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    /**
     * The server fields are read-only; only ischeck has a setter, so it is the one value changed
     * after parsing, and it starts false unless the body has an ischeck key.
     */
    public static class DataBean {
        private String teacherId;
        private String teacherName;
        private String subjectId;
        private String subjectName;
        private String shiftId;
        /**
         * 左侧列表选中状态, 只在本地使用
         */
        private boolean ischeck;

        public String getTeacherId() {
            return teacherId;
        }

        public String getTeacherName() {
            return teacherName;
        }

        public String getSubjectId() {
            return subjectId;
        }

        public String getSubjectName() {
            return subjectName;
        }

        public String getShiftId() {
            return shiftId;
        }

        public boolean ischeck() {
            return ischeck;
        }

        public void setIscheck(boolean ischeck) {
            this.ischeck = ischeck;
        }
    }
}
