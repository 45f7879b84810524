/*
 * Builds one comment input screen and reads its result back. prepare() binds the ConfigManager
 * singleton to the context, copies the CommentObj settings into a SignDialogAttribute and makes a
 * ClassIdReader to hold the input state. It then stacks a tip line, a status line, the pad and a
 * button bar in a vertical layout, which is stored in a static map by input type. Character modes
 * feed each written character into the editor once the pen has rested. getSignature() and
 * getSpans() read the input back, and close() releases everything, once.
 */
package cn.org.bjca.anysign.android.api.core;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.Map;

import cn.org.bjca.anysign.android.api.Interface.OnConfirmListener;
import cn.org.bjca.anysign.android.api.config.ConfigManager;
import cn.org.bjca.anysign.android.api.core.UI.CanvasPanel;
import cn.org.bjca.anysign.android.api.core.UI.CharacterSpan;
import cn.org.bjca.anysign.android.api.core.UI.CommentEditor;
import cn.org.bjca.anysign.android.api.core.domain.CommentInputType;
import cn.org.bjca.anysign.android.api.core.domain.SignDialogAttribute;

/**
 * The comment (批注) input shown by CommentActivity. Normal and Scrollable copy the comment text one
 * character at a time (Scrollable lets the written line wrap and scroll, for large screens);
 * WhiteBoard takes the whole comment on one pad, with pen, eraser and clear. prepare() builds the
 * view, which getView(type) then hands out; close() ends the input and finishes the host activity.
 */
public class SignView {
    /** The view built last for each input type. */
    private static final Map<CommentInputType, View> views = new EnumMap<>(CommentInputType.class);

    /** Time the pen must stay up before a written character is taken, in ms. */
    private static final long CHARACTER_PAUSE_MS = 800;

    /**
     * Never null, because the constructor falls back to Normal, so it can always key the static
     * views map.
     */
    private final CommentInputType inputType;
    private final Context context;
    private final CommentObj comment;
    /**
     * Image from an earlier attempt; prepare() puts it in the shared ConfigManager buffer only
     * when it is non-null.
     */
    private final Object initialBuffer;
    /**
     * Set by the first close(), which makes every later call return at once.
     */
    private boolean closed = false;

    OnConfirmListener callback;
    boolean confirmed = false;
    boolean eraserMode = false;
    boolean hasResult = false;
    /**
     * The ClassIdReader holding the input state; its own inputHandler field is a Handler, hence
     * inputHandler.inputHandler below.
     */
    ClassIdReader inputHandler;
    SignDialogAttribute signConfig;
    ConfigManager buttonImages;

    /**
     * @param bitmapBuffer the input image kept from an earlier attempt, or null
     */
    public SignView(CommentInputType inputType, Context context, CommentObj comment, Object bitmapBuffer) {
        this.inputType = inputType == null ? CommentInputType.Normal : inputType;
        this.context = context;
        this.comment = comment;
        this.initialBuffer = bitmapBuffer;
    }

    /** The view prepare() built for this input type, or null. */
    public static View getView(CommentInputType inputType) {
        // Reads the static map, so it returns the view of the latest prepare() for that type, and
        // null before any prepare() or once close() has removed it.
        return views.get(inputType);
    }

