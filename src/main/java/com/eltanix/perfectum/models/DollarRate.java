/*
 * Holds an exchange rate with its timestamp text and an empty flag. mValue is a boxed Double, so
 * it stays null until setValue is called.
 */
package com.eltanix.perfectum.models;

public class DollarRate {

    private boolean mIsEmpty;
    private Double mValue;
    private String mDateTime;

    public boolean isEmpty() {
        return mIsEmpty;
    }

    public void setIsEmpty(boolean empty) {
        mIsEmpty = empty;
    }

    public Double getValue() {
        return mValue;
    }

    public void setValue(Double value) {
        mValue = value;
    }

    public String getDateTime() {
        return mDateTime;
    }

    public void setDateTime(String dateTime) {
        mDateTime = dateTime;
    }
}
