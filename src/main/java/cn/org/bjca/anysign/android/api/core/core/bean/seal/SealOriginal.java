package cn.org.bjca.anysign.android.api.core.core.bean.seal;

/** Hash of the document a seal is put on. */
public class SealOriginal {
    public String hashBase64;
}
