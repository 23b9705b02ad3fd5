/*
 * Bundles a profile, follow counts and one page of the user's posts into a single Serializable
 * object. It can be handed whole between screens. Only the follow flag has a setter, so it is the
 * one value screens change after loading.
 */
package com.cyvaza.bbcat.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A user's community page ({@code custom/index}): profile, counts, whether the viewer follows,
 * the page served and that page of the user's posts.
 */
public class PersonalInfo implements Serializable {

    private String uid;
    private String nickname;
    private String avatar;
    private String following;
    private String fans;
    /**
     * A string flag, not a boolean. The setter lets a screen flip it after a follow or unfollow
     * without reloading the whole page.
     */
    private String is_following;
    /**
     * The page number comes back as a string; turn it into a number before asking for the next
     * page.
     */
    private String page;
    private List<WorkInfo> list;

    public String getUid() {
        return uid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getFollowing() {
        return following;
    }

    public String getFans() {
        return fans;
    }

    public String getIs_following() {
        return is_following;
    }

    public void setIs_following(String is_following) {
        this.is_following = is_following;
    }

    public String getPage() {
        return page;
    }

    public List<WorkInfo> getList() {
        return list;
    }

    /**
     * One post in the list, Serializable like its parent so the whole page can be serialized along
     * with it.
     */
    public static class WorkInfo implements Serializable {

        private String news_id;
        private String title;
        private String comment;
        private String collection;
        private String create_time;

        public String getNews_id() {
            return news_id;
        }

        public String getTitle() {
            return title;
        }

        public String getComment() {
            return comment;
        }

        public String getCollection() {
            return collection;
        }

        public String getCreate_time() {
            return create_time;
        }
    }
}
