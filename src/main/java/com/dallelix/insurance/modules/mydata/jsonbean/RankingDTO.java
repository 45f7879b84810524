/*
 * One ranking entry with rank, income, name, location and avatar address as strings. Getters
 * return "" for null, and the avatar getter also resolves the address.
 */
package com.dallelix.insurance.modules.mydata.jsonbean;

import com.dallelix.insurance.appbase.UrlResolver;
import com.dallelix.insurance.modulebase.DataBaseItem;

public class RankingDTO extends DataBaseItem {
    public String ranking;
    public String income;
    public String name;
    public String location;
    public String imgHeader;

    public String getRanking() {
        return ranking == null ? "" : ranking;
    }

    public String getIncome() {
        return income == null ? "" : income;
    }

    public String getName() {
        return name == null ? "" : name;
    }

    public String getLocation() {
        return location == null ? "" : location;
    }

    public String getImgHeader() {
        // Null short-circuits to "", so resolveUrl is only called with a non-null address.
        return imgHeader == null ? "" : UrlResolver.resolveUrl(imgHeader);
    }
}
