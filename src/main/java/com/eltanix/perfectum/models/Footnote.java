package com.eltanix.perfectum.models;

/**
 * A footnote of the free-number dictionary.
 */
public class Footnote {

    private String mText;

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        mText = text;
    }
}
