/*
 * Draws a relation network: a centre avatar ringed by three concentric circles, with the other
 * items scattered at random inside the outer circle, each with a label below it, plus a colour
 * legend at the top left. setCenterItem and setItems only store data and mark the layout dirty.
 * Child views are created, reused and positioned inside onDraw through relayout, after drawCircles
 * has set the outer radius that canPlace tests against. Child 0 holds the centre item and the
 * following children follow items in order. Each child's Placement lives in its view tag and is
 * read back for labels and overlap checks.
 */
package com.dallelix.insurance.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.dallelix.insurance.R;
import com.dallelix.insurance.widget.RelationDraweeView.RelationItem;
import com.dallelix.insurance.widget.RelationDraweeView.RelationTypeEnum;
import com.minofen.appbasemodule.utils.ViewClicks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import rx.functions.Action1;

/**
 * 社交关系网络
 */
public class RelationNetworkLayout extends ViewGroup {
  private static final int[] TEXT_SIZE_ATTRS = {android.R.attr.textSize};
  /**
   * Cap on random candidates per item in findFreePlacement.
   */
  private static final int MAX_PLACEMENT_TRIES = 200;

  public interface OnChildClickListener {
    void onChildClick(View child, RelationItem relation);
  }

  /**
   * A square avatar box, size by size, at left and top in this layout's coordinates; it is copied
   * into the child's margins and kept in its tag.
   */
  private static class Placement {
    public int size;
    public int left;
    public int top;
  }

  private static class Point2 {
    public int x;
    public int y;
  }

  public static class LayoutParams extends ViewGroup.MarginLayoutParams {
    public LayoutParams(Context context, AttributeSet attrs) {
      super(context, attrs);
    }

    public LayoutParams(int width, int height) {
      super(width, height);
    }
  }

  /**
   * Seeded from the clock, so each instance scatters items differently.
   */
  private Random random;
  private Paint paint;

  /**
   * Set by both setters and cleared by relayout on the next onDraw, so data changes lay out
   * lazily.
   */
  private boolean dirty = true;
  /**
   * Outer circle radius from the last drawCircles; canPlace rejects candidates whose centres lie
   * beyond it.
   */
  private double radius;

  private float textSize = 40;
  private int textColor = Color.rgb(153, 153, 153);

  /**
   * Fitted label text per item, rebuilt by setItems; lookups depend on RelationItem's equals and
   * hashCode.
   */
  private Map<RelationDraweeView.RelationItem, String> labels = new HashMap<>();

  private RelationItem centerItem;
  private List<RelationItem> items;

  private List<RelationTypeEnum> relationTypes;

  private OnChildClickListener listener;


