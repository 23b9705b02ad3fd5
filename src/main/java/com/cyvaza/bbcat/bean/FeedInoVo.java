package com.cyvaza.bbcat.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 喂养记录 of one day: the day and its feeds.
 */
public class FeedInoVo implements Serializable {

    private String day;
    private List<FeedInfo> list;

    public String getDay() {
        return day;
    }

    public List<FeedInfo> getList() {
        return list;
    }

    /** One feed: name 奶粉 (type 1), 哺乳 (2), 辅食 (3) or another (4); its time, amount and note. */
    public static class FeedInfo implements Serializable {
        private String id;
        private String name;
        private int type;
        private String time;
        private String num;
        private String desc;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public int getType() {
            return type;
        }

        public String getTime() {
            return time;
        }

        public String getNum() {
            return num;
        }

        public String getDesc() {
            return desc;
        }
    }
}
