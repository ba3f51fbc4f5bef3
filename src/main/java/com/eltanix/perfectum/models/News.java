/*
 * Holds one news item. Title, announce and full text pass through TranscrypterUtils.getNormalHtml
 * when set, so their getters return the converted text rather than the raw input. Date, picture
 * and the numeric fields are kept as given.
 */
package com.eltanix.perfectum.models;

import com.eltanix.perfectum.utils.TranscrypterUtils;

public class News {

    private int mId;
    private String mTitle;
    private String mDate;
    private String mAnnounce;
    private String mFullNews;
    private String mPic;
    /**
     * Stored per item; nothing in this class relates it to mId or updates it.
     */
    private int mNewsCount;

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        // The conversion happens once, inside the setter, and only the converted form is kept.
        mTitle = TranscrypterUtils.getNormalHtml(title);
    }

    public String getDate() {
        return mDate;
    }

    public void setDate(String date) {
        // Unlike the text fields, the date is stored without conversion.
        mDate = date;
    }

    public String getAnnounce() {
        return mAnnounce;
    }

    public void setAnnounce(String announce) {
        mAnnounce = TranscrypterUtils.getNormalHtml(announce);
    }

    public String getFullNews() {
        return mFullNews;
    }

    public void setFullNews(String fullNews) {
        mFullNews = TranscrypterUtils.getNormalHtml(fullNews);
    }

    public String getPic() {
        return mPic;
    }

    public void setPic(String pic) {
        // The picture value is stored raw, with no HTML conversion.
        mPic = pic;
    }

    public int getNewsCount() {
        return mNewsCount;
    }

    public void setNewsCount(int newsCount) {
        mNewsCount = newsCount;
    }
}
