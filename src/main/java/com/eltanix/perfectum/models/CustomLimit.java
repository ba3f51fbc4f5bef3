package com.eltanix.perfectum.models;

/**
 * One limit of the subscriber's tariff, as the server sends it. isEmpty marks the placeholder that
 * stands for no limits at all.
 */
public class CustomLimit {

    private boolean mIsEmpty;
    private String mName;
    private String mBalance;
    private String mTotal;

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

    public String getBalance() {
        return mBalance;
    }

    public void setBalance(String balance) {
        mBalance = balance;
    }

    public String getTotal() {
        return mTotal;
    }

    public void setTotal(String total) {
        mTotal = total;
    }
}
