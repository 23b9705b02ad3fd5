/*
 * String helpers that treat null, an empty string and the literal text "null" alike as having no
 * value.
 */
package com.cyvaza.bbcat.utils;

public class StringUtils {

    public static Boolean isNotEmpty(String value) {
        if (value != null && !value.equals("") && !value.equals("null")) {
            return true;
        }
        return false;
    }

    public static String getMMSS(String ssSSS){
        if(ssSSS==null||ssSSS.equals("")||ssSSS.equals("null")){
            return "";
        }else{
            String result = "时间错误";
            try{
                // The input is whole seconds: "125" gives 2 minutes and 5 seconds, formatted as
                // "02:05". Minutes are not capped, so "6000" gives "100:00". Text that parseInt
                // rejects, such as "1.5", returns "时间错误".
                int s = Integer.parseInt(ssSSS);
                int min = s/60;
                String mi = min < 10 ? "0"+min:min+"";//分钟
                int ms = s%60;
                String sms = ms<10?"0"+ms:ms+"";
                result = mi+":"+sms;
            }catch (Exception e){

            }
            return result;
        }
    }

}
