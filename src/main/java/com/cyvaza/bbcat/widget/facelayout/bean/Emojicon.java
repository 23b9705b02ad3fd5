package com.cyvaza.bbcat.widget.facelayout.bean;

/**
 * One emoticon of the keyboard: its picture ({@code uri} of an asset, or a drawable {@code icon})
 * and the bracketed text it stands for in a message, e.g. "[大哭]".
 */
public class Emojicon {

    private int icon;
    private String uri;
    private String emoji;

    public static Emojicon fromAssets(String uri, String emoji) {
        Emojicon emojicon = new Emojicon();
        emojicon.uri = uri;
        emojicon.emoji = emoji;
        return emojicon;
    }

    public int getIcon() {
        return icon;
    }

    public String getUri() {
        return uri;
    }

    public String getEmoji() {
        return emoji;
    }
}
