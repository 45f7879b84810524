/*
 * On click, clears the writing pad and updates the tip text. Once the cursor has reached the
 * comment length, it shows a completion message. Otherwise it shows the comment text with the
 * character at the cursor's slot enlarged and, if a colour is configured, recoloured.
 */
package cn.org.bjca.anysign.android.api.core;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;

class CountClickListener implements View.OnClickListener {
    final ClassIdReader classIdReader;

    CountClickListener(ClassIdReader reader) {
        this.classIdReader = reader;
    }

    @Override
    public void onClick(View view) {
        classIdReader.writingPad.clear();
        CharSequence tip;
        // Cursor position over 4 is the index of the next character to copy, since each written
        // character fills four editor characters.
        int i = classIdReader.commentEdit.getCursorPosition() / 4;
        if (i >= classIdReader.commentLength) {
            tip = "您已输入完毕！";
        } else {
            tip = new SpannableString(classIdReader.commentText);
            // -1.0f means no size was configured, so a 1.8x relative size is used.
            if (classIdReader.dialogAttribute.currentEditBarTextSize == -1.0f) {
                ((SpannableString) tip).setSpan(new RelativeSizeSpan(1.8F), i, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                ((SpannableString) tip).setSpan(new RelativeSizeSpan(classIdReader.dialogAttribute.currentEditBarTextSize), i, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // -1 means no highlight colour was configured, and the character is then only resized.
            if (classIdReader.dialogAttribute.currentEditBarTextColor != -1) {
                ((SpannableString) tip).setSpan(new ForegroundColorSpan(classIdReader.dialogAttribute.currentEditBarTextColor), i, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        classIdReader.tipText.setText(tip);
    }
}
