/*
 * An input view for the comment reader whose construction is entirely delegated to BaseInputView,
 * with completion of input handled as a no-op.
 */
package cn.org.bjca.anysign.android.api.core;

import android.content.Context;
import android.view.ViewGroup;

import cn.org.bjca.anysign.android.api.config.ConfigManager;
import cn.org.bjca.anysign.android.api.core.UI.BaseInputView;
import cn.org.bjca.anysign.android.api.core.UI.Interface.InputViewCallbacks;
import cn.org.bjca.anysign.android.api.core.domain.CommentInputType;
import cn.org.bjca.anysign.android.api.core.domain.SignDialogAttribute;

class EmptyInputView
        extends BaseInputView {
    final ClassIdReader classIdReader;

    /**
     * Every setting goes straight to BaseInputView; the reader reference is stored after the super
     * call, as Java requires.
     */
    EmptyInputView(ClassIdReader classIdReader, CommentInputType inputType, Context context, ViewGroup.LayoutParams layoutParams, ConfigManager configManager, SignDialogAttribute dialogAttribute, InputViewCallbacks.InputViewListener inputViewListener) {
        super(inputType, context, layoutParams, configManager, dialogAttribute, inputViewListener);
        this.classIdReader = classIdReader;
    }

    /**
     * Completing input has no effect in this view.
     */
    @Override
    public void onInputDone() {
    }
}
