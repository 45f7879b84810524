/*
 * Builds a short Toast centered on screen whose view is a white 15sp TextView on a rounded, mostly
 * opaque black background made in code. Corner radius and padding are dp values scaled by the
 * display density. makeText does the same as create, and the caller still has to call show().
 */
package com.minofen.appbasemodule.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 统一样式的提示：深色圆角背景、白字、屏幕居中
 */
public class MessageToast {

    public static Toast create(Context context, String message) {
        // The application context is used when there is one, so the toast does not keep an
        // activity reachable.
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        float density = appContext.getResources().getDisplayMetrics().density;

        GradientDrawable background = new GradientDrawable();
        background.setColor(0xCC000000);
        background.setCornerRadius(6 * density);

        TextView textView = new TextView(appContext);
        textView.setText(message);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        textView.setGravity(Gravity.CENTER);
        // At density 2.0 this gives 32px of horizontal and 20px of vertical padding.
        int padH = (int) (16 * density);
        int padV = (int) (10 * density);
        textView.setPadding(padH, padV, padH, padV);
        textView.setBackgroundDrawable(background);

        Toast toast = new Toast(appContext);
        toast.setView(textView);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        return toast;
    }

    public static Toast makeText(Context context, String message) {
        return create(context, message);
    }
}
