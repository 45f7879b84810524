/*
 * Switches text between two generated `TextView`s with a slide animation, the incoming view moving
 * in by the switcher's height while the outgoing view moves out by the same distance. The
 * constructor reads a text size from the view's attributes; `makeView` applies it to each child it
 * creates. `init` builds four `FlipAnimation`s, forward and reverse pairs, and installs the
 * forward pair. `resetAnimations` puts the forward pair back if other animations were set on the
 * switcher.
 */
package com.dallelix.insurance.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.dallelix.insurance.R;
import com.dallelix.insurance.ResourceIds.AttrStyleables;

public class AutoTextView extends TextSwitcher implements ViewSwitcher.ViewFactory {
    private Context context;
    private float textSize;
    private FlipAnimation inAnimation;
    private FlipAnimation outAnimation;
    private FlipAnimation reverseInAnimation;
    private FlipAnimation reverseOutAnimation;

    public AutoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Index 0 of the styleable is read as the text size in pixels; the default is 12 sp
        // converted to pixels for the current display.
        TypedArray a = context.obtainStyledAttributes(attrs, AttrStyleables.autoTextView);
        textSize = a.getDimension(0, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                context.getResources().getDisplayMetrics()));
        a.recycle();

        this.context = context;
        init();
    }

    private void init() {
        setFactory(this);
        // Start and end angles are both 0, so `rotateX` adds no turn and the effect is translation
        // alone.
        inAnimation = createAnimation(0, 0, true, true);
        outAnimation = createAnimation(0, 0, false, true);
        reverseInAnimation = createAnimation(0, 0, true, false);
        reverseOutAnimation = createAnimation(0, 0, false, false);
        setInAnimation(inAnimation);
        setOutAnimation(outAnimation);
    }

    /**
     * `direction` becomes the animation's entering flag and `updown` its up flag.
     */
    private FlipAnimation createAnimation(float start, float end, boolean direction, boolean updown) {
        FlipAnimation rotation = new FlipAnimation(start, end, direction, updown);
        rotation.setDuration(500);
        rotation.setFillAfter(false);
        rotation.setInterpolator(new AccelerateInterpolator());
        return rotation;
    }

    @Override
    public View makeView() {
        TextView t = new TextView(context);
        t.setGravity(Gravity.CENTER_VERTICAL);
        // Pixel units, because `textSize` was already converted to pixels in the constructor.
        t.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        t.setEllipsize(TextUtils.TruncateAt.END);
        t.setTextColor(getResources().getColor(R.color.colorTitle));
        // Adds 14 px between lines on top of normal spacing (multiplier 1).
        t.setLineSpacing(14, 1);
        t.setMaxLines(2);
        return t;
    }

    public void resetAnimations() {
        // Compared by reference, so only a different animation object is replaced.
        if (getInAnimation() != inAnimation) {
            setInAnimation(inAnimation);
        }
        if (getOutAnimation() != outAnimation) {
            setOutAnimation(outAnimation);
        }
    }

    class FlipAnimation extends Animation {
        private final float fromDegrees;
        private final float toDegrees;
        private final boolean isEntering;
        private final boolean isUp;

        private Camera camera;
        private float pivotX;
        private float pivotY;

        public FlipAnimation(float fromDegrees, float toDegrees, boolean isEntering, boolean isUp) {
            this.fromDegrees = fromDegrees;
            this.toDegrees = toDegrees;
            this.isEntering = isEntering;
            this.isUp = isUp;
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
            camera = new Camera();
            // Inside this inner class, `getHeight` and `getWidth` resolve to the enclosing
            // switcher, not to the `initialize` arguments, so the pivot is its bottom-right corner
            // and the slide distance is its height.
            pivotY = getHeight();
            pivotX = getWidth();
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation transformation) {
            final float fromDegrees = this.fromDegrees;
            float degrees = fromDegrees + ((toDegrees - fromDegrees) * interpolatedTime);
            float px = pivotX;
            float py = pivotY;

            float trans;

            // `isUp` false flips the sign of every offset below, making the slide run the other
            // way.
            int direction = isUp ? 1 : -1;

            Camera camera = this.camera;
            Matrix matrix = transformation.getMatrix();
            // `save` and `restore` keep each frame's translation from piling onto the camera state
            // of earlier frames.
            camera.save();
            if (isEntering) {
                // With height 100 and `isUp` true, an entering view moves from -100 at time 0 to 0
                // at time 1.
                trans = direction * (pivotY * (interpolatedTime - 1.0f));
                camera.translate(0.0f, trans, 0.0f);
            } else {
                // A leaving view moves from 0 to 100 under the same numbers, so both views travel
                // together by one height.
                trans = direction * (pivotY * interpolatedTime);
                camera.translate(0.0f, trans, 0.0f);
            }
            camera.rotateX(degrees);
            camera.getMatrix(matrix);
            camera.restore();
            // Moving the pivot to the origin before the camera matrix and back after makes the
            // transform act about the pivot.
            matrix.preTranslate(-px, -py);
            matrix.postTranslate(px, py);
        }
    }
}
