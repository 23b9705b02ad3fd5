/*
 * Describes one vaccine of the schedule as read-only strings that explain it and record the
 * child's dates. The flags free and user_vac_ed are strings, so compare them as text, never as
 * booleans.
 */
package com.cyvaza.bbcat.bean;

/**
 * 疫苗: one vaccine of the schedule with the child's dates (plan_time from the birthday,
 * user_vac_date the day the user set; user_vac_ed "1" once given).
 */
public class VaccineDetailVo {

    private String id;
    private String title;
    private String free;
    private String category;
    private String month_desc1;
    private String month_desc2;
    /**
     * The user's own date can be empty while plan_time is set. Screens pick whichever one applies.
     */
    private String user_vac_date;
    /**
     * The planned date is worked out on the server; this object only reads it.
     */
    private String plan_time;
    private String description;
    private String attention;
    private String route;
    private String disease;
    /**
     * Compare this flag with "1" as a string; any other value, null included, means not yet given.
     */
    private String user_vac_ed;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getFree() {
        return free;
    }

    public String getCategory() {
        return category;
    }

    public String getMonth_desc1() {
        return month_desc1;
    }

    public String getMonth_desc2() {
        return month_desc2;
    }

    public String getUser_vac_date() {
        return user_vac_date;
    }

    public String getPlan_time() {
        return plan_time;
    }

    public String getDescription() {
        return description;
    }

    public String getAttention() {
        return attention;
    }

    public String getRoute() {
        return route;
    }

    public String getDisease() {
        return disease;
    }

    public String getUser_vac_ed() {
        return user_vac_ed;
    }
}
