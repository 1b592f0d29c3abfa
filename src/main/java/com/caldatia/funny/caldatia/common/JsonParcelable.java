/*
 * Turns any subclass into a Parcelable by writing its Gson JSON as a single string and reading it
 * back with a Creator made for each class; subclasses publish creator(ownClass) as CREATOR.
 */
package com.caldatia.funny.caldatia.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

/** A bean that crosses Intents and Bundles as its JSON form (the form the server sends it in). */
public abstract class JsonParcelable implements Parcelable {
    private static final Gson GSON = new Gson();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(GSON.toJson(this));
    }

    /**
     * The parcel holds only the JSON string, not its type, so the Class passed here decides what
     * gets rebuilt.
     */
    public static <T> Creator<T> creator(final Class<T> type) {
        return new Creator<T>() {
            @Override
            public T createFromParcel(Parcel source) {
                return GSON.fromJson(source.readString(), type);
            }

            @Override
            @SuppressWarnings("unchecked")
            public T[] newArray(int size) {
                return (T[]) java.lang.reflect.Array.newInstance(type, size);
            }
        };
    }
}
