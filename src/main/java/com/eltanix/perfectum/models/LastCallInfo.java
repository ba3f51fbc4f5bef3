/*
 * Holds details of one call: a numeric call type, the other party's number, zone, the charged
 * amount, duration in seconds and quantity as text, the call time, and an empty flag. Values are
 * stored as given.
 */
package com.eltanix.perfectum.models;

public class LastCallInfo {
    /**
     * False until setIsEmpty(true); the other fields stay null or 0 unless set.
     */
    private boolean mIsEmpty;
    /**
     * An int code; no constants here define which values are valid.
     */
    private int mCallType;
    private String mPhoneNumber;
    private String mZone;
    private String mCharged;
    /**
     * Seconds are kept as a string, so callers must parse them before any arithmetic or formatting
     * into minutes.
     */
    private String mDurationSec;
    private String mQuantity;
    private String mCallDateTime;

    public boolean isEmpty() {
        return mIsEmpty;
    }

    public void setIsEmpty(boolean empty) {
        mIsEmpty = empty;
    }

    public int getCallType() {
        return mCallType;
    }

    public void setCallType(int callType) {
        mCallType = callType;
    }

    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        mPhoneNumber = phoneNumber;
    }

    public String getZone() {
        return mZone;
    }

    public void setZone(String zone) {
        mZone = zone;
    }

    public String getCharged() {
        return mCharged;
    }

    public void setCharged(String charged) {
        mCharged = charged;
    }

    public String getDurationSec() {
        return mDurationSec;
    }

    public void setDurationSec(String durationSec) {
        mDurationSec = durationSec;
    }

    public String getQuantity() {
        return mQuantity;
    }

    public void setQuantity(String quantity) {
        mQuantity = quantity;
    }

    public String getCallDateTime() {
        return mCallDateTime;
    }

    public void setCallDateTime(String callDateTime) {
        mCallDateTime = callDateTime;
    }
}
