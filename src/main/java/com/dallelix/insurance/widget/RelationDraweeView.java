/*
 * Shows an avatar, loaded by Fresco from a URI, inside a circle marked by relation type. The image
 * is clipped to a circle, then a type-coloured bar fills the bottom quarter, the name is written
 * over it in white and a coloured ring is drawn around the edge. onMeasure makes the view square,
 * which the drawing code needs because it takes the circle's centre and radius from the width
 * alone.
 */
package com.dallelix.insurance.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Rect;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.facebook.drawee.view.SimpleDraweeView;

public class RelationDraweeView extends SimpleDraweeView {

    private RelationItem relation;

    public static class RelationInfo {
        public String name;
        public RelationTypeEnum type;

        public RelationInfo() {
        }

        public RelationInfo(String name, RelationTypeEnum type) {
            this.name = name;
            this.type = type;
        }

        public boolean isSameType(RelationInfo other) {
            return other != null && this.type == other.type;
        }

        /**
         * Two infos are equal when their types match, whatever their names, so ("a", SELF) equals
         * ("b", SELF). Any other object falls back to the default equality.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }
            if (obj instanceof RelationInfo) {
                RelationInfo other = (RelationInfo) obj;
                return isSameType(other);
            }
            return super.equals(obj);
        }
    }

    public enum RelationTypeEnum {
        SELF("自己", Color.rgb(0, 160, 250), "0"),
        RELATIVE("亲属", Color.rgb(250, 80, 90), "1"),
        FRIEND("朋友", Color.rgb(66, 210, 128), "2");

        public String type;
        public int color;
        public String code;

        RelationTypeEnum(String type, int color, String code) {
            this.type = type;
            this.color = color;
            this.code = code;
        }

        /**
         * Matches on code; an unknown code, or null, gives FRIEND. E.g. "5" returns FRIEND.
         */
        public static RelationTypeEnum getRelationTypeEnum(String code) {
            for (RelationTypeEnum tp : RelationTypeEnum.values()) {
                if (tp.code.equals(code)) {
                    return tp;
                }
            }
            return FRIEND;
        }
    }

    private Paint paint;

    public RelationDraweeView(Context context) {
        super(context);
        initPaint();
    }

    public RelationDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public RelationDraweeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    public RelationItem getRelation() {
        return relation;
    }

    public void setRelation(RelationItem relation) {
        this.relation = relation;
        if (relation != null) {
            setImageURI(relation.avatarUri);
        }
    }

    /**
     * The first clip, of radius cx - 1, trims the image; the second, of radius cx, bounds the bar,
     * label and ring. Each save is paired with a restore so the clips stay separate. The draw
     * filter adds antialiasing and bitmap filtering to the clipped drawing.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        Path path3 = new Path();
        float cx = getWidth() / 2;
        float cy = getWidth() / 2;
        path3.addCircle(cx, cy, cx - 1, Path.Direction.CW);
        canvas.clipPath(path3);
        super.onDraw(canvas);
        canvas.restore();

        canvas.save();
        path3.reset();
        path3.addCircle(cx, cy, cx, Path.Direction.CW);
        canvas.clipPath(path3);
        drawBackgroundBar(canvas);
        drawLabel(canvas);
        drawBorder(canvas);
        canvas.restore();
    }

    private void drawBackgroundBar(Canvas canvas) {
        if (relation == null || relation.info == null || relation.info.type == null) {
            return;
        }
        // Height 200 gives a bar from y 150 to 200, which the circle clip cuts into a segment.
        float barHeight = getHeight() / 4;
        Rect rect = new Rect(0, getHeight() - (int) barHeight, getWidth(), getHeight());
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(relation.info.type.color);
        canvas.drawRect(rect, paint);
    }

    /**
     * A 6 px stroke centred on radius cx - 3 covers cx - 6 to cx, so the ring fits inside the clip
     * circle.
     */
    private void drawBorder(Canvas canvas) {
        if (relation == null || relation.info == null || relation.info.type == null) {
            return;
        }
        float cx = getWidth() / 2;
        float cy = getWidth() / 2;
        paint.setColor(relation.info.type.color);
        paint.setStrokeWidth(6);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        canvas.drawCircle(cx, cy, cx - 3, paint);
    }

    /**
     * Text size is a sixth of the height, and the text is centred horizontally and vertically in
     * the bar, lifted 5 px. E.g. height 120: bar 30, text size 20; with bounds 14 high the
     * baseline is 120 - 8 - 5 = 107.
     */
    private void drawLabel(Canvas canvas) {
        if (relation == null || relation.info == null || TextUtils.isEmpty(relation.info.name)) {
            return;
        }
        float barHeight = getHeight() / 4;
        float textSize = getHeight() / 6;
        paint.setTextSize(textSize);
        paint.setColor(Color.WHITE);
        Rect rect = new Rect();
        paint.getTextBounds(relation.info.name, 0, relation.info.name.length(), rect);
        float x = (getWidth() - rect.width()) / 2;
        float y = getHeight() - (barHeight - rect.height()) / 2 - 5;
        canvas.drawText(relation.info.name, x, y, paint);
    }

    /**
     * Passes the width spec for both dimensions, so the height always matches the width.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    public static class RelationItem {
        public RelationInfo info;
        public Uri avatarUri;
        public Object tag;

        public String label;
    }
}
