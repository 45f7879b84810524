/*
 * Wraps the product list and loads a cached instance from AppDataStore under a key made from the
 * class name.
 */
package com.dallelix.insurance.modules.appmain.jsonbean;

import com.dallelix.insurance.appbase.AppDataStore;
import com.dallelix.insurance.modulebase.DataBaseItem;

import java.util.ArrayList;
import java.util.List;

public class ProductInfo extends DataBaseItem {

    private static final String CACHE_KEY = ProductInfo.class.getName();

    private List<Product> products;

    public static ProductInfo get() {
        ProductInfo productInfo = (ProductInfo) AppDataStore.instance.getValue("", CACHE_KEY);
        // A missing cache entry yields a new empty instance, which is not put into the store.
        return productInfo == null ? new ProductInfo() : productInfo;
    }

    public List<Product> getProducts() {
        // A null list yields a new empty list each time; items added to it are not kept.
        return products == null ? new ArrayList<Product>() : products;
    }

    public void setProducts(List<Product> products) {
        this.products = products;
    }


}
