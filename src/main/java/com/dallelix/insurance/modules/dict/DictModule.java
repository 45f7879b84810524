/*
 * Registers the dictionary module. init creates and initializes the repository, getExtension
 * returns it cast to the caller's chosen type, and no routes are handled here. DictType lists the
 * dictionaries by server key, each with a flag that selects where it is loaded from.
 */
package com.dallelix.insurance.modules.dict;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.dallelix.insurance.modulebase.Module;
import com.dallelix.insurance.modulebase.ModuleLifecycle;
import com.dallelix.insurance.modulebase.RouteContext;
import com.dallelix.insurance.modules.dict.repository.DictRepositoryImpl;

public class DictModule implements Module {
    private DictRepositoryImpl repository;

    @Override
    public void init(Context context) {
        repository = new DictRepositoryImpl();
        repository.initialize(context, this);
    }

    /**
     * The cast is unchecked, so asking for a type the repository does not implement fails at the
     * call site.
     */
    @SuppressWarnings("unchecked")
    @Override
    public <T extends ModuleLifecycle> T getExtension() {
        return (T) repository;
    }

    @Override
    public String getModuleName() {
        return "dict_module";
    }

    @Override
    public boolean handleRoute(Activity activity, String module, Bundle param, RouteContext context) {
        // Always returns false, so this module handles no route.
        return false;
    }

    /**
     * key is the request key and the base of the cache key. type 1 tells the repository to read
     * the local dictionary when no company id is given; 0 always goes through the server or the
     * cache.
     */
    public enum DictType {
        COUNTRY("country", 0),          // 国籍
        DEGREE("degree", 0),            // 学历
        MARRIAGE_STATUS("marriagestatus", 0),   // 婚姻状况
        PERMIT_TYPE("permitType", 0),      // 证件类型
        RELATION_SHIP("relationships", 0),  // 和本人关系
        VOCATION("vocation", 0),            // 职业
        AREA("area", 0),                    // 地区
        /**
         * GENDER is the only constant flagged 1.
         */
        GENDER("gender", 1),                // 性别
        CUSTOMER_CHANNEL("customerChannel", 0),     // 客户来源
        AGENT_LEVEL("agentJobLevel", 0),          // 代理人级别
        HEAD_SHIP("headship", 0),
        PAYINTV("payintv", 0),                  // 缴费期间
        COMPANY("companyId", 0),                // 分公司
        INDUSTRY_TYPE("industrytype", 0),
        INCOME_SOURCE("incomeSource", 0),
        PERSON_RELATION("personrelation", 0),
        PRODUCT_TYPE("productTypeId", 0);

        public String key;
        public int type;

        DictType(String key, int type) {
            this.key = key;
            this.type = type;
        }
    }
}
