// Stands in for the SendBird chat SDK's channel base: url, name, data, custom type, its stored messages,
// and sending user and file messages, which reach the other users' channel handlers.
package com.sendbird.android;

import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseChannel {
    public interface SendUserMessageHandler { void onSent(UserMessage message, SendBirdException e); }

    public interface SendFileMessageWithProgressHandler {
        void onProgress(int bytesSent, int totalBytesSent, int totalBytesToSend);
        void onSent(FileMessage message, SendBirdException e);
    }

    final String url;
    String name, coverUrl, data, customType;
    final long createdAt = System.currentTimeMillis();
    final List<BaseMessage> messages = new ArrayList<>();

    BaseChannel(String url, String name, String coverUrl, String data, String customType) {
        this.url = url;
        this.name = name == null ? "" : name;
        this.coverUrl = coverUrl == null ? "" : coverUrl;
        this.data = data == null ? "" : data;
        this.customType = customType == null ? "" : customType;
    }

    public String getUrl() { return url; }
    public String getName() { return name; }
    public String getCoverUrl() { return coverUrl; }
    public String getData() { return data; }
    public String getCustomType() { return customType; }
    public long getCreatedAt() { return createdAt; }

    /** Whether a user may send here and receive this channel's events. */
    abstract boolean sees(String userId);

    /** Called under the lock after a message is stored. */
    void onStored(BaseMessage message) {}

    public UserMessage sendUserMessage(String message, String data, String customType, final SendUserMessageHandler handler) {
        final UserMessage m;
        final SendBirdException error;
        synchronized (SendBird.LOCK) {
            User me = SendBird.current();
            m = new UserMessage(url, me, message, data, customType);
            error = check(me);
            if (error == null) store(m);
        }
        if (handler != null) SendBird.post(() -> handler.onSent(m, error));
        if (error == null) deliver(m);
        return m;
    }

    public FileMessage sendFileMessage(File file, String name, String type, int size, String data, String customType,
                                       List<FileMessage.ThumbnailSize> thumbnailSizes,
                                       final SendFileMessageWithProgressHandler handler) {
        final FileMessage m;
        SendBirdException error;
        synchronized (SendBird.LOCK) {
            User me = SendBird.current();
            m = new FileMessage(url, me, file == null ? "" : Uri.fromFile(file).toString(), name, type, size, data, customType);
            error = check(me);
            if (error == null && (file == null || !file.isFile())) error = new SendBirdException("File not found.", 800110);
            if (error == null) store(m);
        }
        final SendBirdException e = error;
        if (handler != null) SendBird.post(() -> {
            // Progress comes as a single call with every byte already counted as sent, made after
            // the message is stored, while the SDK reports progress step by step as the upload
            // goes on.
            if (e == null) handler.onProgress(size, size, size);
            handler.onSent(m, e);
        });
        if (e == null) deliver(m);
        return m;
    }

    public PreviousMessageListQuery createPreviousMessageListQuery() {
        return new PreviousMessageListQuery(this);
    }

    private SendBirdException check(User me) {
        if (me == null) return SendBird.notConnected();
        if (!sees(me.getUserId())) return new SendBirdException("Not a member of this channel.", 900020);
        return null;
    }

    private void store(BaseMessage m) {
        m.messageId = SendBird.nextId();
        messages.add(m);
        onStored(m);
    }

    private void deliver(final BaseMessage m) {
        SendBird.dispatch(this, m.getSender().getUserId(), h -> h.onMessageReceived(this, m));
        afterDelivery();
    }

    void afterDelivery() {}
}
