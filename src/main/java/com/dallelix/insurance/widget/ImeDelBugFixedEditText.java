/*
 * EditText whose input connection hands backspace to an optional OnDeleteListener. Soft keyboards
 * that delete by removing text instead of sending a DEL key are converted into DEL key events, so
 * both kinds of keyboard reach the same listener.
 */
package com.dallelix.insurance.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

public class ImeDelBugFixedEditText extends EditText {

    public interface OnDeleteListener {
        void onDelete();
    }

    private OnDeleteListener deleteListener;

    public ImeDelBugFixedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImeDelBugFixedEditText(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public InputConnection onCreateInputConnection(final EditorInfo outAttrs) {
        // The wrapper is created as mutable and wraps whatever connection the base EditText
        // builds.
        return new DeleteAwareConnection(super.onCreateInputConnection(outAttrs), true);
    }

    public void setOnDeleteListener(OnDeleteListener listener) {
        deleteListener = listener;
    }

    private class DeleteAwareConnection extends InputConnectionWrapper {

        public DeleteAwareConnection(InputConnection target, boolean mutable) {
            super(target, mutable);
        }

        @Override
        public boolean sendKeyEvent(KeyEvent event) {
            // While a listener is set, the DEL key-down is consumed and not passed on, so the
            // listener decides what happens; the key-up still goes to the wrapped connection.
            if ((event.getAction() == KeyEvent.ACTION_DOWN)
                    && (event.getKeyCode() == KeyEvent.KEYCODE_DEL)) {
                if (deleteListener != null) {
                    deleteListener.onDelete();
                    return true;
                }
            }
            return super.sendKeyEvent(event);
        }

        @Override
        public boolean deleteSurroundingText(int beforeLength, int afterLength) {
            // A delete of exactly one character before the cursor becomes a DEL down and up pair,
            // and the result is true only when both sends return true; wider deletes go straight
            // through.
            if (beforeLength == 1 && afterLength == 0) {
                return sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
                        && sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
            }

            return super.deleteSurroundingText(beforeLength, afterLength);
        }
    }
}
