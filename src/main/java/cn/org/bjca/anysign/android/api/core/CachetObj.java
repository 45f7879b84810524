package cn.org.bjca.anysign.android.api.core;

/**
 * 印章信息 carried in the datagram's CachetArray.
 */
public class CachetObj {
}
