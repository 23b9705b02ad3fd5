/*
 * A read-only result holding the binding id and a nested profile of the bound user. Both are
 * filled by deserialization, and neither has a setter.
 */
package com.cyvaza.bbcat.bean;

/**
 * The remote-sharing binding: its id and the bound user.
 */
public class BindUserInfoVo {

    private String rid;
    private BindUserInfo bind_userinfo;

    public String getRid() {
        return rid;
    }

    public BindUserInfo getBind_userinfo() {
        return bind_userinfo;
    }

    /**
     * Being static, it needs no enclosing BindUserInfoVo instance to exist.
     */
    public static class BindUserInfo {
        private String avatar;
        private String nickname;
        private String mobile;

        public String getAvatar() {
            return avatar;
        }

        public String getNickname() {
            return nickname;
        }

        public String getMobile() {
            return mobile;
        }
    }
}
