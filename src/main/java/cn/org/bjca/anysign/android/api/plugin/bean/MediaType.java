package cn.org.bjca.anysign.android.api.plugin.bean;

/**
 * Kind of media a recording listener receives.
 */
public enum MediaType {
    MEDIA_TYPE_AUDIO
}
