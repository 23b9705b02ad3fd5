/*
 * Holds one list of NewsVo items in the field newest, exposed through a plain getter and setter.
 */
package com.cyvaza.bbcat.bean;

import java.util.List;

/**
 * description:健康资讯底部
 */
public class BraceletBotVo {
    private List<NewsVo> newest;

    public List<NewsVo> getNewest() {
        return newest;
    }

    public void setNewest(List<NewsVo> newest) {
        this.newest = newest;
    }
}
