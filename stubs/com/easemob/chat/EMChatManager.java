/*
 * Stand-in for the EaseMob chat SDK 2.x (a chat cloud, not served): a plain local chat manager.
 * login remembers the user (an empty name or password is refused) and tells the connection
 * listeners it is connected, logout forgets it; callbacks
 * run on the calling thread, but sendMessage's, which come on a worker thread as the SDK's do. Chat rooms live in the app: a logged-in user joins and leaves them,
 * and a message sent to a room the sender is in reaches every message listener of the app, as does
 * a message the user sends to himself. Nothing leaves the app.
 */
package com.easemob.chat;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.EMMessageListener;
import com.easemob.EMValueCallBack;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {

    private static final EMChatManager INSTANCE = new EMChatManager();

    private String currentUser;
    private final Map<String, EMChatRoom> rooms = new HashMap<>();
    private final List<EMMessageListener> messageListeners = new CopyOnWriteArrayList<>();
    private final List<EMConnectionListener> connectionListeners = new CopyOnWriteArrayList<>();

    public static EMChatManager getInstance() {
        return INSTANCE;
    }

    public void login(String username, String password, EMCallBack callback) {
        if (username == null || username.isEmpty() || password == null || password.isEmpty()) {
            callback.onError(-1, "invalid user or password");
            return;
        }
        currentUser = username;
        callback.onSuccess();
        for (EMConnectionListener listener : connectionListeners) {
            listener.onConnected();
        }
    }

    public void addConnectionListener(EMConnectionListener listener) {
        connectionListeners.add(listener);
    }

    public void removeConnectionListener(EMConnectionListener listener) {
        connectionListeners.remove(listener);
    }

    public void logout(EMCallBack callback) {
        currentUser = null;
        if (callback != null) {
            callback.onSuccess();
        }
    }

    /** The logged-in chat user, or null. */
    public String getCurrentUser() {
        return currentUser;
    }

    public synchronized void joinChatRoom(String roomId, EMValueCallBack<EMChatRoom> callback) {
        if (currentUser == null || roomId == null || roomId.isEmpty()) {
            callback.onError(-1, currentUser == null ? "not logged in" : "no such chat room");
            return;
        }
        EMChatRoom room = rooms.get(roomId);
        if (room == null) {
            room = new EMChatRoom(roomId);
            rooms.put(roomId, room);
        }
        if (!room.members.contains(currentUser)) {
            room.members.add(currentUser);
        }
        callback.onSuccess(room);
    }

    public synchronized void leaveChatRoom(String roomId) {
        EMChatRoom room = rooms.get(roomId);
        if (room != null) {
            room.members.remove(currentUser);
        }
    }

    public void sendMessage(EMMessage message, EMCallBack callback) {
        EMChatRoom room = rooms.get(message.getTo());
        if (currentUser == null) {
            worker(() -> callback.onError(-1, "not logged in"));
            return;
        }
        if (message.getChatType() == EMMessage.ChatType.ChatRoom && (room == null || !room.members.contains(currentUser))) {
            worker(() -> callback.onError(-2, "not in the chat room"));
            return;
        }
        message.from = currentUser;
        worker(callback::onSuccess);
        if (message.getChatType() == EMMessage.ChatType.ChatRoom || currentUser.equals(message.getTo())) {
            for (EMMessageListener listener : messageListeners) {
                listener.onMessageReceived(message);
            }
        }
    }

    public void addMessageListener(EMMessageListener listener) {
        messageListeners.add(listener);
    }

    public void removeMessageListener(EMMessageListener listener) {
        messageListeners.remove(listener);
    }

    private static void worker(Runnable callback) {
        Thread thread = new Thread(callback, "chat-send");
        thread.setDaemon(true);
        thread.start();
    }
}
