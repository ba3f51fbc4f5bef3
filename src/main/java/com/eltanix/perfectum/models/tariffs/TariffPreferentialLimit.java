package com.eltanix.perfectum.models.tariffs;

/**
 * A row of a tariff's limits table. Values are kept as the strings given.
 */
public class TariffPreferentialLimit {

    private String mName;
    private String mPrice;
    private String mFootNote;

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getPrice() {
        return mPrice;
    }

    public void setPrice(String price) {
        mPrice = price;
    }

    public String getFootNote() {
        return mFootNote;
    }

    public void setFootNote(String footNote) {
        mFootNote = footNote;
    }
}
