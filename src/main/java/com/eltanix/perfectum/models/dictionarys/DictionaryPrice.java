/*
 * Holds one dictionary entry that pairs an integer price id with its value, which is kept as a
 * string rather than a number.
 */
package com.eltanix.perfectum.models.dictionarys;

public class DictionaryPrice {

    private int mPriceId;
    private String mPriceValue;

    public int getPriceId() {
        return mPriceId;
    }

    public void setPriceId(int priceId) {
        mPriceId = priceId;
    }

    public String getPriceValue() {
        return mPriceValue;
    }

    public void setPriceValue(String priceValue) {
        mPriceValue = priceValue;
    }
}
