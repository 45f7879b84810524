/*
 * Presents a two-option gender toggle built from an inflated layout holding a male and a female
 * TextView, where tapping the selected option clears it and tapping the other option selects it.
 * The choice is held twice, as a string ("M", "F" or null) and as an integer code (1, 2 or -1).
 * Each change path updates one form, syncs the other, then calls refreshViews to restyle both
 * options. The constructor must inflate the views before reading the XML attribute and refreshing,
 * because refreshViews writes to both TextViews.
 */
package com.dallelix.insurance.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallelix.insurance.R;
import com.dallelix.insurance.ResourceIds;

/**
 * 男女单选
 */
public class GenderSelect extends RelativeLayout implements View.OnClickListener {
    /**
     * String form of the selection: "M", "F" or null, kept in step with genderCode.
     */
    private String gender;
    /**
     * Integer form used for styling and clicks: 1 for male, 2 for female, -1 for none. It matches
     * the tags set in initViews.
     */
    private int genderCode = -1;
    private TextView maleView;
    private TextView femaleView;

    public GenderSelect(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
        readAttributes(context, attrs);
        refreshViews();
    }

    private void initViews(Context context) {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.gender_select_layout, this);
        femaleView = this.findViewById(R.id.gender_f);
        maleView = this.findViewById(R.id.gender_m);
        maleView.setOnClickListener(this);
        femaleView.setOnClickListener(this);

        // The tags carry the gender code each option stands for, so onClick can read the code
        // straight from the clicked view.
        maleView.setTag(1);
        femaleView.setTag(2);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, ResourceIds.AttrStyleables.GenderSelect);
        // Reads the styleable's first attribute as the initial code, defaulting to -1 (nothing
        // selected).
        genderCode = typedArray.getInt(0, -1);
        typedArray.recycle();
        syncGenderFromCode();
    }

    /**
     * Any code other than 1 or 2 maps to a null gender.
     */
    private void syncGenderFromCode() {
        if (genderCode == 2) {
            gender = "F";
        } else if (genderCode == 1) {
            gender = "M";
        } else {
            gender = null;
        }
    }

    private void syncCodeFromGender() {
        if (TextUtils.isEmpty(gender)) {
            genderCode = -1;
        } else if ("F".equals(gender)) {
            genderCode = 2;
        } else if ("M".equals(gender)) {
            genderCode = 1;
        } else {
            gender = null;
            genderCode = -1;
        }
    }


    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        // Any value other than exactly "M" or "F", including null and "", clears the selection;
        // for example "m" becomes null with code -1.
        if (TextUtils.isEmpty(gender) || !("M".equals(gender) || "F".equals(gender))) {
            this.gender = null;
        } else {
            this.gender = gender;
        }
        syncCodeFromGender();
        refreshViews();
    }

    @Override
    public void onClick(View v) {
        int code = ((Integer)v.getTag()).intValue();
        // Tapping the already selected option deselects it: with code 1, a tap on male (tag 1)
        // gives -1, while a tap on female gives 2.
        if (genderCode != -1 && genderCode == code) {
            genderCode = -1;
        } else {
            genderCode = code;
        }
        syncGenderFromCode();
        refreshViews();
    }

    private void refreshViews() {
        int drawableWidth = getResources().getDimensionPixelSize(R.dimen.customer_serach_gender_select_drawable_width);
        Drawable maleBlue = getResources().getDrawable(R.mipmap.icon_birthday_user_bir_man);
        Drawable femaleGray = getResources().getDrawable(R.mipmap.icon_woman);
        Drawable maleGray = getResources().getDrawable(R.mipmap.icon_man);
        Drawable femaleWhite = getResources().getDrawable(R.mipmap.icon_woman_white);

        // setCompoundDrawables draws with each drawable's own bounds, so all four icons are sized
        // to a square of drawableWidth pixels before use.
        maleBlue.setBounds(0, 0, drawableWidth, drawableWidth);
        femaleGray.setBounds(0, 0, drawableWidth, drawableWidth);
        femaleWhite.setBounds(0, 0, drawableWidth, drawableWidth);
        maleGray.setBounds(0, 0, drawableWidth, drawableWidth);

        if (genderCode == 1) {
            maleView.setBackgroundResource(R.drawable.blue_solid_15);
            maleView.setTextColor(Color.WHITE);
            femaleView.setBackgroundResource(R.drawable.gray_stroke_15);
            femaleView.setTextColor(getResources().getColor(R.color.colorScroll));
            maleView.setCompoundDrawables(maleBlue, null, null, null );
            femaleView.setCompoundDrawables(femaleGray, null, null, null );
        } else if (genderCode == 2) {
            maleView.setBackgroundResource(R.drawable.gray_stroke_15);
            maleView.setTextColor(getResources().getColor(R.color.colorScroll));
            femaleView.setBackgroundResource(R.drawable.pink_solid_15);
            femaleView.setTextColor(Color.WHITE);
            maleView.setCompoundDrawables(maleGray, null, null, null );
            femaleView.setCompoundDrawables(femaleWhite, null, null, null );
        } else {
            femaleView.setBackgroundResource(R.drawable.gray_stroke_15);
            maleView.setBackgroundResource(R.drawable.gray_stroke_15);
            femaleView.setTextColor(getResources().getColor(R.color.colorScroll));
            maleView.setTextColor(getResources().getColor(R.color.colorScroll));
            maleView.setCompoundDrawables(maleGray, null, null, null );
            femaleView.setCompoundDrawables(femaleGray, null, null, null );
        }
        // Padding is applied after the backgrounds because setting a background resource can
        // replace a view's padding with the drawable's own.
        int padding = getResources().getDimensionPixelSize(R.dimen.customer_serach_gender_select_text_padding);
        maleView.setPadding(padding, 0, padding, 0);
        femaleView.setPadding(padding, 0, padding, 0);
    }
}
