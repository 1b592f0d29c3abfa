// Stands in for the SendBird chat SDK's history query: each load returns the messages older than those it
// returned before, oldest first (or newest first when reverse), until none are left.
package com.sendbird.android;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PreviousMessageListQuery {
    public interface MessageListQueryResult { void onResult(List<BaseMessage> messages, SendBirdException e); }

    private final BaseChannel channel;
    private int end = -1;     // index below which messages are still unread by this query; -1 before the first load
    private boolean hasMore = true;

    PreviousMessageListQuery(BaseChannel channel) { this.channel = channel; }

    public boolean hasMore() { return hasMore; }

    public void load(int limit, boolean reverse, final MessageListQueryResult handler) {
        final List<BaseMessage> page;
        synchronized (SendBird.LOCK) {
            if (end < 0) end = channel.messages.size();
            int start = Math.max(0, end - limit);
            page = new ArrayList<>(channel.messages.subList(start, end));
            end = start;
            hasMore = start > 0;
        }
        if (reverse) Collections.reverse(page);
        SendBird.post(() -> handler.onResult(page, null));
    }
}
