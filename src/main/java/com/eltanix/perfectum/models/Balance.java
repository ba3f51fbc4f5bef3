/*
 * Holds one balance reading: amount, tariff name, timestamp text, a status code and a flag marking
 * the result as empty. The fields are plain getters and setters with no validation.
 */
package com.eltanix.perfectum.models;

public class Balance {

    private boolean mIsEmpty;
    /**
     * Boxed Double, so it is null until setBalance runs; unboxing it before then throws
     * NullPointerException.
     */
    private Double mBalance;
    private String mTariffName;
    private String mDateTime;
    /**
     * Defaults to 0 until set.
     */
    private int mStatusCode;

    public boolean isEmpty() {
        return mIsEmpty;
    }

    public void setIsEmpty(boolean empty) {
        mIsEmpty = empty;
    }

    public Double getBalance() {
        return mBalance;
    }

    public void setBalance(Double balance) {
        mBalance = balance;
    }

    public String getTariffName() {
        return mTariffName;
    }

    public void setTariffName(String tariffName) {
        mTariffName = tariffName;
    }

    public String getDateTime() {
        return mDateTime;
    }

    public void setDateTime(String dateTime) {
        mDateTime = dateTime;
    }


    public int getStatusCode() {
        return mStatusCode;
    }

    public void setStatusCode(int statusCode) {
        mStatusCode = statusCode;
    }
}
