package cn.org.bjca.anysign.android.api.core.UI;

import android.content.Context;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * The line of handwritten characters of a comment. Each character is a CharacterSpan over four
 * placeholder characters; the text is only changed through the methods below, never by a keyboard.
 */
public class CommentEditor extends EditText {
    /** Told when the written comment changes. */
    public interface SignCallback {
        void onContentChanged();
    }

    /** Placeholder characters per handwritten character. */
    private static final int SLOT = 4;

    private SignCallback signCallback;

    public CommentEditor(Context context) {
        super(context);
        setShowSoftInputOnFocus(false);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (signCallback != null) {
                    signCallback.onContentChanged();
                }
            }
        });
    }

    public void setSignCallback(SignCallback signCallback) {
        this.signCallback = signCallback;
    }

    /** The cursor offset; the end of the text when there is no cursor. */
    public int getCursorPosition() {
        int start = getSelectionStart();
        return start < 0 ? length() : start;
    }

    public String getInputText() {
        return getText().toString();
    }

    /** Inserts a written character at the offset and puts the cursor after it. */
    public void insertSpan(int position, SpannableString span) {
        getEditableText().insert(position, span);
        setSelection(Math.min(position + span.length(), length()));
    }

    /** Adds a written character at the end and puts the cursor there. */
    public void appendSpan(SpannableString span) {
        getEditableText().append(span);
        setSelection(length());
    }

    /** Removes the written character before the cursor; false when there is none. */
    public boolean deleteCharacter() {
        int position = getCursorPosition();
        if (position <= 0) {
            return false;
        }
        int start = ((position - 1) / SLOT) * SLOT;
        int end = Math.min(start + SLOT, length());
        getEditableText().delete(start, end);
        setSelection(start);
        return true;
    }
}
