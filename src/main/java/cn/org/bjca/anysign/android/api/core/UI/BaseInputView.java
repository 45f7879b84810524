/*
 * Abstract base for a comment dialog's writing view. The constructor builds a CanvasPanel from the
 * layout params and dialog attribute, sets the pen colour and hooks the write-finish event. Each
 * finished stroke then runs the subclass's onInputDone and afterwards tells the optional listener.
 */
package cn.org.bjca.anysign.android.api.core.UI;

import android.content.Context;
import android.view.ViewGroup;

import cn.org.bjca.anysign.android.api.config.ConfigManager;
import cn.org.bjca.anysign.android.api.core.UI.Interface.InputViewCallbacks;
import cn.org.bjca.anysign.android.api.core.domain.CommentInputType;
import cn.org.bjca.anysign.android.api.core.domain.SignDialogAttribute;

/**
 * Writing view of a comment dialog: after each finished stroke onInputDone runs, then the input
 * view listener is told.
 */
public abstract class BaseInputView extends CanvasPanel {
    protected final CommentInputType inputType;

    public BaseInputView(CommentInputType type, Context context, ViewGroup.LayoutParams params,
            ConfigManager configManager, SignDialogAttribute attribute,
            final InputViewCallbacks.InputViewListener listener) {
        // Fixed size applies only when both params are positive, so MATCH_PARENT or WRAP_CONTENT
        // (negative values) leave measuring to the parent. Scale 1 keeps exports at pad size.
        super(context, configManager, params.width, params.height, params.width > 0 && params.height > 0,
                1, attribute.antialias, false);
        this.inputType = type;
        setLayoutParams(params);
        setPenColor(attribute.penColor);
        setOnWriteFinishListener(new OnWriteFinishListener() {
            @Override
            public void onWriteFinish() {
                // The subclass hook always runs first; a null listener is skipped, so then only
                // onInputDone runs.
                onInputDone();
                if (listener != null) {
                    listener.onInputFinished();
                }
            }
        });
    }

    /** Runs when a stroke is finished. */
    public abstract void onInputDone();
}
