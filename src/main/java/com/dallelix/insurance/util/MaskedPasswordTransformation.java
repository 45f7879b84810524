/*
 * Supplies password masking that replaces each character with the first character of the mask
 * string while keeping the text's length.
 */
package com.dallelix.insurance.util;

import android.text.method.PasswordTransformationMethod;
import android.view.View;

/**
 * Masked password transformation method for text view.
 */
public class MaskedPasswordTransformation extends PasswordTransformationMethod {
    String maskChar;

    public MaskedPasswordTransformation(String mask) {
        maskChar = mask;
    }

    @Override
    public CharSequence getTransformation(CharSequence source, View view) {
        return new MaskedCharSequence(source);
    }

    private class MaskedCharSequence implements CharSequence {
        private CharSequence text;

        public MaskedCharSequence(CharSequence source) {
            text = source;
        }

        public int length() {
            return text.length();
        }

        /**
         * Ignores index and returns the mask's first character, so the mask must be non-empty.
         */
        public char charAt(int index) {
            return maskChar.charAt(0);
        }

        public CharSequence subSequence(int start, int end) {
            return new MaskedCharSequence(text.subSequence(start, end));
        }
    }
}
