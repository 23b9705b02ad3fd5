/*
 * Stand-in for the EaseUI 2.x chat UI kit (not served): the base of the text line of the chat
 * input menu (the app brings its own, CustomChatPrimaryMenu).
 */
package com.easemob.easeui.widget;

import android.content.Context;
import android.widget.RelativeLayout;

public abstract class EaseChatPrimaryMenuBase extends RelativeLayout {

    public interface EaseChatPrimaryMenuListener {
        void onSendBtnClicked(String content);

        void onToggleEmojiconClicked();

        void onToggleExtendClicked();
    }

    protected EaseChatPrimaryMenuListener listener;

    public EaseChatPrimaryMenuBase(Context context) {
        super(context);
    }

    public void setChatPrimaryMenuListener(EaseChatPrimaryMenuListener listener) {
        this.listener = listener;
    }

    /** Puts an emoji's text into the line being typed. */
    public abstract void onEmojiconInputEvent(CharSequence emojiContent);
}
