/*
 * Touch handler for a drawing dialog's OK, pen/eraser and cancel buttons, sharing the reader's
 * state. OK confirms once the drawing view has a signature: it flushes the view, sets the
 * confirming and confirmed flags, calls onConfirm and closes the dialog. The pen button toggles
 * the reader's penMode, switching the drawing view between pen and eraser. Cancel closes the
 * dialog and notifies onCancel after an optional flush.
 */
package cn.org.bjca.anysign.android.api.core;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import cn.org.bjca.anysign.android.api.config.ConfigManager;

class PenTouchListener implements View.OnTouchListener {
    final ClassIdReader classIdReader;
    private final ImageButton okButton;
    private final ConfigManager configManager;
    private final ImageButton penButton;
    private final ImageButton cancelButton;

    PenTouchListener(ClassIdReader reader, ImageButton okButton, ConfigManager configManager, ImageButton penButton, ImageButton cancelButton) {
        this.classIdReader = reader;
        this.okButton = okButton;
        this.configManager = configManager;
        this.penButton = penButton;
        this.cancelButton = cancelButton;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (view.equals(this.okButton)) {
            //如果点击确定...
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                view.setBackgroundDrawable(this.configManager.getOKP());
                // DOWN is consumed so the following UP reaches this button.
                return true;
            }
            //如果松开确定...
            else if (event.getAction() == MotionEvent.ACTION_UP) {
                view.setBackgroundDrawable(this.configManager.getOK());
                // Releasing OK without a signature only resets the background.
                if (this.classIdReader.drawingView.hasSignature()) {
                    this.classIdReader.confirming = true;
                    this.classIdReader.drawingView.flushBuffer();
                    this.classIdReader.confirmed = true;
                    if (this.classIdReader.confirmListener != null) {
                        this.classIdReader.confirmListener.onConfirm();
                    }
                    this.classIdReader.closeDialog();
                    return false;
                }
            } else {
                return true;
            }
            return false;
        }
        //如果点击笔/橡皮..
        else if (view.equals(this.penButton)) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // The pressed image follows the current mode: pen pressed in pen mode, eraser
                // pressed otherwise.
                view.setBackgroundDrawable(this.classIdReader.penMode ? this.classIdReader.configManager.getPenP() : this.classIdReader.configManager.getEraserP());
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                // On release the mode flips, and the background shows the tool just chosen; e.g.
                // from pen mode the button shows the eraser and useEraser is called.
                if (this.classIdReader.penMode) {
                    view.setBackgroundDrawable(this.classIdReader.configManager.getEraser());
                    this.classIdReader.drawingView.useEraser();
                    // penMode must change together with the drawing view's tool, since the next
                    // press reads it to choose both images and direction.
                    this.classIdReader.penMode = false;
                    return false;
                } else {
                    view.setBackgroundDrawable(this.classIdReader.configManager.getPen());
                    this.classIdReader.drawingView.usePen();
                    this.classIdReader.penMode = true;
                    return false;
                }
            } else {
                // Other actions such as MOVE are consumed without any change.
                return true;
            }
            return true;
        }
        //如果点击取消或者松开取消...
        else if (view.equals(this.cancelButton)) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                view.setBackgroundDrawable(this.configManager.getCancelP());
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                view.setBackgroundDrawable(this.configManager.getCancel());
                // The dialog closes before onCancel. The flush happens only when a listener exists
                // and a bitmap buffer is configured.
                this.classIdReader.closeDialog();
                if (this.classIdReader.confirmListener != null) {
                    if (this.configManager.getBitmapBuffer() != null) {
                        this.classIdReader.drawingView.flushBuffer();
                    }
                    this.classIdReader.confirmListener.onCancel();
                }
            } else {
                return true;
            }
            return true;
        } else {
            // Views that are none of the three buttons are not consumed.
            return false;
        }
    }
}
