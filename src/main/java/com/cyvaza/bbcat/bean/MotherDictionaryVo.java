package com.cyvaza.bbcat.bean;

import java.util.List;

/**
 * 妈妈词典 / 常见疾病: a category and its entries, each a web page.
 */
public class MotherDictionaryVo {

    private String title;
    private List<Child> child;

    public String getTitle() {
        return title;
    }

    public List<Child> getChild() {
        return child;
    }

    /** One entry: its title and page. */
    public static class Child {
        private String title;
        private String url;

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }
    }
}
