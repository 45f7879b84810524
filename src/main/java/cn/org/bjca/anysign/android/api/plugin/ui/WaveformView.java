/*
 * Draws the recording waveform as five overlapping curves whose height follows an amplitude set
 * from outside. onDraw ends with invalidate, so the view redraws every frame and shifts the phase
 * each time. setAmplitude only stores the value, and the next frame picks it up.
 */
package cn.org.bjca.anysign.android.api.plugin.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 *
 * 自定义录音波形View
 */
public final class WaveformView extends View {

    private static float MIN_LEVEL = 0.2325F;
    private static float MAX_LEVEL = 0.8325F;
    private static float baseLevel = 0f;
    private static float LEVEL_STEP = 0.05f;
    private float lineWidth = 2.0f;//主波
    private float secondaryLineWidth = 0.8f;//次要波
    private float amplitude = 0.0f;//振幅
    private int lineColor = Color.WHITE;
    /**
     * Horizontal pixel distance between computed points; smaller values give smoother curves and
     * more work per frame.
     */
    private int pointSpacing = 2;//采样点密度
    private int waveCount = 5;//波浪个数
    private float frequency = 0.1875F;//波浪的节点数
    /**
     * Added to phase after each frame, so the curves drift by 0.2375 radians per redraw.
     */
    private float phaseStep = -0.2375F;
    private float phase = phaseStep;//初始化一个相位步长，这个可以动
    private Paint primaryPaint;
    private Paint secondaryPaint;
    private Path path;

    public WaveformView(Context context) {
        this(context, null);
    }

    private WaveformView(Context context, AttributeSet attributeSet) {
        this(context, null, 0);
    }

    private WaveformView(Context context, AttributeSet attributeSet, int id) {
        super(context, attributeSet, 0);
        primaryPaint = new Paint();
        primaryPaint.setStrokeWidth(lineWidth);
        primaryPaint.setAntiAlias(true);
        primaryPaint.setStyle(Paint.Style.STROKE);
        primaryPaint.setColor(lineColor);

        secondaryPaint = new Paint();
        secondaryPaint.setStrokeWidth(secondaryLineWidth);
        secondaryPaint.setAntiAlias(true);
        secondaryPaint.setStyle(Paint.Style.STROKE);
        secondaryPaint.setColor(lineColor);

        path = new Path();
    }

    /**
     * Rebuilds the paints and the path with the same settings the constructor uses.
     */
    private void initPaints() {
        primaryPaint = new Paint();
        primaryPaint.setStrokeWidth(lineWidth);
        primaryPaint.setAntiAlias(true);
        primaryPaint.setStyle(Paint.Style.STROKE);
        primaryPaint.setColor(lineColor);

        secondaryPaint = new Paint();
        secondaryPaint.setStrokeWidth(secondaryLineWidth);
        secondaryPaint.setAntiAlias(true);
        secondaryPaint.setStyle(Paint.Style.STROKE);
        secondaryPaint.setColor(lineColor);
        path = new Path();
    }

    /**
     * 设置振幅
     */
    public final void setAmplitude(float amplitude) {
        this.amplitude = amplitude;
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        final int w = getWidth();
        final int h = getHeight();

        for (int i = 0; i < waveCount; i++) {// 多条波形
            float x = w / 2.0f;
            float y = (h / 2.0f);
            // The peak offset from the centre line is a quarter of the height minus 4; for
            // example, a 200 px view gives 46 px.
            float maxAmplitude = y / 2.0f - 4; // 自己计算一个振幅量

            // Curves get progress 1, 0.8, 0.6, 0.4 and 0.2. The factor 1.5·progress−0.5 is then 1,
            // 0.7, 0.4, 0.1 and −0.2, so the last curve is mirrored.
            float progress = 1.0f - i / (float) waveCount;
            float normalizedAmplitude = (1.5f * progress - 0.5f) * this.amplitude;
            // Alpha for the secondary curves: curve 1 gets 0.867 (about 221), falling to 0.467
            // (about 119) for curve 4.
            float multiplier = (float) Math.min(1, (progress / 3 * 2) + (1.0f / 3.0f));

            if (i != 0) {
                this.secondaryPaint.setAlpha((int) ((multiplier) * 255.0f)); // 在除去主波之外，其他的多个波之间实现一种透明渐变的效果
            }

            path.reset();
            for (int lx = 0; lx < w + pointSpacing; lx += pointSpacing) {
                // The envelope is 0 at the centre and 1 at both edges, so (1 − scaling) pins the
                // curve to the centre line at the sides and lets it peak in the middle.
                final float scaling = (float) Math.pow((1.0f / x) * (lx - x), 2);
                final double update = phase;
                final double angle = lx * 180 * frequency;
                float ly = (1.0f - scaling) * maxAmplitude * normalizedAmplitude * (float) Math.sin(angle / (w * Math.PI) + update) + y;
                if (lx == 0) {
                    path.moveTo(lx, ly);
                } else {
                    path.lineTo(lx, ly);
                }
            }
            if (i == 0) {
                canvas.drawPath(path, primaryPaint);
            } else {
                canvas.drawPath(path, secondaryPaint);
            }
        }
        phase += phaseStep;
        invalidate();
    }
}
