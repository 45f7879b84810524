/*
 * A product list item with an id, name, description, image, label and detail URL; the getters map
 * null to "".
 */
package com.dallelix.insurance.modules.appmain.jsonbean;

import com.dallelix.insurance.appbase.UrlResolver;
import com.dallelix.insurance.modulebase.DataBaseItem;

public class Product extends DataBaseItem {
    private String id;
    private String name;
    private String description;
    private String imgUrl;
    private String label;
    private String detailUrl;



    public String getId() {
        return id == null ? "" : id;
    }

    public void setId(String id) {
    }

    public String getName() {
        return name == null ? "" : name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The desc accessors read and write the description field.
     */
    public String getDesc() {
        return description == null ? "" : description;
    }

    public void setDesc(String desc) {
        this.description = desc;
    }

    public String getLabel() {
        return label == null ? "" : label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getImgUrl() {
        // Only a non-null imgUrl goes through UrlResolver; null returns "" without resolving,
        // while detailUrl is returned as stored.
        return imgUrl == null ? "" : UrlResolver.resolveUrl(imgUrl);
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getDetailUrl() {
        return detailUrl == null ? "" : detailUrl;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }
}
