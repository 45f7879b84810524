/*
 * Shows a member's work logs on a vertical timeline with one row per day. The rows are a fixed
 * window of 77 days: five weeks before a chosen week, that week, and five weeks after. Scrolling
 * past either end moves the window's start by 35 days and reports the new start to the presenter,
 * which answers with logs grouped by date through showGroupedLogs. An editable flag decides
 * whether add controls are shown; it is switched by notifyDataChanged and refreshMembers and
 * partly by showMember. Opening a log or adding one starts WorkLogAddActivity with request code
 * 1300, and a successful result makes the presenter reload.
 */
package com.dallelix.insurance.modules.worklog.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dallelix.insurance.BasePresenter;
import com.dallelix.insurance.R;
import com.dallelix.insurance.modulebase.BaseFragment;
import com.dallelix.insurance.modules.worklog.WorkLogContract;
import com.dallelix.insurance.modules.worklog.activity.WorkLogAddActivity;
import com.dallelix.insurance.modules.worklog.bean.TeamMember;
import com.dallelix.insurance.modules.worklog.bean.WorkLogProfile;
import com.dallelix.insurance.util.DateTimeUtils;
import com.dallelix.insurance.widget.TimeLineRecyclerView;
import com.dallelix.insurance.widget.WorkLogListItem;
import com.dallelix.insurance.widget.dialog.CalendarDialog;
import com.minofen.appbasemodule.utils.ZALog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class WorkLogListFragment extends BaseFragment implements View.OnClickListener,
        WorkLogContract.TeamMemberView, WorkLogListItem.OnItemActionListener, CalendarDialog.OnDateSelectedListener {
    private static final String TAG = WorkLogListFragment.class.getSimpleName();
    private TimeLineRecyclerView timeLineView;
    private TextView todayTextView;
    private TextView calendarTextView;
    private ImageView addButton;
    private WorkLogAdapter adapter;
    private WorkLogContract.WorkLogEditPresenter presenter;
    private TeamMember selectedMember;
    /**
     * Kept on the fragment so a value set by notifyDataChanged or refreshMembers before the views
     * exist is applied in initViews.
     */
    private boolean editable;

    /**
     * The layout id must be set before BaseFragment builds the view, so it is set in the
     * constructor.
     */
    public WorkLogListFragment() {
        setLayoutResId(R.layout.fragment_work_log_list);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
    }

    private void initViews() {
        View root = getView();
        // Wires the add button's click to addWorkLog through WorkLogListFragment_ViewBinding; the
        // other views are looked up by hand below.
        ButterKnife.bind(this, root);
        timeLineView = root.findViewById(R.id.work_log_recycler);
        todayTextView = root.findViewById(R.id.today_text_view);
        calendarTextView = root.findViewById(R.id.calendar_text_view);
        addButton = root.findViewById(R.id.add_work_log);
        // The Calendar made here is the adapter's anchor, so "today" means the moment the adapter
        // was built, not each later reset.
        adapter = new WorkLogAdapter(Calendar.getInstance());
        timeLineView.addOnScrollListener(new TimeLineScrollListener());
        timeLineView.setAdapter(adapter);
        // dateListener is only assigned further down, so this first reset does not call
        // presenter.setDate.
        adapter.resetToToday();
        todayTextView.setOnClickListener(this);
        calendarTextView.setOnClickListener(this);
        adapter.setItemListener(this);
        // Copies the flag stored before the views existed, so rows and the add button start in the
        // matching state.
        adapter.editable = editable;
        if (editable) {
            addButton.setVisibility(View.VISIBLE);
        } else {
            addButton.setVisibility(View.GONE);
        }
        adapter.dateListener = new DateChangeListener() {
            @Override
            public void onDateChanged(Calendar newCalendar) {
                // Sends the window's first day and its 77-day length. The Calendar passed is the
                // adapter's own startDate instance, which clearTopData and clearBottomData later
                // shift in place.
                presenter.setDate(newCalendar, adapter.getItemCount());
            }
        };
    }

    class TimeLineScrollListener extends TimeLineRecyclerView.AutoScrollListener {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Called after every scroll, but it acts only while resetToToday's pendingScroll is
            // set and the anchor row is laid out.
            adapter.alignToToday(recyclerView);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.today_text_view:
                adapter.resetToToday();
                break;
            case R.id.calendar_text_view:
                // The dialog opens on the current date; a pick comes back through onDateSelected.
                CalendarDialog dialog = new CalendarDialog(getContext(), Calendar.getInstance());
                dialog.setOnDateSelectedListener(this);
                dialog.show();
                break;
        }
    }

    @Override
    public void onDateSelected(Calendar selected) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Log.i(TAG, "onDateSet:" + dateFormat.format(selected.getTime()));
        // Rebuilds the window around the picked date's week and scrolls so that week's first day
        // is at position 35.
        adapter.jumpTo(selected);
    }

    @OnClick(R.id.add_work_log)
    public void addWorkLog() {
        Calendar selectedDate = adapter.getSelectedDate();
        // Falls back to the current date when the adapter has no selected date.
        if (selectedDate == null) {
            selectedDate = Calendar.getInstance();
        }
        Intent intent = new Intent(getContext(), WorkLogAddActivity.class);
        intent.putExtra("calendar", selectedDate);
        startActivityForResult(intent, 1300);
    }

    public void setPresenter(WorkLogContract.WorkLogEditPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showGroupedLogs(Map<String, List<WorkLogProfile>> groupedLogs) {
        adapter.setProfiles(groupedLogs);
    }

    @Override
    public void showMember(TeamMember member) {
        selectedMember = member;
        // A null member means the user's own logs, which are editable. Nothing is rebound here, so
        // the change shows on rows bound afterwards, and the add button is left as it is.
        if (adapter != null)
            adapter.editable = member == null;
    }

    /**
     * Turns editing off everywhere: the stored flag, row add controls (through a full rebind) and
     * the add button. The null checks cover calls made before initViews.
     */
    @Override
    public void notifyDataChanged() {
        editable = false;
        if (adapter != null) {
            adapter.editable = false;
            adapter.notifyDataSetChanged();
        }
        if (addButton != null) {
            addButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void refreshMembers() {
        // Mirror of notifyDataChanged that turns editing back on.
        editable = true;
        if (adapter != null) {
            adapter.editable = true;
            adapter.notifyDataSetChanged();
        }
        if (addButton != null) {
            addButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDetailClick(WorkLogProfile profile) {
        Intent intent = buildAddIntent(profile, null);
        startActivityForResult(intent, 1300);
    }

    @Override
    public void onAddClick(Calendar calendar) {
        Intent intent = buildAddIntent(null, calendar);
        startActivityForResult(intent, 1300);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ZALog.i(TAG, "onActivityResult requestCode:" + requestCode + "\tresultCode:" + resultCode);
        if (requestCode == 1300 && resultCode == Activity.RESULT_OK) {
            // 请求目标刷新数据
            presenter.loadWorkLog();
        }
    }

    /**
     * Builds the intent for both actions. Opening a log passes its id with mode "edit_work_log"
     * for the user's own logs or "review_work_log" when selectedMember is set, and no calendar.
     * Adding passes the tapped day with null id and mode.
     */
    private Intent buildAddIntent(WorkLogProfile profile, Calendar calendar) {
        Intent intent = new Intent(getContext(), WorkLogAddActivity.class);
        intent.putExtra("id", profile == null ? null : profile.id);
        String mode = profile == null ? null : (selectedMember == null ? "edit_work_log" : "review_work_log");
        intent.putExtra("mode", mode);
        intent.putExtra("calendar", calendar);
        return intent;
    }

    /**
     * Maps positions to days counted from startDate and fills each row with that day's logs. It
     * also handles the window shifts requested by TimeLineRecyclerView and the scroll that puts
     * the anchor week at the top.
     */
    private static class WorkLogAdapter extends TimeLineRecyclerView.TimeLineAdapter
            implements WorkLogListItem.OnItemActionListener {
        private WorkLogListItem.OnItemActionListener itemListener;
        private DateChangeListener dateListener;
        private Calendar anchorDate;
        private Calendar startDate;
        private Calendar selectedDate;
        private Map<String, List<WorkLogProfile>> profilesByDate;
        /**
         * Must match the date keys of the map from showGroupedLogs, since bindItem looks rows up
         * by this format.
         */
        private SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd");
        private SimpleDateFormat shortFormat = new SimpleDateFormat("M/d");
        /**
         * Set by resetToToday and cleared by alignToToday once it has aligned the anchor row, so
         * later scrolls are left alone.
         */
        private boolean pendingScroll = false;
        private boolean editable;

        @Override
        public int getAddedCount() {
            // 35 days, the same five weeks that clearTopData and clearBottomData move startDate
            // by.
            return 5 * 7;
        }

        @Override
        public int getItemCount() {
            // 35 days before the anchor week, the 7 days of that week, and 35 days after, 77 in
            // all.
            return 5 * 7 + 7 + 5 * 7;
        }

        public WorkLogAdapter(Calendar anchorDate) {
            this.anchorDate = anchorDate;
            resetStartDate(anchorDate);
        }

        public Calendar getSelectedDate() {
            return selectedDate;
        }

        public void setProfiles(Map<String, List<WorkLogProfile>> profiles) {
            profilesByDate = profiles;
            notifyDataSetChanged();
        }

        @Override
        public void clearTopData() {
            // Moves every position five weeks later: if position 0 was day D, it becomes D + 35,
            // with the item count unchanged.
            startDate.add(Calendar.DAY_OF_YEAR, 5 * 7);
            if (dateListener != null) dateListener.onDateChanged(startDate);
        }

        @Override
        public void clearBottomData() {
            startDate.add(Calendar.DAY_OF_YEAR, -5 * 7);
            if (dateListener != null) dateListener.onDateChanged(startDate);
        }

        @Override
        public WorkLogViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemView(parent, viewType);
        }

        @Override
        public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
            fitItemLayout(((WorkLogViewHolder) holder));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem(((WorkLogViewHolder) holder), position);
        }

        public WorkLogViewHolder createItemView(ViewGroup parent, int viewType) {
            WorkLogListItem layout = new WorkLogListItem(parent.getContext());
            WorkLogViewHolder viewHolder = new WorkLogViewHolder(layout);
            layout.setListener(this);
            return viewHolder;
        }

        public void bindItem(WorkLogViewHolder viewHolder, int position) {
            // The add control follows the adapter's editable flag, so toggling the flag needs a
            // rebind to show.
            viewHolder.itemView.setAddVisible(editable);
            Calendar calendar = dateAt(position);
            String key = isoFormat.format(calendar.getTime());
            // Days with no entry in the map, or no map yet, are bound with null logs.
            viewHolder.itemView.setData(calendar, profilesByDate == null ? null : profilesByDate.get(key));
            updateLabel(viewHolder.itemView);
            // Sunday rows drop their divider; every other day keeps one.
            if (isSunday(viewHolder.itemView.getCalendar())) {
                viewHolder.itemView.setDividerVisible(false);
            } else {
                viewHolder.itemView.setDividerVisible(true);
            }
        }

        public void fitItemLayout(WorkLogViewHolder viewHolder) {
            ViewGroup parent = ((ViewGroup) viewHolder.itemView.getParent());
            if (parent != null) {
                ViewGroup.LayoutParams layoutParams = viewHolder.itemView.getLayoutParams();
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                parent.updateViewLayout(viewHolder.itemView, layoutParams);
            }
        }

        private void resetStartDate(Calendar anchorDate) {
            // Puts the given date's week start at position 35. For example, if that week starts on
            // day W, position 0 is W - 35 and positions 35-41 are that week.
            startDate = DateTimeUtils.getWeekStart(anchorDate.getTime());
            startDate.add(Calendar.DAY_OF_YEAR, -5 * 7);
        }

        private Calendar dateAt(int position) {
            return addDays(startDate, position);
        }

        /**
         * Works on a copy so that startDate itself is never shifted by reading a row's date.
         */
        private Calendar addDays(Calendar start, int interval) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(start.getTime());
            calendar.add(Calendar.DAY_OF_YEAR, interval);
            return calendar;
        }

        public void resetToToday() {
            resetStartDate(anchorDate);
            notifyDataSetChanged();
            // Reports the rebuilt window so the presenter can load logs for it.
            if (dateListener != null) dateListener.onDateChanged(startDate);
            // overshoot, then scroll back to the current week; alignToToday pulls it to the top
            getRecyclerView().scrollToPosition(45);
            // Set between the two jumps, so alignment only happens around the final target row 35.
            pendingScroll = true;
            getRecyclerView().scrollToPosition(35);
            alignToToday(getRecyclerView());
        }

        public void jumpTo(Calendar date) {
            resetStartDate(date);
            notifyDataSetChanged();
            if (dateListener != null) dateListener.onDateChanged(startDate);
            // Unlike resetToToday, this sets no pendingScroll, so the picked week is not pulled to
            // the very top.
            getRecyclerView().scrollToPosition(35);
        }

        @Override
        public void onDetailClick(WorkLogProfile profile) {
            if (itemListener != null) {
                itemListener.onDetailClick(profile);
            }
        }

        @Override
        public void onAddClick(Calendar calendar) {
            if (itemListener != null) {
                itemListener.onAddClick(calendar);
            }
        }

        public void setItemListener(WorkLogListItem.OnItemActionListener listener) {
            this.itemListener = listener;
        }

        /**
         * Checks that row 35 is laid out and shows the anchor week's first day, then scrolls so
         * its top meets the list's top. When the row is clipped at the top, its true top is
         * rebuilt from the visible bottom. For example, list top 200, visible row 200-260 and row
         * height 100 give top 160 and a scroll of -40. An unclipped row at 500 gives a scroll of
         * 300.
         */
        protected void alignToToday(RecyclerView recyclerView) {
            LinearLayoutManager layoutManager = ((LinearLayoutManager) recyclerView.getLayoutManager());
            WorkLogListItem view = (WorkLogListItem) layoutManager.findViewByPosition(7 * 5);
            Calendar addedCalendar = dateAt(7 * 5);
            Calendar current = view == null ? null : view.getCalendar();
            if (pendingScroll && current != null && view.isSameDay(addedCalendar, current)) {
                pendingScroll = false;
                Rect rowRect = new Rect();
                Rect listRect = new Rect();
                view.getGlobalVisibleRect(rowRect);
                recyclerView.getGlobalVisibleRect(listRect);
                Log.i(TAG, "view top:" + rowRect.top + "\tbottom:" + rowRect.bottom + "\t"
                        + "recycler top:" + listRect.top + "\tbottom:" + listRect.bottom);
                int adjustedTop = rowRect.top;
                if (rowRect.height() < view.getHeight() && rowRect.bottom < listRect.bottom && rowRect.top == listRect.top) {
                    adjustedTop = rowRect.bottom - view.getHeight();
                }
                int distanceY = -(listRect.top - adjustedTop);
                recyclerView.scrollBy(0, distanceY);
            }
        }

        /**
         * Matches only the exact first day of the week before the current one, so the label lands
         * on one row per week.
         */
        private boolean isLastWeek(Calendar second) {
                Calendar lastWeekStart = DateTimeUtils.getPreviousWeekStart(new Date());
                return isSameDay(second, lastWeekStart);
            }

        private boolean isNextWeek(Calendar second) {
                Calendar nextWeekStart = DateTimeUtils.getNextWeekStart(new Date());
                return isSameDay(nextWeekStart, second);
            }

        private boolean isCurrentWeek(Calendar second) {
                Calendar currentWeekStart = DateTimeUtils.getWeekStart(new Date());
                return isSameDay(currentWeekStart, second);
            }

        /**
         * Compares year, month and day only, so time of day is ignored.
         */
        public boolean isSameDay(Calendar date1, Calendar date2) {
                return date1.get(Calendar.YEAR) == date2.get(Calendar.YEAR) &&
                        date1.get(Calendar.MONTH) == date2.get(Calendar.MONTH) &&
                        date1.get(Calendar.DAY_OF_MONTH) == date2.get(Calendar.DAY_OF_MONTH);
            }

        private boolean isMonday(Calendar calendar) {
                return calendar.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY;
            }

        private boolean isSunday(Calendar calendar) {
                return calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY;
            }

        /**
         * Labels only week-start rows. The last, current and next week get fixed strings. Other
         * Mondays get the year plus a start and end date in M/d form, the end being six days
         * later. Rows with no label hide their title.
         */
        private void updateLabel(WorkLogListItem itemView) {
                Calendar calendar = itemView.getCalendar();
                int resource = -1;
                String label = null;
                if (isLastWeek(calendar)) {
                    resource = R.string.work_log_item_label_last_week;
                } else if (isCurrentWeek(calendar)) {
                    resource = R.string.work_log_item_label_current_week;
                } else if (isNextWeek(calendar)) {
                    resource = R.string.work_log_item_label_next_week;
                } else if (isMonday(calendar)) {
                    int year = calendar.get(Calendar.YEAR);
                    label = shortFormat.format(calendar.getTime());
                    String end = shortFormat.format(addDays(calendar, 6).getTime());
                    label = itemView.getResources().getString(
                            R.string.work_log_presonal_list_label, year, label, end);
                }
                if (resource != -1) {
                    label = itemView.getResources().getString(resource);
                }
                if (TextUtils.isEmpty(label)) {
                    itemView.setTitleVisible(false);
                } else {
                    itemView.setTitle(label);
                }
            }
    }

    /**
     * Lets the adapter report window changes to the fragment, which passes them to the presenter.
     */
    public interface DateChangeListener {
            void onDateChanged(Calendar newCalendar);
        }

    public static class WorkLogViewHolder extends RecyclerView.ViewHolder {
        /**
         * Hides ViewHolder.itemView with the same row typed as WorkLogListItem, so the adapter can
         * call row methods without casting.
         */
        public WorkLogListItem itemView;

        public WorkLogViewHolder(View itemView) {
            super(itemView);
            this.itemView = ((WorkLogListItem) itemView);
        }
    }
}
