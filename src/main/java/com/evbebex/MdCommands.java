/*
 * Shared protocol constants: two fixed byte frames that begin with 0xFF, six string identifiers
 * and a numeric code. Only the arrays are final; the strings and the code are plain static fields
 * that any caller can reassign.
 */
package com.evbebex;

public class MdCommands {

    public static final byte[] answerStateCommand = {(byte) 0xFF, (byte) 0xFD, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00};
    public static final byte[] fhrCommand = { (byte) 0xFF,(byte) 0xFA, (byte) 0x00, (byte) 0x00 };
    public static String answerState = "MD_getAnswerState";
    public static String analysisData = "MD_getAnlyData";
    public static String backgroundImageByMid = "MD_getBGImgBymID";
    public static String analysisResult = "MD_GetAnlyseResultNew";
    public static String monitorId = "MD_GetMonitorID";
    public static String fhr = "MD_GetFHR";

    public static int protocolCode = 10017;
}
