/*
 * Describes one service: id, name, description text, icon, category name, balance and prices as
 * text, plus two int flags for setup and activation. Name, category name and text run through
 * TranscrypterUtils.getNormalHtml in their setters. All other fields are stored as given.
 */
package com.eltanix.perfectum.models;

import com.eltanix.perfectum.utils.TranscrypterUtils;

public class Services {

    private int mId;
    private String mName;
    private String mText;
    private String mIcon;
    /**
     * An int flag rather than a boolean; this class gives no meaning to particular values.
     */
    private int mCanSetup;
    /**
     * Also an int; callers decide which values count as active.
     */
    private int mIsServiceActivate;
    private String mBalance;
    private String mMonthPrice;
    private String mSetupPrice;
    private String mCategoryName;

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
        // Stores only the converted form; the raw name is not kept anywhere.
        mName = TranscrypterUtils.getNormalHtml(name);
    }

    public String getCategoryName() {
        return mCategoryName;
    }

    public void setCategoryName(String categoryName) {
        mCategoryName = TranscrypterUtils.getNormalHtml(categoryName);
    }

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        // The description gets the same conversion as the name and category name.
        mText = TranscrypterUtils.getNormalHtml(text);
    }

    public String getIcon() {
        return mIcon;
    }

    public void setIcon(String icon) {
        // Stored raw, unlike the three converted text fields.
        mIcon = icon;
    }

    public int getCanSetup() {
        return mCanSetup;
    }

    public void setCanSetup(int canSetup) {
        mCanSetup = canSetup;
    }

    public int getIsServiceActivate() {
        return mIsServiceActivate;
    }

    public void setIsServiceActivate(int isServiceActivate) {
        mIsServiceActivate = isServiceActivate;
    }

    public String getBalance() {
        return mBalance;
    }

    public void setBalance(String balance) {
        // Balance and both prices are plain strings, with no parsing here.
        mBalance = balance;
    }

    public String getMonthPrice() {
        return mMonthPrice;
    }

    public void setMonthPrice(String monthPrice) {
        mMonthPrice = monthPrice;
    }

    public String getSetupPrice() {
        return mSetupPrice;
    }

    public void setSetupPrice(String setupPrice) {
        mSetupPrice = setupPrice;
    }
}
