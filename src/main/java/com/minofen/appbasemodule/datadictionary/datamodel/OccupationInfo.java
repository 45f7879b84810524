/*
 * Six string fields exposed only through getters. Nothing in the class assigns them, so an
 * instance created with new returns null from every getter. Being Serializable, it can be passed
 * through object streams and Android Bundles.
 */
package com.minofen.appbasemodule.datadictionary.datamodel;

import java.io.Serializable;

/**
 * 职业字典项：职业代码、名称、寿险/医疗等级、备注和释义
 */
public class OccupationInfo implements Serializable {
    private String code;
    private String name;
    private String lifeRating;
    private String medicalRating;
    private String remark;
    private String paraphrase;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getLifeRating() {
        return lifeRating;
    }

    public String getMedicalRating() {
        return medicalRating;
    }

    public String getRemark() {
        return remark;
    }

    public String getParaphrase() {
        return paraphrase;
    }
}
