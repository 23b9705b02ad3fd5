package com.cyvaza.bbcat.activity.newTaiXiYi.Bean;

import java.util.List;

/**
 * A stored recording: its length in seconds, its start in unix seconds and its frames of 10 ints.
 */
public class BabyHeartDataJosnBean {
    private int tlong;
    private long begindate;
    private List<Integer> data;

    public int getTlong() {
        return tlong;
    }

    public long getBegindate() {
        return begindate;
    }

    public List<Integer> getData() {
        return data;
    }
}
