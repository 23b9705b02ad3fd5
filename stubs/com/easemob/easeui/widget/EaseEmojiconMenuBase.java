/*
 * Stand-in for the EaseUI 2.x chat UI kit (not served): the base of the emoji panel of the chat
 * input menu (the app brings its own, CustomEmojiconMenu).
 */
package com.easemob.easeui.widget;

import android.content.Context;
import android.widget.LinearLayout;

import com.easemob.easeui.domain.EaseEmojicon;

public abstract class EaseEmojiconMenuBase extends LinearLayout {

    public interface EaseEmojiconMenuListener {
        void onExpressionClicked(EaseEmojicon emojicon);
    }

    protected EaseEmojiconMenuListener listener;

    public EaseEmojiconMenuBase(Context context) {
        super(context);
    }

    public void setEmojiconMenuListener(EaseEmojiconMenuListener listener) {
        this.listener = listener;
    }
}
