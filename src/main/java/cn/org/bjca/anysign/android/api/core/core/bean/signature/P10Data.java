package cn.org.bjca.anysign.android.api.core.core.bean.signature;

/** Certificate request part of the plain data. */
public class P10Data {
}
