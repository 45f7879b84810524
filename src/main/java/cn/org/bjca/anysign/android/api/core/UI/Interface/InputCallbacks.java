package cn.org.bjca.anysign.android.api.core.UI.Interface;

/**
 * Callbacks of the comment input panels.
 */
public interface InputCallbacks {
    /** Told when the edited comment text changes. */
    interface EditUpdateListener {
        void onEditUpdate();
    }
}
