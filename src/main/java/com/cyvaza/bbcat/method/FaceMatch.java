/*
 * Translates between bracketed emoticon codes and the GIF file names that draw them, in both
 * directions. Two static maps, filled once when the class loads, pair each prefixed code with its
 * file. matchImage and matchImageName do the same pairing through fixed switch statements rather
 * than by reading the maps. matchImage turns a code into a file name for display, matchImageName
 * turns a file name back into a prefixed code for sending, and imageType checks a code against the
 * chongniang set only. The maps are public, mutable and shared by every caller; no method here
 * writes to them, and no call order is needed.
 */
package com.cyvaza.bbcat.method;

import java.util.HashMap;

/**
 * Every member is static, so callers use the class name and never need an instance.
 */
public class FaceMatch {

    /**
     * Holds 22 codes of the form "[虫娘-...]", each paired with a chongniang_*.gif file; imageType
     * is the only method here that reads it. Because the field is public and not final, any caller
     * can add or replace entries at run time.
     */
    public static HashMap<String, String> chongniangMap = new HashMap<>();
    /**
     * Holds 26 codes of the form "[虫子-...]" paired with icon_chong_*.gif files. No method in this
     * class reads it; it is reachable only through the public field.
     */
    public static HashMap<String, String> chongziMap = new HashMap<>();
    static {
        //虫娘
        chongniangMap.put("[虫娘-幺幺零]", "chongniang_110.gif");
        // Keys include both the brackets and the category prefix, and lookups must use the full
        // string: "[虫娘-啊啊]" finds chongniang_aa.gif, while "[啊啊]" finds nothing in this map.
        chongniangMap.put("[虫娘-啊啊]", "chongniang_aa.gif");
        chongniangMap.put("[虫娘-催更]", "chongniang_cg.gif");
        chongniangMap.put("[虫娘-点蜡]", "chongniang_dianla.gif");
        chongniangMap.put("[虫娘-高产]", "chongniang_gc.gif");
        chongniangMap.put("[虫娘-关灯]", "chongniang_gd.gif");
        chongniangMap.put("[虫娘-好顶赞]", "chongniang_hdz.gif");
        chongniangMap.put("[虫娘-哭]", "chongniang_ku.gif");
        chongniangMap.put("[虫娘-老师]", "chongniang_laoshi.gif");
        chongniangMap.put("[虫娘-流鼻血]", "chongniang_lbx.gif");
        chongniangMap.put("[虫娘-懵逼]", "chongniang_mb.gif");
        chongniangMap.put("[虫娘-摸鱼]", "chongniang_my.gif");
        chongniangMap.put("[虫娘-纳尼]", "chongniang_nani.gif");
        chongniangMap.put("[虫娘-orz]", "chongniang_orz.gif");
        chongniangMap.put("[虫娘-啪]", "chongniang_pa.gif");
        chongniangMap.put("[虫娘-手榴弹]", "chongniang_sld.gif");
        chongniangMap.put("[虫娘-谁在装逼]", "chongniang_szzb.gif");
        chongniangMap.put("[虫娘-晚安]", "chongniang_wanan.gif");
        chongniangMap.put("[虫娘-心]", "chongniang_xin.gif");
        chongniangMap.put("[虫娘-药丸]", "chongniang_yaowan.gif");
        chongniangMap.put("[虫娘-疑问]", "chongniang_yiwen.gif");
        chongniangMap.put("[虫娘-作者短小]", "chongniang_zzdx.gif");

        //虫子
        chongziMap.put("[虫子-大哭]" , "icon_chong_daku.gif");
        // HashMap keeps no insertion order, so iterating this map will not list the emoticons in
        // the order they are put here.
        chongziMap.put("[虫子-大笑]" , "icon_chong_daxiao.gif");
        chongziMap.put("[虫子-弹]" , "icon_chong_tan.gif");
        chongziMap.put("[虫子-愤怒]" , "icon_chong_fennu.gif");
        chongziMap.put("[虫子-害羞]" , "icon_chong_haixiu.gif");
        chongziMap.put("[虫子-汗]" , "icon_chong_han.gif");
        chongziMap.put("[虫子-黑线]" , "icon_chong_heixian.gif");
        chongziMap.put("[虫子-奸笑]" , "icon_chong_jianxiao.gif");
        chongziMap.put("[虫子-开心]" , "icon_chong_kaixin.gif");
        chongziMap.put("[虫子-喷]" , "icon_chong_pen.gif");
        chongziMap.put("[虫子-瀑布汗]" , "icon_chong_pubuhan.gif");
        chongziMap.put("[虫子-憔悴]" , "icon_chong_qiaocui.gif");
        chongziMap.put("[虫子-烧焦]" , "icon_chong_shaojiao.gif");
        chongziMap.put("[虫子-生气]" , "icon_chong_shengqi.gif");
        chongziMap.put("[虫子-耍酷]" , "icon_chong_shuaku.gif");
        chongziMap.put("[虫子-睡觉]" , "icon_chong_shuijiao.gif");
        chongziMap.put("[虫子-吐血]" , "icon_chong_tuxue.gif");
        chongziMap.put("[虫子-委屈]" , "icon_chong_weiqu.gif");
        chongziMap.put("[虫子-呜哇]" , "icon_chong_wuwa.gif");
        chongziMap.put("[虫子-无语]" , "icon_chong_wuyu.gif");
        chongziMap.put("[虫子-想要]" , "icon_chong_xiangyao.gif");
        chongziMap.put("[虫子-心花怒放]" , "icon_chong_xinhuanufang.gif");
        chongziMap.put("[虫子-疑问]" , "icon_chong_yiwen.gif");
        chongziMap.put("[虫子-晕]" , "icon_chong_yun.gif");
        chongziMap.put("[虫子-眨眼]" , "icon_chong_zhayan.gif");
        chongziMap.put("[虫子-震惊]" , "icon_chong_zhenjing.gif");
    }


