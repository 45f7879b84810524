package cn.org.bjca.anysign.android.api.core.domain;

/**
 * Which kind of input produced a SignResult: a handwritten signature, a comment, or both.
 */
public enum SignatureType {
    SIGN_TYPE_SIGN,
    SIGN_TYPE_COMMENT,
    SIGN_TYPE_SIGN_COMMENT
}
