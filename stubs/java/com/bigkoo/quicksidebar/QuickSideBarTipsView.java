// Stand-in for the QuickSideBar library (com.bigkoo.quicksidebar), which no registry serves:
// shows the letter being touched, level with the finger.
package com.bigkoo.quicksidebar;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class QuickSideBarTipsView extends FrameLayout {

    private final TextView tipView;

    public QuickSideBarTipsView(Context context) {
        this(context, null);
    }

    public QuickSideBarTipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        tipView = new TextView(context);
        tipView.setGravity(Gravity.CENTER);
        tipView.setTextColor(Color.WHITE);
        tipView.setBackgroundColor(Color.GRAY);
        tipView.setTextSize(24);
        int size = (int) (56 * context.getResources().getDisplayMetrics().density);
        addView(tipView, new LayoutParams(size, size, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
    }

    public void setText(String text, int position, float y) {
        tipView.setText(text);
        LayoutParams params = (LayoutParams) tipView.getLayoutParams();
        params.topMargin = Math.max(0, (int) (y - params.height / 2f));
        tipView.setLayoutParams(params);
    }
}
