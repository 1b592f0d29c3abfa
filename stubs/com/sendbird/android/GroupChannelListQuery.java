// Stands in for the SendBird chat SDK's list of the connected user's group channels, newest activity first, in pages.
package com.sendbird.android;

import java.util.ArrayList;
import java.util.List;

public class GroupChannelListQuery {
    public interface GroupChannelListQueryResultHandler { void onResult(List<GroupChannel> list, SendBirdException e); }

    private int limit = 20;
    private int offset;
    private boolean hasNext = true;

    GroupChannelListQuery() {}

    public void setLimit(int limit) { this.limit = limit; }

    public boolean hasNext() { return hasNext; }

    public void next(final GroupChannelListQueryResultHandler handler) {
        final List<GroupChannel> page = new ArrayList<>();
        SendBirdException error = null;
        synchronized (SendBird.LOCK) {
            User me = SendBird.current();
            if (me == null) error = SendBird.notConnected();
            else {
                List<GroupChannel> mine = new ArrayList<>();
                // Channels are read from the shared in-process map, not fetched from a server.
                for (BaseChannel c : SendBird.CHANNELS.values()) {
                    if (c instanceof GroupChannel && c.sees(me.getUserId())) mine.add((GroupChannel) c);
                }
                mine.sort((a, b) -> Long.compare(time(b), time(a)));
                for (int i = offset; i < mine.size() && page.size() < limit; i++) page.add(mine.get(i));
                offset += page.size();
                hasNext = offset < mine.size();
            }
        }
        final SendBirdException e = error;
        SendBird.post(() -> handler.onResult(e == null ? page : null, e));
    }

    private static long time(GroupChannel c) {
        BaseMessage last = c.getLastMessage();
        return last != null ? last.getCreatedAt() : c.getCreatedAt();
    }
}
