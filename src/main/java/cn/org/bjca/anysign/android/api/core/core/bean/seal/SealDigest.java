package cn.org.bjca.anysign.android.api.core.core.bean.seal;

/** Digest of the encrypted data in a seal datagram. */
public class SealDigest {
    public String Alg;
    public String Value;
}
