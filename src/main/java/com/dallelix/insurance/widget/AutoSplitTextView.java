/*
 * Re-wraps a `TextView`'s text at character level so that a word wider than the line is cut where
 * it reaches the edge, instead of being left to the platform's word wrapping. `onMeasure` runs
 * `splitText` only when both dimensions are exact and the view already has a size. It then
 * replaces the text with the result, which contains explicit newlines.
 */
package com.dallelix.insurance.widget;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

// 强制截断过长的单词
public class AutoSplitTextView extends TextView {

    private boolean autoSplit = true;

    public AutoSplitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoSplitTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        // `getWidth` and `getHeight` are zero until the first layout, so the first measure pass
        // leaves the text as it is.
        if (widthMode == MeasureSpec.EXACTLY && heightMode == MeasureSpec.EXACTLY &&
                (getWidth() > 0 && getHeight() > 0) && autoSplit) {

            String resultText = splitText(this);
            if (!TextUtils.isEmpty(resultText)) {
                // After this rewrite every line fits, so later passes rebuild the same text; an
                // empty result is not applied.
                setText(resultText);
            }
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private String splitText(TextView textView) {
        String text = textView.getText().toString();
        Paint paint = textView.getPaint();
        float textLineWidth = textView.getWidth() - textView.getPaddingLeft() -
                textView.getPaddingRight() - 0;

        // Carriage returns are dropped and the text is split on line feeds; `split` discards
        // trailing empty pieces.
        String[] lines = text.replaceAll("\r", "").split("\n");
        StringBuilder buffer = new StringBuilder();
        for (String line : lines) {
            if (paint.measureText(line) <= textLineWidth) {
                buffer.append(line);
            } else {
                float sumTextWidth = 0;
                for (int i = 0, len = line.length(); i != len; i++) {
                    char c = line.charAt(i);
                    float textWidth = paint.measureText(String.valueOf(c));
                    sumTextWidth += textWidth;

                    // The second test keeps the first character of a row even if it alone is wider
                    // than the line; without it, the `i--` below would retry that character
                    // forever.
                    if (sumTextWidth <= textLineWidth || sumTextWidth == textWidth) {
                        buffer.append(c);
                    } else {
                        buffer.append("\n");
                        sumTextWidth = 0;
                        // Steps back so the character that overflowed starts the new row; with a
                        // 100 px line and 30 px characters, three fit (90), the fourth reaches 120
                        // and moves down.
                        i--;
                    }
                }
            }
            buffer.append("\n");
        }

        if (!text.endsWith("\n")) {
            // Drops the newline appended after the last line unless the original text ended with
            // one; empty text becomes "\n" and then "".
            buffer.deleteCharAt(buffer.length() - 1);
        }
        return buffer.toString();
    }
}
