/*
 * Handles recognition outcomes on the main thread. Code 1 accepts the stroke unless the request
 * already timed out, and sends the pad's bitmap to InputHandler as code 1, or sends code 4 when
 * the comment is full. Code 2 reports that no network is available, and code 3 reports a failed
 * recognition; both clear the pad. A dropped late success and code 3 both end by clearing
 * timedOut.
 */
package cn.org.bjca.anysign.android.api.core;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

class ResultHandler
        extends Handler {
    final ClassIdReader classIdReader;

    ResultHandler(ClassIdReader classIdReader) {
        this.classIdReader = classIdReader;
    }

    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);
        // Unknown codes return at once and leave timedOut unchanged.
        switch (message.what) {
            default:
                return;
            case 1:
                // A success arriving after the timeout is dropped, and the break reaches the
                // timedOut reset so the next attempt starts fresh.
                if (classIdReader.timedOut) {
                    break;
                } else {
                    if(classIdReader.timeoutTimer != null) {
                        classIdReader.timeoutTimer.cancel();
                    }
                }
                // Clearing hasNewInput stops ConfirmCheckListener from submitting the same stroke
                // again.
                classIdReader.writingPad.hasNewInput = false;
                // This is the same capacity check as ConfirmCheckListener: the cursor slot and the
                // written length, each divided by 4, must both be under commentLength.
                boolean result = this.classIdReader.commentEdit.getCursorPosition() / 4 < this.classIdReader.commentLength && this.classIdReader.commentEdit.getInputText().length() / 4 < this.classIdReader.commentLength;
                if (result) {
                    Bitmap bitmap = classIdReader.getInputBitmap();
                    Message inputMessage = this.classIdReader.inputHandler.obtainMessage();
                    inputMessage.what = 1;
                    inputMessage.obj = bitmap;
                    this.classIdReader.inputHandler.sendMessage(inputMessage);
                } else {
                    Message inputMessage = classIdReader.inputHandler.obtainMessage();
                    inputMessage.what = 4;
                    this.classIdReader.inputHandler.sendMessage(inputMessage);
                }
                // Returning here skips the timedOut reset, since this path only runs when timedOut
                // is false.
                return;
            case 2:
                if(classIdReader.timeoutTimer != null) {
                    classIdReader.timeoutTimer.cancel();
                }
                Toast.makeText(this.classIdReader.context.getApplicationContext(), "当前没有可用网络无法识别！",
                        Toast.LENGTH_LONG).show();
                this.classIdReader.writingPad.clear();
                return;
            case 3:
                if(classIdReader.timeoutTimer != null) {
                    classIdReader.timeoutTimer.cancel();
                }
                // A stored "-1" reply without a timeout shows the dialog's configured error text,
                // if that text is not empty; any other stored value is only logged.
                if (this.classIdReader.recognizeResult.equals("-1") && ! this.classIdReader.timedOut) {
                    if (!this.classIdReader.dialogAttribute.distinguishErrorText.equals("")) {
                        Toast.makeText(this.classIdReader.context.getApplicationContext(), this.classIdReader.dialogAttribute.distinguishErrorText, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Log.e("distinguish error code:", this.classIdReader.recognizeResult);
                }
                this.classIdReader.writingPad.clear();
                break;
        }
        // Reached only after a dropped late success or after code 3.
        this.classIdReader.timedOut = false;
    }
}
