/*
 * Carries one points-to-cash option between Android components as a Parcelable: writeToParcel
 * flattens it and CREATOR rebuilds it through the Parcel constructor.
 */
package com.caldatia.funny.caldatia.module.me.bean;

import android.os.Parcel;
import android.os.Parcelable;

/** A cash option for points: price points buy amount in the user's currency. */
public class ScoreMoney implements Parcelable {
    private int price;
    private String amount;
    private int score;

    public int getPrice() { return price; }
    public void setPrice(int price) { this.price = price; }
    public String getAmount() { return amount; }
    public void setAmount(String amount) { this.amount = amount; }
    public int getScore() { return score; }
    public void setScore(int score) { this.score = score; }

    public ScoreMoney() {}

    /**
     * Reads the fields in the exact order writeToParcel writes them: int price, string amount, int
     * score. Adding or reordering a field must change both methods together, or values land in the
     * wrong field.
     */
    protected ScoreMoney(Parcel in) {
        price = in.readInt();
        amount = in.readString();
        score = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(price);
        dest.writeString(amount);
        dest.writeInt(score);
    }

    @Override
    public int describeContents() { return 0; }

    /**
     * Android looks up this static field by name to unparcel the class, including arrays through
     * newArray.
     */
    public static final Creator<ScoreMoney> CREATOR = new Creator<ScoreMoney>() {
        @Override
        public ScoreMoney createFromParcel(Parcel in) { return new ScoreMoney(in); }

        @Override
        public ScoreMoney[] newArray(int size) { return new ScoreMoney[size]; }
    };
}
