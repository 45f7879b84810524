/*
 * Shows one month of the user's attendance statistics: signed, normal, late and unsigned days,
 * each as a coloured bar giving that count as a percentage of the month's working days. It also
 * shows entries that open the sign calendar, the make-up record and the subordinate attendance
 * screens. onCreate shows the progress dialog, builds the action bar, binds views and calls init,
 * which posts message 0. TotalWorkdayHandler then runs getData, whose callback hides the dialog,
 * stores the statistics and posts message 1 to run refreshDate. Choosing a month stores a new
 * label and monthParam and posts message 0 again, and getData writes that label to the screen.
 */
package com.dallelix.insurance.modules.kaoqin.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallelix.insurance.R;
import com.dallelix.insurance.appbase.ActivityBase;
import com.dallelix.insurance.appbase.HQAppManager;
import com.dallelix.insurance.modules.kaoqin.data.KaoqinDataService;
import com.dallelix.insurance.modules.kaoqin.jsonbean.SignStatisticsInfo;
import com.dallelix.insurance.modulebase.ModuleLifecycle;
import com.dallelix.insurance.util.DateTimeUtils;
import com.dallelix.insurance.widget.SpringProgressView;
import com.dallelix.insurance.widget.dialog.DayHidingDatePickerDialog;
import com.minofen.appbasemodule.ui.ActionBarPanel;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Date;

public class TotalWorkdayActivity extends ActivityBase implements View.OnClickListener {

    private View totalPanel;
    private View normalPanel;
    private View latePanel;
    private View absencePanel;

    private View calendarEntry;
    private View recordEntry;
    private View attendanceEntry;

    private TextView dateText;

    private ImageView entryIcon;
    private TextView entryTitle;
    private TextView panelTitle;
    private TextView totalValue;
    private TextView normalValue;
    private TextView lateValue;
    private TextView absenceValue;

    private Handler handler;

    private String dateString;
    private Date date;
    private String monthParam;

    Activity activity;
    ActionBarPanel.PanelAdapter actionBarPanel;

    Calendar calendar;

    DayHidingDatePickerDialog monthPicker;

    /**
     * Last successful result; while it is null, refreshDate shows zero for every panel.
     */
    SignStatisticsInfo signStatistics;

    SpringProgressView totalProgress;
    SpringProgressView normalProgress;
    SpringProgressView lateProgress;
    SpringProgressView absenceProgress;

    LinearLayout monthButton;

