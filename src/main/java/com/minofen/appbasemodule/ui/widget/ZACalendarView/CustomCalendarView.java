/*
 * Lays out and draws a one-month calendar grid as a ViewGroup. Children 0–6 form a header row, and
 * each later child is one day cell, placed in a seven-column grid shifted by the month's
 * first-weekday offset. onMeasure sizes the grid from the largest child and the static spacing
 * values, onLayout positions each child, and dispatchDraw paints adapter dots and icons over the
 * children. The static style fields are shared by every instance, and MyCalendarPackingView fills
 * them in before it inflates this view.
 */
package com.minofen.appbasemodule.ui.widget.ZACalendarView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class CustomCalendarView extends ViewGroup {
    private Context context;
    private Paint paint;

    /**
     * Monday-first labels for the seven header TextViews built in init.
     */
    private String[] weekdayNames = new String[] { "周一", "周二", "周三", "周四", "周五", "周六", "周日" };

    /**
     * Static, so one value applies to every calendar view. init copies textColor and textSize into
     * the header views at construction, so both must be set before the view is created.
     */
    public static int textColor = 0xFFFFFFFF;
    public static float textSize;
    public static float spacing;
    public static float headerSpacing;
    public static float footerSpacing;
    /**
     * Horizontal gap added to each cell width, so a column is cellWidth + gutter wide; init sets
     * it to 12dp.
     */
    private static float gutter;
    /**
     * Kept across measure passes. onMeasure raises them to the largest child size, and may then
     * overwrite cellWidth from an exact width, or cellHeight with 30dp when there are no day
     * cells.
     */
    private float cellWidth = 0;
    private float cellHeight = 0;

    /**
     * A value of -1 means unset; while either year or month is -1, the first-weekday offset is 0.
     */
    private int year = -1;
    private int month = -1;
    private View[] weekdayViews;
    private BaseCalendarAdapter adapter;
    private boolean showDots = true;
    private boolean hideIcons = true;
    private ArrayList<ArrayList<View>> rows = new ArrayList<>();
    private ArrayList<Integer> cachedIds = new ArrayList<>();
    /**
     * Decoded icon bitmaps keyed by resource id, so each drawable resource is decoded once per
     * view.
     */
    private HashMap<Integer, Bitmap> bitmapCache = new HashMap<>();
    int currentIndex = 0;
    ViewGroup.LayoutParams cellLayoutParams = new ViewGroup.LayoutParams(-2, -2);

    public CustomCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public CustomCalendarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.init(context, attrs, defStyleAttr);
    }

    /**
     * Builds the shared fill paint used for dots and icons, builds the seven header TextViews, and
     * sets gutter to 12dp.
     */
    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        this.context = context;

        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        this.paint.setStyle(Style.FILL);
        this.paint.setColor(0xFF25BD59);

        this.weekdayViews = new View[7];
        for (int viewsIndex = 0; viewsIndex < 7; viewsIndex++) {
            TextView dayView = new TextView(this.context);
            dayView.setText(this.weekdayNames[viewsIndex]);
            dayView.setTextColor(textColor);
            dayView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            this.weekdayViews[viewsIndex] = dayView;
        }

        gutter = MyCalendarPackingView.dpToPx(this.context, 12f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // Children must be measured first so their measured sizes can be read below.
        measureChildren(widthMeasureSpec, heightMeasureSpec);

        int width = 0, lastRowHeight, lastRowCells, size = 0, childrenCount = getChildCount(), line = -1, offset = 0;
        for (int cursor = 0; cursor < childrenCount; ++cursor) {
            View view = getChildAt(cursor);
            int cursorWidth = view.getMeasuredWidth();
            int cursorHeight = view.getMeasuredHeight();
            // Only children past index 6 are day cells, so header heights never set cellHeight.
            if (cursor > 6 && this.cellHeight < cursorHeight) {
                this.cellHeight = cursorHeight;
            }
            if (this.cellWidth < cursorWidth) {
                this.cellWidth = cursorWidth;
            }
        }

        if (year != -1 && month != -1) {
            offset = CalendarUtils.getFirstWeekday(year, month);
            // A result of 0 is moved to 7 so that day falls in the last column: offset 7 puts
            // child 7 at index 13, which is column 6, row 0 in onLayout.
            if (offset == 0) {
                offset = 7;
            }
        }
        // line counts the day rows above the last one. With 7 headers, 31 days and offset 3, (38 +
        // 2) / 7 - 1 = 4, so there are five rows. With 30 days and offset 6, 42 / 7 - 1 = 5, which
        // the check below reduces to 4.
        line = (childrenCount + offset - 1) / 7 - 1;
        // 某个月最后一天是周日时,会多计算一行
        if ((childrenCount + offset - 1) % 7 == 0) {
            line = line - 1;
        }

        // Grid with day cells: full rows take cellHeight + spacing each, the header takes child
        // 0's height, and the last row takes its own tallest cell.
        if (childrenCount != 0 && childrenCount != 7) {
            size = (int) (cellHeight + spacing) * line + getChildAt(0).getMeasuredHeight()
                    + (int) headerSpacing + (int) footerSpacing;

            lastRowHeight = 0;
            // Number of cells in the last row. Offset 3 with 31 days gives (3 + 38 - 8) % 7 = 5; a
            // remainder of 0 means a full row of 7.
            lastRowCells = (offset + childrenCount - 7 - 1) % 7;
            if (lastRowCells == 0) {
                lastRowCells = 7;
            }
            for (int cursor = 0; cursor < lastRowCells; ++cursor) {
                View child = getChildAt(childrenCount - 1 - cursor);
                if (lastRowHeight < child.getMeasuredHeight()) {
                    lastRowHeight = child.getMeasuredHeight();
                }
            }
            size += lastRowHeight;

            // Spacing is added once if any of the adapter's last lastRowCells items has an icon,
            // since icons are drawn in the gap below their row.
            if (this.adapter != null && this.adapter.hasIcons()) {
                for (int cursor = 0; cursor < lastRowCells; ++cursor) {
                    if (this.adapter.getItem(this.adapter.getCount() - 1 - cursor).resId != -1) {
                        size += (int) spacing;
                        break;
                    }
                }
            }
        } else {
            // No day cells: the height becomes rows of 30dp. With no children and no month set, (0
            // - 1) / 7 truncates to 0, so line is -1, and adding 6 gives 5 rows.
            line += 6;
            cellHeight = MyCalendarPackingView.dpToPx(context, 30f);
            size = (int) (cellHeight * line);
        }

        // Width is seven columns of cellWidth + gutter. Under an exact width the columns are
        // fitted instead: 1050px with a 36px gutter gives cellWidth 150 - 36 = 114.
        width = (int) ((cellWidth + gutter) * 7);
        if (widthMode == MeasureSpec.EXACTLY) {
            width = widthSize;
            cellWidth = widthSize / 7f - gutter;
        }
        if (heightMode == MeasureSpec.EXACTLY) {
            size = heightSize;
        }

        setMeasuredDimension(width, size);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int childrenCount = getChildCount();
        int offset = 0;
        if (year != -1 && month != -1) {
            offset = CalendarUtils.getFirstWeekday(year, month);
            if (offset == 0)
                offset = 7;
        }
        for (int cursor = 0; cursor < childrenCount; ++cursor) {
            View view = getChildAt(cursor);
            int cursorWidth = view.getMeasuredWidth();
            int cursorHeight = view.getMeasuredHeight();
            float cursorLeft = (cellWidth + gutter - cursorWidth) / 2.0f;
            float cursorTop = 0.0f;
            // Children 0–6 sit in the top row, centred in columns 0–6.
            if (cursor < 7) {
                view.layout((int) ((cellWidth + gutter) * (cursor % 7) + cursorLeft), (int) cursorTop,
                        (int) ((cellWidth + gutter) * (cursor % 7) + cursorLeft) + cursorWidth,
                        (int) cursorTop + cursorHeight);
            } else {
                // Day cells are shifted by the offset: index % 7 is the column and index / 7 - 1
                // the row. Child 7 with offset 3 gives index 9, which is column 2, row 0. Each
                // cell is centred vertically within cellHeight below the header and headerSpacing.
                int index = cursor + offset - 1;
                cursorLeft = (cellWidth + gutter) * (index % 7) + cursorLeft;
                cursorTop = getChildAt(0).getMeasuredHeight() + headerSpacing
                        + (cellHeight - cursorHeight) / 2.0f + (cellHeight + spacing) * (index / 7 - 1);
                view.layout((int) cursorLeft, (int) cursorTop, (int) cursorLeft + cursorWidth,
                        (int) cursorTop + cursorHeight);
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first so dots and icons paint over them.
        super.dispatchDraw(canvas);
        // Runs only when dots are on and icons are not hidden, and then dereferences the adapter.
        if (this.showDots && !this.hideIcons) {
            int childrenCount = this.adapter.getCount();
            int offset = 0;
            if (this.year != -1 && this.month != -1) {
                offset = CalendarUtils.getFirstWeekday(this.year, this.month);
                if (offset == 0) {
                    offset = 7;
                }
            }

            // Adapter position i uses k = i + offset - 1. This gives the same column k % 7 and row
            // k / 7 as child i + 7 in onLayout.
            for (int cursor = 0; cursor < childrenCount; ++cursor) {
                CalendarItem calendarItem = this.adapter.getItem(cursor);
                if (calendarItem == null) {
                    throw new IllegalArgumentException("The getItem is null.");
                }

                float cursorWidth;
                float cursorLeft;
                float cursorTop;
                // Dots are skipped for position 0 and for first-column cells, whose left column
                // edge is the view's own left edge.
                if (cursor != 0 && calendarItem.hasDot && (cursor + offset - 1) % 7 != 0) {
                    cursorWidth = 3.0f;
                    // Let W be cellWidth + gutter. Starting half a column left of the cell's left
                    // edge and stepping W / 3 twice places the two 3px dots at W / 6 either side
                    // of that edge. The y value is the middle of the spacing gap under the cell's
                    // row.
                    cursorLeft = (cellWidth + gutter) * ((offset - 1 + cursor) % 7) - (cellWidth + gutter)
                            / 2.0f;
                    cursorTop = getChildAt(0).getMeasuredHeight() + headerSpacing
                            + (cellHeight + spacing) * (((cursor + offset - 1) / 7) + 1) - spacing / 2.0f;

                    for (int i = 0; i < 2; ++i) {
                        cursorLeft = cursorLeft + (cellWidth + gutter) / 3.0f;
                        canvas.drawCircle(cursorLeft, cursorTop, cursorWidth, this.paint);
                    }
                }

                // A resId of -1 means no icon. Otherwise the bitmap is centred on the cell's
                // column, in the same gap under the row as the dots.
                if (calendarItem.resId != -1) {
                    // Decoding happens once per resource id; later draws reuse the cached bitmap.
                    Bitmap bitmap = bitmapCache.get(calendarItem.resId);
                    if (bitmap == null) {
                        bitmap = BitmapFactory.decodeResource(getResources(), calendarItem.resId);
                        bitmapCache.put(calendarItem.resId, bitmap);
                    }
                    cursorLeft = (cellWidth + gutter) * ((cursor + offset - 1) % 7) + (cellWidth + gutter) / 2.0f;
                    cursorTop = getChildAt(0).getMeasuredHeight() + headerSpacing
                            + (cellHeight + spacing) * ((cursor + offset - 1) / 7 + 1) - spacing / 2.0f;
                    canvas.drawBitmap(bitmap, cursorLeft - bitmap.getWidth() / 2.0f,
                            cursorTop - bitmap.getHeight() / 2.0f, this.paint);
                }
            }
        }

    }

    /**
     * Both setters only store the value; onMeasure, onLayout and dispatchDraw read it to get the
     * first-weekday offset.
     */
    public void setYear(int year) {
        this.year = year;
    }

    public void setMonth(int month) {
        this.month = month;
    }


}
