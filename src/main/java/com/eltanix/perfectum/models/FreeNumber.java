/*
 * A number record of region, prefix, number, price and date that can pass between Android
 * components as a Parcelable. writeToParcel packs all five fields into one string array, and the
 * Parcel constructor, reached through CREATOR, unpacks it by index. The two index orders must
 * therefore stay matched.
 */
package com.eltanix.perfectum.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Prefix, number, price, date and region travel through a Parcel, in that order.
 */
public class FreeNumber implements Parcelable {


    private String mRegion;
    private String mPrefix;
    private String mNumber;
    private String mPrice;
    private String mDate;


    /**
     * Used to build an instance through the setters; all fields start null.
     */
    public FreeNumber() {
    }

    public FreeNumber(Parcel parcel) {
        // readStringArray fills an existing array and needs the written length to match this size
        // of 5. Adding a field means changing this size, the indices below and writeToParcel
        // together.
        String[] data = new String[5];

        parcel.readStringArray(data);
        mPrefix = data[0];
        mNumber = data[1];
        mPrice = data[2];
        mDate = data[3];
        mRegion = data[4];
    }

    public String getPrefix() {
        return mPrefix;
    }

    public void setPrefix(String prefix) {
        mPrefix = prefix;
    }

    public String getNumber() {
        return mNumber;
    }

    public void setNumber(String number) {
        mNumber = number;
    }

    public String getPrice() {
        return mPrice;
    }

    public void setPrice(String price) {
        mPrice = price;
    }

    public String getDate() {
        return mDate;
    }

    public void setDate(String date) {
        mDate = date;
    }

    @Override
    public int describeContents() {
        // 0 because only strings are written, with no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Null fields are written as null entries and come back null on the reading side.
        out.writeStringArray(new String[]{mPrefix, mNumber, mPrice, mDate, mRegion});
    }

    public static final Parcelable.Creator<FreeNumber> CREATOR = new Parcelable.Creator<FreeNumber>() {
        @Override
        public FreeNumber createFromParcel(Parcel in) {
            return new FreeNumber(in);
        }

        @Override
        public FreeNumber[] newArray(int size) {
            // Returns an array of nulls, as the Creator contract expects.
            return new FreeNumber[size];
        }
    };

    public String getRegion() {
        return mRegion;
    }

    public void setRegion(String region) {
        mRegion = region;
    }


}
