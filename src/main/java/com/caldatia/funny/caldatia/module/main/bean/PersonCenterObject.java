package com.caldatia.funny.caldatia.module.main.bean;

/** The signed-in user's profile as the person-centre request returns it. */
public class PersonCenterObject {
    private double coins;

    public double getCoins() {
        return coins;
    }

    public void setCoins(double coins) {
        this.coins = coins;
    }
}
