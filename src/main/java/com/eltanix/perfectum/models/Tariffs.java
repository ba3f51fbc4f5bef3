/*
 * Describes a tariff: its identity and category, icon, fee type and prices as text, info text, a
 * boolean setup flag, and three lists of detail rows for voice, preferential limits and mobile
 * internet, each with its own section title. Scalar fields are stored as given. The lists are
 * stored by reference: setters keep the caller's list and getters return that same object, so
 * changes made on either side are shared. Each list and title stays null until its setter runs.
 */
package com.eltanix.perfectum.models;

import com.eltanix.perfectum.models.tariffs.TariffMobileInternet;
import com.eltanix.perfectum.models.tariffs.TariffPreferentialLimit;
import com.eltanix.perfectum.models.tariffs.TariffVoice;

import java.util.List;

public class Tariffs {

    private int mId;
    private String mName;
    /**
     * The category id and category name are set separately; nothing here keeps the two consistent.
     */
    private int mCategoryId;
    private String mCategoryName;
    private String mIcon;
    private String mFeeType;
    private String mFeePrice;
    private String mSetupFee;
    private String mInfo;
    /**
     * A boolean here, whereas InternetPacket and Services keep their setup flag as an int.
     */
    private boolean mCanSetup;
    /**
     * Paired with mTitleVoices, just as mPreferentialLimits pairs with mTitlePreferential and
     * mMobileInternets with mTitleInternet.
     */
    private List<TariffVoice> mVoices;
    private List<TariffPreferentialLimit> mPreferentialLimits;
    private List<TariffMobileInternet> mMobileInternets;

    /**
     * The section titles are independent of their lists; a title can be set while its list is null
     * or empty.
     */
    private String mTitleVoices;
    private String mTitlePreferential;
    private String mTitleInternet;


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

    public int getCategoryId() {
        return mCategoryId;
    }

    public void setCategoryId(int categoryId) {
        mCategoryId = categoryId;
    }

    public String getCategoryName() {
        return mCategoryName;
    }

    public void setCategoryName(String categoryName) {
        mCategoryName = categoryName;
    }

    public String getIcon() {
        return mIcon;
    }

    public void setIcon(String icon) {
        mIcon = icon;
    }

    public String getFeeType() {
        return mFeeType;
    }

    public void setFeeType(String feeType) {
        mFeeType = feeType;
    }

    public String getFeePrice() {
        return mFeePrice;
    }

    public void setFeePrice(String feePrice) {
        mFeePrice = feePrice;
    }

    public String getSetupFee() {
        return mSetupFee;
    }

    public void setSetupFee(String setupFee) {
        mSetupFee = setupFee;
    }

    public List<TariffVoice> getVoices() {
        // Returns the stored list itself, so adding to or removing from it changes this tariff.
        return mVoices;
    }

    public void setVoices(List<TariffVoice> voices) {
        // Keeps the given reference without copying; a null argument leaves the getter returning
        // null.
        mVoices = voices;
    }

    public List<TariffPreferentialLimit> getPreferentialLimits() {
        return mPreferentialLimits;
    }

    public void setPreferentialLimits(List<TariffPreferentialLimit> preferentialLimits) {
        // Same by-reference storage as the voice list.
        mPreferentialLimits = preferentialLimits;
    }

    public List<TariffMobileInternet> getMobileInternets() {
        return mMobileInternets;
    }

    public void setMobileInternets(List<TariffMobileInternet> mobileInternets) {
        // Same by-reference storage as the voice list.
        mMobileInternets = mobileInternets;
    }

    public String getInfo() {
        return mInfo;
    }

    public void setInfo(String info) {
        mInfo = info;
    }

    /**
     * Returns false until setCanSetup(true) is called.
     */
    public boolean isCanSetup() {
        return mCanSetup;
    }

    public void setCanSetup(boolean canSetup) {
        mCanSetup = canSetup;
    }

    public String getTitleVoices() {
        return mTitleVoices;
    }

    public void setTitleVoices(String titleVoices) {
        this.mTitleVoices = titleVoices;
    }

    public String getTitlePreferential() {
        return mTitlePreferential;
    }

    public void setTitlePreferential(String titlePreferential) {
        this.mTitlePreferential = titlePreferential;
    }

    public String getTitleInternet() {
        return mTitleInternet;
    }

    public void setTitleInternet(String titleInternet) {
        this.mTitleInternet = titleInternet;
    }
}
