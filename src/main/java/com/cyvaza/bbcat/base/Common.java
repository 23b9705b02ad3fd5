/*
 * Groups shared constants; the nested class holds a notification name string.
 */
package com.cyvaza.bbcat.base;

public class Common {

    //广播
    public static class Notification {
        public static final String NOTIFY_REFRESH_MAIN_LIST_DATA = "refreshMainListData";
    }

}
