/*
 * A mutable bean for one viewer's identity, room and invite payload. It extends JsonParcelable and
 * exposes a CREATOR built from its own class, so it can be unpacked wherever Android's Parcelable
 * machinery is used.
 */
package com.caldatia.funny.caldatia.module.live.bean;

import com.caldatia.funny.caldatia.common.JsonParcelable;

/** A viewer who calls an anchor, as the invite message describes them. */
public class AudienceObject extends JsonParcelable {
    /**
     * Parcelable unpacking finds this field by looking for a public static field named exactly
     * CREATOR; renaming or removing it breaks restoring the object from a Bundle or Intent.
     */
    public static final Creator<AudienceObject> CREATOR = creator(AudienceObject.class);

    private String nickname;
    private String account;
    private String avatar;
    private int roomId;
    private int sex;
    private int userId;
    private String inviteData;
    /**
     * heat is set only through setHeat; the seven-argument constructor leaves it at 0.
     */
    private int heat;

    /**
     * Leaves every field at its default, null for strings and 0 for numbers, for code that fills
     * the object through setters.
     */
    public AudienceObject() {
    }

    public AudienceObject(String nickname, String account, String avatar, int roomId, int sex, int userId, String inviteData) {
        this.nickname = nickname;
        this.account = account;
        this.avatar = avatar;
        this.roomId = roomId;
        this.sex = sex;
        this.userId = userId;
        this.inviteData = inviteData;
    }

    public String getNickname() { return nickname; }

    public void setNickname(String nickname) { this.nickname = nickname; }

    public String getAccount() { return account; }

    public void setAccount(String account) { this.account = account; }

    public String getAvatar() { return avatar; }

    public void setAvatar(String avatar) { this.avatar = avatar; }

    public int getRoomId() { return roomId; }

    public void setRoomId(int roomId) { this.roomId = roomId; }

    public int getSex() { return sex; }

    public void setSex(int sex) { this.sex = sex; }

    public int getUserId() { return userId; }

    public void setUserId(int userId) { this.userId = userId; }

    public String getInviteData() { return inviteData; }

    public void setInviteData(String inviteData) { this.inviteData = inviteData; }

    public int getHeat() { return heat; }

    public void setHeat(int heat) { this.heat = heat; }

}
