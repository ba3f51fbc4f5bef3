/*
 * Describes an SMS packet offering: id, name, limit, price, USSD and SMS command text and a
 * footnote, all stored as given. Unlike InternetPacket, it has no price period and no setup or
 * active flags.
 */
package com.eltanix.perfectum.models;

public class SmsPacket {

    private int mId;
    private String mName;
    private String mLimitQuantity;
    private String mPrice;
    /**
     * The command text is kept as a plain string; nothing here sends it.
     */
    private String mCmdUssd;
    private String mCmdSms;
    /**
     * The footnote is stored raw, without HTML conversion.
     */
    private String mFootnote;

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getLimitQuantity() {
        return mLimitQuantity;
    }

    public void setLimitQuantity(String limitQuantity) {
        mLimitQuantity = limitQuantity;
    }

    public String getPrice() {
        return mPrice;
    }

    public void setPrice(String price) {
        mPrice = price;
    }

    public String getCmdUssd() {
        return mCmdUssd;
    }

    public void setCmdUssd(String cmdUssd) {
        mCmdUssd = cmdUssd;
    }

    public String getCmdSms() {
        return mCmdSms;
    }

    public void setCmdSms(String cmdSms) {
        mCmdSms = cmdSms;
    }

    public String getFootnote() {
        return mFootnote;
    }

    public void setFootnote(String footnote) {
        mFootnote = footnote;
    }
}
