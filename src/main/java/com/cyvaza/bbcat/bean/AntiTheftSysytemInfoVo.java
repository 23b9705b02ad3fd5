/*
 * A read-only record filled by deserialization. Every field is text, including ids, dates and
 * status codes, and none has a setter, so instances change only by being parsed again.
 */
package com.cyvaza.bbcat.bean;

/**
 * The mother's anti-theft band registration: status "0" first-level monitoring, "1" monitoring, "2" refused, "3" saved, not yet sent.
 */
public class AntiTheftSysytemInfoVo {

    /**
     * Compare this as a string with the codes listed above, not as a number.
     */
    private String status;
    private String wrist;
    private String city_name;
    private String hospital_name;
    private String name;
    private String number;
    /**
     * The city and hospital ids are kept as separate strings beside their display names; they are
     * not derived from those names.
     */
    private String city_id;
    private String hospital_id;
    private String birthday;
    private String birth_time;
    private String sex;
    private String baby_status;
    private String id;

    public String getStatus() {
        return status;
    }

    public String getWrist() {
        return wrist;
    }

    public String getCity_name() {
        return city_name;
    }

    public String getHospital_name() {
        return hospital_name;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public String getCity_id() {
        return city_id;
    }

    public String getHospital_id() {
        return hospital_id;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getBirth_time() {
        return birth_time;
    }

    public String getSex() {
        return sex;
    }

    public String getBaby_status() {
        return baby_status;
    }

    public String getId() {
        return id;
    }

}
