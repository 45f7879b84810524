package cn.org.bjca.anysign.android.api.core;

import cn.org.bjca.anysign.serial.annotation.SerialField;

/**
 * One stamped position of a seal signature; imageData is the Base64 image.
 */
public class SealSignItem {
    @SerialField
    public String imageData;
}
