package cn.org.bjca.anysign.android.api.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.Timer;

import cn.org.bjca.anysign.android.api.Interface.OnConfirmListener;
import cn.org.bjca.anysign.android.api.config.ConfigManager;
import cn.org.bjca.anysign.android.api.core.UI.CanvasPanel;
import cn.org.bjca.anysign.android.api.core.UI.CharacterSpan;
import cn.org.bjca.anysign.android.api.core.UI.CommentEditor;
import cn.org.bjca.anysign.android.api.core.UI.InputPanel;
import cn.org.bjca.anysign.android.api.core.domain.SignDialogAttribute;

/**
 * Input state of one comment dialog. In character mode the signer copies the comment text one
 * character at a time on writingPad; each accepted character goes into commentEdit as a
 * CharacterSpan. On the whiteboard the whole comment is written on drawingView. The views are
 * built by the owning SignView, which is also what closeDialog closes.
 */
class ClassIdReader {
    final SignView owner;
    final Context context;
    final ConfigManager configManager;
    final SignDialogAttribute dialogAttribute;
    /** The text to copy and its number of characters. */
    final CharSequence commentText;
    final int commentLength;
    final InputHandler inputHandler;
    final Handler resultHandler;
    private final CountClickListener tipRefresher;

    TextView tipText;
    TextView statusText;
    /** Character mode: the written characters and the pad for the next one. */
    CommentEditor commentEdit;
    InputPanel writingPad;
    /** Whiteboard: the pad, which is both the drawing view (pen and eraser) and the handwriting view. */
    CanvasPanel drawingView;
    CanvasPanel handwritingView;

    OnConfirmListener confirmListener;
    Thread recognizeThread;
    Timer timeoutTimer;
    String recognizeResult;
    boolean confirmed = false;
    boolean confirming = false;
    boolean timedOut = false;
    /** The pen (not the eraser) is active. */
    boolean penMode = true;

    ClassIdReader(SignView owner, Context context, ConfigManager configManager,
            SignDialogAttribute dialogAttribute, CharSequence commentText) {
        this.owner = owner;
        this.context = context;
        this.configManager = configManager;
        this.dialogAttribute = dialogAttribute;
        this.commentText = commentText == null ? "" : commentText;
        this.commentLength = this.commentText.length();
        this.inputHandler = new InputHandler(this);
        this.resultHandler = new ResultHandler(this);
        this.tipRefresher = new CountClickListener(this);
    }

    /** Wires the character-mode editor: tip refresh on change and on tap, gap selection on tap. */
    void attachEditor(CommentEditor editor) {
        commentEdit = editor;
        editor.setSignCallback(new InputChangeListener(this));
        editor.setOnClickListener(tipRefresher);
        editor.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    Message message = inputHandler.obtainMessage(2,
                            commentEdit.getOffsetForPosition(event.getX(), event.getY()));
                    inputHandler.sendMessage(message);
                }
                return false;
            }
        });
    }

    /** Shows the comment with the next character emphasised; on the whiteboard, the whole comment. */
    void refreshTip() {
        if (commentEdit == null) {
            tipText.setText(commentText);
            return;
        }
        tipRefresher.onClick(tipText);
    }

    /** Puts the cursor in the gap after left (or at the start when left is null). */
    void selectBetween(CharacterSpan left, CharacterSpan right) {
        Editable editable = commentEdit.getEditableText();
        int position = left != null ? editable.getSpanEnd(left) : (right != null ? editable.getSpanStart(right) : 0);
        if (position < 0) {
            position = 0;
        }
        commentEdit.setSelection(Math.min(position, commentEdit.length()));
        refreshTip();
    }

    /** The character on the writing pad, fitted into one word cell, centred. */
    Bitmap getInputBitmap() {
        Bitmap written = writingPad.getSignatureBitmap(null);
        if (written == null) {
            return null;
        }
        int width = dialogAttribute.mass_word_width > 0 ? dialogAttribute.mass_word_width : written.getWidth();
        int height = dialogAttribute.mass_word_height > 0 ? dialogAttribute.mass_word_height : written.getHeight();
        float scale = Math.min((float) width / written.getWidth(), (float) height / written.getHeight());
        float drawnWidth = written.getWidth() * scale;
        float drawnHeight = written.getHeight() * scale;
        Bitmap word = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        float left = (width - drawnWidth) / 2;
        float top = (height - drawnHeight) / 2;
        new Canvas(word).drawBitmap(written, null, new RectF(left, top, left + drawnWidth, top + drawnHeight), null);
        written.recycle();
        return word;
    }

    /** Some input was made. */
    boolean hasContent() {
        if (commentEdit != null) {
            return commentEdit.length() > 0;
        }
        return drawingView.hasSignature();
    }

    /** The input can be confirmed: every character written, or something on the whiteboard. */
    boolean isReady() {
        if (confirming) {
            return false;
        }
        if (commentEdit != null) {
            return !writingPad.isWriting && commentLength > 0
                    && commentEdit.getEditableText().length() / 4 >= commentLength;
        }
        return drawingView.hasSignature();
    }

    /** Keeps the active pad in the bitmap buffer. */
    void save() {
        activePad().flushBuffer();
    }

    /** Switches the active pad to the eraser. */
    void useEraser() {
        activePad().useEraser();
        penMode = false;
    }

    /** Switches the active pad back to the pen. */
    void usePen() {
        activePad().usePen();
        penMode = true;
    }

    private CanvasPanel activePad() {
        return drawingView != null ? drawingView : writingPad;
    }

    /** Closes the owning dialog, which also stops a running recognition. */
    void closeDialog() {
        owner.close();
    }

    /** Stops a running recognition and drops pending input messages. */
    void stopInput() {
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
        if (recognizeThread != null && recognizeThread.isAlive()) {
            recognizeThread.interrupt();
        }
        recognizeThread = null;
        inputHandler.removeCallbacksAndMessages(null);
        resultHandler.removeCallbacksAndMessages(null);
    }
}
