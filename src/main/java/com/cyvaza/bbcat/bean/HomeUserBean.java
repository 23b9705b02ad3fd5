package com.cyvaza.bbcat.bean;

/**
 * A part of HomeUserInfoVo (the user); nothing reads its fields yet.
 */
public class HomeUserBean {
}
