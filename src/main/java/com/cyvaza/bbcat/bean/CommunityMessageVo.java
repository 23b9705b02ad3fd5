package com.cyvaza.bbcat.bean;

import java.io.Serializable;

/**
 * One message of the community message centre ({@code circle/messagelist}). {@code type}: 1 a
 * like of my post, 2 a reply to my comment, 3 a comment on my post, 4 a like of my comment,
 * 5 a new follower; {@code user_info} is the user who did it.
 */
public class CommunityMessageVo implements Serializable {

    private String id;
    private String type;
    private String news_id;
    private String p_comment_id;
    private String action_uid;
    private String is_read;
    private String create_time;
    private String remark;
    private UserInfo user_info;

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getNews_id() {
        return news_id;
    }

    public String getP_comment_id() {
        return p_comment_id;
    }

    public String getAction_uid() {
        return action_uid;
    }

    public String getIs_read() {
        return is_read;
    }

    public void setIs_read(String is_read) {
        this.is_read = is_read;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getRemark() {
        return remark;
    }

    public UserInfo getUserInfo() {
        return user_info;
    }

    public static class UserInfo implements Serializable {

        private String avatar;
        private String nickname;

        public String getAvatar() {
            return avatar;
        }

        public String getNickname() {
            return nickname;
        }
    }
}
