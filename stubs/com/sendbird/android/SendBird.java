// Stands in for the SendBird chat SDK entry point: a small in-process chat service. Users, channels and
// messages live in this JVM; handlers registered by id receive the messages other users send.
package com.sendbird.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class SendBird {
    public enum ConnectionState { OPEN, CLOSED }

    public interface ConnectHandler { void onConnected(User user, SendBirdException e); }

    public interface DisconnectHandler { void onDisconnected(); }

    public interface UserInfoUpdateHandler { void onUpdated(SendBirdException e); }

    /** Receives channel events; only onMessageReceived must be written. */
    public abstract static class ChannelHandler {
        public abstract void onMessageReceived(BaseChannel channel, BaseMessage message);
        public void onMessageDeleted(BaseChannel channel, long msgId) {}
        public void onMessageUpdated(BaseChannel channel, BaseMessage message) {}
        public void onReadReceiptUpdated(GroupChannel channel) {}
        public void onTypingStatusUpdated(GroupChannel channel) {}
        public void onUserEntered(OpenChannel channel, User user) {}
        public void onUserExited(OpenChannel channel, User user) {}
        public void onChannelChanged(BaseChannel channel) {}
    }

    /** A handler and the user whose connection registered it (null: whoever is connected). */
    private static final class Registration {
        final ChannelHandler handler; final String owner;
        Registration(ChannelHandler handler, String owner) { this.handler = handler; this.owner = owner; }
    }

    interface Event { void fire(ChannelHandler h); }

    static final Object LOCK = new Object();
    static final Map<String, User> USERS = new HashMap<>();
    static final Map<String, BaseChannel> CHANNELS = new LinkedHashMap<>();
    private static final Map<String, Registration> HANDLERS = new LinkedHashMap<>();
    private static String appId;
    private static User currentUser;
    private static boolean autoBackgroundDetection = true;
    private static long nextId = 1;
    private static Handler main;

    private SendBird() {}

    public static boolean init(String id, Context context) {
        // Only the app id is kept and true is returned. The context is ignored, unlike the SDK,
        // which sets itself up with it.
        appId = id;
        return true;
    }

    public static void connect(String userId, final ConnectHandler handler) {
        final User user;
        final SendBirdException error;
        synchronized (LOCK) {
            if (appId == null) {
                user = null;
                error = new SendBirdException("SendBird instance hasn't been initialized.", 800100);
            } else if (userId == null || userId.isEmpty()) {
                user = null;
                error = new SendBirdException("Invalid user id.", 400100);
            } else {
                // Any non-empty id connects at once, with no server or token, and replaces whoever
                // was connected; the user record is made on first use.
                user = user(userId);
                currentUser = user;
                error = null;
            }
        }
        if (handler != null) post(() -> handler.onConnected(user, error));
    }

    public static void disconnect(final DisconnectHandler handler) {
        synchronized (LOCK) { currentUser = null; }
        if (handler != null) post(handler::onDisconnected);
    }

    public static User getCurrentUser() {
        synchronized (LOCK) { return currentUser; }
    }

    public static ConnectionState getConnectionState() {
        return getCurrentUser() == null ? ConnectionState.CLOSED : ConnectionState.OPEN;
    }

    public static void updateCurrentUserInfo(String nickname, String profileUrl, final UserInfoUpdateHandler handler) {
        SendBirdException error = null;
        synchronized (LOCK) {
            if (currentUser == null) error = notConnected();
            else { currentUser.nickname = nickname; currentUser.profileUrl = profileUrl; }
        }
        final SendBirdException e = error;
        if (handler != null) post(() -> handler.onUpdated(e));
    }

    /** Automatic background detection on or off; in process it only records the flag. */
    public static void setAutoBackgroundDetection(boolean enabled) { autoBackgroundDetection = enabled; }

    public static void addChannelHandler(String id, ChannelHandler handler) {
        synchronized (LOCK) {
            // The handler is tied to the user connected when it is added, so one process can hold
            // handlers for several users. A handler added with nobody connected acts for whoever
            // is connected when an event is dispatched.
            HANDLERS.put(id, new Registration(handler, currentUser == null ? null : currentUser.getUserId()));
        }
    }

    public static void removeChannelHandler(String id) {
        synchronized (LOCK) { HANDLERS.remove(id); }
    }

    // ---- in-process service internals ----

    static User user(String userId) {
        User u = USERS.get(userId);
        if (u == null) { u = new User(userId); USERS.put(userId, u); }
        return u;
    }

    static User current() { return currentUser; }

    static long nextId() { return nextId++; }

    static SendBirdException notConnected() {
        return new SendBirdException("Connection must be made before you use the channel.", 800101);
    }

    /** Fires an event on the main thread at every handler whose user may see the channel, except skipUser's. */
    static void dispatch(BaseChannel channel, String skipUser, Event event) {
        final List<Registration> targets;
        final String connected;
        synchronized (LOCK) {
            targets = new ArrayList<>(HANDLERS.values());
            connected = currentUser == null ? null : currentUser.getUserId();
        }
        post(() -> {
            for (Registration r : targets) {
                String owner = r.owner != null ? r.owner : connected;
                if (owner == null || owner.equals(skipUser)) continue;
                boolean sees;
                synchronized (LOCK) { sees = channel.sees(owner); }
                if (sees) event.fire(r.handler);
            }
        });
    }

    static void post(Runnable r) {
        synchronized (SendBird.class) {
            if (main == null) main = new Handler(Looper.getMainLooper());
        }
        main.post(r);
    }
}
