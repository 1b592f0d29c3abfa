// Stands in for the SendBird chat SDK's group channel: members, last message, unread counts, invites,
// mark-as-read, created with user ids (distinct channels are reused) and found by url.
package com.sendbird.android;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GroupChannel extends BaseChannel {
    public interface GroupChannelCreateHandler { void onResult(GroupChannel channel, SendBirdException e); }

    public interface GroupChannelGetHandler { void onResult(GroupChannel channel, SendBirdException e); }

    public interface GroupChannelInviteHandler { void onResult(SendBirdException e); }

    public interface GroupChannelLeaveHandler { void onResult(SendBirdException e); }

    private final boolean distinct;
    private final Set<String> members = new LinkedHashSet<>();
    private final Map<String, Integer> unread = new HashMap<>();
    private BaseMessage lastMessage;

    private GroupChannel(String url, boolean distinct, String name, String coverUrl, String data, String customType) {
        super(url, name, coverUrl, data, customType);
        this.distinct = distinct;
    }

    /** Creates a channel of the given users and the connected user; a distinct one is reused for the same members. */
    public static void createChannelWithUserIds(List<String> userIds, boolean isDistinct, String name, String coverUrl,
                                                String data, String customType, final GroupChannelCreateHandler handler) {
        GroupChannel channel = null;
        SendBirdException error = null;
        synchronized (SendBird.LOCK) {
            User me = SendBird.current();
            if (me == null) error = SendBird.notConnected();
            else {
                Set<String> ids = new LinkedHashSet<>(userIds);
                ids.add(me.getUserId());
                if (isDistinct) {
                    for (BaseChannel c : SendBird.CHANNELS.values()) {
                        if (c instanceof GroupChannel && ((GroupChannel) c).distinct && ((GroupChannel) c).members.equals(ids)) {
                            channel = (GroupChannel) c;
                        }
                    }
                }
                if (channel == null) {
                    // The url comes from a counter in this process, so it is unique only within
                    // this JVM; in the SDK the server assigns channel urls.
                    channel = new GroupChannel("sendbird_group_channel_" + SendBird.nextId(), isDistinct, name, coverUrl, data, customType);
                    for (String id : ids) { SendBird.user(id); channel.members.add(id); }
                    SendBird.CHANNELS.put(channel.url, channel);
                }
            }
        }
        final GroupChannel c = channel;
        final SendBirdException e = error;
        if (handler != null) SendBird.post(() -> handler.onResult(c, e));
    }

    /** The chat server's platform side, which the app's own server calls: the channel at [url] (made if new) with these users in it. */
    public static void serverJoin(String url, String... userIds) {
        synchronized (SendBird.LOCK) {
            if (!(SendBird.CHANNELS.get(url) instanceof GroupChannel)) SendBird.CHANNELS.put(url, new GroupChannel(url, false, url, null, null, null));
            for (String id : userIds) { SendBird.user(id); ((GroupChannel) SendBird.CHANNELS.get(url)).members.add(id); }
        }
    }

    public static void getChannel(String url, final GroupChannelGetHandler handler) {
        final BaseChannel c;
        synchronized (SendBird.LOCK) { c = SendBird.CHANNELS.get(url); }
        final SendBirdException e = c instanceof GroupChannel ? null : new SendBirdException("Channel not found.", 400201);
        SendBird.post(() -> handler.onResult(e == null ? (GroupChannel) c : null, e));
    }

    public static GroupChannelListQuery createMyGroupChannelListQuery() {
        return new GroupChannelListQuery();
    }

    public void invite(List<String> userIds, final GroupChannelInviteHandler handler) {
        synchronized (SendBird.LOCK) {
            for (String id : userIds) { SendBird.user(id); members.add(id); }
        }
        SendBird.dispatch(this, null, h -> h.onChannelChanged(this));
        if (handler != null) SendBird.post(() -> handler.onResult(null));
    }

    /** The connected user leaves the channel: no longer a member, the others are told. */
    public void leave(final GroupChannelLeaveHandler handler) {
        final SendBirdException error;
        synchronized (SendBird.LOCK) {
            User me = SendBird.current();
            if (me == null) error = SendBird.notConnected();
            else error = members.remove(me.getUserId()) ? null : new SendBirdException("Not a member of this channel.", 900020);
        }
        if (error == null) SendBird.dispatch(this, null, h -> h.onChannelChanged(this));
        if (handler != null) SendBird.post(() -> handler.onResult(error));
    }

    /** Marks the channel read for the connected user and tells the other members. */
    public void markAsRead() {
        String me;
        synchronized (SendBird.LOCK) {
            User u = SendBird.current();
            if (u == null || !members.contains(u.getUserId())) return;
            me = u.getUserId();
            unread.put(me, 0);
        }
        SendBird.dispatch(this, me, h -> h.onReadReceiptUpdated(this));
    }

    public boolean isDistinct() { return distinct; }

    public List<User> getMembers() {
        synchronized (SendBird.LOCK) {
            List<User> list = new ArrayList<>();
            for (String id : members) list.add(SendBird.user(id));
            return list;
        }
    }

    public int getMemberCount() {
        synchronized (SendBird.LOCK) { return members.size(); }
    }

    public BaseMessage getLastMessage() {
        synchronized (SendBird.LOCK) { return lastMessage; }
    }

    /** Unread messages of the connected user. */
    public int getUnreadMessageCount() {
        // In the SDK a channel object belongs to the one connected user, but here one object
        // serves every user, so counts are kept per user id and read for whoever is connected now.
        // With no connection, or no entry for that user, the count is 0.
        synchronized (SendBird.LOCK) {
            User me = SendBird.current();
            Integer n = me == null ? null : unread.get(me.getUserId());
            return n == null ? 0 : n;
        }
    }

    @Override
    boolean sees(String userId) { return members.contains(userId); }

    @Override
    void onStored(BaseMessage m) {
        lastMessage = m;
        for (String id : members) {
            // Each member except the sender gains one unread message. In the SDK the server keeps
            // this count.
            if (!id.equals(m.getSender().getUserId())) unread.put(id, (unread.containsKey(id) ? unread.get(id) : 0) + 1);
        }
    }

    @Override
    void afterDelivery() {
        SendBird.dispatch(this, null, h -> h.onChannelChanged(this));
    }
}
