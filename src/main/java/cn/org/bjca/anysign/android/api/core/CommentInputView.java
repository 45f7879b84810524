package cn.org.bjca.anysign.android.api.core;

import android.content.Context;
import android.view.ViewGroup;

import cn.org.bjca.anysign.android.api.config.ConfigManager;
import cn.org.bjca.anysign.android.api.core.UI.InputPanel;
import cn.org.bjca.anysign.android.api.core.UI.Interface.InputCallbacks;
import cn.org.bjca.anysign.android.api.core.domain.CommentInputType;
import cn.org.bjca.anysign.android.api.core.domain.SignDialogAttribute;

/**
 * The Class CommentInputView.
 */
class CommentInputView extends InputPanel {

    /** The sign view. */
    final SignView owner;

    /**
     * Instantiates a new comment input view.
     *  @param signView the sign view
     * @param type the type
     * @param context the context
     * @param params the params
     * @param configManager the config manager
     * @param dialogAttribute the dialog attribute
     * @param editUpdateListener the edit update listener
     */
    CommentInputView(SignView signView,
                            CommentInputType type,
                            Context context,
                            ViewGroup.LayoutParams params,
                            ConfigManager configManager,
                            SignDialogAttribute dialogAttribute,
                            InputCallbacks.EditUpdateListener editUpdateListener) {

        // Java runs super first, so owner is still null while the InputPanel constructor runs. Any
        // overridden method it calls would see a null owner.
        super(type, context, params, configManager, dialogAttribute, editUpdateListener);
        owner = signView;
    }

    /**
     * Empty override: this panel adds no preparation step and does not use owner here.
     */
    @Override
    public void prepare() {

    }

}
