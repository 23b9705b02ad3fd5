/*
 * Stand-in for the EaseUI 2.x chat UI kit (not served): one emoji, its picture and the text it
 * puts into a message.
 */
package com.easemob.easeui.domain;

public class EaseEmojicon {

    private final int icon;
    private final String emojiText;

    public EaseEmojicon(int icon, String emojiText) {
        this.icon = icon;
        this.emojiText = emojiText;
    }

    public int getIcon() {
        return icon;
    }

    public String getEmojiText() {
        return emojiText;
    }
}
