/*
 * A list row showing a related customer's name, age, mobile, relation, a gender-coloured initial
 * label and an optional avatar, which the user can swipe left to reveal a delete button. Touch
 * events go through handleTouch to down, move, up and cancel handlers, which shift the row's own
 * scrollX between 0 and the delete button's width. A short tap with little travel counts as an
 * item click. While the row's direct parent is a RecyclerView, a scroll listener closes the row as
 * soon as the list is dragged. Delete and click events carry the customer last passed to
 * setCustomer.
 */
package com.dallelix.insurance.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dallelix.insurance.R;
import com.dallelix.insurance.modules.customercenter.jsonbean.RelationCustomer;
import com.minofen.appbasemodule.utils.ZALog;
import com.minofen.appbasemodule.utils.ViewClicks;

import rx.functions.Action1;

/**
 * 客户关系列表项，左滑可显示删除按钮
 */
public class RelationItemView extends ConstraintLayout {

  private static final String TAG = "RelationItemView";
  @BindView(R.id.label) TextView labelTextView;
  @BindView(R.id.nameTextView) TextView nameTextView;
  @BindView(R.id.ageTextView) TextView ageTextView;
  @BindView(R.id.mobileTextView) TextView mobileTextView;
  @BindView(R.id.relationTextView) TextView relationTextView;
  @BindView(R.id.deleteTextView) TextView deleteTextView;
  @BindView(R.id.image) SimpleDraweeView imageView;

  /**
   * Scroll offset captured at ACTION_DOWN; when the row was already open, a closing move is
   * measured back from it.
   */
  private float startScrollX;
  /**
   * X of ACTION_DOWN in view coordinates; both move distance and tap travel are measured from it.
   */
  private float downX;
  /**
   * Wall-clock time of ACTION_DOWN, compared on ACTION_UP with the 300 ms tap limit.
   */
  private long lastTouchTime;
  /**
   * True when the row was open (scrollX > 0) at ACTION_DOWN; decides whether a move may open the
   * row or only close it.
   */
  private boolean swiped = false;
  private RelationCustomer customer;
  private OnDeleteListener deleteListener;
  private OnItemClickListener clickListener;
  /**
   * A single instance is kept so that onDetachedFromWindow removes the same object it added.
   */
  private final ScrollCancelListener scrollCancelListener = new ScrollCancelListener(this);
  private RecyclerView attachedRecyclerView;

  public RelationItemView(Context context) {
    super(context);
    initView(context, null);
  }

