/*
 * Stand-in for the EaseUI 2.x chat UI kit (not served): a group of emoji with its tab icon.
 */
package com.easemob.easeui.domain;

import java.util.List;

public class EaseEmojiconGroupEntity {

    private final int icon;
    private final List<EaseEmojicon> emojiconList;

    public EaseEmojiconGroupEntity(int icon, List<EaseEmojicon> emojiconList) {
        this.icon = icon;
        this.emojiconList = emojiconList;
    }

    public int getIcon() {
        return icon;
    }

    public List<EaseEmojicon> getEmojiconList() {
        return emojiconList;
    }
}
