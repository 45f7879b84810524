package cn.org.bjca.anysign.android.api.core.domain;

/**
 * 签名书写方式: Normal is the single pad, SuperSign the two-pane pad.
 */
public enum SignInputType {
    Normal,
    SuperSign
}