  public RelationItemView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView(context, attrs);
  }

  public RelationItemView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initView(context, attrs);
  }

  private void initView(Context context, AttributeSet attrs) {
    inflate(context, R.layout.view_relation_item, this);
    ButterKnife.bind(this);
    setBackgroundColor(Color.WHITE);

    // Delete clicks are throttled through ViewClicks and arrive as a plain Object, which is cast
    // back to the clicked View.
    ViewClicks.throttledClicks(deleteTextView).subscribe(new Action1() {
      @Override
      public void call(Object o) {
        handleClick((View)o);
      }
    });
  }

  /**
   * Dispatches by source view: the delete button notifies deletion, and the row itself (passed by
   * handleTouchUp after a tap) notifies an item click.
   */
  private void handleClick(View view){
    if(view == deleteTextView){
      notifyDelete();
    } else if (view == this) {
      if (clickListener != null) {
        clickListener.onItemClick(customer);
      }
    }
  }

  public void notifyDelete() {
    if (deleteListener != null) {
      deleteListener.onDelete(customer);
    }
  }

  /**
   * bindData reads customer fields directly, so a non-null customer is expected here.
   */
  public void setCustomer(RelationCustomer customer) {
    this.customer = customer;
    bindData();
  }

  private void bindData() {
    nameTextView.setText(customer.customerName);
    // The age gets a unit suffix, e.g. age 30 shows as "30岁".
    ageTextView.setText(customer.age + "岁");
    mobileTextView.setText(customer.mobile);
    relationTextView.setText(customer == null ? "" : customer.relationName);
    // Only genderCode "F" selects the female background; any other value, including null, gets the
    // male one.
    if ("F".equals(customer.genderCode)) {
      labelTextView.setBackgroundResource(R.drawable.relation_label_background_famale);
    } else {
      labelTextView.setBackgroundResource(R.drawable.relation_label_background_male);
    }

    // The label shows the first character of the name, e.g. "Ab" gives "A", or "#" when the name
    // is null or empty.
    labelTextView.setText(
        TextUtils.isEmpty(customer.customerName) ? "#" : String.valueOf(customer.customerName.charAt(0)));
    // The avatar is GONE, not just blank, when customerImg is null or empty, so it frees its space
    // in the layout.
    boolean hasImage = !TextUtils.isEmpty(customer.customerImg);
    imageView.setVisibility(hasImage ? VISIBLE : GONE);
    if (hasImage) {
      imageView.setImageURI(customer.customerImg);
    }
  }

  /**
   * handleTouch returns true for down, move, up and cancel, so the row consumes the whole gesture;
   * other actions fall through to ConstraintLayout.
   */
  @Override public boolean onTouchEvent(MotionEvent event) {
    boolean result = handleTouch(event);
    if (result) {
      return true;
    }
    return super.onTouchEvent(event);
  }

  private boolean handleTouch(MotionEvent event) {
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN: {
        handleTouchDown(event);
        break;
      }

      case MotionEvent.ACTION_MOVE: {
        handleTouchMove(event);
        break;
      }

      case MotionEvent.ACTION_UP: {
        handleTouchUp(event);
        break;
      }

      case MotionEvent.ACTION_CANCEL: {
        handleTouchCancel(event);
        break;
      }

      default: {
        return false;
      }
    }
    return true;
  }

  /**
   * The listener is added only when the direct parent is a RecyclerView, and the reference is kept
   * so it can be removed on detach.
   */
  @Override protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    ViewParent viewParent = getParent();
    if (viewParent != null && viewParent instanceof RecyclerView) {
      attachedRecyclerView = (RecyclerView)viewParent;
      attachedRecyclerView.addOnScrollListener(scrollCancelListener);
    }
  }

  /**
   * Removes the listener before the super call and drops the RecyclerView reference, so a detached
   * row is no longer closed by list scrolls.
   */
  @Override protected void onDetachedFromWindow() {
    if (attachedRecyclerView != null) {
      attachedRecyclerView.removeOnScrollListener(scrollCancelListener);
      attachedRecyclerView = null;
    }
    super.onDetachedFromWindow();
  }

  /**
   * Static nested class that closes its row explicitly through the reference it holds.
   */
  private static class ScrollCancelListener extends RecyclerView.OnScrollListener {
    private RelationItemView itemView;

    public ScrollCancelListener(RelationItemView itemView) {
      this.itemView = itemView;
    }

    @Override public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
      // Only the start of a user drag closes the row; idle and settling states leave it as it is.
      if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
        itemView.handleTouchCancel(null);
      }
    }
  }

  /**
   * Records the start of a gesture; the row counts as already swiped when it is scrolled open at
   * this moment.
   */
  private void handleTouchDown(MotionEvent event) {
    ZALog.i(TAG, "handleTouchEventDown");
    lastTouchTime = System.currentTimeMillis();
    downX = event.getX();
    startScrollX = this.getScrollX();
    if (startScrollX > 0) {
      swiped = true;
    } else {
      swiped = false;
    }
  }

  /**
   * Moves the row with the finger, clamped to plus or minus the delete width. Example: width 120,
   * downX 300, finger at 250 gives -50, so a closed row scrolls to 50. An open row at 120 dragged
   * 40 px right scrolls to 80 and never goes below 0. Leftward moves on an open row and rightward
   * moves on a closed row are ignored.
   */
  private void handleTouchMove(MotionEvent event) {
    ZALog.i(TAG, "handleTouchEventMove");
    int deleteWidth = deleteTextView.getWidth();
    float scrollX = event.getX() - downX;
    if (scrollX < -deleteWidth) {
      scrollX = -deleteWidth;
    }
    if (scrollX > deleteWidth) {
      scrollX = deleteWidth;
    }
    if (!swiped && scrollX <= 0) {
      setScrollX((int)-scrollX);
    } else if (swiped && scrollX >= 0) {
      int dist = (int)(startScrollX - scrollX);
      setScrollX(dist < 0 ? 0 : dist);
    }
  }

  private void handleTouchUp(MotionEvent event) {
    ZALog.i(TAG, "handleTouchEventUp");
    // A gesture under 300 ms with under 50 px horizontal travel is an item click; the snap below
    // still runs afterwards.
    float dx = Math.abs(event.getX() - downX);
    if (System.currentTimeMillis() - lastTouchTime < 300 && dx < 50) {
      // click
      handleClick(this);
    }

    int deleteWidth = deleteTextView.getWidth();

    // Snaps to the nearer end: with a delete width of 120, scrollX 59 closes to 0 and 60 opens to
    // 120.
    if (getScrollX() < deleteWidth / 2) {
      setScrollX(0);
    } else {
      setScrollX(deleteWidth);
    }
  }

  /**
   * Public so that the scroll listener can call it with a null event; the event is never read, and
   * the row always closes.
   */
  public void handleTouchCancel(MotionEvent event) {
    ZALog.i(TAG, "handleTouchEventCancel");
    setScrollX(0);
  }

  public interface OnDeleteListener {
    void onDelete(RelationCustomer customer);
  }

  public void setOnDeleteListener(OnDeleteListener deleteListener) {
    this.deleteListener = deleteListener;
  }

  public interface OnItemClickListener {
    void onItemClick(RelationCustomer customer);
  }

  public void setOnItemClickListener(OnItemClickListener listener) {
    clickListener = listener;
  }
}
