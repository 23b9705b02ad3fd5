/*
 * Stand-in for the EaseUI 2.x chat UI kit (not served): the default emoji set. Its pictures are
 * plain placeholders in the app's resources (the kit's own resources can't be had).
 */
package com.easemob.easeui.model;

import com.cyvaza.bbcat.R;
import com.easemob.easeui.domain.EaseEmojicon;

public class EaseDefaultEmojiconDatas {

    public static EaseEmojicon[] getData() {
        return new EaseEmojicon[]{
                new EaseEmojicon(R.drawable.ee_1, "[微笑]"),
                new EaseEmojicon(R.drawable.ee_2, "[大笑]"),
                new EaseEmojicon(R.drawable.ee_3, "[爱心]"),
                new EaseEmojicon(R.drawable.ee_4, "[晚安]")
        };
    }
}
