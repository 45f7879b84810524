/*
 * Holds the detail fields of one video content item together with its trainer's details. String
 * getters return an empty string for null; pic, url and trainerImgHeader are also passed through
 * UrlResolver.resolveUrl, while the numeric fields are returned raw.
 */
package com.dallelix.insurance.modules.study.jsonbean;

import com.dallelix.insurance.appbase.UrlResolver;
import com.dallelix.insurance.modulebase.DataBaseItem;

public class VideoInfo extends DataBaseItem {

    public String menuId;
    public String contentId;
    public String title;
    public String pic;
    public String profile;
    public String url;
    public String type;
    /**
     * Primitive counts default to 0 when never set, so a zero here cannot tell an unset value from
     * a real zero.
     */
    public int reading;
    public int ranges;
    public String trainerIntroduction;
    public String trainerName;
    public String trainerImgHeader;
    public String label;
    /**
     * Stored as a raw long with no unit conversion in this class.
     */
    public long creatTime;
    public String collection;

    public String getMenuId() {
        return menuId == null ? "" : menuId;
    }

    public String getContentId() {
        return contentId == null ? "" : contentId;
    }

    public String getTitle() {
        return title == null ? "" : title;
    }

    public String getPic() {
        return pic == null ? "" : UrlResolver.resolveUrl(pic);
    }

    public String getProfile() {
        return profile == null ? "" : profile;
    }

    /**
     * Like getPic, a non-null url is returned only after UrlResolver.resolveUrl; a null url gives
     * an empty string, which callers should check before loading.
     */
    public String getUrl() {
        return url == null ? "" : UrlResolver.resolveUrl(url);
    }

    public String getType() {
        return type == null ? "" : type;
    }

    public int getReading() {
        return reading;
    }

    public int getRanges() {
        return ranges;
    }

    public String getTrainerIntroduction() {
        return trainerIntroduction == null ? "" : trainerIntroduction;
    }

    public String getTrainerName() {
        return trainerName == null ? "" : trainerName;
    }

    public String getTrainerImgHeader() {
        return trainerImgHeader == null ? "" : UrlResolver.resolveUrl(trainerImgHeader);
    }

    public String getLabel() {
        return label == null ? "" : label;
    }

    public long getCreatTime() {
        return creatTime;
    }

    public String getCollection() {
        return collection == null ? "" : collection;
    }

}
