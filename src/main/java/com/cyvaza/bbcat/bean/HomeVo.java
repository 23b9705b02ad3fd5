package com.cyvaza.bbcat.bean;

/**
 * The home carousel: what each banner opens (type "1" the band tab, "2" an article by tid, "3" a
 * web page by link).
 */
public class HomeVo {
    public static class Banner {
        private String type;
        private String tid;
        private String link;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getTid() {
            return tid;
        }

        public void setTid(String tid) {
            this.tid = tid;
        }

        public String getLink() {
            return link;
        }

        public void setLink(String link) {
            this.link = link;
        }
    }
}
