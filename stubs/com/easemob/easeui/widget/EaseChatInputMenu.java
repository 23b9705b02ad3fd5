/*
 * Stand-in for the EaseUI 2.x chat UI kit (not served): the chat input menu. It stacks the text
 * line, the emoji panel and the row of extend items (the last two toggled from the text line), puts
 * a chosen emoji into the line and hands a sent line to its listener. There are no built-in menus:
 * the custom text line and emoji panel must be set before init.
 */
package com.easemob.easeui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easemob.easeui.domain.EaseEmojicon;
import com.easemob.easeui.domain.EaseEmojiconGroupEntity;

import java.util.List;

public class EaseChatInputMenu extends LinearLayout {

    public interface ChatInputMenuListener {
        void onSendMessage(String content);

        boolean onPressToSpeakBtnTouch(View v, MotionEvent event);

        void onBigExpressionClicked(EaseEmojicon emojicon);

        void shareonclicked();
    }

    public interface ExtendMenuItemClickListener {
        void onClick(int itemId, View view);
    }

    private EaseChatPrimaryMenuBase primaryMenu;
    private EaseEmojiconMenuBase emojiconMenu;
    private final LinearLayout extendMenu;
    private ChatInputMenuListener listener;

    public EaseChatInputMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        extendMenu = new LinearLayout(context);
        extendMenu.setVisibility(GONE);
    }

    public void setCustomPrimaryMenu(EaseChatPrimaryMenuBase primaryMenu) {
        this.primaryMenu = primaryMenu;
    }

    public void setCustomEmojiconMenu(EaseEmojiconMenuBase emojiconMenu) {
        this.emojiconMenu = emojiconMenu;
    }

    public EaseEmojiconMenuBase getEmojiconMenu() {
        return emojiconMenu;
    }

    public void registerExtendMenuItem(int nameRes, int drawableRes, final int itemId, final ExtendMenuItemClickListener itemListener) {
        TextView item = new TextView(getContext());
        item.setText(nameRes);
        item.setGravity(Gravity.CENTER);
        item.setCompoundDrawablesWithIntrinsicBounds(0, drawableRes, 0, 0);
        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemListener != null) {
                    itemListener.onClick(itemId, v);
                }
            }
        });
        extendMenu.addView(item, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    /**
     * Lays the menus out. The groups would fill a built-in emoji panel; the custom panel set before
     * is filled by its owner, so they are not used here.
     */
    public void init(List<EaseEmojiconGroupEntity> emojiconGroupList) {
        addView(primaryMenu);
        emojiconMenu.setVisibility(GONE);
        addView(emojiconMenu);
        addView(extendMenu);
        primaryMenu.setChatPrimaryMenuListener(new EaseChatPrimaryMenuBase.EaseChatPrimaryMenuListener() {
            @Override
            public void onSendBtnClicked(String content) {
                if (listener != null) {
                    listener.onSendMessage(content);
                }
            }

            @Override
            public void onToggleEmojiconClicked() {
                extendMenu.setVisibility(GONE);
                emojiconMenu.setVisibility(emojiconMenu.getVisibility() == VISIBLE ? GONE : VISIBLE);
            }

            @Override
            public void onToggleExtendClicked() {
                emojiconMenu.setVisibility(GONE);
                extendMenu.setVisibility(extendMenu.getVisibility() == VISIBLE ? GONE : VISIBLE);
            }
        });
        emojiconMenu.setEmojiconMenuListener(new EaseEmojiconMenuBase.EaseEmojiconMenuListener() {
            @Override
            public void onExpressionClicked(EaseEmojicon emojicon) {
                primaryMenu.onEmojiconInputEvent(emojicon.getEmojiText());
            }
        });
    }

    public void setChatInputMenuListener(ChatInputMenuListener listener) {
        this.listener = listener;
    }
}
