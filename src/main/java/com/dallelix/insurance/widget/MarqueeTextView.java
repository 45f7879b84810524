/*
 * A single-line ticker that draws its own text at a moving x offset instead of relying on TextView
 * layout. scrollText measures the text and starts a Handler loop. Every 30 ms each message moves
 * the text scrollStep pixels left and redraws, until the text has fully left the view. After 500
 * ms it starts again from startX, either with the same text or, when a notice list is present,
 * with the next notice's content. Window attach and detach start and stop the loop through the
 * stopped flag and the pending messages.
 */
package com.dallelix.insurance.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dallelix.insurance.modules.appmain.jsonbean.Notify;

import java.util.List;

@SuppressLint("AppCompatCustomView")
public class MarqueeTextView extends TextView {
    private String text;
    private float textWidth;
    private float textX = 1280;
    private int startX = 1280;

    private int scrollStep = 2;

    private boolean stopped;

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void scrollText(String text) {
        this.text = text;
        textWidth = getPaint().measureText(text);
        textX = startX;
        // Dropping any queued tick first keeps only one loop running, so repeated calls do not
        // speed up the scroll.
        if (handler.hasMessages(0)) {
            handler.removeMessages(0);
        }
        handler.sendEmptyMessageDelayed(0, 30);
    }

    @Override
    protected void onAttachedToWindow() {
        stopped = false;
        if (!isEmptyText(text)) {
            handler.sendEmptyMessageDelayed(0, 30);
        }
        super.onAttachedToWindow();
    }

    public static boolean isEmptyText(String s) {
        return s == null || s.length() == 0;
    }

    @Override
    protected void onDetachedFromWindow() {
        // The flag stops a tick that is already being handled from rescheduling itself after
        // detach.
        stopped = true;
        if (handler.hasMessages(0)) {
            handler.removeMessages(0);
        }
        super.onDetachedFromWindow();
    }

    private List<Notify> notifies;

    int notifyIndex = 0;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float dimension = getPaint().getTextSize();
        // Centres the baseline vertically with a 10 px correction; e.g. height 100 and text size
        // 30 give y = 100 - (100 - 30 + 10) / 2 = 60.
        float y = getHeight() - (getHeight() - dimension + 10f) / 2;
        if (!isEmptyText(text)) {
            canvas.drawText(text, textX, y, getPaint());
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                // A pass ends once the whole text is past the left edge; e.g. a width of 200
                // starting from x 1280 takes (1280 + 202) / 2 = 741 ticks, about 22 s.
                if (textX < -textWidth) {
                    if (notifies == null || notifies.isEmpty()) {
                        // 没有通知列表时从头滚动当前文字
                        textX = startX;
                        MarqueeTextView.this.invalidate();
                        if (!stopped) {
                            this.sendEmptyMessageDelayed(0, 500);
                        }
                    } else {
                        // The modulo wraps the running index, so notices repeat in order.
                        int index = notifyIndex % notifies.size();
                        textX = startX;
                        MarqueeTextView.this.invalidate();
                        notifyIndex++;

                        scrollText(notifies.get(index).getContent());
                        if (!stopped) {
                            this.sendEmptyMessageDelayed(0, 500);
                        }
                    }
                } else {
                    textX -= scrollStep;
                    MarqueeTextView.this.invalidate();
                    if (!stopped) {
                        this.sendEmptyMessageDelayed(0, 30);
                    }
                }
            }
            super.handleMessage(msg);
        }
    };
}
