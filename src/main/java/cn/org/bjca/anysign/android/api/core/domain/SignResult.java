package cn.org.bjca.anysign.android.api.core.domain;

import android.graphics.Bitmap;

/**
 * Result of one signature or comment dialog handed to OnSignatureResultListener.
 */
public class SignResult {
    public Bitmap signature;
    public SignatureType signType;
    public int signIndex;
    public int resultCode;
    public byte[] eviPic;
    public String pointStack;

    public SignResult() {
    }
}
