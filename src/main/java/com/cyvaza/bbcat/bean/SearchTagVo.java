package com.cyvaza.bbcat.bean;

/**
 * A hot-search tag: the keyword it searches for.
 */
public class SearchTagVo {
    private String keyword;

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

}
