// Stands in for the SendBird chat SDK's file message; in process its url is the file's own file:// uri.
package com.sendbird.android;

public class FileMessage extends BaseMessage {
    public static class ThumbnailSize {
        private final int maxWidth, maxHeight;
        public ThumbnailSize(int maxWidth, int maxHeight) { this.maxWidth = maxWidth; this.maxHeight = maxHeight; }
        public int getMaxWidth() { return maxWidth; }
        public int getMaxHeight() { return maxHeight; }
    }

    private final String url, name, type;
    private final int size;

    FileMessage(String channelUrl, User sender, String url, String name, String type, int size, String data, String customType) {
        super(channelUrl, sender, data, customType);
        this.url = url;
        this.name = name == null ? "" : name;
        this.type = type == null ? "" : type;
        this.size = size;
    }

    public String getUrl() { return url; }
    public String getName() { return name; }
    public String getType() { return type; }
    public int getSize() { return size; }
}
