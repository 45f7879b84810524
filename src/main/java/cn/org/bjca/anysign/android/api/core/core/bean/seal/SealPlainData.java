package cn.org.bjca.anysign.android.api.core.core.bean.seal;

/** Plain data of a seal signature. */
public class SealPlainData {
}
