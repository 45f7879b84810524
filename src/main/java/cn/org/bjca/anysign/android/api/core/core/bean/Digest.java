package cn.org.bjca.anysign.android.api.core.core.bean;

/** Digest of the encrypted data in a datagram. */
public class Digest {
    public String Alg;
    public String Value;
}
