package cn.org.bjca.anysign.android.api.core.UI.Interface;

/**
 * Marks a class as an input controller.
 */
public interface InputControl {
}
