package cn.org.bjca.anysign.android.api.core.UI;

/**
 * Callbacks of the comment editor.
 */
public class CommentEditor {
    /** Told when the written comment changes. */
    public interface SignCallback {
        void onContentChanged();
    }
}
