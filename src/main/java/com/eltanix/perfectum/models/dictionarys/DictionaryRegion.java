package com.eltanix.perfectum.models.dictionarys;

/**
 * A region of the free-number dictionary. Prefixes refer to it by mRegionId.
 */
public class DictionaryRegion {

    private int mRegionId;
    private String mRegionName;

    public int getRegionId() {
        return mRegionId;
    }

    public void setRegionId(int regionId) {
        mRegionId = regionId;
    }

    public String getRegionName() {
        return mRegionName;
    }

    public void setRegionName(String regionName) {
        mRegionName = regionName;
    }
}