    /** Builds the input view. */
    public void prepare() {
        // Binding the context here lets the dipToPixel calls below read metrics; checkNeedReConfig
        // rereads them if the screen turned since they were last read.
        buttonImages = ConfigManager.getInstance(context);
        buttonImages.checkNeedReConfig();
        if (initialBuffer != null) {
            buttonImages.setBitmapBuffer(initialBuffer);
        }
        // Copies pen, recognition and word-cell settings from the comment; later changes to these
        // CommentObj fields do not reach this input.
        signConfig = new SignDialogAttribute();
        signConfig.Cid = comment.Cid;
        signConfig.penColor = comment.penColor;
        signConfig.antialias = comment.antialias;
        signConfig.isdistinguish = comment.isdistinguish;
        signConfig.mass_word_width = comment.mass_word_width;
        signConfig.mass_word_height = comment.mass_word_height;
        signConfig.mass_words_in_single_line = comment.mass_words_in_single_line;
        // -1: no size or colour set for the emphasised character.
        signConfig.currentEditBarTextSize = -1;
        signConfig.currentEditBarTextColor = -1;
        signConfig.distinguishErrorText = "";

        // Created before the views so each view below can be assigned into it; a null commitment
        // becomes an empty text there.
        inputHandler = new ClassIdReader(this, context, buttonImages, signConfig, comment.commitment);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        int padding = buttonImages.dipToPixel(8);
        root.setPadding(padding, padding, padding, padding);

        TextView tip = new TextView(context);
        tip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        tip.setTextColor(Color.BLACK);
        root.addView(tip, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        inputHandler.tipText = tip;

        TextView status = new TextView(context);
        status.setTextColor(Color.DKGRAY);
        root.addView(status, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        inputHandler.statusText = status;

        // Every type except WhiteBoard, Scrollable and Normal alike, gets the character input.
        if (inputType == CommentInputType.WhiteBoard) {
            buildWhiteBoard(root);
        } else {
            buildCharacterInput(root);
        }
        // Must run after the build: refreshTip shows the whole comment when no editor was
        // attached, and the emphasised form otherwise.
        inputHandler.refreshTip();
        views.put(inputType, root);
    }

    private void buildCharacterInput(LinearLayout root) {
        inputHandler.statusText.setText("请在下方书写框内逐字抄写");

        CommentEditor editor = new CommentEditor(context);
        editor.setBackgroundColor(0xFFF5F5F5);
        // Scrollable wraps up to four lines with a scrollbar; Normal keeps one line that scrolls
        // sideways.
        if (inputType == CommentInputType.Scrollable) {
            editor.setMaxLines(4);
            editor.setVerticalScrollBarEnabled(true);
        } else {
            editor.setSingleLine(true);
            editor.setHorizontallyScrolling(true);
        }
        root.addView(editor, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        inputHandler.attachEditor(editor);

        // A height of 0 with weight 1 lets the pad fill whatever height the text lines and the
        // button bar leave over.
        final CommentInputView pad = new CommentInputView(this, inputType, context,
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f),
                buttonImages, signConfig, null);
        pad.setBackgroundDrawable(buttonImages.getTouchFrameBackground());
        root.addView(pad);
        inputHandler.writingPad = pad;
        // A character usually takes several strokes: it is taken once the pen stayed up for a
        // moment.
        final ConfirmCheckListener characterTaker = new ConfirmCheckListener(inputHandler);
        final Runnable takeCharacter = new Runnable() {
            @Override
            public void run() {
                // Checked again when the delay ends, so a pen that went down during the pause does
                // not get its character cut off.
                if (!pad.isWriting) {
                    characterTaker.onWriteFinish();
                }
            }
        };
        pad.setOnWriteFinishListener(new CanvasPanel.OnWriteFinishListener() {
            @Override
            public void onWriteFinish() {
                // Debounce: each finished stroke cancels the pending take and reposts it, so
                // strokes ending at 0, 500 and 900 ms take the character at 1700 ms.
                inputHandler.inputHandler.removeCallbacks(takeCharacter);
                inputHandler.inputHandler.postDelayed(takeCharacter, CHARACTER_PAUSE_MS);
            }
        });

        // Buttons are added left to right as delete, cancel, ok, and one listener instance is
        // shared by all three.
        LinearLayout bar = buttonBar(root);
        ImageButton delete = button(bar, buttonImages.getDelete(), "删除");
        ImageButton cancel = button(bar, buttonImages.getCancel(), "取消");
        ImageButton ok = button(bar, buttonImages.getOK(), "确定");
        InputButtonsTouchListener listener = new InputButtonsTouchListener(inputHandler, ok, cancel, delete);
        delete.setOnTouchListener(listener);
        cancel.setOnTouchListener(listener);
        ok.setOnTouchListener(listener);
    }

    private void buildWhiteBoard(LinearLayout root) {
        inputHandler.statusText.setText("请在下方书写框内抄写上面的文字");

        // Unlike the character pad, this pad is given the ClassIdReader rather than this SignView.
        EmptyInputView pad = new EmptyInputView(inputHandler, inputType, context,
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f),
                buttonImages, signConfig, null);
        pad.setBackgroundDrawable(buttonImages.getTouchFrameBackground());
        root.addView(pad);
        inputHandler.drawingView = pad;
        inputHandler.handwritingView = pad;

        LinearLayout bar = buttonBar(root);
        ImageButton clear = button(bar, buttonImages.getClear(), "清除");
        ImageButton pen = button(bar, buttonImages.getEraser(), "橡皮");
        ImageButton cancel = button(bar, buttonImages.getCancel(), "取消");
        ImageButton ok = button(bar, buttonImages.getOK(), "确定");
        final DrawingCallback clearAction = new DrawingCallback(this);
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearAction.onAction();
            }
        });
        SignButtonTouchListener listener = new SignButtonTouchListener(this, ok, buttonImages, pen, cancel);
        pen.setOnTouchListener(listener);
        cancel.setOnTouchListener(listener);
        ok.setOnTouchListener(listener);
    }

    private LinearLayout buttonBar(LinearLayout root) {
        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        bar.setGravity(Gravity.CENTER);
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return bar;
    }

    private ImageButton button(LinearLayout bar, Drawable background, String description) {
        ImageButton button = new ImageButton(context);
        button.setBackgroundDrawable(background);
        button.setContentDescription(description);
        // A 48 dip square with 12 dip margins: at density 2 that is 96 px, with 24 px on each
        // side.
        int size = buttonImages.dipToPixel(48);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
        int margin = buttonImages.dipToPixel(12);
        params.setMargins(margin, margin, margin, margin);
        bar.addView(button, params);
        return button;
    }

    public void setOnConfirmListener(OnConfirmListener listener) {
        this.callback = listener;
        // The ClassIdReader exists only after prepare(), so the listener reaches the input only
        // when it is set after prepare(); before that it is kept in callback alone.
        if (inputHandler != null) {
            inputHandler.confirmListener = listener;
        }
    }

    /**
     * The written comment: in character mode the characters in text order, mass_words_in_single_line
     * to a row, each in a mass_word_width x mass_word_height cell; on the whiteboard the written
     * area of the pad. Null when nothing was written.
     */
    public Bitmap getSignature() {
        // The whiteboard returns the pad's own image; the cell layout below applies only to
        // character mode.
        if (inputHandler.drawingView != null) {
            return inputHandler.drawingView.getSignatureBitmap(null);
        }
        CharacterSpan[] spans = getSpans();
        if (spans.length == 0) {
            return null;
        }
        int cellWidth = signConfig.mass_word_width > 0 ? signConfig.mass_word_width : 50;
        int cellHeight = signConfig.mass_word_height > 0 ? signConfig.mass_word_height : 50;
        int perLine = signConfig.mass_words_in_single_line > 0 ? signConfig.mass_words_in_single_line : spans.length;
        int columns = Math.min(perLine, spans.length);
        // Ceiling division: 23 characters at 10 per line give 10 columns and 3 rows, a 500 x 150
        // bitmap with 50 px cells.
        int rows = (spans.length + perLine - 1) / perLine;
        Bitmap out = Bitmap.createBitmap(columns * cellWidth, rows * cellHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        for (int i = 0; i < spans.length; i++) {
            Drawable drawable = spans[i].getDrawable();
            // A span without a bitmap leaves its cell transparent but still takes its place in the
            // grid.
            if (!(drawable instanceof BitmapDrawable)) {
                continue;
            }
            Bitmap word = ((BitmapDrawable) drawable).getBitmap();
            // Character 12 at 10 per line lands in column 2, row 1: left 100 and top 50 with 50 px
            // cells.
            int left = (i % perLine) * cellWidth;
            int top = (i / perLine) * cellHeight;
            canvas.drawBitmap(word, null, new Rect(left, top, left + cellWidth, top + cellHeight), null);
        }
        return out;
    }

    /** The written characters in text order; none on the whiteboard. */
    public CharacterSpan[] getSpans() {
        if (inputHandler.commentEdit == null) {
            return new CharacterSpan[0];
        }
        final Editable editable = inputHandler.commentEdit.getEditableText();
        CharacterSpan[] spans = editable.getSpans(0, editable.length(), CharacterSpan.class);
        // Sorted by start offset so the image follows the text order even when a character was
        // written into an earlier gap.
        Arrays.sort(spans, new Comparator<CharacterSpan>() {
            @Override
            public int compare(CharacterSpan a, CharacterSpan b) {
                return editable.getSpanStart(a) - editable.getSpanStart(b);
            }
        });
        return spans;
    }

    /** The input image saved with save(), or null. */
    public Object getBitmapBuffer() {
        return buttonImages.getBitmapBuffer();
    }

    /** Empties the input. */
    public void clearSignature() {
        hasResult = false;
        if (inputHandler.drawingView != null) {
            inputHandler.drawingView.clear();
        } else {
            // Emptying the text drops its character spans; the pad is cleared too, so a
            // half-written character does not carry over.
            inputHandler.commentEdit.setText("");
            inputHandler.writingPad.clear();
        }
    }

    /** Ends the input: stops recognition, frees the pads and finishes the host activity. */
    public void close() {
        // The flag makes each call after the first return at once, so the pads are released and
        // the activity finished only once.
        if (closed) {
            return;
        }
        closed = true;
        // Stops recognition and drops pending messages before the pads are released, so a delayed
        // character take cannot run on a released pad.
        inputHandler.stopInput();
        if (inputHandler.drawingView != null) {
            inputHandler.drawingView.release();
        }
        if (inputHandler.writingPad != null) {
            inputHandler.writingPad.release();
        }
        views.remove(inputType);
        // Finishes the host only when the context is an Activity, as it is for CommentActivity.
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }
}
