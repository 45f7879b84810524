/*
 * Mutable holder whose public fields a dialog reads. Fields left unset default to 0, 0.0, false or
 * null, except the pen colour and the edit bar text colour, which start black.
 */
package cn.org.bjca.anysign.android.api.core.domain;

import android.graphics.Color;

/**
 * Display settings copied from a signature or comment object into a dialog.
 */
public class SignDialogAttribute {
    public int Cid;
    public int penColor = Color.BLACK;
    public int titleSpanFromOffset;
    public int titleSpanToOffset;
    public int mass_word_width;
    public int mass_word_height;
    public int mass_words_in_single_line;
    public int currentEditBarTextSize;
    public int currentEditBarTextColor = Color.BLACK;
    public float single_width;
    public float single_height;
    public float single_dialog_width;
    public float single_dialog_height;
    public boolean antialias;
    public boolean isdistinguish;
    public String title;
    public String distinguishErrorText;

    public SignDialogAttribute() {
    }
}
