/*
 * Abstract base for a comment dialog's writing pad. It builds a CanvasPanel from the layout params
 * and dialog attribute, sets the pen colour and reports each finished stroke to the edit listener.
 * Subclasses supply prepare, to be called before the panel is shown.
 */
package cn.org.bjca.anysign.android.api.core.UI;

import android.content.Context;
import android.view.ViewGroup;

import cn.org.bjca.anysign.android.api.config.ConfigManager;
import cn.org.bjca.anysign.android.api.core.UI.Interface.InputCallbacks;
import cn.org.bjca.anysign.android.api.core.domain.CommentInputType;
import cn.org.bjca.anysign.android.api.core.domain.SignDialogAttribute;

/**
 * Writing pad of a comment dialog, sized by its layout params; each finished stroke tells the
 * edit listener.
 */
public abstract class InputPanel extends CanvasPanel {
    protected final CommentInputType inputType;

    public InputPanel(CommentInputType type, Context context, ViewGroup.LayoutParams params,
            ConfigManager configManager, SignDialogAttribute attribute,
            final InputCallbacks.EditUpdateListener editUpdateListener) {
        // Both params must be positive for a fixed size, so MATCH_PARENT or WRAP_CONTENT measure
        // from the parent; scale 1 leaves exports unscaled.
        super(context, configManager, params.width, params.height, params.width > 0 && params.height > 0,
                1, attribute.antialias, false);
        this.inputType = type;
        setLayoutParams(params);
        setPenColor(attribute.penColor);
        // With a null listener no write-finish listener is set, so finished strokes notify nobody.
        if (editUpdateListener != null) {
            setOnWriteFinishListener(new OnWriteFinishListener() {
                @Override
                public void onWriteFinish() {
                    editUpdateListener.onEditUpdate();
                }
            });
        }
    }

    /** Gets the panel ready before it is shown. */
    public abstract void prepare();
}
