/*
 * Toast-like message dialog whose layout is built in code: a centered white TextView inside a
 * LinearLayout with the reminder_bg background. setContent must run before the dialog is first
 * created, because onCreate reads message, width and height only once.
 */
package com.dallelix.insurance.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallelix.insurance.R;

public class ReminderDialog extends Dialog {
    Context context;

    String message = "";

    int width = 0;
    int height = 0;

    public ReminderDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setGravity(Gravity.CENTER);

        TextView textView = new TextView(context);

        textView.setTextColor(context.getResources().getColor(R.color.white));
        textView.setGravity(Gravity.CENTER);
        textView.setText(message);

        linearLayout.addView(textView);

        LinearLayout.LayoutParams params = null;
        // A height of 0 means wrap the text; width is used as given, in pixels. For example
        // setContent(msg, 600, 0) gives a 600 px wide box as tall as its text.
        if (height == 0) {
            params = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
        } else {
            params = new LinearLayout.LayoutParams(width, height);
        }
        // Dimension resources are converted to pixels and truncated to int; horizontal padding
        // uses dimen20, vertical uses dimen5.
        int padding_vertical = (int) context.getResources().getDimension(R.dimen.dimen5);
        int padding_horizontal = (int) context.getResources().getDimension(R.dimen.dimen20);
        linearLayout.setBackground(context.getResources().getDrawable(R.drawable.reminder_bg));
        linearLayout.setPadding(padding_horizontal, padding_vertical, padding_horizontal, padding_vertical);
        setContentView(linearLayout, params);

    }

    public void setContent(String msg, int w, int h) {
        message = msg;
        width = w;
        height = h;
    }
}
