/*
 * Live-class listing: data holds allLive, grouped by subject key, the rooms live right now, and
 * the subject names. Gson fills every private field, and any key missing from the body leaves its
 * list or object null.
 */
package com.caldalix.sunseducation.bean;

import java.util.List;

/**
 * 直播列表
 */
public class LiveListBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    /**
     * The three parts are parsed independently, so callers must null-check allLive, living and
     * subject one by one.
     */
    public static class DataBean {
        private AllLiveBean allLive;
        private List<LivingBean> living;
        private List<SubjectBean> subject;

        public AllLiveBean getAllLive() {
            return allLive;
        }

        public List<LivingBean> getLiving() {
            return living;
        }

        public List<SubjectBean> getSubject() {
            return subject;
        }

        /**
         * Eleven lists, one per subject key in the JSON; a subject with no classes can come back
         * null rather than empty, so each getter's result needs a check before it is iterated.
         */
        public static class AllLiveBean {
            private List<KeMuBean> math;
            private List<KeMuBean> physics;
            private List<KeMuBean> chemistry;
            private List<KeMuBean> geography;
            private List<KeMuBean> english;
            private List<KeMuBean> biology;
            private List<KeMuBean> history;
            private List<KeMuBean> politics;
            private List<KeMuBean> wenzong;
            private List<KeMuBean> chinese;
            private List<KeMuBean> others;

            public List<KeMuBean> getMath() {
                return math;
            }

            public List<KeMuBean> getPhysics() {
                return physics;
            }

            public List<KeMuBean> getChemistry() {
                return chemistry;
            }

            public List<KeMuBean> getGeography() {
                return geography;
            }

            public List<KeMuBean> getEnglish() {
                return english;
            }

            public List<KeMuBean> getBiology() {
                return biology;
            }

            public List<KeMuBean> getHistory() {
                return history;
            }

            public List<KeMuBean> getPolitics() {
                return politics;
            }

            public List<KeMuBean> getWenzong() {
                return wenzong;
            }

            public List<KeMuBean> getChinese() {
                return chinese;
            }

            public List<KeMuBean> getOthers() {
                return others;
            }

            /**
             * One class within a subject list; beginTime and endTime are kept as the server's
             * longs, and no code here converts them.
             */
            public static class KeMuBean {
                /**
                 * 0 未开始, 1 直播中, 2 已结束
                 */
                private int liveStatus;
                private long beginTime;
                private long endTime;
                private String liveURL;
                private String meetingId;
                private String teacherName;
                private String liveTopic;

                public int getLiveStatus() {
                    return liveStatus;
                }

                public long getBeginTime() {
                    return beginTime;
                }

                public long getEndTime() {
                    return endTime;
                }

                public String getLiveURL() {
                    return liveURL;
                }

                public String getMeetingId() {
                    return meetingId;
                }

                public String getTeacherName() {
                    return teacherName;
                }

                public String getLiveTopic() {
                    return liveTopic;
                }
            }
        }

        /**
         * A running class; unlike KeMuBean it carries its subject as a string instead of being
         * filed under a subject key.
         */
        public static class LivingBean {
            private String liveURL;
            private String meetingId;
            private String subject;

            public String getLiveURL() {
                return liveURL;
            }

            public String getMeetingId() {
                return meetingId;
            }

            public String getSubject() {
                return subject;
            }
        }

        /**
         * Only the display value of each subject is parsed.
         */
        public static class SubjectBean {
            private String value;

            public String getValue() {
                return value;
            }
        }
    }
}
