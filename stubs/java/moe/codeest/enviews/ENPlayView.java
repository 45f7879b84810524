// Stand-in for ENViews' play/pause button (moe.codeest.enviews, not served by any registry): a
// round button that morphs between a play triangle and two pause bars.
package moe.codeest.enviews;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class ENPlayView extends View {

    public static final int DEFAULT_DURATION = 1200;

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Paint iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Path path = new Path();

    /** 0 shows play, 1 shows pause. */
    private float fraction = 0f;

    private int duration = DEFAULT_DURATION;

    private ValueAnimator animator;

    public ENPlayView(Context context) {
        this(context, null);
    }

    public ENPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both paints are always white, and the stroke width comes only from the view's size. The
        // attributes are handed to View alone. Real ENViews reads its line colours and line width
        // from the layout's attributes.
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setColor(Color.WHITE);
        iconPaint.setStyle(Paint.Style.FILL);
        iconPaint.setColor(Color.WHITE);
    }

    /** Length (ms) of the morph between the two shapes. */
    public void setDuration(int duration) {
        this.duration = duration;
    }

    /** Morphs to the pause bars: the video plays. */
    public void play() {
        animateTo(1f);
    }

    /** Morphs to the play triangle: the video is stopped. */
    public void pause() {
        animateTo(0f);
    }

    private void animateTo(float target) {
        if (animator != null) {
            animator.cancel();
        }
        if (fraction == target) {
            return;
        }
        animator = ValueAnimator.ofFloat(fraction, target);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                fraction = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animator != null) {
            animator.cancel();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        if (size <= 0) {
            return;
        }
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float radius = size / 2f;
        circlePaint.setStrokeWidth(radius / 12f);
        canvas.drawCircle(cx, cy, radius - circlePaint.getStrokeWidth(), circlePaint);

        float half = radius * 0.4f;
        // Left shape: the triangle's left half turns into the left bar.
        float barGap = half * 0.35f * fraction;
        float leftRight = cx - barGap;
        float leftTopRight = cy - half * (1f - fraction) * 0.5f - half * fraction;
        float leftBottomRight = cy + half * (1f - fraction) * 0.5f + half * fraction;
        path.reset();
        path.moveTo(cx - half * 0.8f, cy - half);
        path.lineTo(leftRight, leftTopRight);
        path.lineTo(leftRight, leftBottomRight);
        path.lineTo(cx - half * 0.8f, cy + half);
        path.close();
        // Right shape: the triangle's tip turns into the right bar.
        float rightLeft = cx + barGap;
        float tipTop = cy - half * fraction;
        float tipBottom = cy + half * fraction;
        float rightEnd = cx + half * (1f - fraction) + half * 0.8f * fraction;
        path.moveTo(rightLeft, cy - half * (1f - fraction) * 0.5f - half * fraction);
        path.lineTo(rightEnd, tipTop);
        path.lineTo(rightEnd, tipBottom);
        path.lineTo(rightLeft, cy + half * (1f - fraction) * 0.5f + half * fraction);
        path.close();
        canvas.drawPath(path, iconPaint);
    }
}
