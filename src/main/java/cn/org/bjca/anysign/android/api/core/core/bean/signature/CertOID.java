package cn.org.bjca.anysign.android.api.core.core.bean.signature;

/** Identity of the signer and the biometric features. */
public class CertOID {
    public String IDNumber;
    public String IDType;
    public BioFeature BioFeature;
}
