package cn.org.bjca.anysign.android.api.core.core.bean.signature;

/** Extra information of a datagram. */
public class ExtInfo {
}
