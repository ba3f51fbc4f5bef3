/*
 * Holds one payment record: the amount in USD and in sum, the pay date, the source and the dollar
 * rate, all as text, plus an empty flag.
 */
package com.eltanix.perfectum.models;

public class LastPayInfo {

    private boolean mIsEmpty;
    private String mAmountUsd;
    private String mAmountSum;
    private String mPayDate;
    private String mPayFrom;
    /**
     * Stored as a String here, while DollarRate holds its value as a Double, so comparing the two
     * needs parsing.
     */
    private String mDollarRate;

    public boolean isEmpty() {
        return mIsEmpty;
    }

    public void setIsEmpty(boolean empty) {
        mIsEmpty = empty;
    }

    public String getAmountUsd() {
        return mAmountUsd;
    }

    public void setAmountUsd(String amountUsd) {
        mAmountUsd = amountUsd;
    }

    public String getAmountSum() {
        return mAmountSum;
    }

    public void setAmountSum(String amountSum) {
        mAmountSum = amountSum;
    }

    public String getPayDate() {
        return mPayDate;
    }

    public void setPayDate(String payDate) {
        mPayDate = payDate;
    }

    public String getPayFrom() {
        return mPayFrom;
    }

    public void setPayFrom(String payFrom) {
        mPayFrom = payFrom;
    }

    public String getDollarRate() {
        return mDollarRate;
    }

    public void setDollarRate(String dollarRate) {
        mDollarRate = dollarRate;
    }
}
