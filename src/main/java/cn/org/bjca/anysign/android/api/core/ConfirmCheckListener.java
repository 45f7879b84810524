/*
 * Reacts to the end of a stroke on the writing pad by posting one message to the reader's input
 * handler: 6 to start character recognition, 1 with the pad's bitmap to insert it directly, or 4
 * when the comment is already full. The pad's new-input flag is read and cleared first, so each
 * stroke is submitted once.
 */
package cn.org.bjca.anysign.android.api.core;

import android.graphics.Bitmap;
import android.os.Message;

import cn.org.bjca.anysign.android.api.core.UI.CanvasPanel;

class ConfirmCheckListener implements CanvasPanel.OnWriteFinishListener {
    final ClassIdReader classIdReader;

    ConfirmCheckListener(ClassIdReader reader) {
        this.classIdReader = reader;
    }

    @Override
    public void onWriteFinish() {
        // Nothing written since the last check means there is nothing to submit.
        if (!classIdReader.writingPad.hasNewInput)
            return;
        classIdReader.writingPad.hasNewInput = false;
        // Each handwritten character takes four editor characters, so dividing by 4 gives a
        // character count; e.g. commentLength 5 and cursor 16 gives 4 < 5, so one more character
        // is accepted. Both the cursor slot and the total text must be under the limit.
        if (this.classIdReader.commentEdit.getCursorPosition() / 4 < this.classIdReader.commentLength && this.classIdReader.commentEdit.getInputText().length() / 4 < this.classIdReader.commentLength ) {
            // Recognition is used only when the dialog asks for it and the shared ConfigHolder has
            // it enabled.
            if(this.classIdReader.dialogAttribute.isdistinguish && ConfigHolder.getInstance().recognitionEnabled){
                Message message = this.classIdReader.inputHandler.obtainMessage();
                message.what = 6;
                this.classIdReader.inputHandler.sendMessage(message);
            }else{
                Bitmap bitmap = this.classIdReader.getInputBitmap();
                Message message = this.classIdReader.inputHandler.obtainMessage();
                message.what = 1;
                message.obj = bitmap;
                this.classIdReader.inputHandler.sendMessage(message);
            }
            return;
        } else {
            Message message = this.classIdReader.inputHandler.obtainMessage();
            message.what = 4;
            this.classIdReader.inputHandler.sendMessage(message);
        }
    }
}
