/*
 * Outer seal envelope. getJsonStr builds a fresh Serializer on each call and returns these public
 * fields as serialized text.
 */
package cn.org.bjca.anysign.android.api.core.core.bean.seal;

import cn.org.bjca.anysign.serial.Serializer;

/** Outer envelope of a seal (MSDS) datagram. */
public class SealAnySignRoot {
    public String PROModel;
    public String Version;
    public String EncKey;
    public String EncCertSN;
    public String EncData;
    public SealDigest Digest;

    public String getJsonStr() {
        return new Serializer().serialize(this);
    }
}
