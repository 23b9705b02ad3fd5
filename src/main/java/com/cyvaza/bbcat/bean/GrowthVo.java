/*
 * GrowthVo has no fields and is not itself Serializable; it only names the nested BobyState, which
 * is the type that holds a record.
 */
package com.cyvaza.bbcat.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 成长发育 records.
 */
public class GrowthVo {

    /** One record: its day, the standard (avg_*) and measured values, a remark and articles. */
    public static class BobyState implements Serializable {
        private String day;
        /**
         * Each avg_ value pairs with the measured value of the same name below. All are text, so
         * comparing them needs both parsed by the caller.
         */
        private String avg_height;
        private String avg_weight;
        private String avg_head;
        private String height;
        private String weight;
        private String head;
        private String remark;
        /**
         * Serializing a BobyState also writes this list, which works only if the NewsVo items are
         * serializable too.
         */
        private List<NewsVo> news;

        public String getDay() {
            return day;
        }

        public String getAvg_height() {
            return avg_height;
        }

        public String getAvg_weight() {
            return avg_weight;
        }

        public String getAvg_head() {
            return avg_head;
        }

        public String getHeight() {
            return height;
        }

        public String getWeight() {
            return weight;
        }

        public String getHead() {
            return head;
        }

        public String getRemark() {
            return remark;
        }

        public List<NewsVo> getNews() {
            return news;
        }
    }
}
