/*
 * A plain data holder for one server record: its readings sit in the nested Data, the question
 * parts in Doctor and Audio. Every value except the chart points is a string as received, so
 * callers convert them.
 */
package com.cyvaza.bbcat.taixinyi.bean;

import java.io.Serializable;
import java.util.List;

/** A monitor record, or a question asked with one (status, doctor, audio reply). */
public class HeartHistoryVo implements Serializable {
    private String create_time;
    private String status;
    private Doctor doctor;
    private Audio audio;
    /**
     * Starts as an empty Data, so getData on a newly constructed record gives an object to fill
     * rather than null; doctor and audio stay null until set.
     */
    private Data data = new Data();

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getStatus() {
        return status;
    }

    public Doctor getDoctor() {
        return doctor;
    }

    public Audio getAudio() {
        return audio;
    }

    public Data getData() {
        return data;
    }

    /**
     * Each nested class is Serializable too, because Java serialization of the record fails on any
     * field whose type is not.
     */
    public static class Doctor implements Serializable {
        private String avatar;

        public String getAvatar() {
            return avatar;
        }
    }

    public static class Audio implements Serializable {
        private String time;
        private String url;

        public String getTime() {
            return time;
        }

        public String getUrl() {
            return url;
        }
    }

    public static class Data implements Serializable {
        private String duration;
        private String time;
        private String avg;
        private String code;
        private String data;
        /**
         * The curve's points; null until set, since unlike data it has no initial value.
         */
        private List<Integer> lineChartDataSet;

        public String getDuration() {
            return duration;
        }

        public void setDuration(String duration) {
            this.duration = duration;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public String getAvg() {
            return avg;
        }

        public void setAvg(String avg) {
            this.avg = avg;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getData() {
            return data;
        }

        public List<Integer> getLineChartDataSet() {
            return lineChartDataSet;
        }

        public void setLineChartDataSet(List<Integer> lineChartDataSet) {
            this.lineChartDataSet = lineChartDataSet;
        }
    }
}
