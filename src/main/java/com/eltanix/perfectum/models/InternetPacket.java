/*
 * Describes one mobile internet packet offering: id, name, limit, price and price period, USSD and
 * SMS command strings, a footnote, and two int flags for setup and active state. All values are
 * stored as given, with no validation.
 */
package com.eltanix.perfectum.models;

public class InternetPacket {

    private int mId;
    private String mName;
    private String mLimitQuantity;
    private String mPrice;
    private String mPricePeriod;
    /**
     * Command strings are stored as raw text; nothing in this class sends or runs them.
     */
    private String mCmdUssd;
    private String mCmdSms;
    /**
     * Kept as an int rather than a boolean, unlike the boolean setup flag in Tariffs. This class
     * gives no meaning to particular values.
     */
    private int mCanSetup;
    /**
     * Also an int; any mapping of values to states lives with the callers.
     */
    private int mActive;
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

    public String getPricePeriod() {
        return mPricePeriod;
    }

    public void setPricePeriod(String pricePeriod) {
        mPricePeriod = pricePeriod;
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

    public int getCanSetup() {
        return mCanSetup;
    }

    public void setCanSetup(int canSetup) {
        mCanSetup = canSetup;
    }

    public int getActive() {
        return mActive;
    }

    public void setActive(int active) {
        mActive = active;
    }

    public String getFootnote() {
        return mFootnote;
    }

    public void setFootnote(String footnote) {
        mFootnote = footnote;
    }
}
