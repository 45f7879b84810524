package cn.org.bjca.anysign.android.api.core.domain;

/**
 * Format of an attachment or an evidence item.
 */
public enum DataType {
    IMAGE_PNG,
    IMAGE_GIF,
    IMAGE_JPEG,
    MEDIA_AU,
    MEDIA_AIFF,
    MEDIA_WAVE,
    MEDIA_MIDI,
    MEDIA_MP4,
    MEDIA_M4V,
    MEDIA_3G2,
    MEDIA_3GP2,
    MEDIA_3GP,
    MEDIA_3GPP
}
