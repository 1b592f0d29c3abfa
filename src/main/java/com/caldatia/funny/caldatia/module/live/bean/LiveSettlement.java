package com.caldatia.funny.caldatia.module.live.bean;

import java.util.List;

/** The settlement of a live or call: its minutes, the score (coins) earned and the gifts received. */
public class LiveSettlement {
    private int duration;
    private int score;
    private List<LiveGiftRecord> gifts;

    public int getDuration() { return duration; }

    public void setDuration(int duration) { this.duration = duration; }

    public int getScore() { return score; }

    public void setScore(int score) { this.score = score; }

    public List<LiveGiftRecord> getGifts() { return gifts; }

    public void setGifts(List<LiveGiftRecord> gifts) { this.gifts = gifts; }

}
