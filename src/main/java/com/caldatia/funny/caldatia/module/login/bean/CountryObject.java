/*
 * Carries one country record between screens as a Parcelable. The Parcel constructor reads the ten
 * fields in exactly the order and types that writeToParcel writes them, with ints and strings
 * mixed. CREATOR is what Android uses to rebuild the object from a Parcel and to size arrays of
 * it. Every field except areaCode keeps its Java default until it is set.
 */
package com.caldatia.funny.caldatia.module.login.bean;

import android.os.Parcel;
import android.os.Parcelable;

/** A country the app serves: its id, names, phone area code, currency and language. */
public class CountryObject implements Parcelable {
    private int countryId;
    private String countryName;
    private String englishName;
    /** The country's code, such as "US". */
    private String code;
    /** The phone area code, such as "1". */
    private String areaCode = "";
    /**
     * CountryAdapter loads this value through Glide into the row's flag image.
     */
    private String flag;
    private int sort;
    private String language;
    private String currencyCode;
    private String currencySymbol;

    public CountryObject() {}

    public int getCountryId() { return countryId; }
    public void setCountryId(int countryId) { this.countryId = countryId; }
    public String getCountryName() { return countryName; }
    public void setCountryName(String countryName) { this.countryName = countryName; }
    public String getEnglishName() { return englishName; }
    public void setEnglishName(String englishName) { this.englishName = englishName; }
    public String getCode() { return code; }
    public void setCode(String code) { this.code = code; }
    public String getAreaCode() { return areaCode; }
    public void setAreaCode(String areaCode) { this.areaCode = areaCode; }
    public String getFlag() { return flag; }
    public void setFlag(String flag) { this.flag = flag; }
    public int getSort() { return sort; }
    public void setSort(int sort) { this.sort = sort; }
    public String getLanguage() { return language; }
    public void setLanguage(String language) { this.language = language; }
    public String getCurrencyCode() { return currencyCode; }
    public void setCurrencyCode(String currencyCode) { this.currencyCode = currencyCode; }
    public String getCurrencySymbol() { return currencySymbol; }
    public void setCurrencySymbol(String currencySymbol) { this.currencySymbol = currencySymbol; }

    /**
     * The reads must match writeToParcel one for one. Adding, removing or reordering a field on
     * only one side shifts every value after it.
     */
    protected CountryObject(Parcel in) {
        countryId = in.readInt();
        countryName = in.readString();
        englishName = in.readString();
        code = in.readString();
        // A null that writeToParcel wrote comes back as null, which replaces the field's non-null
        // default, so areaCode can be null after unparceling.
        areaCode = in.readString();
        flag = in.readString();
        sort = in.readInt();
        language = in.readString();
        currencyCode = in.readString();
        currencySymbol = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(countryId);
        dest.writeString(countryName);
        dest.writeString(englishName);
        dest.writeString(code);
        dest.writeString(areaCode);
        dest.writeString(flag);
        dest.writeInt(sort);
        dest.writeString(language);
        dest.writeString(currencyCode);
        dest.writeString(currencySymbol);
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() { return 0; }

    public static final Creator<CountryObject> CREATOR = new Creator<CountryObject>() {
        @Override
        public CountryObject createFromParcel(Parcel in) { return new CountryObject(in); }

        @Override
        public CountryObject[] newArray(int size) { return new CountryObject[size]; }
    };
}
