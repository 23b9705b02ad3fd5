/*
 * A read-only result with two nested parts filled by deserialization: Info holds the child's
 * measured values and date fields, and Measure holds the reference values described above for each
 * of height, weight, head and BMI. Every value is a string, so callers must parse it before
 * comparing a measurement against its bands. Neither part has setters.
 */
package com.cyvaza.bbcat.bean;

/**
 * 体检报告: the child's latest measurements (info; "0.0" = not measured) and the standard values of
 * its age (measure: min, l1sd, r1sd, max bounds of the bands and the lsd reference), all numeric text.
 */
public class BodyVo {

    /**
     * May be null if the response has no info object; both parts are read independently.
     */
    private Info info;
    private Measure measure;

    public Info getInfo() {
        return info;
    }

    public Measure getMeasure() {
        return measure;
    }

    public static class Info {
        /**
         * Numbers arrive as text such as "0.0". Double.parseDouble accepts that form, but it
         * throws NumberFormatException on a non-numeric string and NullPointerException on null.
         */
        private String height;
        private String weight;
        private String head;
        private String bmi;
        private String birthday;
        private String day;

        public String getHeight() {
            return height;
        }

        public String getWeight() {
            return weight;
        }

        public String getHead() {
            return head;
        }

        public String getBmi() {
            return bmi;
        }

        public String getBirthday() {
            return birthday;
        }

        public String getDay() {
            return day;
        }
    }

    /**
     * Fields follow one pattern, a prefix followed by a measure name, so each of the four measures
     * has the same five getters. Adding a measure means adding all five.
     */
    public static class Measure {
        /**
         * For a band check, a parsed height is compared against these parsed bounds in their
         * listed order: min, l1sd, r1sd, max.
         */
        private String min_height;
        private String l1sd_height;
        private String r1sd_height;
        private String max_height;
        private String lsd_height;
        private String min_weight;
        private String l1sd_weight;
        private String r1sd_weight;
        private String max_weight;
        private String lsd_weight;
        private String min_head;
        private String l1sd_head;
        private String r1sd_head;
        private String max_head;
        private String lsd_head;
        /**
         * BMI uses the same five-field layout as the other three measures, and is also kept as
         * text.
         */
        private String min_bmi;
        private String l1sd_bmi;
        private String r1sd_bmi;
        private String max_bmi;
        private String lsd_bmi;

        public String getMin_height() {
            return min_height;
        }

        public String getL1sd_height() {
            return l1sd_height;
        }

        public String getR1sd_height() {
            return r1sd_height;
        }

        public String getMax_height() {
            return max_height;
        }

        public String getLsd_height() {
            return lsd_height;
        }

        public String getMin_weight() {
            return min_weight;
        }

        public String getL1sd_weight() {
            return l1sd_weight;
        }

        public String getR1sd_weight() {
            return r1sd_weight;
        }

        public String getMax_weight() {
            return max_weight;
        }

        public String getLsd_weight() {
            return lsd_weight;
        }

        public String getMin_head() {
            return min_head;
        }

        public String getL1sd_head() {
            return l1sd_head;
        }

        public String getR1sd_head() {
            return r1sd_head;
        }

        public String getMax_head() {
            return max_head;
        }

        public String getLsd_head() {
            return lsd_head;
        }

        public String getMin_bmi() {
            return min_bmi;
        }

        public String getL1sd_bmi() {
            return l1sd_bmi;
        }

        public String getR1sd_bmi() {
            return r1sd_bmi;
        }

        public String getMax_bmi() {
            return max_bmi;
        }

        public String getLsd_bmi() {
            return lsd_bmi;
        }
    }
}
