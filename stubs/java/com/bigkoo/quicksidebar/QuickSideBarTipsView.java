// Stand-in for QuickSideBar's tip bubble (com.bigkoo.quicksidebar, not served by any registry).
package com.bigkoo.quicksidebar;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/** Big letter shown beside the side bar, moved to the touched letter's height; nothing before a letter is touched. */
public class QuickSideBarTipsView extends TextView {

    public QuickSideBarTipsView(Context context) {
        this(context, null);
    }

    public QuickSideBarTipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
    }

    /** The bubble shows from the first letter touched on. */
    public void setText(String letter, int position, float y) {
        setBackgroundColor(Color.parseColor("#992196F3"));
        setText(letter);
        setTranslationY(Math.max(0f, y - getHeight() / 2f));
    }
}
