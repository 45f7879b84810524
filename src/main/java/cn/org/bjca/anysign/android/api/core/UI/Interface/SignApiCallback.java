package cn.org.bjca.anysign.android.api.core.UI.Interface;

/**
 * Marks a class as a callback target of the signing API.
 */
public interface SignApiCallback {
}
