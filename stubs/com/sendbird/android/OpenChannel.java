// Stands in for the SendBird chat SDK's open channel: created and found by url, users enter and exit it,
// and the users inside receive its messages.
package com.sendbird.android;

import java.util.LinkedHashSet;
import java.util.Set;

public class OpenChannel extends BaseChannel {
    public interface OpenChannelCreateHandler { void onResult(OpenChannel channel, SendBirdException e); }

    public interface OpenChannelGetHandler { void onResult(OpenChannel channel, SendBirdException e); }

    public interface OpenChannelEnterHandler { void onResult(SendBirdException e); }

    public interface OpenChannelExitHandler { void onResult(SendBirdException e); }

    private final Set<String> participants = new LinkedHashSet<>();

    private OpenChannel(String url, String name, String coverUrl, String data, String customType) {
        super(url, name, coverUrl, data, customType);
    }

    public static void createChannel(String name, String coverUrl, String data, String customType, final OpenChannelCreateHandler handler) {
        final OpenChannel c;
        synchronized (SendBird.LOCK) {
            // With no connection, no channel is made and the handler gets the not-connected error.
            // Otherwise the url comes from an in-process counter, not from a server.
            c = SendBird.current() == null ? null
                    : new OpenChannel("sendbird_open_channel_" + SendBird.nextId(), name, coverUrl, data, customType);
            if (c != null) SendBird.CHANNELS.put(c.url, c);
        }
        SendBird.post(() -> handler.onResult(c, c == null ? SendBird.notConnected() : null));
    }

    public static void getChannel(String url, final OpenChannelGetHandler handler) {
        final BaseChannel c;
        synchronized (SendBird.LOCK) { c = SendBird.CHANNELS.get(url); }
        final SendBirdException e = c instanceof OpenChannel ? null : new SendBirdException("Channel not found.", 400201);
        SendBird.post(() -> handler.onResult(e == null ? (OpenChannel) c : null, e));
    }

    public void enter(final OpenChannelEnterHandler handler) { move(true, handler == null ? null : handler::onResult); }

    public void exit(final OpenChannelExitHandler handler) { move(false, handler == null ? null : handler::onResult); }

    public int getParticipantCount() {
        synchronized (SendBird.LOCK) { return participants.size(); }
    }

    private interface Done { void onResult(SendBirdException e); }

    private void move(final boolean enter, final Done done) {
        final User me;
        synchronized (SendBird.LOCK) {
            me = SendBird.current();
            if (me != null) { if (enter) participants.add(me.getUserId()); else participants.remove(me.getUserId()); }
        }
        if (me != null) SendBird.dispatch(this, me.getUserId(), h -> { if (enter) h.onUserEntered(this, me); else h.onUserExited(this, me); });
        if (done != null) SendBird.post(() -> done.onResult(me == null ? SendBird.notConnected() : null));
    }

    @Override
    boolean sees(String userId) { return participants.contains(userId); }
}
