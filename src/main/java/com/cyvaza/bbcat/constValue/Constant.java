/*
 * Extends EaseConstant with app-wide string keys: ids for special list items, account state
 * values, action names, a log file name and a message attribute key. DownLoadAgainFlag is the one
 * non-final field, shared static state that any caller can change.
 */
package com.cyvaza.bbcat.constValue;

import com.easemob.easeui.EaseConstant;

/**
 *
 * @description :常量
 *
 */
public class Constant extends EaseConstant{

    /** 新的朋友Hx_id */
    public static final String NEW_FRIENDS_USERNAME = "item_new_friends";
    /** 群列表Hx_id */
    public static final String GROUP_USERNAME = "item_groups";
    /** 聊天室Hx_id */
    public static final String CHAT_ROOM = "item_chatroom";
    /** 聊天Robot Hx_id */
    public static final String CHAT_ROBOT = "item_robots";

    /**
     * These account values are matched as text, so compare with equals.
     */
    public static final String ACCOUNT_REMOVED = "account_removed";
    public static final String ACCOUNT_CONFLICT = "conflict";

    /**
     * Senders and receivers should both use these constants rather than copied literals, so the
     * names stay in step.
     */
    public static final String ACTION_GROUP_CHANAGED = "action_group_changed";

    public static final String ACTION_CONTACT_CHANAGED = "action_contact_changed";

    /** 自定义文件日志名称 */
    public static final String UPLOAD_FILE_LOG = "file_log.txt";
    /** 下载文件时 判断是否要从服务器重新下载*/
    public static boolean DownLoadAgainFlag = false;

    /**
     * 消息属性：类型 msgtype
     */
    public static final String MESSAGE_ATTR_ROBOT_MSGTYPE= "msgtype";
}
