/*
 * A mutable per-gift tally inside a settlement: giftId identifies the gift, name and icon are for
 * display, and count is how many arrived.
 */
package com.caldatia.funny.caldatia.module.live.bean;

/** How many of one gift a live earned. */
public class LiveGiftRecord {
    private int giftId;
    private String name;
    private String icon;
    private int count;

    public int getGiftId() { return giftId; }

    public void setGiftId(int giftId) { this.giftId = giftId; }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public String getIcon() { return icon; }

    public void setIcon(String icon) { this.icon = icon; }

    public int getCount() { return count; }

    public void setCount(int count) { this.count = count; }

}
