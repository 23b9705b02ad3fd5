/*
 * Joins one chat room when the view is set up and keeps a message listener until the view is
 * destroyed. Incoming texts for that room are appended on the UI thread as nickname, a full-width
 * colon, then the text. Tapping the input bar calls the host's FragmentListener.result(0) and
 * opens the input screen for a result. A RESULT_OK reply is sent as a room message tagged with the
 * sender's nickname and avatar. A successful join posts the room's member count as a LiveEvent,
 * and failures to join or send become toasts.
 */
package com.cyvaza.bbcat.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.activity.live.LiveEvent;
import com.cyvaza.bbcat.activity.live.SendMassageActivity;
import com.cyvaza.bbcat.method.FragmentListener;
import com.easemob.EMCallBack;
import com.easemob.EMMessageListener;
import com.easemob.EMValueCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatRoom;
import com.easemob.chat.EMMessage;
import com.easemob.easeui.EaseConstant;
import com.obdatia.networkapp.fragment.BaseFragment;
import com.obdatia.networkapp.xutils.view.annotation.ViewInject;
import com.obdatia.networkapp.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

/**
 * The chat room of a live show, inside LiveActivity. Its arguments are the live screen's extras:
 * "userId" is the room, "userNickname"/"userAvatar" go with each message sent, "title" heads the
 * room. It joins the room (the viewer count goes out as a LiveEvent), shows the room's messages,
 * and sends what the input sheet (SendMassageActivity) hands back.
 */
public class CustomChatFragment extends BaseFragment {

    /**
     * Matched in onActivityResult to tell the input screen's reply apart from other results.
     */
    private static final int REQUEST_SEND = 1;

    @ViewInject(R.id.chat_title)
    TextView chat_title;
    @ViewInject(R.id.chat_list)
    ListView chat_list;

    private ArrayAdapter<String> messages;
    private String roomId;
    /**
     * Remembers a hideTitleBar call made before the views exist; setListener applies it.
     */
    private boolean titleBarHidden;

    /**
     * Called for every message the chat manager receives, not only this room's, and possibly off
     * the UI thread, so it filters first and then posts to the UI thread.
     */
    private final EMMessageListener messageListener = new EMMessageListener() {
        @Override
        public void onMessageReceived(final EMMessage message) {
            // Drops messages that are not room messages or that belong to another room. roomId is
            // set in setListener before this listener is added.
            if (message.getChatType() != EMMessage.ChatType.ChatRoom || !message.getTo().equals(roomId)) {
                return;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Falls back to the sender id when the message has no nickname attribute.
                    messages.add(message.getStringAttribute("nickname", message.getFrom()) + "：" + message.getText());
                }
            });
        }
    };

    @Override
    protected int setLayoutResID() {
        return R.layout.fragment_live_chat;
    }

    /** The room's title bar is not shown; the live screen has its own. */
    public void hideTitleBar() {
        titleBarHidden = true;
        // The views may not be injected yet; in that case setListener applies the saved flag.
        if (chat_title != null) {
            chat_title.setVisibility(View.GONE);
        }
    }

    @Override
    protected void setListener() {
        // The user-id extra carries the room id here.
        roomId = getArguments().getString(EaseConstant.EXTRA_USER_ID);
        chat_title.setText(getArguments().getString("title"));
        chat_title.setVisibility(titleBarHidden ? View.GONE : View.VISIBLE);
        messages = new ArrayAdapter<>(activity, R.layout.item_live_chat, R.id.chat_message);
        chat_list.setAdapter(messages);
        // Added before joining, so messages that arrive right after the join are not missed.
        EMChatManager.getInstance().addMessageListener(messageListener);
        EMChatManager.getInstance().joinChatRoom(roomId, new EMValueCallBack<EMChatRoom>() {
            @Override
            public void onSuccess(EMChatRoom room) {
                // Posts the member count at the moment of joining; this code does not refresh it
                // later.
                EventBus.getDefault().post(new LiveEvent(room.getMemberCount()));
            }

            @Override
            public void onError(int code, String message) {
                activity.toast("加入聊天室失败：" + message);
            }
        });
    }

    /** The input sheet covers the show, which keeps playing behind it. */
    @OnClick(R.id.chat_input_bar)
    void input(View view) {
        ((FragmentListener) activity).result(0);
        // The typed text comes back in onActivityResult under REQUEST_SEND.
        startActivityForResult(new Intent(activity, SendMassageActivity.class), REQUEST_SEND);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled reply or another request code sends nothing.
        if (requestCode != REQUEST_SEND || resultCode != Activity.RESULT_OK) {
            return;
        }
        // The text is read from the content extra, and the message is addressed to the room id.
        EMMessage message = EMMessage.createTxtSendMessage(data.getStringExtra("content"), roomId);
        message.setChatType(EMMessage.ChatType.ChatRoom);
        // Receivers read these attributes; onMessageReceived above shows the nickname.
        message.setAttribute("nickname", getArguments().getString("userNickname"));
        message.setAttribute("avatar", getArguments().getString("userAvatar"));
        // Only errors are reported; the success and progress callbacks do nothing.
        EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(int code, final String error) {
                activity.toast("发送失败：" + error);
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
    }

    /** Back leaves the live show. */
    public void onBackPressed() {
        // Finishes the whole host activity instead of popping just this fragment.
        activity.finish();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removed together with the view, so the listener stops appending to the adapter of a view
        // that is gone.
        EMChatManager.getInstance().removeMessageListener(messageListener);
    }
}
