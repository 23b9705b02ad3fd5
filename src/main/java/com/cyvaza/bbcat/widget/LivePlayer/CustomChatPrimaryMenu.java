/*
 * Inflates the input row and forwards its three buttons to the listener inherited from
 * EaseChatPrimaryMenuBase; each handler does nothing while that listener is null. Emoji picked in
 * another panel arrive through onEmojiconInputEvent and are typed into the same field.
 */
package com.cyvaza.bbcat.widget.LivePlayer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.cyvaza.bbcat.R;
import com.easemob.easeui.widget.EaseChatPrimaryMenuBase;

/**
 * The text line of the live chat input: the text, the emoji and extend toggles and the send
 * button. A line of only spaces is not sent.
 */
public class CustomChatPrimaryMenu extends EaseChatPrimaryMenuBase {

    private final EditText editText;

    public CustomChatPrimaryMenu(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.widget_live_chat_primary_menu, this);
        editText = (EditText) findViewById(R.id.et_sendmessage);
        findViewById(R.id.btn_send).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = editText.getText().toString();
                // The blank check trims, but the text sent keeps its spaces. The field is cleared
                // before the callback, so it is empty whatever the listener does.
                if (listener != null && content.trim().length() > 0) {
                    editText.setText("");
                    listener.onSendBtnClicked(content);
                }
            }
        });
        findViewById(R.id.iv_face).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onToggleEmojiconClicked();
                }
            }
        });
        findViewById(R.id.iv_more).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onToggleExtendClicked();
                }
            }
        });
    }

    @Override
    public void onEmojiconInputEvent(CharSequence emojiContent) {
        // Inserts at the cursor; with no cursor (start -1) it appends at the end instead.
        editText.getText().insert(editText.getSelectionStart() < 0 ? editText.length() : editText.getSelectionStart(), emojiContent);
    }
}
