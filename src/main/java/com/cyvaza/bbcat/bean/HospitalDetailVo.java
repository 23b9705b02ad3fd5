/*
 * A read-only hospital record whose doctors are the nested Expert list. Expert is Serializable so
 * that the whole hospital, doctors included, can be serialized.
 */
package com.cyvaza.bbcat.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One hospital of the "医院" page as its detail screen shows it, with its doctors.
 */
public class HospitalDetailVo implements Serializable {
    private String id;
    private String title;
    private String cover;
    private String level;
    private String address;
    private String description;
    /**
     * May be null or empty, and the getter returns the list itself.
     */
    private List<Expert> hospital_expert;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getCover() {
        return cover;
    }

    public String getLevel() {
        return level;
    }

    public String getAddress() {
        return address;
    }

    public String getDescription() {
        return description;
    }

    public List<Expert> getHospital_expert() {
        return hospital_expert;
    }

    /**
     * A separate type from ExpertVo that has no id or price, and its getters keep the export_
     * names as they stand.
     */
    public static class Expert implements Serializable {
        private String avatar;
        private String export_name;
        private String export_depart;
        private String export_position;

        public String getAvatar() {
            return avatar;
        }

        public String getExport_name() {
            return export_name;
        }

        public String getExport_depart() {
            return export_depart;
        }

        public String getExport_position() {
            return export_position;
        }
    }
}