    /**
     * 通过表情转换成图片文件名（用于展示）
     * @param image 表情
     * @return 图片文件名，无匹配时返回空串
     */
    public static String matchImage(String image) {
        // Starts as the empty string, so an unknown code yields "" rather than null; callers
        // should test for emptiness.
        String imageName = "";
        // A String switch matches exactly and is case-sensitive, and a null argument throws
        // NullPointerException here. Most cases take the bare code without a category prefix. For
        // example, "[大哭]" gives icon_chong_daku.gif, while "[虫子-大哭]" matches no case and returns
        // "".
        switch (image){
            // The cases from here through "[震惊]" map to the icon_chong_* files, the same files
            // chongziMap pairs with its prefixed codes.
            case "[大哭]" :
                imageName = "icon_chong_daku.gif";
                break;
            case "[大笑]" :
                imageName = "icon_chong_daxiao.gif";
                break;
            case "[弹]" :
                imageName = "icon_chong_tan.gif";
                break;
            case "[愤怒]" :
                imageName = "icon_chong_fennu.gif";
                break;
            case "[害羞]" :
                imageName = "icon_chong_haixiu.gif";
                break;
            case "[汗]" :
                imageName = "icon_chong_han.gif";
                break;
            case "[黑线]" :
                imageName = "icon_chong_heixian.gif";
                break;
            case "[奸笑]" :
                imageName = "icon_chong_jianxiao.gif";
                break;
            case "[开心]" :
                imageName = "icon_chong_kaixin.gif";
                break;
            case "[喷]" :
                imageName = "icon_chong_pen.gif";
                break;
            case "[瀑布汗]" :
                imageName = "icon_chong_pubuhan.gif";
                break;
            case "[憔悴]" :
                imageName = "icon_chong_qiaocui.gif";
                break;
            case "[烧焦]" :
                imageName = "icon_chong_shaojiao.gif";
                break;
            case "[生气]" :
                imageName = "icon_chong_shengqi.gif";
                break;
            case "[耍酷]" :
                imageName = "icon_chong_shuaku.gif";
                break;
            case "[睡觉]" :
                imageName = "icon_chong_shuijiao.gif";
                break;
            case "[吐血]" :
                imageName = "icon_chong_tuxue.gif";
                break;
            case "[委屈]" :
                imageName = "icon_chong_weiqu.gif";
                break;
            case "[呜哇]" :
                imageName = "icon_chong_wuwa.gif";
                break;
            case "[无语]" :
                imageName = "icon_chong_wuyu.gif";
                break;
            case "[想要]" :
                imageName = "icon_chong_xiangyao.gif";
                break;
            case "[心花怒放]" :
                imageName = "icon_chong_xinhuanufang.gif";
                break;
            // The bare "[疑问]" resolves to the icon_chong file. The chongniang file of the same
            // name is reached only through "[虫娘-疑问]" further down.
            case "[疑问]" :
                imageName = "icon_chong_yiwen.gif";
                break;
            case "[晕]" :
                imageName = "icon_chong_yun.gif";
                break;
            case "[眨眼]" :
                imageName = "icon_chong_zhayan.gif";
                break;
            case "[震惊]" :
                imageName = "icon_chong_zhenjing.gif";
                break;
            // The cases from here to the end map to the chongniang_* files.
            case "[幺幺零]" :
                imageName = "chongniang_110.gif";
                break;
            case "[啊啊]" :
                imageName = "chongniang_aa.gif";
                break;
            case "[催更]" :
                imageName = "chongniang_cg.gif";
                break;
            case "[点蜡]" :
                imageName = "chongniang_dianla.gif";
                break;
            case "[高产]" :
                imageName = "chongniang_gc.gif";
                break;
            case "[关灯]" :
                imageName = "chongniang_gd.gif";
                break;
            case "[好顶赞]" :
                imageName = "chongniang_hdz.gif";
                break;
            case "[哭]" :
                imageName = "chongniang_ku.gif";
                break;
            case "[老师]" :
                imageName = "chongniang_laoshi.gif";
                break;
            case "[流鼻血]" :
                imageName = "chongniang_lbx.gif";
                break;
            case "[懵逼]" :
                imageName = "chongniang_mb.gif";
                break;
            case "[摸鱼]" :
                imageName = "chongniang_my.gif";
                break;
            case "[纳尼]" :
                imageName = "chongniang_nani.gif";
                break;
            // Both the bare "[orz]" and the prefixed form match here.
            case "[orz]" :
            case "[虫娘-orz]" :
                imageName = "chongniang_orz.gif";
                break;
            case "[啪]" :
                imageName = "chongniang_pa.gif";
                break;
            case "[手榴弹]" :
                imageName = "chongniang_sld.gif";
                break;
            case "[谁在装逼]" :
                imageName = "chongniang_szzb.gif";
                break;
            case "[晚安]" :
                imageName = "chongniang_wanan.gif";
                break;
            case "[心]" :
                imageName = "chongniang_xin.gif";
                break;
            case "[药丸]" :
                imageName = "chongniang_yaowan.gif";
                break;
            // Only the prefixed form is matched here, because the bare "[疑问]" is already a label
            // above and a switch cannot hold the same label twice.
            case "[虫娘-疑问]" :
                imageName = "chongniang_yiwen.gif";
                break;
            case "[作者短小]" :
                imageName = "chongniang_zzdx.gif";
                break;
            default:
                break;
        }
        return imageName;
    }


