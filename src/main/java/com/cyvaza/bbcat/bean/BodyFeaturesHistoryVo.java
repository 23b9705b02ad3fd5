package com.cyvaza.bbcat.bean;

import java.util.List;

/**
 * 成长发育: the growth records, newest first.
 */
public class BodyFeaturesHistoryVo {

    private List<GrowthVo.BobyState> logs;

    public List<GrowthVo.BobyState> getLogs() {
        return logs;
    }
}
