/*
 * Keeps the seal list, seal id and SealOriginal. Unlike AnySignMemcache it has no singleton
 * accessor, so each instance holds its own data. clearAll empties the list and nulls both other
 * fields.
 */
package cn.org.bjca.anysign.android.api.core;

import cn.org.bjca.anysign.android.api.core.core.bean.seal.SealOriginal;

import java.util.ArrayList;

/**
 * 签名中心memcache容器，缓存实现一体化接口中关联的刷新自增的数据
 */
public class AnySignSealMemcache {
    private String sealId;

    private ArrayList<SignatureSeal> seals = new ArrayList<SignatureSeal>();

    private SealOriginal sealOriginal;

    public void clearAll() {
        seals.clear();
        sealId = null;
        sealOriginal = null;
    }

    protected ArrayList<SignatureSeal> getSeals() {
        return seals;
    }

    protected SealOriginal getSealOriginal() {
        return sealOriginal;
    }

    protected void setSealOriginal(SealOriginal sealOriginal) {
        this.sealOriginal = sealOriginal;
    }

    protected void setSealId(String sealId) {
        this.sealId = sealId;
    }

    protected String getSealId() {
        return sealId;
    }
}
