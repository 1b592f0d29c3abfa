package com.caldatia.funny.caldatia.module.event;

import com.caldatia.funny.caldatia.module.home.bean.LiveObject;

/** An EventBus message between screens: its type, and for type 2 the three lives suggested after a refused call. */
public class MessageEvent {
    private int type;
    private LiveObject firstLive, secondLive, thirdLive;

    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public LiveObject getFirstLive() { return firstLive; }
    public void setFirstLive(LiveObject firstLive) { this.firstLive = firstLive; }
    public LiveObject getSecondLive() { return secondLive; }
    public void setSecondLive(LiveObject secondLive) { this.secondLive = secondLive; }
    public LiveObject getThirdLive() { return thirdLive; }
    public void setThirdLive(LiveObject thirdLive) { this.thirdLive = thirdLive; }
}
