package com.eltanix.perfectum.models;

/**
 * An info page ("about", "contacts") in one language. mInfo holds its HTML.
 */
public class Info {

    private String mName;
    private String mLang;
    private String mInfo;

    public void setName(String name) {
        mName = name;
    }

    public void setLang(String lang) {
        mLang = lang;
    }

    public String getInfo() {
        return mInfo;
    }

    public void setInfo(String info) {
        mInfo = info;
    }
}
