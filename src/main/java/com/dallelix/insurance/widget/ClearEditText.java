/*
 * An EditText that shows a clear icon in its right compound-drawable slot only while it is focused
 * and holds text; a tap on that icon's area empties the text. The view registers itself as its own
 * focus and text listener in initView. It tracks focus so that text changes toggle the icon only
 * while focused, and it notifies an optional FocusLostListener when focus leaves.
 */
package com.dallelix.insurance.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.dallelix.insurance.R;

/**
 * 带删除按钮的EditText
 */
public class ClearEditText extends EditText implements TextWatcher, View.OnFocusChangeListener {

    private boolean focused;
    private Drawable clearIcon;

    private FocusLostListener focusLostListener;

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        // A right drawable set in the layout is used as the icon; otherwise a fallback mipmap is
        // loaded.
        clearIcon = getCompoundDrawables()[2];
        if (clearIcon == null) {
            clearIcon = getResources().getDrawable(R.mipmap.icon_me_code_del);
        }
        // Bounds are required because setClearIconVisible uses setCompoundDrawables, which draws
        // with the drawable's own bounds.
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());

        setOnFocusChangeListener(this);
        addTextChangedListener(this);

        // Hidden at start, which also removes any right drawable from the layout until the field
        // gains focus and has text.
        setClearIconVisible(false);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // getTotalPaddingRight includes the icon width and the drawable padding, so the hit
            // zone spans the icon through the right edge. Example: width 300, padding 10, icon 40,
            // drawable padding 8 gives a total of 58, so x must fall between 252 and 300. It only
            // counts while the icon slot is filled.
            boolean touchable = getCompoundDrawables()[2] != null
                    && (event.getX() > (getWidth() - getTotalPaddingRight() + getPaddingRight()))
                    && (event.getX() < (getWidth()));
            if (touchable) {
                this.setText("");
            }
        }
        // The event still goes to super, so normal cursor and focus handling happen after
        // clearing.
        return super.onTouchEvent(event);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        focused = hasFocus;
        if (hasFocus && getText().length() > 0) {
            setClearIconVisible(true);
        } else {
            // This branch also runs when focus is gained on empty text, so the listener fires only
            // when focus is lost.
            setClearIconVisible(false);
            if (!hasFocus && focusLostListener != null) {
                focusLostListener.onLostFocus(v);
            }
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Guarded so that text set while unfocused, for example from code, does not show the icon.
        if (focused) {
            setClearIconVisible(s.length() > 0);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    protected void setClearIconVisible(boolean visible) {
        Drawable icon = visible ? clearIcon : null;
        // Only the right slot changes; the left, top and bottom drawables are passed back as they
        // are.
        setCompoundDrawables(getCompoundDrawables()[0],
                getCompoundDrawables()[1],
                icon,
                getCompoundDrawables()[3]);
    }

    public void setOnFocusLostListener(FocusLostListener listener) {
        this.focusLostListener = listener;
    }

    public interface FocusLostListener {
        void onLostFocus(View v);
    }
}
