/*
 * Holds the process-wide lists of signature, comment, data and cachet objects, plus the current
 * signer and seal id, all reached through the lazily created singleton from getInstance. The
 * getters hand out the live lists, so callers add to and read from the same storage. clearAll
 * empties the lists and resets signer and sealId.
 */
package cn.org.bjca.anysign.android.api.core;

import cn.org.bjca.anysign.android.api.Interface.OnSignatureResultListener;

import java.util.ArrayList;

/**
 * 签名中心memcache容器，缓存实现一体化接口中关联的刷新自增的数据
 */
public class AnySignMemcache {
    
    private ArrayList<Signature> signatures = new ArrayList<Signature>();
    
    private ArrayList<SignatureObj> signatureObjs = new ArrayList<SignatureObj>();
    /** The commentObjs. */
    private ArrayList<CommentObj> commentObjs = new ArrayList<CommentObj>();

    /** The data objs. */
    private ArrayList<DataObj> dataObjs = new ArrayList<DataObj>();

    /** The cachet objs. */
    private ArrayList<CachetObj> cachetObjs = new ArrayList<CachetObj>();

    /**
     * Unlike the other fields this is static, and clearAll does not reset it, so a registered
     * result listener outlives a cache clear.
     */
    private static OnSignatureResultListener resultListener;

    private String sealId;

    private String signer;

    /**
     * 静态实例对象.
     */
    private volatile static AnySignMemcache instance;

    private AnySignMemcache() {
    }

    /**
     * 实例化对象.
     * 
     * @return 静态实例对象
     */
    public static AnySignMemcache getInstance() {

        // This is double-checked locking. The volatile field lets the unsynchronized first check
        // see a fully built instance, and the second check inside the lock stops two threads from
        // each creating one.
        if (instance == null) {
            synchronized (AnySignMemcache.class) {
                if (instance == null) {
                    instance = new AnySignMemcache();
                }
            }
        }
        return instance;
    }

    protected OnSignatureResultListener getResultListener() {
        return resultListener;
    }

    protected void setResultListener(OnSignatureResultListener resultListener) {
        AnySignMemcache.resultListener = resultListener;
    }

    protected void setSigner(String signer) {
        this.signer = signer;
    }

    protected String getSigner() {
        return signer;
    }

    protected void setSealId(String sealId) {
        this.sealId = sealId;
    }

    protected String getSealId() {
        return sealId;
    }

    /**
     * 清空所有缓存容器数据.
     */
    public void clearAll() {
        // The current list objects are cleared in place, so any list reference handed out earlier,
        // or passed in through setCachets or setDatas, is emptied too.
        signatureObjs.clear();
        signatures.clear();
        commentObjs.clear();
        dataObjs.clear();
        cachetObjs.clear();
        signer = null;
        sealId = null;
    }

    protected ArrayList<DataObj> getDataObjs() {
        return dataObjs;
    }

    protected ArrayList<CachetObj> getCachetObjs() {
        return cachetObjs;
    }

    /**
     * Gets comment objs.
     *
     * @return the comment objs
     */
    public ArrayList<CommentObj> getCommentObjs() {
        return commentObjs;
    }

    public ArrayList<SignatureObj> getSignatureObjs() {
        return signatureObjs;
    }

    public ArrayList<Signature> getSignatures() {
        return signatures;
    }

    /**
     * 印章集合.
     * @param cachets the cachets
     */
    public void setCachets(ArrayList<CachetObj> cachets) {
        // This replaces the list reference instead of copying it. Later changes to the caller's
        // list show through getCachetObjs, and a list obtained before this call is no longer the
        // cached one.
        this.cachetObjs = cachets;
    }

    /**
     * data集合.
     *
     * @param datas the datas
     */
    public void setDatas(ArrayList<DataObj> datas) {
        this.dataObjs = datas;
    }
}