    /**
     * 通过表情名称转换成表情符（用于发送）
     * @param imageName 表情名称
     * @return 表情符
     */
    public static String matchImageName(String imageName) {
        // Same default as matchImage: an unknown file name returns "".
        String image = "";
        // Always produces the prefixed form. For example, "icon_chong_daku.gif" gives "[虫子-大哭]"
        // and "chongniang_orz.gif" gives "[虫娘-orz]". These outputs equal the keys in chongziMap
        // and chongniangMap. Fed back into matchImage, only "[虫娘-orz]" and "[虫娘-疑问]" match a case;
        // the rest fall to its default. A null argument throws NullPointerException.
        switch (imageName){
            // File names are matched exactly, including the .gif extension, so a full path or a
            // different letter case returns "".
            case "icon_chong_daku.gif" :
                image = "[虫子-大哭]" ;
                break;
            case "icon_chong_daxiao.gif" :
                image = "[虫子-大笑]" ;
                break;
            case "icon_chong_tan.gif" :
                image = "[虫子-弹]" ;
                break;
            case "icon_chong_fennu.gif" :
                image = "[虫子-愤怒]" ;
                break;
            case "icon_chong_haixiu.gif" :
                image = "[虫子-害羞]" ;
                break;
            case "icon_chong_han.gif" :
                image = "[虫子-汗]" ;
                break;
            case "icon_chong_heixian.gif" :
                image = "[虫子-黑线]" ;
                break;
            case "icon_chong_jianxiao.gif" :
                image = "[虫子-奸笑]" ;
                break;
            case "icon_chong_kaixin.gif" :
                image = "[虫子-开心]" ;
                break;
            case "icon_chong_pen.gif" :
                image = "[虫子-喷]" ;
                break;
            case "icon_chong_pubuhan.gif" :
                image = "[虫子-瀑布汗]" ;
                break;
            case "icon_chong_qiaocui.gif" :
                image = "[虫子-憔悴]" ;
                break;
            case "icon_chong_shaojiao.gif" :
                image = "[虫子-烧焦]" ;
                break;
            case "icon_chong_shengqi.gif" :
                image = "[虫子-生气]" ;
                break;
            case "icon_chong_shuaku.gif" :
                image = "[虫子-耍酷]" ;
                break;
            case "icon_chong_shuijiao.gif" :
                image = "[虫子-睡觉]" ;
                break;
            case "icon_chong_tuxue.gif" :
                image = "[虫子-吐血]" ;
                break;
            case "icon_chong_weiqu.gif" :
                image = "[虫子-委屈]" ;
                break;
            case "icon_chong_wuwa.gif" :
                image = "[虫子-呜哇]" ;
                break;
            case "icon_chong_wuyu.gif" :
                image = "[虫子-无语]" ;
                break;
            case "icon_chong_xiangyao.gif" :
                image = "[虫子-想要]" ;
                break;
            case "icon_chong_xinhuanufang.gif" :
                image = "[虫子-心花怒放]" ;
                break;
            case "icon_chong_yiwen.gif" :
                image = "[虫子-疑问]" ;
                break;
            case "icon_chong_yun.gif" :
                image = "[虫子-晕]" ;
                break;
            case "icon_chong_zhayan.gif" :
                image = "[虫子-眨眼]" ;
                break;
            case "icon_chong_zhenjing.gif" :
                image = "[虫子-震惊]" ;
                break;

            // Each chongniang file maps to the same key chongniangMap holds for it. Passing this
            // output to imageType therefore returns the file name given here: "chongniang_110.gif"
            // gives "[虫娘-幺幺零]", which gives back "chongniang_110.gif".
            case "chongniang_110.gif" :
                image = "[虫娘-幺幺零]";
                break;
            case "chongniang_aa.gif" :
                image = "[虫娘-啊啊]";
                break;
            case "chongniang_cg.gif" :
                image = "[虫娘-催更]";
                break;
            case "chongniang_dianla.gif" :
                image = "[虫娘-点蜡]";
                break;
            case "chongniang_gc.gif" :
                image = "[虫娘-高产]";
                break;
            case "chongniang_gd.gif" :
                image = "[虫娘-关灯]";
                break;
            case "chongniang_hdz.gif" :
                image = "[虫娘-好顶赞]";
                break;
            case "chongniang_ku.gif" :
                image = "[虫娘-哭]";
                break;
            case "chongniang_laoshi.gif" :
                image = "[虫娘-老师]";
                break;
            case "chongniang_lbx.gif" :
                image = "[虫娘-流鼻血]";
                break;
            case "chongniang_mb.gif" :
                image = "[虫娘-懵逼]";
                break;
            case "chongniang_my.gif" :
                image = "[虫娘-摸鱼]";
                break;
            case "chongniang_nani.gif" :
                image = "[虫娘-纳尼]";
                break;
            case "chongniang_orz.gif" :
                image = "[虫娘-orz]";
                break;
            case "chongniang_pa.gif" :
                image = "[虫娘-啪]";
                break;
            case "chongniang_sld.gif" :
                image = "[虫娘-手榴弹]";
                break;
            case "chongniang_szzb.gif" :
                image = "[虫娘-谁在装逼]";
                break;
            case "chongniang_wanan.gif" :
                image = "[虫娘-晚安]";
                break;
            case "chongniang_xin.gif" :
                image = "[虫娘-心]";
                break;
            case "chongniang_yaowan.gif" :
                image = "[虫娘-药丸]";
                break;
            case "chongniang_yiwen.gif" :
                image = "[虫娘-疑问]";
                break;
            case "chongniang_zzdx.gif" :
                image = "[虫娘-作者短小]";
                break;
            default:
                break;
        }
        return image;
    }

    /**
     * 判断表情字符是否存在虫娘
     * @param key 表情符
     * @return 表情的资源名称，不存在时返回 null
     */
    public static String imageType(String key){
        // Only chongniangMap is checked, so a valid chongzi code such as "[虫子-汗]" returns null
        // just like an unknown string. A non-null result therefore means the code belongs to the
        // chongniang set. HashMap accepts a null key, so a null argument returns null rather than
        // throwing.
        if (chongniangMap.containsKey(key)) {
            return chongniangMap.get(key);
        }
        return null;
    }

}
