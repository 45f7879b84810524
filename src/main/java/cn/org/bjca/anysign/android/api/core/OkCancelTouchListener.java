/*
 * Touch handler for a signing dialog's OK and cancel buttons. OK confirms only when the
 * handwriting view holds a signature: it flushes that view, sets the confirming and confirmed
 * flags, notifies onConfirm and closes the dialog. Cancel closes the dialog, flushes the drawing
 * view when a bitmap buffer exists, and then notifies onCancel.
 */
package cn.org.bjca.anysign.android.api.core;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import cn.org.bjca.anysign.android.api.config.ConfigManager;

class OkCancelTouchListener implements View.OnTouchListener {
    final ClassIdReader classIdReader;
    private final ImageButton okButton;
    private final ImageButton cancelButton;
    private final ConfigManager configManager;

    OkCancelTouchListener(ClassIdReader reader, ImageButton okButton, ConfigManager configManager, ImageButton cancelButton) {
        this.classIdReader = reader;
        this.okButton = okButton;
        this.configManager = configManager;
        this.cancelButton = cancelButton;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (view.equals(this.okButton)) {
            //如果点击确定...
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                view.setBackgroundDrawable(this.configManager.getOKP());
                // Consuming DOWN keeps the gesture with the button so its UP arrives.
                return true;
            }
            //如果松开确定...
            else if (event.getAction() == MotionEvent.ACTION_UP) {
                view.setBackgroundDrawable(this.configManager.getOK());
                // Without a signature, releasing OK only restores its background.
                if (this.classIdReader.handwritingView.hasSignature()) {
                    // confirming is set before the flush and confirmed after it; onConfirm runs
                    // only once both are set.
                    this.classIdReader.confirming = true;
                    this.classIdReader.handwritingView.flushBuffer();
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
        //如果点击取消或者松开取消...
        else if (view.equals(this.cancelButton)) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                view.setBackgroundDrawable(this.configManager.getCancelP());
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                view.setBackgroundDrawable(this.configManager.getCancel());
                this.classIdReader.closeDialog();
                if (this.classIdReader.confirmListener != null) {
                    // The drawing view is flushed only when the configuration has a bitmap buffer
                    // and a listener is present to receive onCancel.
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
            // Other views are not consumed.
            return false;
        }
    }
}
