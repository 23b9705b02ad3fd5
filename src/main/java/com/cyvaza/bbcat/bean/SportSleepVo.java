/*
 * Keeps one day of band readings as strings and turns them back into a JSONObject for upload.
 * Setters let the band code fill an instance field by field before toJSONObject is called.
 */
package com.cyvaza.bbcat.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One day of the band's activity and sleep: the activity count and the minutes awake, in deep and in light sleep.
 */
public class SportSleepVo {

    private String number;
    private String date;
    private String sport;
    private String awake;
    private String sleep_deep;
    private String sleep_shallow;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getSport() {
        return sport;
    }

    public void setSport(String sport) {
        this.sport = sport;
    }

    public String getAwake() {
        return awake;
    }

    public void setAwake(String awake) {
        this.awake = awake;
    }

    public String getSleep_deep() {
        return sleep_deep;
    }

    public void setSleep_deep(String sleep_deep) {
        this.sleep_deep = sleep_deep;
    }

    public String getSleep_shallow() {
        return sleep_shallow;
    }

    public void setSleep_shallow(String sleep_shallow) {
        this.sleep_shallow = sleep_shallow;
    }

    /** The form sent with remoteData: all six fields. */
    public JSONObject toJSONObject() {
        // Builds a fresh object on every call, so later changes to the fields are not reflected in
        // an object already returned.
        JSONObject json = new JSONObject();
        // On Android, put with a null value removes the key. A field still null is therefore left
        // out of the upload rather than sent as null.
        try {
            json.put("number", number);
            json.put("awake", awake);
            json.put("sleep_deep", sleep_deep);
            json.put("sleep_shallow", sleep_shallow);
            json.put("sport", sport);
            json.put("date", date);
        } catch (JSONException e) {
            // With constant keys and String values put does not throw in practice. Wrapping the
            // checked exception spares callers a try block.
            throw new IllegalStateException(e);
        }
        return json;
    }
}
