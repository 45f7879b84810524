/*
 * Renders one day of a work-log timeline. It shows a date label, a weekday label and a "today"
 * marker, followed by a vertical list of WorkLogDetailItem rows built from the day's profiles.
 * setData stores the profiles and calendar and then rebuilds the rows, so setUserId must be called
 * before it for the user id to be highlighted in each row. Clicks on the rows and on the add icon
 * are passed to an optional OnItemActionListener, together with the clicked profile or the day's
 * calendar.
 */
package com.dallelix.insurance.widget;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dallelix.insurance.R;
import com.dallelix.insurance.modules.worklog.bean.WorkLogProfile;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class WorkLogListItem extends ConstraintLayout implements View.OnClickListener {

    @BindView(R.id.item_work_log_user_log_title)
    TextView itemTitleLabel;

    @BindView(R.id.item_work_log_date_text)
    TextView itemDateTextView;

    @BindView(R.id.item_work_log_week_text)
    TextView itemWeekTextView;

    @BindView(R.id.item_work_log_today_label)
    TextView itemTodayLebel;

    @BindView(R.id.item_work_log_add)
    ImageView itemAddImageView;

    @BindView(R.id.item_work_log_user_log_cell)
    LinearLayout detailListLayout;

    @BindView(R.id.item_work_log_left_divider)
    View leftDivider;

    @BindView(R.id.item_work_log_left_divider_circle)
    CircleView circleView;

    @BindView(R.id.item_work_log_divider)
    View divider;

    /**
     * This prints the month and day without zero padding, followed by literal characters; for
     * example, March 5 gives "3月5日". It uses the default locale and time zone.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("M月d日");

    private Calendar calendar;

    private List<WorkLogProfile> profiles;

    private OnItemActionListener listener;

    private String userId;

    public WorkLogListItem(Context context) {
        super(context);
        init(context);
    }

    public WorkLogListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WorkLogListItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.item_work_log_user_log_layout, this);
        ButterKnife.bind(this);
    }

    public void setTitleBackgroundColor(int color) {
        itemTitleLabel.setBackgroundColor(color);
    }

    /**
     * This is private, so the calendar can change only through setData, which rebuilds the detail
     * rows at the same time.
     */
    private void setCalendar(Calendar calendar) {
        this.calendar = calendar;
        updateDateText();
        updateWeekText();
        updateTodayLabel();
    }

    /**
     * The line and its circle are always shown or hidden together. GONE removes them from the
     * layout instead of leaving blank space.
     */
    public void setLeftDividerVisible(boolean shown) {
        if (shown) {
            leftDivider.setVisibility(VISIBLE);
            circleView.setVisibility(VISIBLE);
        }
        else {
            leftDivider.setVisibility(GONE);
            circleView.setVisibility(GONE);
        }
    }

    private void updateDateText() {
        itemDateTextView.setText(dateFormat.format(calendar.getTime()));
    }

    private void updateWeekText() {
        WEEK week = WEEK.getWeek(calendar.get(Calendar.DAY_OF_WEEK));
        itemWeekTextView.setText(week.desc);
    }

    /**
     * The profiles are stored before setCalendar runs, so that refreshDetailList, which runs last,
     * sees the new list.
     */
    public void setData(Calendar calendar, List<WorkLogProfile> profiles) {
        this.profiles = profiles;
        setCalendar(calendar);
        refreshDetailList();
    }

    public void setAddVisible(boolean shown) {
        if (shown) {
            itemAddImageView.setVisibility(VISIBLE);
        }
        else {
            itemAddImageView.setVisibility(GONE);
        }
    }

    private void updateTodayLabel() {
        // DateUtils.isToday compares against the current day in the device's default time zone.
        if (DateUtils.isToday(calendar.getTimeInMillis())) {
            itemTodayLebel.setVisibility(VISIBLE);
        }
        else {
            itemTodayLebel.setVisibility(GONE);
        }
    }

    private void refreshDetailList() {
        // Old rows are discarded on every call, and a new WorkLogDetailItem is created for each
        // profile. Rows are not reused.
        detailListLayout.removeAllViews();
        int padding = getResources().getDimensionPixelSize(R.dimen.default_padding);
        int count;

        // A null list is treated the same as an empty one: there are no rows and no bottom
        // padding.
        if (profiles == null) {
            count = 0;
        }
        else {
            count = profiles.size();
        }

        if (count > 0) {
            detailListLayout.setPadding(0, 0, 0, padding);
        }
        else {
            detailListLayout.setPadding(0, 0, 0, 0);
        }

        int itemMarginTop = getResources().getDimensionPixelSize(R.dimen.item_work_log_detail_item_margin_top);

        for (int i = 0; i < count; ++i) {
            WorkLogDetailItem detailItem = createDetailItem(profiles.get(i));
            detailItem.setOnClickListener(this);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Only the rows after the first get a top margin. With three profiles, the first has
            // margin 0 and the second and third each get itemMarginTop.
            if (i != 0) {
                layoutParams.topMargin = itemMarginTop;
            }
            detailListLayout.addView(detailItem, layoutParams);
        }
    }

    private WorkLogDetailItem createDetailItem(WorkLogProfile profile) {
        WorkLogDetailItem detailItem = new WorkLogDetailItem(this.getContext());
        // The keyword must be set before the profile, because setProfile highlights the title
        // right away using the current keyword.
        detailItem.setKeyword(userId);
        detailItem.setProfile(profile);
        return detailItem;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setTitle(String text) {
        itemTitleLabel.setText(text);
        setTitleVisible(true);
    }

    public void setTitleVisible(boolean shown) {
        if (shown) {
            itemTitleLabel.setVisibility(VISIBLE);
        }
        else {
            itemTitleLabel.setVisibility(GONE);
        }
    }

    public void setDividerVisible(boolean shown) {
        if (shown) {
            divider.setVisibility(VISIBLE);
        }
        else {
            divider.setVisibility(GONE);
        }
    }

    public boolean isSameDay(Calendar date1, Calendar date2) {
        return date1.get(Calendar.YEAR) == date2.get(Calendar.YEAR) &&
            date1.get(Calendar.MONTH) == date2.get(Calendar.MONTH) &&
            date1.get(Calendar.DAY_OF_MONTH) == date2.get(Calendar.DAY_OF_MONTH);
    }

    @Override
    public void onClick(View view) {
        // The cast holds because this listener is registered only on the detail rows created in
        // refreshDetailList, not on the item itself.
        WorkLogDetailItem detailItem = (WorkLogDetailItem) view;
        if (listener != null) {
            listener.onDetailClick(detailItem.getProfile());
        }
    }

    public void setListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    public Calendar getCalendar() {
        return calendar;
    }

    /**
     * Bound by ButterKnife to the add icon. The calendar passed on is null if setData has not been
     * called yet.
     */
    @OnClick(R.id.item_work_log_add)
    public void addItemOnClick() {

        if (listener != null) {
            listener.onAddClick(calendar);
        }
    }

    public interface OnItemActionListener {

        void onDetailClick(WorkLogProfile profile);

        void onAddClick(Calendar calendar);
    }

    /**
     * Maps Calendar.DAY_OF_WEEK constants to short labels shown in the weekday text.
     */
    public enum WEEK {
        SUNDAY(Calendar.SUNDAY, "周日"),
        MONDAY(Calendar.MONDAY, "周一"),
        TUESDAY(Calendar.TUESDAY, "周二"),
        WEDNESDAY(Calendar.WEDNESDAY, "周三"),
        THURSDAY(Calendar.THURSDAY, "周四"),
        FRIDAY(Calendar.FRIDAY, "周五"),
        SATURDAY(Calendar.SATURDAY, "周六");

        private int code;
        public String desc;

        WEEK(int code, String desc) {
            this.code = code;
            this.desc = desc;
        }

        /**
         * This is a linear scan over the seven constants. Any code that matches none of them falls
         * back to SUNDAY instead of returning null.
         */
        public static WEEK getWeek(int code) {
            for (WEEK week : WEEK.values()) {
                if (week.code == code) {
                    return week;
                }
            }
            return SUNDAY;
        }
    }
}
