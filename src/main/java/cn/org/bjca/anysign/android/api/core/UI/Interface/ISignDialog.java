package cn.org.bjca.anysign.android.api.core.UI.Interface;

/**
 * Marks a class as a signature dialog.
 */
public interface ISignDialog {
}
