/*
 * Holds one anchor's live or call offer as the server's JSON delivers it. Its getters and setters
 * are plain, and its parceling comes from JsonParcelable, which moves every field at once through
 * Gson.
 */
package com.caldatia.funny.caldatia.module.home.bean;

import com.caldatia.funny.caldatia.common.JsonParcelable;

/** An anchor's live or call offer as the lists show it (liveType 1 call, 2 room, 3 paid show; status 1 busy, 2 offline, 3 free). */
public class LiveObject extends JsonParcelable {
    /**
     * Android finds the Creator by this exact static field name; creator binds it to LiveObject,
     * so the JSON read back becomes a LiveObject.
     */
    public static final Creator<LiveObject> CREATOR = creator(LiveObject.class);

    /**
     * Gson reads and writes fields by their declared names, so these names are also the JSON keys;
     * a missing key leaves 0 or null.
     */
    private int anchorId;
    private int roomId;
    private int liveId;
    private int liveType;
    private int status;
    /**
     * Stays 0.0 when the JSON lacks a price, the same value as an explicit zero.
     */
    private double price;
    /**
     * May be null when absent; the adapters put it into a TextView as it is, and a TextView shows
     * null as empty text.
     */
    private String nickname;
    private String avatar;
    /**
     * The image URL that Glide loads into LiveAdapter's cells.
     */
    private String cover;
    private String liveTitle;
    /**
     * LiveAdapter shows this under each cover as a plain number.
     */
    private int viewerCount;
    private int heat;
    private int sex;
    private int level;
    private int audienceId;
    private int replayStatus;
    private String channelUrl;
    private String url;

    public int getAnchorId() { return anchorId; }

    public void setAnchorId(int anchorId) { this.anchorId = anchorId; }

    public int getRoomId() { return roomId; }

    public void setRoomId(int roomId) { this.roomId = roomId; }

    public int getLiveId() { return liveId; }

    public void setLiveId(int liveId) { this.liveId = liveId; }

    public int getLiveType() { return liveType; }

    public void setLiveType(int liveType) { this.liveType = liveType; }

    public int getStatus() { return status; }

    public void setStatus(int status) { this.status = status; }

    public double getPrice() { return price; }

    public void setPrice(double price) { this.price = price; }

    public String getNickname() { return nickname; }

    public void setNickname(String nickname) { this.nickname = nickname; }

    public String getAvatar() { return avatar; }

    public void setAvatar(String avatar) { this.avatar = avatar; }

    public String getCover() { return cover; }

    public void setCover(String cover) { this.cover = cover; }

    public String getLiveTitle() { return liveTitle; }

    public void setLiveTitle(String liveTitle) { this.liveTitle = liveTitle; }

    public int getViewerCount() { return viewerCount; }

    public void setViewerCount(int viewerCount) { this.viewerCount = viewerCount; }

    public int getHeat() { return heat; }

    public void setHeat(int heat) { this.heat = heat; }

    public int getSex() { return sex; }

    public void setSex(int sex) { this.sex = sex; }

    public int getLevel() { return level; }

    public void setLevel(int level) { this.level = level; }

    public int getAudienceId() { return audienceId; }

    public void setAudienceId(int audienceId) { this.audienceId = audienceId; }

    public int getReplayStatus() { return replayStatus; }

    public void setReplayStatus(int replayStatus) { this.replayStatus = replayStatus; }

    public String getChannelUrl() { return channelUrl; }

    public void setChannelUrl(String channelUrl) { this.channelUrl = channelUrl; }

    public String getUrl() { return url; }

    public void setUrl(String url) { this.url = url; }

}
