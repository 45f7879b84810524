package cn.org.bjca.anysign.android.api.core.domain;

/**
 * What a piece of biometric evidence shows.
 */
public enum BioType {
    PHOTO_SIGNER_IDENTITY_CARD_FRONT,
    SOUND_SIGNER_OTHER,
    VIDEO_SIGNER_ACTIVE_OTHER
}
