/*
 * Plain Java bean that mirrors the person-centre response field by field, with each getter and
 * setter touching only its own field and doing no validation. The anchor fields (realName,
 * callPrice, liveCover, liveIntro) repeat those of CertificationObject. OthersInformationActivity
 * also loads this object for another user's id and reads avatar, nickname and anchorStatus from
 * it.
 */
package com.caldatia.funny.caldatia.module.main.bean;

/** The signed-in user's profile as the person-centre request returns it. */
public class PersonCenterObject {
    private int userId;
    private String nickname;
    private String avatar;
    private double coins;
    private String token;
    private int sex;
    private int age;
    private int height;
    private int weight;
    private String reason;
    private int level;
    /**
     * OthersInformationActivity treats the value 2 as an anchor and then fetches that anchor's
     * tags; for any other value it shows no tags.
     */
    private int anchorStatus;
    /**
     * authStatus is a separate int from anchorStatus, and nothing here links the two.
     */
    private int authStatus;
    private String realName;
    /**
     * Uses the same double type as CertificationObject.callPrice.
     */
    private double callPrice;
    private String liveCover;
    private String liveTitle;
    private String liveIntro;
    private int vipType;
    private int vipStatus;
    /**
     * Kept as the String the response carries; nothing here parses it into a date.
     */
    private String vipDeadline;

    public int getUserId() { return userId; }

    public void setUserId(int userId) { this.userId = userId; }

    public String getNickname() { return nickname; }

    public void setNickname(String nickname) { this.nickname = nickname; }

    public String getAvatar() { return avatar; }

    public void setAvatar(String avatar) { this.avatar = avatar; }

    public double getCoins() { return coins; }

    public void setCoins(double coins) { this.coins = coins; }

    public String getToken() { return token; }

    public void setToken(String token) { this.token = token; }

    public int getSex() { return sex; }

    public void setSex(int sex) { this.sex = sex; }

    public int getAge() { return age; }

    public void setAge(int age) { this.age = age; }

    public int getHeight() { return height; }

    public void setHeight(int height) { this.height = height; }

    public int getWeight() { return weight; }

    public void setWeight(int weight) { this.weight = weight; }

    public String getReason() { return reason; }

    public void setReason(String reason) { this.reason = reason; }

    public int getLevel() { return level; }

    public void setLevel(int level) { this.level = level; }

    public int getAnchorStatus() { return anchorStatus; }

    public void setAnchorStatus(int anchorStatus) { this.anchorStatus = anchorStatus; }

    public int getAuthStatus() { return authStatus; }

    public void setAuthStatus(int authStatus) { this.authStatus = authStatus; }

    public String getRealName() { return realName; }

    public void setRealName(String realName) { this.realName = realName; }

    public double getCallPrice() { return callPrice; }

    public void setCallPrice(double callPrice) { this.callPrice = callPrice; }

    public String getLiveCover() { return liveCover; }

    public void setLiveCover(String liveCover) { this.liveCover = liveCover; }

    public String getLiveTitle() { return liveTitle; }

    public void setLiveTitle(String liveTitle) { this.liveTitle = liveTitle; }

    public String getLiveIntro() { return liveIntro; }

    public void setLiveIntro(String liveIntro) { this.liveIntro = liveIntro; }

    public int getVipType() { return vipType; }

    public void setVipType(int vipType) { this.vipType = vipType; }

    public int getVipStatus() { return vipStatus; }

    public void setVipStatus(int vipStatus) { this.vipStatus = vipStatus; }

    public String getVipDeadline() { return vipDeadline; }

    public void setVipDeadline(String vipDeadline) { this.vipDeadline = vipDeadline; }

}
