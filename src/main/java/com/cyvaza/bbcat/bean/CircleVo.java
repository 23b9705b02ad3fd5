/*
 * CircleVo has no fields of its own and only groups the nested types. A post is an ItemCircle that
 * pairs a NewsInfo with a UserInfo, and a NewsInfo may carry a list of Cover pictures. Each nested
 * type is Serializable, which serializing an ItemCircle needs because each of its non-null fields
 * is written too. Most fields are read-only, and the few that have setters (comment, collection,
 * is_collected, is_favorited, is_following, path) are the only values that can change once an
 * instance is filled.
 */
package com.cyvaza.bbcat.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A community post as the circle calls send it: {@code news_info} (the post) and
 * {@code user_info} (its author).
 */
public class CircleVo implements Serializable {

    public static class ItemCircle implements Serializable {

        /**
         * Either of the two may be null, and the getters return them unchecked.
         */
        private NewsInfo news_info;
        private UserInfo user_info;

        public NewsInfo getNews_info() {
            return news_info;
        }

        public UserInfo getUser_info() {
            return user_info;
        }

        public static class NewsInfo implements Serializable {

            private String id;
            private String title;
            private String detailnew;
            /**
             * comment and collection are counts stored as text, so a caller that increments one
             * must parse it and write it back through its setter.
             */
            private String comment;
            private String collection;
            private String create_time;
            private String create_timestamp;
            /**
             * is_collected and is_favorited are flags held as text, each with its own setter. A
             * flag and its count (collection) are set separately and can disagree if only one of
             * them is updated.
             */
            private String is_collected;
            private String is_favorited;
            private String cover;
            private String cover_thumb;
            /**
             * May be null or empty. getMulti_cover returns the list itself, so changes made
             * through it alter this post.
             */
            private List<Cover> multi_cover;

            public String getId() {
                return id;
            }

            public String getTitle() {
                return title;
            }

            public String getDetailnew() {
                return detailnew;
            }

            public String getComment() {
                return comment;
            }

            public void setComment(String comment) {
                this.comment = comment;
            }

            public String getCollection() {
                return collection;
            }

            public void setCollection(String collection) {
                this.collection = collection;
            }

            public String getCreate_time() {
                return create_time;
            }

            public String getCreate_timestamp() {
                return create_timestamp;
            }

            public String getIs_collected() {
                return is_collected;
            }

            public void setIs_collected(String is_collected) {
                this.is_collected = is_collected;
            }

            public String getIs_favorited() {
                return is_favorited;
            }

            public void setIs_favorited(String is_favorited) {
                this.is_favorited = is_favorited;
            }

            public String getCover() {
                return cover;
            }

            public String getCover_thumb() {
                return cover_thumb;
            }

            public List<Cover> getMulti_cover() {
                return multi_cover;
            }
        }

        public static class UserInfo implements Serializable {

            private String uid;
            private String avatar;
            private String birthday;
            private String birthday_day;
            private String nickname;
            private String group;
            /**
             * is_following is the only UserInfo value with a setter, so a follow toggle changes
             * just this flag on the held author.
             */
            private String is_following;

            public String getUid() {
                return uid;
            }

            public String getAvatar() {
                return avatar;
            }

            public String getBirthday() {
                return birthday;
            }

            public String getBirthday_day() {
                return birthday_day;
            }

            public String getNickname() {
                return nickname;
            }

            public String getGroup() {
                return group;
            }

            public String getIs_following() {
                return is_following;
            }

            public void setIs_following(String is_following) {
                this.is_following = is_following;
            }
        }

        /** One picture: {@code img} from the server, or {@code path} of a local file to preview. */
        public static class Cover implements Serializable {

            /**
             * Only path has a setter, so img stays as it came while path can be filled in
             * afterwards; either may be null.
             */
            private String img;
            private String path;

            public String getImg() {
                return img;
            }

            public String getPath() {
                return path;
            }

            public void setPath(String path) {
                this.path = path;
            }
        }
    }
}
