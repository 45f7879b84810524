package cn.org.bjca.anysign.android.api.core.core.bean.signature;

/** Time stamp of a signature. */
public class TimeTag {
}
