/*
 * Builds a work-log date cell in code: a vertical column with a circular badge over a date label,
 * followed by a thin grey divider in the outer row. The constructor creates and styles every child
 * once. bind then sets the date text, badge text and colours from one day's data.
 */
package com.dallelix.insurance.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallelix.insurance.R;
import com.dallelix.insurance.util.DateTimeUtils;

public class WorkLogDateView extends LinearLayout {

  private Context context;

  /**
   * A new instance is created before each child is added, so no two children share one params
   * object.
   */
  private LinearLayout.LayoutParams layoutParams;

  private LinearLayout columnLayout;
  private TextView badgeTextView;
  private TextView dateTextView;
  private View dividerView;

  public WorkLogDateView(Context context) {
    super(context);
    this.context = context;

    columnLayout = new LinearLayout(context);
    columnLayout.setGravity(Gravity.CENTER_HORIZONTAL);
    columnLayout.setOrientation(LinearLayout.VERTICAL);

    badgeTextView = new TextView(context);
    dateTextView = new TextView(context);
    dividerView = new View(context);

    layoutParams = new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.WRAP_CONTENT,
        LinearLayout.LayoutParams.WRAP_CONTENT
    );
    addView(columnLayout, layoutParams);

    badgeTextView.setTextColor(getResources().getColor(R.color.white));
    badgeTextView.setTextSize(11);
    badgeTextView.setGravity(Gravity.CENTER);
    badgeTextView.setBackgroundResource(R.drawable.circle_orange);
    // The badge is a fixed square with the dimen30 size on both sides.
    int badgeSize = (int) getResources().getDimension(R.dimen.dimen30);
    layoutParams = new LinearLayout.LayoutParams(badgeSize, badgeSize);
    columnLayout.addView(badgeTextView, layoutParams);

    dateTextView.setTextColor(getResources().getColor(R.color.orange_2));
    dateTextView.setTextSize(11);
    layoutParams = new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.WRAP_CONTENT,
        LinearLayout.LayoutParams.WRAP_CONTENT
    );
    layoutParams.setMargins(0, 10, 0, 0);
    columnLayout.addView(dateTextView, layoutParams);

    // The divider is one pixel tall and dimen15 wide. Its top margin reuses dimen15, which lowers
    // the line by that amount, and dimen1 is the gap on each side.
    int dividerWidth = (int) getResources().getDimension(R.dimen.dimen15);
    layoutParams = new LinearLayout.LayoutParams(
        dividerWidth,
        1
    );
    int distance = (int) getResources().getDimension(R.dimen.dimen1);
    layoutParams.setMargins(
        distance,
        dividerWidth,
        distance,
        0
    );
    dividerView.setBackgroundColor(getResources().getColor(R.color.grey_1));
    addView(dividerView, layoutParams);
  }

  /**
   * A null date leaves the date label untouched, and isToday puts a fixed label in place of the
   * MM.dd date. Without items, the label and badge turn grey and no badge text is set. With items,
   * the badge shows displayText after a plus sign, so "3" becomes "+3".
   */
  public void bind(boolean hideLine, Long date, boolean isToday, String displayText, boolean hasItem) {
    DateTimeUtils.getWeekdayIndex(System.currentTimeMillis());

    if (!hideLine) {
      dividerView.setVisibility(View.GONE);
    }

    if (date != null) {
      if (isToday) {
        dateTextView.setText("今日");
      } else {
        String s = DateTimeUtils.formatMillis("MM.dd", date);
        dateTextView.setText(s);
      }
    }
    if (!hasItem) {
      dateTextView.setTextColor(context.getResources().getColor(R.color.occContent));
      badgeTextView.setBackground(context.getResources().getDrawable(R.drawable.circle_grey));
    } else {
      badgeTextView.setText("+" + displayText);
    }
  }

}