    KaoqinDataService dataModule;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_total_workday);

        activity = this;
        handler = new TotalWorkdayHandler(this);

        dataModule = (KaoqinDataService) HQAppManager.getModuleDataControl("kaoqin");

        // This dialog covers only the first load. Loads started later from the picker do not show
        // it again, though the callback still hides it.
        showProgressDialog(true);

        setActionBarTitle("出勤统计");
        showActionBar(true);

        // Builds one left-panel item at position 0 with the back icon; a click on position 0 of
        // the left panel finishes the activity. null is passed for the second panel argument.
        setActionBarPanel();

        initView();
        init();

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.check_calendar:
                startActivity(new Intent(this, SignRecordActivity.class));
                break;
            case R.id.check_record:
                startActivity(new Intent(this, RecordActivity.class));
                break;
            case R.id.check_staff_attendance:
                startActivity(new Intent(this, SubordinateKaoqinActivity.class));
                break;
            case R.id.total_workday_month:
                monthPicker.show();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return false;
    }

    public void setActionBarPanel() {
        actionBarPanel = new ActionBarPanel.PanelAdapter(this, ActionBarPanel.PanelType.LEFT);
        Drawable backIcon = getResources().getDrawable(R.mipmap.icon_back);
        actionBarPanel.addItem(backIcon, "返回");
        actionBarPanel.setItemVisible(0, true);
        ActionBarPanel.PanelAdapter.ItemClickListener clickListener = new ActionBarPanel.PanelAdapter.ItemClickListener() {
            @Override
            public void onItemClick(ActionBarPanel.PanelType panelType, ActionBarPanel.PanelAdapter adapter, View itemView, int position) {
                if (panelType == ActionBarPanel.PanelType.LEFT) {
                    if (position == 0) {
                        activity.finish();
                    }
                }
            }
        };
        setActionBarPanel(actionBarPanel, null, clickListener);
    }

    public void initView() {

        normalPanel = findViewById(R.id.p_normal);
        totalPanel = findViewById(R.id.p_total);
        latePanel = findViewById(R.id.p_late);
        absencePanel = findViewById(R.id.p_absence);
        // panelTitle is reassigned for each panel in turn. Only the total, late and absence titles
        // are set here.
        panelTitle = totalPanel.findViewById(R.id.p_title);
        panelTitle.setText("出勤天数");
        panelTitle = latePanel.findViewById(R.id.p_title);
        panelTitle.setText("迟到");
        panelTitle = absencePanel.findViewById(R.id.p_title);
        panelTitle.setText("未签到");
        // Each panel's bar and value text use the same colour resource, so changing a panel's
        // colour means changing both lines.
        normalProgress = normalPanel.findViewById(R.id.p_view);
        totalProgress = totalPanel.findViewById(R.id.p_view);
        lateProgress = latePanel.findViewById(R.id.p_view);
        absenceProgress = absencePanel.findViewById(R.id.p_view);
        totalProgress.setColor(getResources().getColor(R.color.titleBg));
        normalProgress.setColor(getResources().getColor(R.color.green));
        lateProgress.setColor(getResources().getColor(R.color.orange));
        absenceProgress.setColor(getResources().getColor(R.color.red));
        totalValue = totalPanel.findViewById(R.id.p_value);
        normalValue = normalPanel.findViewById(R.id.p_value);
        lateValue = latePanel.findViewById(R.id.p_value);
        absenceValue = absencePanel.findViewById(R.id.p_value);
        totalValue.setTextColor(getResources().getColor(R.color.titleBg));
        normalValue.setTextColor(getResources().getColor(R.color.green));
        lateValue.setTextColor(getResources().getColor(R.color.orange));
        absenceValue.setTextColor(getResources().getColor(R.color.red));

        calendarEntry = findViewById(R.id.check_calendar);
        recordEntry = findViewById(R.id.check_record);
        attendanceEntry = findViewById(R.id.check_staff_attendance);
        // entryIcon and entryTitle are reused for each of the three entries in turn, so afterwards
        // they point at the attendance entry's views.
        entryIcon = calendarEntry.findViewById(R.id.my_img);
        entryIcon.setBackgroundResource(R.mipmap.icon_kq_calendar);
        entryTitle = calendarEntry.findViewById(R.id.my_title);
        entryTitle.setText("查看签到月历");

        entryIcon = recordEntry.findViewById(R.id.my_img);
        entryIcon.setBackgroundResource(R.mipmap.icon_kq_record);
        entryTitle = recordEntry.findViewById(R.id.my_title);
        entryTitle.setText("补签记录");

        entryIcon = attendanceEntry.findViewById(R.id.my_img);
        entryIcon.setBackgroundResource(R.mipmap.check_the_staff_attendance);
        entryTitle = attendanceEntry.findViewById(R.id.my_title);
        entryTitle.setText("查看下属考勤");
        dateText = findViewById(R.id.t_date);
        monthButton = findViewById(R.id.total_workday_month);

        calendarEntry.setOnClickListener(this);
        recordEntry.setOnClickListener(this);
        monthButton.setOnClickListener(this);
        // attendanceEntry's visibility is not set here. refreshDate only ever makes it visible, so
        // its starting visibility comes from the layout.
        attendanceEntry.setOnClickListener(this);
    }

    public void init() {
        calendar = Calendar.getInstance();
        date = new Date();

        dateString = DateTimeUtils.formatWithPattern(date, "yyyy年MM月");
        dateText.setText(dateString);

        long current = System.currentTimeMillis();
        // The picker opens at today's year, month and day, and MODE_HIDE_DAY is passed along with
        // the current time in milliseconds.
        monthPicker = new DayHidingDatePickerDialog(this, AlertDialog.THEME_HOLO_LIGHT,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // The month is 0-based, so choosing May 2024 gives the label 2024年5月,
                        // which is not zero-padded, unlike init's yyyy年MM月. The label is only
                        // stored here; getData shows it.
                        dateString = "" + year + "年" + (month + 1) + "月";
                        monthParam = DateTimeUtils.formatYearMonth(year, month + 1);

                        handler.sendEmptyMessage(0);
                    }
                },
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH),
                current, 0,
                DayHidingDatePickerDialog.MODE_HIDE_DAY);


        // Calendar.MONTH is 0-based, so +1 makes this key match the keys built in the picker
        // callback.
        monthParam = DateTimeUtils.formatYearMonth(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1);
        handler.sendEmptyMessage(0);
    }

    public void getData() {
        // The label changes as soon as a load starts, so after a failed load it names the new
        // month while the panels still show the old numbers.
        dateText.setText(dateString);
        dataModule.loadSignStatistics(monthParam,new ModuleLifecycle.ModuleResultCallback() {
            @Override
            public void onResult(int errorCode, String errorMsg, Object result, Object originalResult) {
                showProgressDialog(false);
                // On error no redraw message is posted, so the previous statistics stay on screen.
                if(errorCode!= 0){
                    return;
                }
                signStatistics = (SignStatisticsInfo) result;

                handler.sendEmptyMessage(1);
            }

            @Override
            public boolean isCancelled() {
                return isActivityDestroyed();
            }
        });
    }

    /**
     * Because workDays is a float, the division is not integer division. For example, 20 signed
     * days out of 22 working days gives 20 / 22 * 100 ≈ 90.9. The workDays > 0 check prevents
     * division by zero; null statistics or zero working days fall through to the all-zero display
     * below.
     */
    public void refreshDate() {
        if (signStatistics != null) {
            // The subordinate entry is shown only when the statistics report a job level and the
            // user holds the WORK_D_MYDIR power code. It is never hidden again here, so once shown
            // it stays visible even if another month is chosen later.
            if (signStatistics.getJobLevel()) {
                if (HQAppManager.hasPowerCode("WORK_D_MYDIR")) {
                    attendanceEntry.setVisibility(View.VISIBLE);
                }
            }
            float workDays = signStatistics.getWorkDates();
            if (workDays > 0) {
                totalProgress.setProgress(signStatistics.getSignDays() / workDays * 100);
                normalProgress.setProgress(signStatistics.getNormalDays() / workDays * 100);
                lateProgress.setProgress(signStatistics.getLateDays() / workDays * 100);
                absenceProgress.setProgress(signStatistics.getUnsignDays() / workDays * 100);
                totalValue.setText("" + signStatistics.getSignDays() + "天");
                normalValue.setText(signStatistics.getNormalDays() + "天");
                lateValue.setText(signStatistics.getLateDays() + "天");
                absenceValue.setText(signStatistics.getUnsignDays() + "天");
                return;
            }
        }

        // Reached when there are no statistics or when workDays is not positive, and resets every
        // bar and value to zero.
        totalProgress.setProgress(0);
        normalProgress.setProgress(0);
        lateProgress.setProgress(0);
        absenceProgress.setProgress(0);
        totalValue.setText("0天");
        normalValue.setText("0天");
        lateValue.setText("0天");
        absenceValue.setText("0天");
    }

    /**
     * Static, and holds the activity through a WeakReference, so pending messages do not keep it
     * alive. Message 0 loads data, message 1 redraws, and any other value does nothing.
     */
    public static class TotalWorkdayHandler extends Handler {

        private WeakReference<TotalWorkdayActivity> activityRef;

        public TotalWorkdayHandler(TotalWorkdayActivity activity) {
            activityRef = new WeakReference<TotalWorkdayActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final TotalWorkdayActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            switch (msg.what) {
                case 0:
                    activity.getData();
                    break;
                case 1:
                    activity.refreshDate();
                    break;
            }
        }
    }
}
