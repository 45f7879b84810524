/*
 * Holds one study content item as strings; every getter returns an empty string for a null field,
 * and getPic also passes pic through UrlResolver.resolveUrl.
 */
package com.dallelix.insurance.modules.study.jsonbean;

import com.dallelix.insurance.appbase.UrlResolver;

import java.io.Serializable;

/**
 * Implements Serializable instead of extending DataBaseItem like the other beans here, so
 * instances can be placed in an Intent extra or Bundle as a Serializable.
 */
public class StudyDTO implements Serializable {

    public String contentId;
    public String title;
    public String pic;
    public String reading;
    public String label;
    public String trainerName;

    public String status;

    public String type;

    public String getContentId() {
        return contentId == null ? "" : contentId;
    }

    public String getTitle() {
        return title == null ? "" : title;
    }

    public String getPic() {
        return pic == null ? "" : UrlResolver.resolveUrl(pic);
    }

    public String getReading() {
        return reading == null ? "" : reading;
    }

    public String getLabel() {
        return label == null ? "" : label;
    }

    public String getTrainerName() {
        return trainerName == null ? "" : trainerName;
    }

    public String getType() {
        return type == null ? "" : type;
    }

    public String getStatus() {
        return status == null ? "" : status;
    }

}
