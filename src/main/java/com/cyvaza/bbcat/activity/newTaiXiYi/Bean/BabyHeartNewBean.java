package com.cyvaza.bbcat.activity.newTaiXiYi.Bean;

import java.util.List;

/**
 * One page of the dataListNew answer; total is the number of the last page.
 */
public class BabyHeartNewBean {
    private List<DataBean> data;
    private String page;
    private String total;

    public List<DataBean> getData() {
        return data;
    }

    public String getPage() {
        return page;
    }

    public String getTotal() {
        return total;
    }

    public static class DataBean {
        private String id;
        private String create_time;
        private String gestation;
        private String duration;
        private String status;

        public String getId() {
            return id;
        }

        public String getCreate_time() {
            return create_time;
        }

        public String getGestation() {
            return gestation;
        }

        public String getDuration() {
            return duration;
        }

        public String getStatus() {
            return status;
        }
    }
}
