/*
 * User-facing Chinese messages for photo processing and a missed face check, plus the seal
 * datagram version string.
 */
package cn.org.bjca.anysign.android.api.core.domain;

/**
 * Fixed texts of the signing API.
 */
public class Constants {
    public static final String PHOTO_ALERT_PROCESSING_PIC = "正在处理照片，请稍候...";
    public static final String PHOTO_NO_FACE_INFORM_REJECT = "未检测到人脸，请重新签名";
    public static final String SealSign_Version = "1.0";
}
