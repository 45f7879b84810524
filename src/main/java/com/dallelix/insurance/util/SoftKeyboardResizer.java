package com.dallelix.insurance.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * Sets the content view height to the visible window area while the soft keyboard is open, and to
 * the full root height otherwise.
 */
public class SoftKeyboardResizer {

    private View contentView;
    private int visibleHeight;
    private FrameLayout.LayoutParams layoutParams;


    /**
     * The instance stays reachable through the layout listener it registers. Call after
     * setContentView so the content frame has a child.
     */
    public static void attach(Activity activity) {
        new SoftKeyboardResizer(activity);
    }

    private SoftKeyboardResizer(Activity activity) {
        // get child view of root view
        FrameLayout root = activity.findViewById(android.R.id.content);
        contentView = root.getChildAt(0);

        // set global layout listener to layout
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver
                .OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                adjustLayoutForKeyboard();
            }
        });

        // get layout params of child view
        layoutParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
    }


    /**
     * 根据键盘高度调整布局
     */
    private void adjustLayoutForKeyboard() {

        // compare current layout height
        int height = getVisibleHeight();
        // visibleHeight starts at 0, so the first layout pass always adjusts.
        if (height != visibleHeight) {

            // calculate height of root view
            int rootHeight = contentView.getRootView().getHeight();
            // calculate keyboard height
            int keyboardHeight = rootHeight - height;

            // shrink the content while the keyboard covers more than a quarter of the screen
            if (keyboardHeight > (rootHeight / 4)) {
                // Example: root 1920 and visible 1000 give keyboard 920 > 480, so height becomes
                // 1000. Visible 1800 gives 120, treated as closed, so height is 1920.
                layoutParams.height = rootHeight - keyboardHeight;
            } else {
                layoutParams.height = rootHeight;
            }

            // request to layout
            contentView.requestLayout();
            visibleHeight = height;
        }
    }


    /**
     * 获取当前可用区域高度
     */
    private int getVisibleHeight() {
        Rect rect = new Rect();
        contentView.getWindowVisibleDisplayFrame(rect);
        // Height of the visible frame, which excludes the keyboard and system bars.
        return rect.bottom - rect.top;
    }
}
