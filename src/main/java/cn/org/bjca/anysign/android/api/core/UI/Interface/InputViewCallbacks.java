package cn.org.bjca.anysign.android.api.core.UI.Interface;

/**
 * Callbacks of the comment input views.
 */
public interface InputViewCallbacks {
    /** Told when the writer finished a piece of input. */
    interface InputViewListener {
        void onInputFinished();
    }
}
