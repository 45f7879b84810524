/*
 * Touch handler shared by the comment dialog's OK, cancel and backspace buttons. It swaps each
 * button between pressed and normal backgrounds on DOWN and UP and acts only on UP. OK confirms
 * once the comment is fully written and no stroke or confirm is in progress. Cancel closes the
 * dialog and then notifies onCancel. Backspace deletes one written character and clears the pad.
 */
package cn.org.bjca.anysign.android.api.core;

import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

class InputButtonsTouchListener implements View.OnTouchListener {
    final ClassIdReader classIdReader;
    private final ImageButton okButton;
    private final ImageButton cancelButton;
    private final ImageButton deleteButton;

    InputButtonsTouchListener(ClassIdReader reader, ImageButton okButton, ImageButton cancelButton, ImageButton deleteButton) {
        this.classIdReader = reader;
        this.okButton = okButton;
        this.cancelButton = cancelButton;
        this.deleteButton = deleteButton;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Buttons are matched with equals against the stored references, so the touched view must
        // be the instance given to the constructor.
        if (view.equals(this.okButton)) {
            //如果点击确定...
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                view.setBackgroundDrawable(this.classIdReader.configManager.getOKP());
            }
            //如果松开确定...
            else if (event.getAction() == MotionEvent.ACTION_UP) {
                view.setBackgroundDrawable(this.classIdReader.configManager.getOK());
                // With an empty editor, releasing OK only restores the background.
                if (this.classIdReader.commentEdit.length() != 0) {
                    // OK is ignored while a stroke is being drawn, and the confirming flag stops a
                    // second release from confirming again.
                    if (this.classIdReader.writingPad.isWriting)
                        return false;
                    if(this.classIdReader.confirming) {
                    	return false;
                    }
                    // Fewer than commentLength four-character slots means the comment is
                    // incomplete; e.g. length 5 with 16 editor characters gives 4 < 5, so message
                    // 5 asks the user to finish.
                    boolean result = this.classIdReader.commentEdit.getEditableText().length() / 4 < this.classIdReader.commentLength ? true : false;
                    if (result) {
                        Message message = this.classIdReader.inputHandler.obtainMessage();
                        message.what = 5;
                        this.classIdReader.inputHandler.sendMessage(message);
                        return false;
                    }
                    // Both flags are set before onConfirm runs, so the listener and later checks
                    // already see the dialog as confirmed.
                    this.classIdReader.confirming = true;
                    this.classIdReader.confirmed = true;
                    if (this.classIdReader.confirmListener != null) {
                        this.classIdReader.confirmListener.onConfirm();
                    }
                    this.classIdReader.closeDialog();
                    return false;
                }
                return false;
            }
        }
        //如果点击取消或者松开取消...
        else if (view.equals(this.cancelButton)) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                view.setBackgroundDrawable(this.classIdReader.configManager.getCancelP());
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                view.setBackgroundDrawable(this.classIdReader.configManager.getCancel());
                // The dialog is closed before onCancel is delivered.
                this.classIdReader.closeDialog();
                if (this.classIdReader.confirmListener != null) {
                    this.classIdReader.confirmListener.onCancel();
                }
            } else {
                // Other actions are consumed so the gesture stays with this button.
                return true;
            }
            return true;
        }
        //如果是退格键...
        else if (view.equals(this.deleteButton)) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                view.setBackgroundDrawable(this.classIdReader.configManager.getDeleteP());
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                view.setBackgroundDrawable(this.classIdReader.configManager.getDelete());
                // deleteCharacter reports whether a character was removed, and the pad is cleared
                // only then.
                boolean result = this.classIdReader.commentEdit.getSelectionStart() != this.classIdReader.commentEdit.length() ?
                        this.classIdReader.commentEdit.deleteCharacter() : this.classIdReader.commentEdit.deleteCharacter();
                if (result) {
                    this.classIdReader.writingPad.clear();
                }
                return false;
            } else {
                return true;
            }
            return true;
        } else {
            // Views other than the three buttons are not consumed.
            return false;
        }
        // Reached for OK on every action except UP, including DOWN, so the button keeps receiving
        // the rest of the gesture.
        return true;
    }
}
