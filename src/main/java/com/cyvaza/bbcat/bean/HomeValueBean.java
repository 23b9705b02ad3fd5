package com.cyvaza.bbcat.bean;

/**
 * A part of HomeUserInfoVo (one measured value); nothing reads its fields yet.
 */
public class HomeValueBean {
}
