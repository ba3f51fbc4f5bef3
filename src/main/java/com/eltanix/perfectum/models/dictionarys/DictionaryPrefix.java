/*
 * Holds one dictionary entry that pairs an integer region id with a prefix number kept as a
 * string, read and written through plain accessors.
 */
package com.eltanix.perfectum.models.dictionarys;

public class DictionaryPrefix {

    private int mRegionId;
    private String mPrefixNum;

    public int getRegionId() {
        return mRegionId;
    }

    public void setRegionId(int regionId) {
        mRegionId = regionId;
    }

    public String getPrefixNum() {
        return mPrefixNum;
    }

    public void setPrefixNum(String prefixNum) {
        mPrefixNum = prefixNum;
    }

}
