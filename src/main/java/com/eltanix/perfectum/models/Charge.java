/*
 * Carries one charge entry as text: name, amount, minutes, limit, quantity and data, plus an empty
 * flag. Every value is stored exactly as given, with no parsing or checks.
 */
package com.eltanix.perfectum.models;

public class Charge {
    /**
     * False until setIsEmpty(true). It is independent of the text fields, which stay null unless
     * set.
     */
    private boolean mIsEmpty;
    private String mName;
    /**
     * Amounts and counts are kept as strings, so callers must parse them before doing arithmetic.
     */
    private String mAmount;
    private String mMinutes;
    private String mLimit;
    private String mQuantity;
    private String mData;

    public boolean isEmpty() {
        return mIsEmpty;
    }

    public void setIsEmpty(boolean empty) {
        mIsEmpty = empty;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getAmount() {
        return mAmount;
    }

    public void setAmount(String amount) {
        mAmount = amount;
    }

    public String getMinutes() {
        return mMinutes;
    }

    public void setMinutes(String minutes) {
        mMinutes = minutes;
    }

    public String getLimit() {
        return mLimit;
    }

    public void setLimit(String limit) {
        mLimit = limit;
    }

    public String getQuantity() {
        return mQuantity;
    }

    public void setQuantity(String quantity) {
        mQuantity = quantity;
    }

    public String getData() {
        return mData;
    }

    public void setData(String data) {
        mData = data;
    }
}
