package com.caldatia.funny.caldatia.update;

/** The version check's answer: a code and the newest version's facts. */
public class VersionResponse {
    private int code;
    private Data data;

    public int getCode() { return code; }
    public Data getData() { return data; }

    public static class Data {
        private String url;
        private String description;
        private String version;
        /** "2" forces the update. */
        private String updateType;

        public String getUrl() { return url; }
        public String getDescription() { return description; }
        public String getVersion() { return version; }
        public String getUpdateType() { return updateType; }
    }
}
