package cn.org.bjca.anysign.android.api.core.core.bean.signature;

/** Pen track and identity of a signature. */
public class PlainData {
    public P10Data P10Data;
    public CertOID CertOID;
}
