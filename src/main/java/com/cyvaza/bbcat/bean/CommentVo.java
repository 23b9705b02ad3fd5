/*
 * A comment is a flat set of text fields plus two lists: its pictures as ImageVo entries and its
 * shown replies as ReplyCommentvo entries. Both nested types are Serializable so that a CommentVo
 * holding them can be serialized. Only collection has a setter, and every other value is read-only
 * once filled.
 */
package com.cyvaza.bbcat.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A comment on a community post, or a reply to one ({@code target_uid}/{@code target_nickname}),
 * with its pictures and the first replies ({@code comment_list}).
 */
public class CommentVo implements Serializable {

    private String id;
    private String uid;
    private String nickname;
    private String avatar;
    private String birthday;
    private String floor;
    private String create_time;
    private String tag;
    private String group;
    private String content;
    /**
     * is_collection has no setter while collection does, so changing the count leaves this flag as
     * it was.
     */
    private String is_collection;
    private String collection;
    /**
     * Held as text, and nothing here ties it to the size of comment_list.
     */
    private String count;
    private String news_id;
    private String target_uid;
    private String target_nickname;
    /**
     * Both lists may be null or empty, and their getters hand back the lists themselves rather
     * than copies.
     */
    private List<ImageVo> pictures;
    private List<ReplyCommentvo> comment_list;

    public String getId() {
        return id;
    }

    public String getUid() {
        return uid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getFloor() {
        return floor;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getTag() {
        return tag;
    }

    public String getGroup() {
        return group;
    }

    public String getContent() {
        return content;
    }

    public String getIs_collection() {
        return is_collection;
    }

    public String getCollection() {
        return collection;
    }

    public void setCollection(String collection) {
        this.collection = collection;
    }

    public String getCount() {
        return count;
    }

    public String getNews_id() {
        return news_id;
    }

    public String getTarget_uid() {
        return target_uid;
    }

    public String getTarget_nickname() {
        return target_nickname;
    }

    public List<ImageVo> getPictures() {
        return pictures;
    }

    public List<ReplyCommentvo> getComment_list() {
        return comment_list;
    }

    public static class ImageVo implements Serializable {

        private String img;

        public String getImg() {
            return img;
        }
    }

    /**
     * Holds only the two names and the text, so a reply here has no id or time of its own.
     */
    public static class ReplyCommentvo implements Serializable {

        private String nickname;
        private String target_nickname;
        private String content;

        public String getNickname() {
            return nickname;
        }

        public String getTarget_nickname() {
            return target_nickname;
        }

        public String getContent() {
            return content;
        }
    }
}
