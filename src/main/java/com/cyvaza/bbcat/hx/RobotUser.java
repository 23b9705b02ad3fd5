/*
 * Adds nothing to EaseUser beyond a constructor that passes the username through.
 */
package com.cyvaza.bbcat.hx;

import com.easemob.easeui.domain.EaseUser;

/**
 * 子类可以根据需要自行扩展
 *
 */
public class RobotUser extends EaseUser {

	public RobotUser(String username) {
		super(username);
	}

}
