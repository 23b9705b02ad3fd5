/*
 * Only userInfo can be replaced after the bean is filled, since token and uid have no setters.
 * Standard groups two Notify alarms (quilt, faver) and two Range bands (sport, sleep). Their
 * numbers are int and float rather than text, so they need no parsing.
 */
package com.cyvaza.bbcat.bean;

/**
 * The account answered by registration and login: the session ({@code token}, {@code uid}), the
 * user's profile and the bracelet's alarm standards.
 */
public class LoginBean {

    private String token;
    private String uid;
    private UserInfo userInfo;
    /**
     * May be null, and so may each of its parts. Callers read quilt, faver, sport and sleep
     * through separate getters that supply no defaults.
     */
    private Standard standard;

    public String getToken() {
        return token;
    }

    public String getUid() {
        return uid;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public Standard getStandard() {
        return standard;
    }

    /** sex "1" boy, "2" girl; baby_status "1" pregnant, "2" preparing, "3" born. */
    public static class UserInfo {
        private String sex;
        private String birthday;
        private String baby_status;
        private String nickname;
        private String username;
        private String avatar;

        public String getSex() {
            return sex;
        }

        public String getBirthday() {
            return birthday;
        }

        public String getBaby_status() {
            return baby_status;
        }

        public String getNickname() {
            return nickname;
        }

        public String getUsername() {
            return username;
        }

        public String getAvatar() {
            return avatar;
        }
    }

    public static class Standard {
        private Notify quilt;
        private Notify faver;
        private Range sport;
        private Range sleep;

        public Notify getQuilt() {
            return quilt;
        }

        public Notify getFaver() {
            return faver;
        }

        public Range getSport() {
            return sport;
        }

        public Range getSleep() {
            return sleep;
        }
    }

    /** An alarm: after {@code interval} minutes at {@code temp} degrees. */
    public static class Notify {
        /**
         * Primitive fields default to 0 when no value is set, so an absent alarm reads as interval
         * 0 at temp 0.0 rather than as null.
         */
        private int interval;
        private float temp;

        public int getInterval() {
            return interval;
        }

        public float getTemp() {
            return temp;
        }
    }

    /** A temperature band and the notices shown above and below it. */
    public static class Range {
        /**
         * Both values keep the sleep_ names even inside the sport band. As in Notify, unset floats
         * read as 0.0, so a band with neither bound set runs from 0.0 to 0.0.
         */
        private float sleep_max;
        private float sleep_min;
        private String max_notice;
        private String min_notice;

        public float getSleep_max() {
            return sleep_max;
        }

        public float getSleep_min() {
            return sleep_min;
        }

        public String getMax_notice() {
            return max_notice;
        }

        public String getMin_notice() {
            return min_notice;
        }
    }
}
