/*
 * Holds the header's values with a getter and setter per field. Every value is text, the status
 * codes, age, height and weight included, and nothing here converts it or checks it against the
 * codes in the class comment.
 */
package com.cyvaza.bbcat.bean;

/**
 * The baby on the home page's header: baby_status "1" pregnant, "3" born, else preparing; age,
 * sex ("1" boy, "2" girl), height, weight, and the vaccine reminder.
 */
public class HomeUserVo {
    /**
     * Values other than "1" and "3", null among them, fall in the preparing case, so a missing
     * status is not rejected here.
     */
    private String baby_status;
    private String age;
    private String sex;
    private String avatar;
    private String nickname;
    private String height;
    private String weight;
    /**
     * A single text value with no structure imposed here.
     */
    private String vac;

    public String getBaby_status() {
        return baby_status;
    }

    public void setBaby_status(String baby_status) {
        this.baby_status = baby_status;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getVac() {
        return vac;
    }

    public void setVac(String vac) {
        this.vac = vac;
    }

}
