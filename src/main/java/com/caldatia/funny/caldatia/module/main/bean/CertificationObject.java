/*
 * Plain Java bean, read and written only through its getters and setters. status is a bare int
 * with no check against the listed codes, and callPrice is a double, the same type as
 * PersonCenterObject.callPrice.
 */
package com.caldatia.funny.caldatia.module.main.bean;

/** An anchor certification: its review status (1 pending, 2 passed, 3 failed, 4 banned) and the live profile sent with it. */
public class CertificationObject {
    private int status;
    private String realName;
    private double callPrice;
    private String liveCover;
    private String liveIntro;

    public int getStatus() { return status; }

    public void setStatus(int status) { this.status = status; }

    public String getRealName() { return realName; }

    public void setRealName(String realName) { this.realName = realName; }

    public double getCallPrice() { return callPrice; }

    public void setCallPrice(double callPrice) { this.callPrice = callPrice; }

    public String getLiveCover() { return liveCover; }

    public void setLiveCover(String liveCover) { this.liveCover = liveCover; }

    public String getLiveIntro() { return liveIntro; }

    public void setLiveIntro(String liveIntro) { this.liveIntro = liveIntro; }

}
