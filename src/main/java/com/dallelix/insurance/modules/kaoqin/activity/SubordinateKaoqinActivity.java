/*
 * Shows one month of attendance for the user's subordinates in two lists, one for direct reports
 * and one for lower-level reports. onCreate builds the two adapters and binds the views, then init
 * sets the current month and posts message 0 to SubordinateKaoqinHandler. Message 0 runs getData,
 * which asks the kaoqin data service for that month; on success it stores the result and posts
 * message 1, which runs refreshDate to fill both adapters. Choosing a month in the picker updates
 * monthParam and the label and posts message 0 again, so every load and redraw goes through the
 * handler on the main thread.
 */
package com.dallelix.insurance.modules.kaoqin.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallelix.insurance.R;
import com.dallelix.insurance.appbase.ActivityBase;
import com.dallelix.insurance.appbase.HQAppManager;
import com.dallelix.insurance.modules.kaoqin.activity.adapter.SubordinateAdapter;
import com.dallelix.insurance.modules.kaoqin.data.KaoqinDataService;
import com.dallelix.insurance.modules.kaoqin.jsonbean.SubordinateDTO;
import com.dallelix.insurance.modules.kaoqin.jsonbean.SubordinateInfo;
import com.dallelix.insurance.modulebase.ModuleLifecycle;
import com.dallelix.insurance.util.DateTimeUtils;
import com.dallelix.insurance.util.StatusBarUtil;
import com.dallelix.insurance.util.ImageUtils;
import com.dallelix.insurance.widget.ATMostListView;
import com.dallelix.insurance.widget.dialog.DayHidingDatePickerDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SubordinateKaoqinActivity extends ActivityBase implements View.OnClickListener {

    /**
     * One-shot callback for a screen started through startActivity(Intent, int,
     * ActivityResultListener); onActivityResult clears it after its first call.
     */
    public interface ActivityResultListener {
        void onResult(int requestCode, int resultCode, Intent data);
    }

    private ViewGroup titleBar;
    private View directTitle;
    private View juniorsTitle;
    private ATMostListView myGroupList;
    private ATMostListView subordinateGroupList;

    private LinearLayout backButton;
    private LinearLayout dateButton;
    private TextView dateText;

    private TextView directSubTitle;
    private TextView juniorsSubTitle;

    private SubordinateAdapter myGroupAdapter;
    private SubordinateAdapter subordinateAdapter;

    private Date date;
    private String dateString;
    /**
     * Month key passed to loadSubordinates, built by DateTimeUtils.formatYearMonth from a 1-based
     * month; init sets it before the first load, and the picker callback sets it afterwards.
     */
    private String monthParam;

    /**
     * Last successful result from getData; it stays null until then, and refreshDate replaces null
     * with an empty SubordinateInfo.
     */
    private SubordinateInfo subordinateInfo;

    private Handler handler;

    Activity activity;

    Calendar calendar;
    DayHidingDatePickerDialog datePickerDialog;

    /**
     * Only one pending listener is kept, so a second startActivity call made before a result
     * arrives replaces the first.
     */
    ActivityResultListener activityResultListener;

    ImageUtils configHelper;

    Context appContext;

    KaoqinDataService dataModule;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subordinate_kaoqin);

        showActionBar(false);

        activity = this;
        appContext = this.getApplicationContext();
        // The handler must exist before init, because init posts the first load message at once.
        handler = new SubordinateKaoqinHandler(this);
        dataModule = (KaoqinDataService) HQAppManager.getModuleDataControl("kaoqin");
        // Both adapters are created before initView, which attaches them to the two lists.
        myGroupAdapter = new SubordinateAdapter(appContext);
        subordinateAdapter = new SubordinateAdapter(appContext);
        initView();
        // init posts message 0, which ends in getData, so dataModule and the handler above must
        // already be assigned.
        init();

        new ImageUtils();
        configHelper = ImageUtils.getInstance();
    }

    /**
     * Back finishes the activity directly, and the method returns false for every key, including
     * back.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return false;
    }

    public void initView() {
        titleBar = findViewById(R.id.kaoqin_subordinate_title);
        titleBar.setPadding(0, StatusBarUtil.getStatusBarHeight(this), 0, 0);
        directTitle = findViewById(R.id.direct_title);
        juniorsTitle = findViewById(R.id.juniors_title);
        directSubTitle = directTitle.findViewById(R.id.sub_title);
        juniorsSubTitle = juniorsTitle.findViewById(R.id.sub_title);
        myGroupList = findViewById(R.id.kaoqin_my_group_list);
        myGroupList.setFocusable(false);
        myGroupList.setAdapter(myGroupAdapter);
        subordinateGroupList = findViewById(R.id.kaoqin_subordinate_group_list);
        subordinateGroupList.setFocusable(false);
        subordinateGroupList.setAdapter(subordinateAdapter);
        backButton = findViewById(R.id.kaoqin_subordinate_back);
        backButton.setOnClickListener(this);
        dateButton = findViewById(R.id.kaoqin_subordinate_date);
        dateButton.setOnClickListener(this);
        dateText = findViewById(R.id.kaoqin_date);
    }

    public void init() {
        date = new Date();
        // The label is zero-padded here, so March 2024 shows as 2024年03月. monthParam below is
        // taken from the Calendar, and both read the current time.
        dateString = DateTimeUtils.formatWithPattern(date, "yyyy年MM月");
        dateText.setText(dateString);

        calendar = Calendar.getInstance();
        long current = System.currentTimeMillis();
        // The picker opens at today's year, month and day, and MODE_HIDE_DAY is passed to the
        // dialog along with the current time in milliseconds.
        datePickerDialog = new DayHidingDatePickerDialog(this, AlertDialog.THEME_HOLO_LIGHT,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // The picker's month is 0-based, so +1 is added. For example, choosing
                        // March 2024 gives month 2 and the label 2024年3月, which is not
                        // zero-padded, unlike the label from init.
                        dateString = "" + year + "年" + (month + 1) + "月";
                        monthParam = DateTimeUtils.formatYearMonth(year, month + 1);
                        dateText.setText(dateString);
                        handler.sendEmptyMessage(0);
                    }
                },
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH),
                current, 0,
                DayHidingDatePickerDialog.MODE_HIDE_DAY
        );

        // Calendar.MONTH is 0-based too, so the +1 keeps this first key consistent with the keys
        // built in the picker callback.
        monthParam = DateTimeUtils.formatYearMonth(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1);
        handler.sendEmptyMessage(0);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.kaoqin_subordinate_back:
                finish();
                break;
            case R.id.kaoqin_subordinate_date:
                datePickerDialog.show();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (null != activityResultListener) {
            activityResultListener.onResult(requestCode, resultCode, data);
            activityResultListener = null;
        }
    }

    /**
     * Stores the listener before starting, so onActivityResult can find it when the result comes
     * back.
     */
    public void startActivity(Intent intent, int requestCode, ActivityResultListener listener) {
        activityResultListener = listener;
        super.startActivityForResult(intent, requestCode);
    }


    /**
     * The progress dialog is hidden in the callback for every outcome. On a non-zero errorCode the
     * method returns early, so subordinateInfo and both lists keep the previous month's data.
     * isCancelled reports whether the activity has been destroyed, so the data service can check
     * it.
     */
    public void getData() {
        showProgressDialog(true);
        dataModule.loadSubordinates(monthParam, new ModuleLifecycle.ModuleResultCallback() {
            @Override
            public void onResult(int errorCode, String errorMsg, Object result, Object originalResult) {
                showProgressDialog(false);
                if (errorCode != 0) {
                    return;
                }
                subordinateInfo = (SubordinateInfo) result;
                // The result is stored here, but the views are redrawn through handler message 1
                // rather than being updated directly.
                handler.sendEmptyMessage(1);
            }

            @Override
            public boolean isCancelled() {
                return isActivityDestroyed();
            }
        });
    }

    /**
     * Null lists are treated as empty. The direct-reports title is shown only when there is at
     * least one direct entry.
     */
    public void refreshDate() {
        if (subordinateInfo == null) {
            subordinateInfo = new SubordinateInfo();
        }
        List<SubordinateDTO> myResult;
        if (subordinateInfo.getDirectResult() == null) {   //直属下属考勤信息
            myResult = new ArrayList<SubordinateDTO>();
        } else {
            myResult = subordinateInfo.getDirectResult();
        }
        if (myResult.size() > 0) {
            directTitle.setVisibility(View.VISIBLE);
        } else {
            directTitle.setVisibility(View.GONE);
        }
        myGroupAdapter.setSubordinates(myResult);


        List<SubordinateDTO> juniorsResult;   //下级下属考勤信息
        if (subordinateInfo.getJuniorsResult() == null) {
            juniorsResult = new ArrayList<SubordinateDTO>();
        } else {
            juniorsResult = subordinateInfo.getJuniorsResult();
        }

        // getSubordinate() is expected to be non-null, because equals is called on it. The juniors
        // title is hidden when that label is empty or the list is empty. The juniors list itself
        // is only ever made visible here, never hidden.
        if (subordinateInfo.getSubordinate().equals("")||juniorsResult.size()<=0) {
            juniorsTitle.setVisibility(View.GONE);
        } else {
            juniorsTitle.setVisibility(View.VISIBLE);
            subordinateGroupList.setVisibility(View.VISIBLE);
            juniorsSubTitle.setText(subordinateInfo.getSubordinate());
        }

        // The adapter always gets a list, even when the title above it is hidden.
        subordinateAdapter.setSubordinates(juniorsResult);
    }


    /**
     * Static, and holds the activity only through a WeakReference, so queued messages do not keep
     * the activity alive. Messages that arrive after the activity has been collected are dropped.
     * Message 0 loads data, message 1 redraws, and other values are ignored.
     */
    public static class SubordinateKaoqinHandler extends Handler {

        private WeakReference<SubordinateKaoqinActivity> activityRef;

        public SubordinateKaoqinHandler(SubordinateKaoqinActivity activity) {
            activityRef = new WeakReference<SubordinateKaoqinActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final SubordinateKaoqinActivity activity = activityRef.get();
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
