/*
 * Carries one question together with its asker's picture flags, the nested expert and the voice
 * answer. It is Serializable, as are both nested types, so it can be passed whole between screens.
 * Only the paid flag has a setter, so a screen can mark it paid after a successful purchase.
 */
package com.cyvaza.bbcat.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A question to an expert with its voice answer. Flags are strings: answer "0" = not answered,
 * is_free / has_pay / is_pic "1" = yes; audit is the price to listen in.
 */
public class QuestionVo implements Serializable {

    private String id;
    private String answer;
    private String description;
    private String create_time;
    /**
     * The asking price is a string; the separate listen-in price is kept in audit.
     */
    private String price;
    private String audit;
    /**
     * The one mutable flag: setting it to "1" locally unlocks listening without fetching the
     * question again.
     */
    private String has_pay;
    private String is_free;
    private String is_pic;
    private String avatar;
    private String doctor_id;
    /**
     * The picture list is only meaningful when is_pic is "1", and it may be null otherwise.
     */
    private List<String> pictures;
    /**
     * The answering expert is a full ExpertVo, while doctor_id holds just that expert's id.
     */
    private ExpertVo doctor;
    private Audio audio;

    public String getId() {
        return id;
    }

    public String getAnswer() {
        return answer;
    }

    public String getDescription() {
        return description;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getPrice() {
        return price;
    }

    public String getAudit() {
        return audit;
    }

    public String getHas_pay() {
        return has_pay;
    }

    public void setHas_pay(String has_pay) {
        this.has_pay = has_pay;
    }

    public String getIs_free() {
        return is_free;
    }

    public String getIs_pic() {
        return is_pic;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getDoctor_id() {
        return doctor_id;
    }

    public List<String> getPictures() {
        return pictures;
    }

    public ExpertVo getDoctor() {
        return doctor;
    }

    public Audio getAudio() {
        return audio;
    }

    /** The voice answer: its length as shown ("60''") and its URL. */
    public static class Audio implements Serializable {
        private String time;
        private String url;

        public String getTime() {
            return time;
        }

        public String getUrl() {
            return url;
        }
    }
}
