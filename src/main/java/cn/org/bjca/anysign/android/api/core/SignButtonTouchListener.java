/*
 * Handles touches on a SignView's ok, pen and cancel buttons, swapping pressed and normal
 * drawables on down and up. Releasing ok saves and confirms when the input handler is ready,
 * without the content check ConfirmButtonTouchListener makes. Releasing the pen button toggles
 * owner.eraserMode between pen and eraser, and releasing cancel closes the view and reports
 * cancellation. Views other than the three buttons return false.
 */
package cn.org.bjca.anysign.android.api.core;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import cn.org.bjca.anysign.android.api.config.ConfigManager;

/**
 * The Class SignButtonTouchListener.
 */
class SignButtonTouchListener implements View.OnTouchListener {

    /** The container view. */
    final SignView owner;

    /** The cancel button. */
    private final ImageButton cancelButton;

    /** The config manager. */
    private final ConfigManager configManager;

    /** The pen button. */
    private final ImageButton penButton;

    /** The ok button. */
    private final ImageButton okButton;

    /**
     * Instantiates a new button touch listener.
     *
     * @param containerView the container view
     * @param okBtn the ok btn
     * @param configManager the config manager
     * @param penBtn the pen btn
     * @param cancelBtn the cancel btn
     */
    SignButtonTouchListener(SignView containerView,
                                   ImageButton okBtn,
                                   ConfigManager configManager,
                                   ImageButton penBtn,
                                   ImageButton cancelBtn) {
        this.owner = containerView;
        this.okButton = okBtn;
        this.configManager = configManager;
        this.penButton = penBtn;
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
                if (owner.inputHandler.isReady()) {
                    owner.hasResult = true;
                    // Order matters here: hasResult is set and the input saved before onConfirm,
                    // and close comes last.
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
            return true;
        } else if (v.equals(penButton)) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // The pressed image follows the icon currently shown, which is the mode the next
                // release switches to: pen while erasing, eraser while drawing.
                v.setBackgroundDrawable(owner.eraserMode ?
                        owner.buttonImages.getPenP() : owner.buttonImages.getEraserP());
                return true;
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                // eraserMode flips on every release. useEraser is called when entering it and
                // usePen when leaving it.
                if (owner.eraserMode) {
                    // Leaving eraser mode shows the eraser icon again, offering the switch back.
                    v.setBackgroundDrawable(owner.buttonImages.getEraser());
                    // 恢复画笔
                    owner.inputHandler.usePen();
                    owner.eraserMode = false;
                } else {
                    v.setBackgroundDrawable(owner.buttonImages.getPen());
                    // 启用擦除
                    owner.inputHandler.useEraser();
                    owner.eraserMode = true;
                }
                // 已交由签名框处理
                return false;
            }
            // Pen-button actions other than down and up are consumed.
            return true;
        } else if (v.equals(cancelButton)) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                v.setBackgroundDrawable(configManager.getCancelP());
                return true;
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                v.setBackgroundDrawable(configManager.getCancel());

                owner.close();

                if (owner.callback != null) {
                    // Input is saved on cancel only when a callback is registered and
                    // ConfigManager holds a bitmap buffer; close has already run by this point.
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
