/*
 * Holds one gestation count as a plain mutable value with a getter and setter.
 */
package com.cyvaza.bbcat.activity.newTaiXiYi.Bean;

public class GestationBean {
    private int gestation;

    public int getGestation() {
        return gestation;
    }

    public void setGestation(int gestation) {
        this.gestation = gestation;
    }
}
