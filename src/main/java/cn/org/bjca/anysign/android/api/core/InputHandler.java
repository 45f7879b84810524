/*
 * Main-thread handler that drives the handwritten-comment editor. Code 1 inserts a
 * written-character bitmap as a four-character span, and code 2 selects between neighbouring
 * spans. Codes 3 to 5 show prompts, and code 6 starts recognition of the pad's stroke points on a
 * RecognizeThread with a 5-second timer. Code 7 handles the timeout. The thread reports back
 * through the reader's resultHandler, whose code 1 can in turn post code 1 here.
 */
package cn.org.bjca.anysign.android.api.core;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.widget.Toast;

import java.util.Timer;

import cn.org.bjca.anysign.android.api.core.UI.CharacterSpan;

class InputHandler extends Handler {
    final ClassIdReader classIdReader;

    InputHandler(ClassIdReader reader) {
        this.classIdReader = reader;
    }

    @Override
    public void handleMessage(Message message) {
        if (message == null) {
            return;
        }
        switch (message.what) {
            case 1: {
                // For this code, message.obj must be a Bitmap.
                CharacterSpan span = new CharacterSpan(classIdReader.context, (Bitmap) message.obj);
                // The four-character placeholder only carries the image span, which covers all
                // four characters; this is why positions are divided by 4 throughout.
                SpannableString spanString = new SpannableString("face");
                int position = classIdReader.commentEdit.getCursorPosition();
                int selectionStart = classIdReader.commentEdit.getSelectionStart();
                Editable editable = classIdReader.commentEdit.getEditableText();
                // 每个手写字占用四个字符的占位 span
                int index = position / 4;
                // Writing the last slot, e.g. index 4 of a 5-character comment, switches the tip
                // to a completion message.
                if (index == classIdReader.commentLength - 1) {
                    classIdReader.tipText.setText("输入完成！");
                }
                // A selection start inside the text means the cursor is mid-comment, so the span
                // is inserted there and the tip refreshed; otherwise it is appended at the end.
                if (selectionStart >= 0 && selectionStart < classIdReader.commentEdit.length()) {
                    span.index = index;
                    CharacterSpan[] spans = editable.getSpans(0, editable.length(), CharacterSpan.class);
                    spanString.setSpan(span, 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    classIdReader.commentEdit.insertSpan(position, spanString);
                    classIdReader.refreshTip();
                } else {
                    span.index = index;
                    spanString.setSpan(span, 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    classIdReader.commentEdit.appendSpan(spanString);
                }
                // Stroke data and the pad are reset so the next character starts blank.
                classIdReader.writingPad.resetStroke();
                classIdReader.writingPad.clear();
                break;
            }
            case 2: {
                // For this code, message.obj must be an Integer editor position.
                int position = (Integer) message.obj;
                Editable editable = classIdReader.commentEdit.getEditableText();
                CharacterSpan[] spans = editable.getSpans(0, editable.length(), CharacterSpan.class);
                // 按字序号排序
                for (int i = 0; i < spans.length; i++) {
                    for (int j = i; j < spans.length; j++) {
                        if (spans[j].index < spans[i].index) {
                            CharacterSpan temp = spans[i];
                            spans[i] = spans[j];
                            spans[j] = temp;
                        }
                    }
                }
                // Position over 4 gives the gap before that character; e.g. position 8 gives 2, so
                // the selection falls between spans[1] and spans[2].
                int index = position / 4;
                if (spans.length == 0) {
                    break;
                }
                // Index 0 and index equal to the span count are the two ends, with null marking
                // the side that has no span.
                if (index == 0) {
                    classIdReader.selectBetween(null, spans[0]);
                    break;
                }
                if (index == spans.length) {
                    classIdReader.selectBetween(spans[index - 1], null);
                    break;
                }
                classIdReader.selectBetween(spans[index - 1], spans[index]);
                break;
            }
            // Clears the pad and asks the user to write inside the input box.
            case 3:
                classIdReader.writingPad.clear();
                Toast.makeText(classIdReader.context, "请在输入框内输入", Toast.LENGTH_LONG).show();
                break;
            // Sent when the comment is already full; the pad and the status text are both cleared.
            case 4:
                Toast.makeText(classIdReader.context, "您已输入完毕", Toast.LENGTH_LONG).show();
                classIdReader.writingPad.clear();
                classIdReader.statusText.setText("");
                break;
            case 5:
                Toast.makeText(classIdReader.context, "请您将确认信息输入完毕", Toast.LENGTH_LONG).show();
                break;
            case 6: {
                // Index of the character being copied, used to pick the expected character out of
                // commentText.
                int index = classIdReader.commentEdit.getCursorPosition() / 4;
                StringBuilder points = classIdReader.writingPad.getPointBuilder();
                int strokeLength = points.length();
                // Appends the "-1,0,-1,-1" end record to the stroke points. If the stroke points
                // alone were under 10 characters, it is sent on as result 3.
                points.append("-1,");
                points.append("0,");
                points.append("-1");
                points.append(",");
                points.append("-1");
                if (strokeLength < 10) {
                    classIdReader.resultHandler.sendEmptyMessage(3);
                } else if (ConfigHolder.getInstance().isNetworkAvailable(classIdReader.context)) {
                    String character = classIdReader.commentText.subSequence(index, index + 1).toString();
                    // When GenUtil.format yields an empty string for the expected character,
                    // result 1 is sent at once and no thread is started.
                    if (GenUtil.format(character).equals("")) {
                        classIdReader.resultHandler.sendEmptyMessage(1);
                        break;
                    }
                    // The timer runs TimeoutTask after 5000 ms. Timer and thread are both kept on
                    // the reader so the result and timeout paths can stop them.
                    classIdReader.timeoutTimer = new Timer();
                    classIdReader.timeoutTimer.schedule(new TimeoutTask(this), 5000L);
                    classIdReader.recognizeThread = new RecognizeThread(this, points, character);
                    classIdReader.recognizeThread.start();
                } else {
                    classIdReader.resultHandler.sendEmptyMessage(2);
                }
                break;
            }
            case 7:
                // Only a recognition still running counts as timed out; timedOut makes
                // ResultHandler drop a late success, and ResultHandler resets it.
                if (classIdReader.recognizeThread != null) {
                    classIdReader.recognizeThread.interrupt();
                    classIdReader.recognizeThread = null;
                    classIdReader.writingPad.clear();
                    classIdReader.timedOut = true;
                    Toast.makeText(classIdReader.context.getApplicationContext(), "网络超时，请重新抄写！", Toast.LENGTH_LONG).show();
                }
                // The timer is cancelled whichever branch ran.
                classIdReader.timeoutTimer.cancel();
                break;
            default:
                break;
        }
        // Base handling runs after each case, unknown codes included.
        super.handleMessage(message);
    }
}