  public RelationNetworkLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView(context, attrs);

  }

  public RelationNetworkLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initView(context, attrs);
  }

  private void initView(Context context, AttributeSet attrs) {
    if (attrs != null) {
      TypedArray styledAttributes = context.obtainStyledAttributes(attrs, TEXT_SIZE_ATTRS);
      // textSize comes from android:textSize when given, else 40 px.
      textSize = styledAttributes.getDimension(0, 40);
      styledAttributes.recycle();
    }
    random = new Random(System.currentTimeMillis());
    paint = new Paint();
    paint.setAntiAlias(true);
    // A ViewGroup skips onDraw by default; this enables it, since the whole layout is driven from
    // onDraw.
    setWillNotDraw(false);

    relationTypes = new ArrayList<>();
    relationTypes.add(RelationTypeEnum.FRIEND);
    relationTypes.add(RelationTypeEnum.RELATIVE);
  }

  /**
   * Children are positioned only by their margins, which hold the placement's left and top;
   * padding is not added.
   */
  @Override protected void onLayout(boolean changed, int l, int t, int r, int b) {
    int parentLeft = 0;
    int parentTop = 0;

    int count = getChildCount();
    for (int i = 0; i < count; ++i) {
      View child = getChildAt(i);
      int childWidth = child.getMeasuredWidth();
      int childHeight = child.getMeasuredHeight();
      LayoutParams marginLayoutParams = (LayoutParams)child.getLayoutParams();
      int childLeft = parentLeft + marginLayoutParams.leftMargin;
      int childTop = parentTop + marginLayoutParams.topMargin;
      child.layout(childLeft, childTop, childWidth + childLeft, childHeight + childTop);
    }
  }

  @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    int width = MeasureSpec.getSize(widthMeasureSpec);
    int height = MeasureSpec.getSize(heightMeasureSpec);

    // Children get an EXACTLY spec of getInnerRadius(), but a fixed pixel width or height in the
    // child's LayoutParams takes precedence, so avatars measure to their placement.size.
    int childMeasureSpec = MeasureSpec.makeMeasureSpec(getInnerRadius(), MeasureSpec.EXACTLY);

    int childCount = getChildCount();
    for (int i = 0; i < childCount; ++i) {
      View child = getChildAt(i);
      measureChildWithMargins(child, childMeasureSpec, 0, childMeasureSpec, 0);
    }

    setMeasuredDimension(getDefaultSize(width, widthMeasureSpec), getDefaultSize(height, heightMeasureSpec));
  }

  /**
   * drawCircles must run before relayout because it sets radius, which canPlace uses while placing
   * items; labels are drawn last, over the new placements.
   */
  @Override protected void onDraw(Canvas canvas) {
    drawCircles(canvas);
    drawRelationLegend(canvas);
    if (dirty) {
      relayout();
    }
    drawLabels(canvas);
  }

  /**
   * Every child added, whichever addView overload is used, gets a throttled click subscription
   * forwarding to dispatchChildClick.
   */
  @Override public void addView(View child, int index, ViewGroup.LayoutParams params) {
    super.addView(child, index, params);
    ViewClicks.throttledClicks(child).subscribe(new Action1() {
      @Override
      public void call(Object o) {
        dispatchChildClick((View)o);
      }
    });
  }

  private void dispatchChildClick(View child){
    RelationItem relation = null;
    // For a child that is not a RelationDraweeView, the listener receives a null relation.
    if (child instanceof RelationDraweeView) {
      relation = ((RelationDraweeView)child).getRelation();
    }
    if (this.listener != null) {
      this.listener.onChildClick(child, relation);
    }
  }

  /**
   * Ring radii grow outward from half the inner size. Example: width 640 gives a border of 8,
   * inner size 170, a start of 85 and an interval of (640 - 170 - 48) / 8 = 52. The radii are 85 +
   * 24 + 52 = 161, then 161 + 16 + 52 = 229, then 229 + 8 + 52 = 289, and 289 is kept as radius.
   */
  private void drawCircles(Canvas canvas) {
    int borderWidth = getWidth() / 80;
    Point2 centerPoint = getCenter();
    float radius = getInnerRadius() / 2;
    float interval = (getWidth() - getInnerRadius() - (borderWidth * 6)) / 8;

    paint.setStyle(Paint.Style.STROKE);
    paint.setAntiAlias(true);
    paint.setColor(Color.rgb(230, 230, 230));
    paint.setStrokeWidth(1);

    for (int i = 1; i <= 3; ++i) {
      radius += (4 - i) * borderWidth + interval;
      canvas.drawCircle(centerPoint.x, centerPoint.y, radius, paint);
    }

    this.radius = radius;
  }

  /**
   * Each legend entry is a filled dot as wide as the text is tall, then the text 10 px further on,
   * and the next entry starts two text widths after it.
   */
  private void drawRelationLegend(Canvas canvas) {
    int x = getPaddingLeft();
    int y = getPaddingTop();

    paint.setTextSize(textSize);
    Rect textRect = new Rect();
    if (this.relationTypes == null) {
      return;
    }

    for (RelationTypeEnum relationType : this.relationTypes) {
      paint.setColor(relationType.color);
      paint.getTextBounds(relationType.type, 0, relationType.type.length(), textRect);
      int baseY = textRect.height() + y;
      float radius = textRect.height() / 2;
      paint.setStyle(Paint.Style.FILL);
      x += radius;
      canvas.drawCircle(x, baseY - radius, radius, paint);
      x += radius + 10;
      canvas.drawText(relationType.type, 0, relationType.type.length(), x, baseY, paint);
      x += textRect.width() * 2;
    }
  }

  private void drawLabels(Canvas canvas) {
    paint.setTextSize(textSize);
    paint.setColor(textColor);

    int count = getChildCount();
    Rect textBounds = new Rect();
    // Starts at 1 so the centre item gets no label.
    for (int i = 1; i < count; ++i) {
      RelationDraweeView child = (RelationDraweeView)getChildAt(i);
      Placement placement = (Placement)getPlacement(child);

      RelationItem relation = child.getRelation();

      String label = labels.get(relation);
      if (relation != null && !TextUtils.isEmpty(label)) {
        paint.getTextBounds(label, 0, label.length(), textBounds);
        int lineLabelLeft = placement.left;
        int lineLabelTop = placement.top + placement.size;
        int textWidth = textBounds.width();
        // Centres the label under the avatar, e.g. size 80 and text width 120 start the text 20 px
        // left of the avatar; the baseline sits text height plus 10 px below the avatar.
        if (textWidth > placement.size) {
          lineLabelLeft -= (textWidth - placement.size) / 2;
        } else {
          lineLabelLeft += (placement.size - textWidth) / 2;
        }
        canvas.drawText(label, lineLabelLeft, lineLabelTop + textBounds.height() + 10, paint);
      }
    }
  }

  /**
   * 17/64 of the current width, e.g. 170 for width 640; this is the centre avatar's size and the
   * base for the outer items' sizes.
   */
  private int getInnerRadius() {
    return 17 * getWidth() / 64;
  }

  private int getAvailableWidth() {
    return getWidth() - getPaddingRight() - getPaddingLeft();
  }

  private RelationDraweeView addItemView(RelationItem item, Placement placement, int index) {
    RelationDraweeView draweeView = new RelationDraweeView(getContext());
    LayoutParams layoutParams = new LayoutParams(placement.size, placement.size);
    layoutParams.leftMargin = placement.left;
    layoutParams.topMargin = placement.top;
    // An index of -1 appends the new view; layoutCenterItem passes 0 so the centre becomes child
    // 0.
    if (index != -1) {
      addView(draweeView, index, layoutParams);
    } else {
      addView(draweeView, layoutParams);
    }
    draweeView.setRelation(item);
    setPlacement(draweeView, placement);

    return draweeView;
  }

  /**
   * Placements are kept as view tags under the R.id.center key.
   */
  private void setPlacement(View v, Object p) {
    v.setTag(R.id.center, p);
  }

  private Object getPlacement(View v) {
    return v.getTag(R.id.center);
  }

  /**
   * Reuses an existing child: new size and margins go through updateViewLayout, which requests a
   * new measure and layout pass.
   */
  private void updateItemView(RelationDraweeView view, RelationItem item, Placement placement) {
    LayoutParams layoutParams = (LayoutParams)view.getLayoutParams();
    layoutParams.width = placement.size;
    layoutParams.height = placement.size;
    layoutParams.leftMargin = placement.left;
    layoutParams.topMargin = placement.top;

    updateViewLayout(view, layoutParams);
    view.setRelation(item);
    setPlacement(view, placement);
  }

  private Placement randomPlacement() {
    int startX = getPaddingLeft();
    int startY = getPaddingRight();
    int width = getAvailableWidth();
    // Example: inner size 170 with a scale of 0.5 gives an 85 px avatar.
    double scale = 0.4 + random.nextDouble() * 0.2; // 0.4 ~ 0.6 of the innerRadius

    Placement placement = new Placement();
    placement.size = (int)(getInnerRadius() * scale);
    Point2 centerPoint = getCenter();
    // The top range is a band as tall as the available width, starting half that width above the
    // centre, so candidates fall in a square around the centre.
    int y = centerPoint.y - width / 2;
    placement.left = random.nextInt(width - placement.size - startX - startY) + startX;
    placement.top = random.nextInt(width - placement.size) + y;

    return placement;
  }

  /**
   * Collision box: the avatar square, widened symmetrically to the label width when the label is
   * wider, and extended down by the label height plus 20 px; an item without a label only gains
   * the 20 px.
   */
  private Rect getLabelBounds(Placement placement, RelationItem item) {
    Rect rect = new Rect();
    rect.left = placement.left;
    rect.top = placement.top;
    rect.right = placement.left + placement.size;
    rect.bottom = placement.top + placement.size;

    paint.setTextSize(textSize);
    Rect textRect = new Rect();
    String label = labels.get(item);
    if (item != null && !TextUtils.isEmpty(label)) {
      paint.getTextBounds(label, 0, label.length(), textRect);
    }

    if (rect.width() < textRect.width()) {
      rect.left -= (textRect.width() - rect.width()) / 2;
      rect.right = rect.left + textRect.width();
    }
    rect.bottom += textRect.height() + 20;
    return rect;
  }

  /**
   * Shortens text until its drawn width is at most pangStr's width plus 5 px. Example: a reference
   * width of 120 and 10 characters at 20 px each (200 px) are cut to 120 / 20 = 6 characters, then
   * retried with "...". If 6 characters plus "..." measure 144, one character is dropped per call
   * until 5 characters plus "..." fit at 124. Text that fits on the first call, with a null
   * suffix, is returned unchanged.
   */
  private String fitText(String text, String suffix) {
    paint.setTextSize(textSize);
    String pangStr = "测试测";

    Rect pangGBounds = new Rect();
    paint.getTextBounds(pangStr, 0, pangStr.length(), pangGBounds);
    Rect textBounds = new Rect();
    paint.getTextBounds(text, 0, text.length(), textBounds);

    int threshold = 5;
    if (textBounds.width() > pangGBounds.width() + threshold) {
      int avgWordWidth = (int)textBounds.width() / text.length();
      return fitText(text.substring(0, pangGBounds.width() / avgWordWidth), "...");
    }

    if (!TextUtils.isEmpty(suffix)) {
      paint.getTextBounds(text + suffix, 0, (text + suffix).length(), textBounds);
      if (textBounds.width() > pangGBounds.width() + threshold) {
        return fitText(text.substring(0, text.length() - 1), "...");
      }
      return text + suffix;
    }

    return text;
  }

  /**
   * A candidate fails if its centre lies outside the outer circle or its label box overlaps that
   * of any current child. A child that is about to be updated is still checked at its previous
   * placement.
   */
  private boolean canPlace(Placement placement, RelationItem item) {
    int count = getChildCount();
    Point2 center = getCenter();
    double distance = Math.sqrt(Math.pow((placement.left + placement.size / 2 - center.x), 2) + Math.pow(
        (placement.top + placement.size / 2 - center.y), 2));

    if (distance > radius) {
      return false;
    }

    Rect labelBounds = getLabelBounds(placement, item);

    for (int i = 0; i < count; ++i) {
      RelationDraweeView child = (RelationDraweeView)getChildAt(i);
      RelationItem childRelation = child.getRelation();
      Rect childLabelBounds = getLabelBounds((Placement)getPlacement(child), childRelation);
      if (labelBounds.intersect(childLabelBounds)) {
        return false;
      }
    }
    return true;
  }

  private Point2 getCenter() {
    Point2 center = new Point2();
    center.x = getWidth() / 2;
    // Example: height 1000 puts the centre at y = 450, above the middle, leaving room for the
    // outer labels.
    center.y = getHeight() * 9 / 20;
    return center;
  }

  @Override protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
    return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
  }

  public void setCenterItem(RelationItem centerRelation) {
    this.centerItem = centerRelation;
    this.dirty = true;
    invalidate();
  }

  /**
   * Labels are fitted at once, but child views change only on the next draw, after invalidate.
   */
  public void setItems(List<RelationItem> items) {
    this.items = items;
    this.dirty = true;
    buildLabels();
    invalidate();
  }

  /**
   * The centre avatar is an inner-size square centred on getCenter; an existing child 0 is reused
   * rather than replaced.
   */
  private void layoutCenterItem() {
    Point2 center = getCenter();
    Placement placement = new Placement();
    placement.size = getInnerRadius();
    placement.left = center.x - placement.size / 2;
    placement.top = center.y - placement.size / 2;
    if (getChildCount() >= 1) {
      updateItemView((RelationDraweeView)getChildAt(0), centerItem, placement);
    } else {
      addItemView(centerItem, placement, 0);
    }
  }

  /**
   * Reuses, adds or removes children so that child i holds items[i - 1]. Example: 4 children
   * (centre plus 3) and 5 items update children 1 to 3 and append 2 new ones. With 2 items,
   * children 1 and 2 are updated and the rest are removed. With null or empty items, every child
   * after the centre is removed.
   */
  private void layoutItems() {
    int oldCount = getChildCount();
    int itemsCount = items == null ? 0 : items.size();
    int n = Math.min(oldCount, itemsCount + 1);
    int i = 1;
    for (; i < n; ++i) {
      RelationItem item = items.get(i - 1);
      RelationDraweeView child = (RelationDraweeView)getChildAt(i);
      Placement placement = findFreePlacement(item);
      updateItemView(child, item, placement);
    }

    if (i <= itemsCount) {
      // have more
      for (int j = i; j <= itemsCount; ++j) {
        RelationItem item = items.get(j - 1);
        addItemView(item, findFreePlacement(item), -1);
      }
    }

    if (i < oldCount) {
      // Removing at index i shifts the next child into that slot, so the index stays fixed until
      // only i children remain.
      while (i < getChildCount()) {
        removeView(getChildAt(i));
        i--;
        i++;
      }
    }
  }

  /**
   * Each label is fitted without a suffix; items that are equal as keys share one entry, and the
   * last one wins.
   */
  private void buildLabels() {
    labels.clear();
    if (items == null || items.isEmpty()) {
      return;
    }

    for (RelationItem item : items) {
      String label = fitText(item.label, null);
      labels.put(item, label);
    }
  }

  private void relayout() {
    // dirty is cleared before the layout calls run, so a redraw they trigger does not lay out
    // again.
    dirty = false;

    layoutCenterItem();

    layoutItems();
  }

  /**
   * Keeps drawing random candidates and returns one that canPlace accepts, or, when the ring has
   * no free slot, the last of MAX_PLACEMENT_TRIES candidates, overlapping.
   */
  private Placement findFreePlacement(RelationItem item) {
    int tries = 0;
    while (true) {
      Placement placement = randomPlacement();
      if (canPlace(placement, item) || ++tries == MAX_PLACEMENT_TRIES) {
        return placement;
      }
    }
  }

  public void setOnChildClickListener(OnChildClickListener listener) {
    this.listener = listener;
  }
}
