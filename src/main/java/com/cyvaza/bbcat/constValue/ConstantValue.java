/*
 * Holds static, non-final values for heart-rate checks: a type tag, a score URL, time and rate
 * limits, and an array of toco style values. Any code can reassign them.
 */
package com.cyvaza.bbcat.constValue;

/**
 * 常量值。
 */


public class ConstantValue {
    //=======================判读胎心率变异的常量分类=======================

   public static String TAIXIYI_TYPE = "9p";

    /**
     * The URL ends in '?', so callers append query parameters directly.
     */
    public static String URL_TAIXIYI_SCORE = "http://autos.taltavel.com:9093/score?";

    //最短时间
    public static Integer Time_LowerLimit = 720;
    //胎心率下限
    public static Integer FHR_LOW = 110;
    //胎心率上限
    public static Integer FHR_High = 160;
    /**
     * Boxed Integer fields throw on unboxing if set to null.
     */
    public static Integer FM_TIME_LIMIT = 10;
    //宫缩柱样式
    public static Integer[] array_toco = new Integer[]{0, 10, 15, 20};

}
