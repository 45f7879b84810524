/*
 * Handles touches on a SignView's confirm and cancel buttons: a press swaps in the pressed
 * drawable and a release restores the normal one. Releasing confirm saves the input and closes the
 * view; releasing cancel closes it and reports cancellation. Touches on any other view return
 * false, so they pass through.
 */
package cn.org.bjca.anysign.android.api.core;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import cn.org.bjca.anysign.android.api.config.ConfigManager;

/**
 * The Class ConfirmButtonTouchListener.
 */
class ConfirmButtonTouchListener implements View.OnTouchListener {

    /** The container view. */
    final SignView owner;

    /** The cancel button. */
    private final ImageButton cancelButton;

    /** The config manager. */
    private final ConfigManager configManager;

    /** The ok button. */
    private final ImageButton okButton;

    /**
     * Instantiates a new sign button touch listener.
     *
     * @param containerView the container view
     * @param okBtn the ok btn
     * @param configManager the config manager
     * @param cancelBtn the cancel btn
     */
    ConfirmButtonTouchListener(SignView containerView,
                                      ImageButton okBtn,
                                      ConfigManager configManager,
                                      ImageButton cancelBtn) {
        this.owner = containerView;
        this.okButton = okBtn;
        this.configManager = configManager;
        this.cancelButton = cancelBtn;
    }

    @Override
    public boolean onTouch(View v,
                           MotionEvent event) {
        if (v.equals(okButton)) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                v.setBackgroundDrawable(configManager.getOKP());
                return true;
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                v.setBackgroundDrawable(configManager.getOK());
                // distinguish mode requires content before confirming
                if (owner.signConfig.isdistinguish && SignState.getInstance().enabled && !owner.inputHandler.hasContent()) {
                    // In distinguish mode with SignState enabled, a release with no content does
                    // nothing beyond restoring the button image.
                    return false;
                }

                if (owner.inputHandler.isReady()) {
                    owner.hasResult = true;
                    // save runs before onConfirm so the callback sees the stored result. When
                    // isReady is false, the release only restores the image.
                    owner.inputHandler.save();
                    owner.confirmed = true;

                    if (owner.callback != null) {
                        owner.callback.onConfirm();
                    }

                    owner.close();
                }

                // 已交由签名框处理
                return false;
            }
            // Other actions on the ok button, such as moves, are consumed.
            return true;
        } else if (v.equals(cancelButton)) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                v.setBackgroundDrawable(configManager.getCancelP());
                return true;
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                v.setBackgroundDrawable(configManager.getCancel());
                // The view is closed before the callback runs. Input is saved on cancel only when
                // a callback exists and ConfigManager holds a bitmap buffer.
                owner.close();

                if (owner.callback != null) {
                    if (configManager.getBitmapBuffer() != null) {
                        owner.inputHandler.save();
                    }
                    owner.callback.onCancel();
                }
            }
            return true;
        } else {
            // 不是预期按钮，放行
            return false;
        }
    }
}
