/*
 * Lazily created singleton that holds one comment signing session: the chosen comment id, its
 * CommentObj, the open SignView, the pending SignResult and the spans of each confirmed comment.
 * Callers set the context and comment id, then call showDialog. showDialog finds the CommentObj in
 * the memcache, builds and prepares the SignView, and attaches a CommentSignListener that fills in
 * the result. reset drops the singleton, so the next getInstance builds a fresh manager.
 */
package cn.org.bjca.anysign.android.api.core;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;

import cn.org.bjca.anysign.android.api.Interface.OnSignatureResultListener;
import cn.org.bjca.anysign.android.api.config.ConfigManager;
import cn.org.bjca.anysign.android.api.core.UI.CharacterSpan;
import cn.org.bjca.anysign.android.api.core.domain.SignResult;
import cn.org.bjca.anysign.android.api.core.domain.SignatureType;
import cn.org.bjca.anysign.android.api.exceptions.AnySignLogger;

public class CommentSignManager {
    SignView dialog;

    CommentObj comment;

    private static volatile CommentSignManager instance = null;

    private AnySignMemcache memcache;

    ConfigManager config;

    SignResult result;

    OnSignatureResultListener listener;

    private CommentSignManager() {
        memcache = AnySignMemcache.getInstance();
        config = ConfigManager.getInstance(context);
        config.clearBuffer();
        listener = memcache.getResultListener();
    }

    /**
     * Double-checked locking, which relies on the instance field being volatile.
     */
    public static CommentSignManager getInstance() {
        if (instance == null) {
            synchronized (CommentSignManager.class) {
                if (instance == null) {
                    instance = new CommentSignManager();
                }
            }
        }
        return instance;
    }

    /**
     * -1 means no comment is selected; reset restores it.
     */
    int commentId = -1;
    /**
     * Maps a comment id to the character spans of its last confirmed signature.
     */
    SparseArray<CharacterSpan[]> bitmaps = new SparseArray<>();

    public void setCommentId(int commentId) {
        this.commentId = commentId;
    }

    private Context context;

    public void setContext(Context context) {
        this.context = context;
    }

    public int showDialog() {
        // The first comment whose Cid equals commentId is chosen.
        for (Signature signature : memcache.getCommentObjs()) {
            if (signature.Cid == commentId) {
                comment = (CommentObj) signature;
                break;
            }
        }
        dialog = new SignView(comment.mass_dlg_type, context, comment,
                null);
        result = new SignResult();
        // Errors from prepare or getView are logged, but only OutOfMemoryError is reported to the
        // listener, with resultCode ERROR_OUT_OF_MEMORY.
        try {
            dialog.prepare();
            view = SignView
                    .getView(comment.mass_dlg_type);
        } catch (Throwable e) {
            String msg = e.getMessage();
            if (msg != null) {
                AnySignLogger.w_full(msg);
            }
            if (e instanceof java.lang.OutOfMemoryError) {

                if (listener != null) {
                    // signIndex is the comment id relative to 300
                    result.signIndex = commentId - 300;
                    result.signType = SignatureType.SIGN_TYPE_COMMENT;
                    result.resultCode = SignatureAPI.ERROR_OUT_OF_MEMORY;
                    listener.onSignResult(result);
                }

            }
        }
        // The confirm listener is attached even after a failed prepare.
        dialog.setOnConfirmListener(new CommentSignListener(this));
        // Returns 0 in every case, so callers learn of failures only through the listener.
        return 0;
    }

    private View view;

    /**
     * Stays null until showDialog gets a view, and becomes null again after reset.
     */
    public View getView() {
        return view;
    }

    public void reset() {
        // Only the static reference is dropped, so the next getInstance also fetches the result
        // listener again.
        instance = null;
        view = null;
        memcache = null;
        comment = null;
        commentId = -1;
        config = null;
        bitmaps.clear();
    }
}
