/*
 * Shows a row of fixed-length password cells in which only the first cell is a real editable
 * field; the rest are TextViews that just display entered characters. Typed characters arrive
 * through the field's text watcher, which moves each new character into the first empty slot of
 * the digits array and resets the field to hold only the first character. Deletes come through the
 * delete listener, which clears the last filled slot. digits and textViews run in parallel by
 * index and are sized from the length attribute, so readAttributes must run before the views are
 * built. Each change to the stored characters calls notifyListener, which reports the joined
 * password and, once every slot is filled, completion.
 */
package com.dallelix.insurance.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallelix.insurance.R;
import com.dallelix.insurance.ResourceIds;
import com.dallelix.insurance.util.MaskedPasswordTransformation;
import com.minofen.appbasemodule.utils.DensityUtils;

public class GridPasswordView extends LinearLayout {

    //input modes
    private static final int NUMBER_PASSWORD = 0;
    private static final int TEXT_PASSWORD = 1;
    private static final int TEXT_VISIBLE_PASSWORD = 2;
    private static final int TEXT_WEB_PASSWORD = 3;

    /**
     * One view per cell, indexed like digits; index 0 holds inputView itself.
     */
    private TextView[] textViews;
    /**
     * Entered characters, one per cell, with null where a cell is empty.
     */
    private String[] digits;
    private ImeDelBugFixedEditText inputView;

    private Drawable backgroundDrawable;
    private Drawable dividerDrawable;

    private int fillColor;
    private int borderColor;
    private int dividerWidth;
    private int passwordLength;
    /**
     * Text size in sp, defaulting to 16 when no size attribute is given.
     */
    private int textSize = 16;
    private int inputMode;

    private String maskText;
    private ColorStateList textColor;

    private PasswordTransformationMethod transformation;
    private OnPasswordChangedListener listener;

