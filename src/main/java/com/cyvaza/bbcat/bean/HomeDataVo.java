package com.cyvaza.bbcat.bean;

import java.util.List;

/**
 * One page of a news or forum feed.
 */
public class HomeDataVo {
    private List<HeadLineNewsVo> list;

    public List<HeadLineNewsVo> getList() {
        return list;
    }

    public void setList(List<HeadLineNewsVo> list) {
        this.list = list;
    }

}