    /**
     * Tapping anywhere on the grid focuses the input field and raises the soft keyboard.
     */
    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            showKeyboard();
        }
    };

    private ImeDelBugFixedEditText.OnDeleteListener deleteListener = new ImeDelBugFixedEditText.OnDeleteListener() {
        @Override
        public void onDelete() {
            // Scans from the end for the last filled slot and clears only that one, so
            // ["1","2",null] becomes ["1",null,null]. Empty cells passed on the way are blanked
            // too, and the listener is notified only when a slot was actually cleared.
            for (int i = digits.length-1; i >= 0; i--) {

                //Clear the digit from last
                if(digits[i] != null){
                    digits[i] = null;
                    textViews[i].setText(null);
                    notifyListener();
                    break;
                } else
                    //Set all previous textViews to null until a textView is not null
                    textViews[i].setText(null);

            }
        }
    };

    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            if(s == null)
                return;
            String string = s.toString();
            // A one-character field text is stored as the first digit, which the field itself
            // displays as cell 0.
            if(string.length() == 1){
                digits[0] = string;
                notifyListener();
            }
            else if(string.length() == 2){
                String newDigit = string.substring(1);
                for (int i = 0; i < digits.length; i++) {

                    if(digits[i] == null){
                        digits[i] = newDigit;
                        textViews[i].setText(newDigit);
                        notifyListener();
                        break;
                    }

                }

                // The field is reset to just digits[0] with the watcher detached, because
                // otherwise setText would re-enter onTextChanged. The cursor then goes after that
                // character, so the next keystroke again yields a two-character string.
                inputView.removeTextChangedListener(this);
                inputView.setText(digits[0]);
                if(inputView.getText().length() >= 1)
                    inputView.setSelection(1);
                inputView.addTextChangedListener(this);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Deprecated
    private OnKeyListener onKeyListener = new OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
                deleteListener.onDelete();
                return true;
            }
            return false;
        }
    };

    /*
    ##########################################################
    **********************************************************
    Constructors
    **********************************************************
    ##########################################################
    * */


    public GridPasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public GridPasswordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    /*
    ##########################################################
    **********************************************************
    Initializations
    **********************************************************
    ##########################################################
    * */

    private void init(Context context, AttributeSet attrs, int defStyle) {
        // Attributes must be read first, because configure and buildInputViews use the colors,
        // sizes, length and mask they set.
        readAttributes(context, attrs, defStyle);
        configure(context);
    }

    private void readAttributes(Context context, AttributeSet attrs, int defStyle) {

        TypedArray typedArray = context.obtainStyledAttributes(attrs, ResourceIds.AttrStyleables.GridPasswordView,
                defStyle, 0);

        //Text Attributes
        textColor = typedArray.getColorStateList(6);
        if (textColor == null) {
            // Without a text color attribute, the platform's light-theme primary text color is
            // used.
            textColor = ColorStateList.valueOf(getResources().getColor(android.R.color.primary_text_light));
        }
        int size = typedArray.getDimensionPixelSize(7, -1);
        // getDimensionPixelSize returns pixels but TextView.setTextSize(float) takes sp, so the
        // value is converted; -1 marks an absent attribute and keeps 16.
        if(size != -1)
            textSize = DensityUtils.pxToSp(context, size);

        //Divider Attributes
        dividerWidth = (int) typedArray.getDimension(2,
                DensityUtils.dpToPx(getContext(), 1.0F));
        borderColor = typedArray.getColor(1, 0xAAE6E6E6);
        fillColor = typedArray.getColor(0, Color.WHITE);
        dividerDrawable = typedArray.getDrawable(1);
        if(dividerDrawable == null)
            dividerDrawable = new ColorDrawable(borderColor);

        //Others
        backgroundDrawable = createBackground();
        // Cell count defaults to 6; it sizes both arrays below and sets the number of cells built.
        passwordLength = typedArray.getInt(3, 6);
        maskText = typedArray.getString(4);
        // An absent or empty mask falls back to a single filled-circle character.
        if(TextUtils.isEmpty(maskText))
            maskText = "\u25cf";
        // The default 0 is NUMBER_PASSWORD.
        inputMode = typedArray.getInt(5, 0);

        typedArray.recycle();

        digits = new String[passwordLength];
        textViews = new TextView[passwordLength];
    }

    private void configure(Context context) {

        // Goes through super because this class overrides every background setter as a no-op.
        super.setBackgroundDrawable(backgroundDrawable);
        setShowDividers(SHOW_DIVIDER_NONE);
        setOrientation(HORIZONTAL);
        // Created before buildInputViews, since styleTextView gives each cell this transformation.
        transformation = new MaskedPasswordTransformation(maskText);

        buildInputViews(context);
    }

    private void buildInputViews(Context context) {

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.gridpasswordview, this);

        //Build the first TextView(our input view)
        inputView = findViewById(R.id.inputView);
        inputView.setMaxEms(passwordLength);
        inputView.addTextChangedListener(textWatcher);
        inputView.setOnDeleteListener(deleteListener);
        this.styleTextView(inputView);
        // The input field doubles as the first cell, so its own text is what cell 0 shows.
        textViews[0] = inputView;

        //Build the remaining TextViews(decorative)
        //and the dividers(decorative) between them
        for (int i = 1; i < passwordLength; i++) {

            //Divider
            View divider = inflater.inflate(R.layout.divider, null);
            LayoutParams params = new LayoutParams(dividerWidth, ViewGroup.LayoutParams.MATCH_PARENT);
            divider.setBackgroundDrawable(dividerDrawable);
            addView(divider, params);

            //TextView
            TextView textView = (TextView) inflater.inflate(R.layout.textview, null);
            styleTextView(textView);
            addView(textView, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0F));

            textViews[i] = textView;
        }

        setOnClickListener(clickListener);
    }

    private void styleTextView(TextView tv){

        if(textColor != null)
            tv.setTextColor(textColor);
        tv.setTextSize(textSize);

        // Numeric password is the default, and it stays for NUMBER_PASSWORD and for any unknown
        // mode value.
        int inputType = InputType.TYPE_CLASS_NUMBER |
                InputType.TYPE_NUMBER_VARIATION_PASSWORD;

        switch (inputMode){
            case TEXT_PASSWORD:
                inputType = InputType.TYPE_TEXT_VARIATION_PASSWORD |
                        InputType.TYPE_CLASS_TEXT;
                break;
            case TEXT_VISIBLE_PASSWORD:
                inputType = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD |
                        InputType.TYPE_CLASS_TEXT;
                break;
            case TEXT_WEB_PASSWORD:
                inputType = InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD |
                        InputType.TYPE_CLASS_TEXT;
                break;
            case NUMBER_PASSWORD:
            default:
                break;
        }

        tv.setInputType(inputType);
        // Every cell, not only the input field, is masked with the same transformation.
        tv.setTransformationMethod(transformation);
    }

    private GradientDrawable createBackground() {
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(fillColor);
        shape.setStroke(dividerWidth, borderColor);
        return shape;
    }

    private void showKeyboard() {
        // The field is made focusable before focus is requested, since requestFocus has no effect
        // on a view that can't take focus.
        inputView.setFocusable(true);
        inputView.setFocusableInTouchMode(true);
        inputView.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(inputView, InputMethodManager.SHOW_IMPLICIT);
    }

    private void notifyListener(){
        // With no listener set, nothing is computed. onChanged fires on every call, and
        // onCompleted also fires when the joined length equals passwordLength, such as after the
        // sixth character of a 6-cell grid.
        if(listener != null){
            String password = getPassword();
            listener.onChanged(password);
            if(password.length() == passwordLength)
                listener.onCompleted(password);
        }
    }

    /*
    ##########################################################
    **********************************************************
    Save and restore state
    **********************************************************
    ##########################################################
    * */

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        // The parent state is nested under its own key so it can be handed back to super on
        // restore.
        bundle.putParcelable("instanceState", super.onSaveInstanceState());
        bundle.putStringArray("passwordArr", digits);
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {

        if(state instanceof Bundle){
            Bundle bundle = (Bundle) state;
            digits = bundle.getStringArray("passwordArr");
            state = bundle.getParcelable("instanceState");

            // getPassword() is evaluated before setPassword's clearPassword wipes digits, so the
            // restored characters survive the clear and are redrawn into the cells. The watcher is
            // detached meanwhile so that writing to the input field does not rerun the typing
            // logic.
            inputView.removeTextChangedListener(textWatcher);
            setPassword(getPassword());
            inputView.addTextChangedListener(textWatcher);
        }
        // When a Bundle was given, state is now the unwrapped parent state; otherwise it is the
        // original object.
        super.onRestoreInstanceState(state);
    }

    /*
    ##########################################################
    **********************************************************
    Public API
    **********************************************************
    ##########################################################
    * */

    public String getPassword() {

        StringBuilder password = new StringBuilder();
        // Empty slots are skipped, so gaps close up: ["1",null,"3"] yields "13".
        for (int i = 0; i < digits.length; i++) {

            if(digits[i] != null)
                password.append(digits[i]);
        }
        return password.toString();
    }

    public void clearPassword(){

        for (int i = 0; i < digits.length; i++) {
            digits[i] = null;
            textViews[i].setText(null);
        }
        // The listener hears the now-empty password once, after all cells are cleared.
        notifyListener();
    }

    public void setPassword(String password){

        clearPassword();
        if(TextUtils.isEmpty(password))
            return;

        char[] temp = password.toCharArray();
        // Characters beyond passwordLength are ignored: "1234567" on a 6-cell grid fills six cells
        // and drops the 7. Listener notification here happens only through clearPassword.
        for (int i = 0; i < temp.length; i++) {
            if(i < digits.length){
                digits[i] = "" + temp[i];
                textViews[i].setText(digits[i]);
            }
        }

    }

    public void setListener(OnPasswordChangedListener listener) {
        this.listener = listener;
    }

    //We can't change the background of the root
    //layout. Sorry.
    @Override
    public void setBackground(Drawable background) {}
    @Override
    public void setBackgroundColor(int color) {}
    @Override
    public void setBackgroundDrawable(Drawable background) {}
    @Override
    public void setBackgroundResource(int resid) {}

    /**
     * onChanged receives the joined password after each change; onCompleted receives it when every
     * cell is filled.
     */
    public interface OnPasswordChangedListener {
        void onChanged(String password);
        void onCompleted(String password);
    }
}
