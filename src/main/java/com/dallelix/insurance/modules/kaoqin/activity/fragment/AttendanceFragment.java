/*
 * Shows the daily attendance screen: it loads today's attendance record, follows the device
 * location, measures the distance to the office and lets the user sign in with a remark.
 * Asynchronous results all go through one Handler using message codes: 1 ticks the clock every 500
 * ms, 2 refreshes the distance, 3 closes the tip dialog, 5 loads the record, 6 renders it, 7
 * submits a sign-in and 8 rebuilds the action bar. Location callbacks store coordinates and post
 * 2. A finished load posts 6, and rendering posts 2 again once office coordinates are known.
 * onActivityCreated must run before any message is posted, because the Handler is only created in
 * initData.
 */
package com.dallelix.insurance.modules.kaoqin.activity.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.dallelix.insurance.R;
import com.dallelix.insurance.appbase.HQAppManager;
import com.dallelix.insurance.location.LocationHelper;
import com.dallelix.insurance.modulebase.BaseFragment;
import com.dallelix.insurance.modulebase.ModuleLifecycle;
import com.dallelix.insurance.modules.appmain.activity.MainActivity;
import com.dallelix.insurance.modules.appmain.activity.MessageActivity;
import com.dallelix.insurance.modules.appmain.jsonbean.AppConfigData;
import com.dallelix.insurance.modules.kaoqin.data.KaoqinDataService;
import com.dallelix.insurance.modules.kaoqin.activity.TotalWorkdayActivity;
import com.dallelix.insurance.modules.kaoqin.jsonbean.AttendanceInfo;
import com.dallelix.insurance.util.DateTimeUtils;
import com.dallelix.insurance.util.ResourceHelper;
import com.dallelix.insurance.util.RxBus;
import com.dallelix.insurance.util.StatusBarUtil;
import com.dallelix.insurance.widget.dialog.ReminderDialog;
import com.dallelix.insurance.widget.dialog.SignDialog;
import com.minofen.appbasemodule.ui.ActionBarPanel;
import com.minofen.appbasemodule.utils.ServerTime;

import java.lang.ref.WeakReference;
import java.util.Date;

import rx.Subscription;
import rx.functions.Action1;

public class AttendanceFragment extends BaseFragment implements View.OnClickListener, AMapLocationListener {
    private static final String TAG = "a";
    private Context context;
    private View rootView;
    private TextView dateText;
    private TextView totalText;
    private TextView distanceText;
    private TextView weekText;
    private TextView signTimeText;
    private TextView areaKaoqinText;
    private TextView repositionText;
    private TextView signInAddressText;
    private TextView signOkTimeText;
    private TextView signOkStateText;
    private TextView signOkAddressText;
    private TextView signOkRemarkText;
    private TextView absenceTimeText;
    private TextView absenceAddressText;

    private LinearLayout statisticsLayout;

    ActionBarPanel.PanelAdapter actionBarPanel;
    KaoqinDataService kaoqinDataControl;
    ServerTime timeService;

    /**
     * Latest device fix. A null or failed fix resets both to 0, and showSignDialog and
     * refreshDistance treat a longitude of 0 as having no fix.
     */
    double longitude = 0.0;
    double latitude = 0.0;
    /**
     * Office position, parsed in updateAttendanceView from the record's "longitude;latitude"
     * string. Both stay 0 until a record containing ';' arrives.
     */
    double officeLongitude = 0.0;
    double officeLatitude = 0.0;

    private AttendanceInfo attendanceInfo;
    private Date officeStartTime;
    private Date officeEndTime;
    /**
     * Filled only by the first rendered record. Later loads skip the block that sets it, so the
     * server clock is seeded from a record only once.
     */
    private Date nowTime;
    private Date currentDate;
    private LocationHelper locationHelper;
    private ImageView areaImage;
    private Handler handler;
    private MainActivity mainActivity;
    private Subscription eventSubscription;
    private AppConfigData appConfig;
    private LinearLayout kaoqinLayout;

    private View signInLayout;
    private View signOkLayout;
    private View signAbsenceLayout;
    private View signHolidayLayout;
    private View signLayout;

    /**
     * Holds the text from the sign dialog until message 7 runs submitSign.
     */
    private String remark;
    private String errorMessage;
    private int retryCount = 3;

    /**
     * updateAttendanceView first sets this to the record's allowed distance. refreshDistance then
     * overwrites it with the measured distance in meters whenever longitude is above 0.
     */
    private double distanceToOffice = 0.0;

    Intent intent;
    ReminderDialog tipDialog;

    /**
     * Subscribing in the constructor means a config event sent before the view exists is still
     * stored by setAppConfig.
     */
    public AttendanceFragment() {
        super();
        subscribeEvents();
    }

    /**
     * Every bus object is cast to BusEvent, and only AppConfigEvent is acted on; other event types
     * are ignored.
     */
    private void subscribeEvents() {
        eventSubscription = RxBus.getInstance().toObservable().subscribe(new Action1() {
            @Override
            public void call(Object o) {
                handleEvent((RxBus.BusEvent) o);
            }

            public void handleEvent(RxBus.BusEvent event) {
                if (event instanceof MainActivity.AppConfigEvent) {
                    setAppConfig(((MainActivity.AppConfigEvent) event).config);
                }
            }
        });
    }

    private void unsubscribeEvents() {
        // The guard makes a repeated call, or a call before subscribing, do nothing.
        if (eventSubscription != null && !eventSubscription.isUnsubscribed()) {
            eventSubscription.unsubscribe();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setLayoutResId(R.layout.fragmentkaoqin);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView is already set by this callback, and initViews needs it to find every widget.
        rootView = getView();
        context = rootView.getContext();
        mainActivity = (MainActivity) getActivity();
        // This shared helper is replaced in initViews by a new one bound to this fragment, so the
        // order of these two steps decides which helper is used.
        locationHelper = HQAppManager.instance.locationService;
        initViews();
        initData();

        // Runs last. The overridden clearActionBarPanel returns early unless the base flag
        // activityCreated is set.
        clearActionBarPanel();
    }

    @Override
    public void clearActionBarPanel() {
        super.clearActionBarPanel();
        if (!activityCreated)
            return;

        setActionBarVisible(true);

        setTitleRes(R.string.kaoqin);
        initActionBarPanel();
    }

    /**
     * Finds the widgets, wires the four clickable views and starts location updates. Subviews are
     * looked up inside their own container layouts, so the containers must be found first.
     */
    public void initViews() {
        kaoqinLayout = rootView.findViewById(R.id.kaoqin_ll);
        //签到信息内容
        signInLayout = rootView.findViewById(R.id.sign_in_layout);
        signHolidayLayout = rootView.findViewById(R.id.sign_holiday_layout);
        signAbsenceLayout = rootView.findViewById(R.id.sign_absence_layout);
        absenceTimeText = signAbsenceLayout.findViewById(R.id.s_absence_time);
        absenceAddressText = signAbsenceLayout.findViewById(R.id.sign_absence_address);
        //签到时间
        dateText = rootView.findViewById(R.id.kq_date);
        totalText = rootView.findViewById(R.id.kq_total);
        //签到时间距离来验证
        distanceText = rootView.findViewById(R.id.kaoqin_test);
        weekText = rootView.findViewById(R.id.kq_week);
        //立即签到
        signLayout = rootView.findViewById(R.id.sign);
        signTimeText = signLayout.findViewById(R.id.s_time);
        //已经在考勤范围
        areaKaoqinText = signInLayout.findViewById(R.id.area_kaoqin);
        areaImage = signInLayout.findViewById(R.id.area_img);
        repositionText = signInLayout.findViewById(R.id.reposition);
        signInAddressText = signInLayout.findViewById(R.id.sign_in_address);

        signOkLayout = rootView.findViewById(R.id.sign_ok_layout);
        signOkTimeText = signOkLayout.findViewById(R.id.sign_ok_time);
        signOkStateText = signOkLayout.findViewById(R.id.sign_ok_state);
        signOkAddressText = signOkLayout.findViewById(R.id.sign_ok_address);
        signOkRemarkText = signOkLayout.findViewById(R.id.sign_ok_remark);

        statisticsLayout = rootView.findViewById(R.id.sign_statistics);

        repositionText.setOnClickListener(this);
        statisticsLayout.setOnClickListener(this);
        signLayout.setOnClickListener(this);
        signOkRemarkText.setOnClickListener(this);

        // A new helper, registered with this fragment as its listener. After this, starting and
        // stopping follow onResume, onPause and onHiddenChanged, and onDestroy unregisters it.
        locationHelper = new LocationHelper(getActivity().getApplicationContext());
        locationHelper.registerLocationListener(AttendanceFragment.this);
        locationHelper.startLocation();
    }


    /**
     * Seeds ServerTime with the device clock so updateClock can show a time before any record
     * arrives; the first record's time replaces it later.
     */
    public void initData() {
        timeService = ServerTime.getInstance();
        currentDate = new Date();
        timeService.setServerTime(currentDate.getTime());

        dateText.setText(DateTimeUtils.formatWithPattern(currentDate, "yyyy/MM/dd"));
        weekText.setText(DateTimeUtils.getWeekdayName(currentDate));

        handler = new MessageHandler(this);
        // Starts the clock loop. Message 1 reschedules itself every 500 ms until onDestroy clears
        // the queue.
        handler.sendEmptyMessageDelayed(1, 500);

        // Looked up by the module key "kaoqin". Both loadAttendance and submitSign call through
        // this service.
        kaoqinDataControl = (KaoqinDataService) HQAppManager.getModuleDataControl("kaoqin");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.sign_statistics:
                intent = new Intent(mainActivity, TotalWorkdayActivity.class);
                startActivity(intent);
                break;
            case R.id.sign:
                showSignDialog();
                break;
            case R.id.reposition:
                relocate();
                break;
            case R.id.sign_ok_remark:
                // The remark popup opens only once a record exists. It is 300-dimen wide, with a
                // height of 0 passed to setContent.
                if (attendanceInfo == null)
                    break;
                int with = (int) mainActivity.getResources().getDimension(R.dimen.dimen300);
                tipDialog = new ReminderDialog(context, R.style.dialog);
                tipDialog.setContent(attendanceInfo.getComments(), with, 0);
                Window dialogWindowEn = tipDialog.getWindow();
                WindowManager.LayoutParams lpen = dialogWindowEn.getAttributes();
                dialogWindowEn.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

                // With TOP gravity, y is the offset from the top of the window.
                lpen.y = (int) context.getResources().getDimension(R.dimen.dimen250); // 新位置Y坐标
                dialogWindowEn.setAttributes(lpen);
                tipDialog.show();
                break;
        }
    }


    /**
     * Reloads the record through message 5 only when none is held yet. It then restarts location
     * so a fresh fix arrives and posts message 2.
     */
    public void relocate() {
        showToast("正在为您重新定位！");
        if (attendanceInfo == null) {
            handler.sendEmptyMessage(5);
        }
        if (locationHelper != null) {
            locationHelper.stopLocation();
            locationHelper.startLocation();
        }
    }


    /**
     * Checks run in this order. Sign state -2 shows the kaoqin_notic text. No record, no fix, or a
     * measured distance above the allowed one shows the kq_reminder text. Only otherwise does the
     * sign dialog open. Example: with 300 m allowed and a fix giving 450 m, the reminder shows; at
     * 120 m the dialog opens.
     */
    public void showSignDialog() {
        if (attendanceInfo != null && attendanceInfo.getSignState() == -2) {
            showReminderDialog(ResourceHelper.getStringById(R.string.kaoqin_notic));
        } else if (attendanceInfo == null || longitude == 0 || (distanceToOffice > attendanceInfo.getDistacne()
                && longitude > 0)) {
            showReminderDialog(mainActivity.getResources().getString(R.string.kq_reminder));
        } else {
            SignDialog signdialog = new SignDialog(context, R.style.dialog_normal);
            signdialog.setCanceledOnTouchOutside(false);
            // The dialog shows the server-adjusted time, not the raw device clock.
            signdialog.setSignTime(timeService.now());
            signdialog.setAttendanceInfo(attendanceInfo);
            signdialog.setListener(new SignDialog.OnSignListener() {
                @Override
                public void onSign(String remark) {
                    AttendanceFragment.this.remark = remark;
                    // The remark is kept in the field and submission is deferred to the Handler,
                    // which runs submitSign on message 7.
                    handler.sendEmptyMessage(7);
                }
            });
            signdialog.show();
        }
    }

    /**
     * Closes any earlier tip so only one is showing. Message 3, posted 3 seconds later, closes
     * this one if it is still up.
     */
    private void showReminderDialog(String content){
        if (tipDialog != null) {
            tipDialog.dismiss();
        }
        tipDialog = new ReminderDialog(context, R.style.dialog);
        int with = (int) mainActivity.getResources().getDimension(R.dimen.dimen200);
        int height = (int) mainActivity.getResources().getDimension(R.dimen.dimen70);
        tipDialog.setContent(content, with, height);
        Window dialogWindowEn = tipDialog.getWindow();
        WindowManager.LayoutParams lpen = dialogWindowEn.getAttributes();
        dialogWindowEn.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

        lpen.y = (int) context.getResources().getDimension(R.dimen.dimen210); // 新位置Y坐标
        dialogWindowEn.setAttributes(lpen);
        tipDialog.show();
        handler.sendEmptyMessageDelayed(3, 3000);
    }

    /**
     * Sends the current fix as "longitude,latitude" (for example "116.4,39.9") together with the
     * stored remark. On success, or on error code 20003, the record is reloaded through message 5
     * so the view shows the new state. Other errors only show the server message, and only when it
     * is non-empty.
     */
    public void submitSign() {
        String location = longitude + "," + latitude;
        kaoqinDataControl.submitRemedy(location, remark, new ModuleLifecycle.ModuleResultCallback() {

            @Override
            public void onResult(int errorCode, String msg, Object rs, Object rs2) {
                if (errorCode != 0) {
                    if (msg != null && !"".equals(msg)) {
                        showToast(msg);
                    }
                    if (errorCode == 20003) {
                        handler.sendEmptyMessage(5);
                    }
                } else {
                    showToast("签到成功");
                    handler.sendEmptyMessage(5);
                }
            }

            @Override
            public boolean isCancelled() {
                // The callback reports itself cancelled once the base fragment's destroyed flag is
                // set.
                return isDestroyedFlag();
            }

        });
    }



    /**
     * A null fix or a non-zero error code zeroes the coordinates, which refreshDistance then shows
     * as out of range. Message 2 is posted in every case, so the range display always follows the
     * latest callback.
     */
    @Override
    public void onLocationChanged(AMapLocation myLocation) {
        if (myLocation == null) {
            longitude = 0;
            latitude = 0;
        } else {
            Log.i(TAG, "onLocationChanged\t" + myLocation.toStr());
            if (myLocation.getErrorCode() != 0) {
                Log.i(TAG,
                        "location error\terrorCode:" + myLocation.getErrorCode() + "\terrorInfo:"
                                + myLocation.getErrorInfo());
                longitude = 0;
                latitude = 0;
            } else {
                longitude = myLocation.getLongitude();// 经度
                latitude = myLocation.getLatitude();// 纬度
            }
        }

        handler.sendEmptyMessage(2);
    }
    /**
     * Builds a right-side panel with one icon at position 0. The icon shows the unread badge only
     * when a config exists and its unread count is non-zero, and tapping it opens the message
     * screen.
     */
    public void initActionBarPanel() {
        actionBarPanel = new ActionBarPanel.PanelAdapter(mainActivity, ActionBarPanel.PanelType.RIGHT);
        Drawable drawable;
        if (appConfig != null && appConfig.getUnReadMsg() != 0) {
            drawable = getResources().getDrawable(R.mipmap.icon_me_mes_news);
        } else {
            drawable = getResources().getDrawable(R.mipmap.icon_home_message);
        }
        actionBarPanel.addItem(drawable, null);
        actionBarPanel.setItemVisible(0, true);

        setActionBarPanel2(null, actionBarPanel, new ActionBarPanel.PanelAdapter.ItemClickListener() {
            @Override
            public void onItemClick(ActionBarPanel.PanelType type, ActionBarPanel.PanelAdapter panel, View v, int position) {
                if (type == ActionBarPanel.PanelType.RIGHT && position == 0) {
                    Intent intent = new Intent(mainActivity, MessageActivity.class);
                    startActivityForResult(intent, 0);
                }
            }
        });
    }

    /**
     * Writes the same HH:mm text, taken from ServerTime, to both the sign button and the absence
     * layout.
     */
    private void updateClock() {
        String formatTime = DateTimeUtils.formatWithPattern(timeService.now(), "HH:mm");
        signTimeText.setText(formatTime);
        absenceTimeText.setText(formatTime);
    }

    /**
     * Reports in range only when there is a fix with longitude above 0, a record exists and the
     * measured distance is strictly below the allowed one. Every other case shows the warning icon
     * and the reposition link. Example: with 200 m allowed, 150 m shows the check icon, while 200
     * m shows the warning.
     */
    public void refreshDistance() {
        if (longitude > 0) {
            distanceToOffice = StatusBarUtil.calculateDistance(longitude, latitude, officeLongitude, officeLatitude);
            Log.i(TAG, "当前距离：" + distanceToOffice + "米," + "经纬度为：" + longitude + "," + latitude);
            // Also shows the raw distance and coordinates on screen in the kaoqin_test view.
            distanceText.setText("当前距离：" + distanceToOffice + "米," + "经纬度为：" + longitude + "," + latitude);
            if (attendanceInfo != null && distanceToOffice < attendanceInfo.getDistacne()) {
                areaKaoqinText.setText(ResourceHelper.getStringById(R.string.kq_reminder2));
                areaImage.setBackgroundResource(R.mipmap.icon_kq_check);
                repositionText.setVisibility(View.GONE);
                return;
            }
        }
        areaKaoqinText.setText(ResourceHelper.getStringById(R.string.kq_reminder));
        areaImage.setBackgroundResource(R.mipmap.icon_kq_warn);
        repositionText.setVisibility(View.VISIBLE);
    }

    /**
     * Location runs only while the fragment is shown, which matters when it is hidden behind other
     * tabs instead of paused.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        Log.i(TAG, "onHiddenChanged\thidden:" + hidden);
        super.onHiddenChanged(hidden);
        if (hidden) {
            if (locationHelper != null) {
                locationHelper.stopLocation();
            }
            // 不在最前端显示 相关方法
        }
        if (!hidden) {
            if (locationHelper != null) {
                locationHelper.startLocation();
            }
            // 在最前端显示 相关方法
        }

    }

    public void showToast(String msg) {
        Toast.makeText(mainActivity, msg, Toast.LENGTH_SHORT).show();
    }


    /**
     * A failed load clears the record and still posts 6, so updateAttendanceView falls back to a
     * distance refresh. On success, errorMessage becomes "error" when the record has an allowed
     * distance of 0 or an empty coordinate string, and is empty otherwise.
     */
    public void loadAttendance() {
        kaoqinDataControl.loadAttendance(new ModuleLifecycle.ModuleResultCallback() {
            @Override
            public void onResult(int errorCode, String msg, Object rs, Object rs2) {

                if (errorCode != 0) {
                    errorMessage = msg;
                    attendanceInfo = null;
                    handler.sendEmptyMessage(6);
                    return;
                }
                attendanceInfo = (AttendanceInfo) rs;
                if (attendanceInfo != null && (attendanceInfo.getDistacne() == 0 || "".equals(attendanceInfo.getLngLatValue()))) {
                    errorMessage = "error";
                } else {
                    errorMessage = "";
                }

                handler.sendEmptyMessage(6);
            }

            @Override
            public boolean isCancelled() {
                return isDestroyedFlag();
            }
        });
    }

    /**
     * A null record only refreshes the distance. Otherwise this parses the office position and
     * hours, seeds the clock once, and shows exactly one of four layouts: holiday, sign-in,
     * absence or signed.
     */
    public void updateAttendanceView() {
        if (attendanceInfo == null) {
            handler.sendEmptyMessage(2);
            return;
        }

        distanceToOffice = attendanceInfo.getDistacne();
        // For example, "116.40;39.90" gives longitude 116.40 and latitude 39.90. "116.40;" splits
        // into one part, so the latitude becomes 0. A value without ';' leaves the earlier office
        // position unchanged.
        if (attendanceInfo.getLngLatValue().contains(";")) {
            String[] lnglat = attendanceInfo.getLngLatValue().split(";");
            officeLongitude = new Double(lnglat[0]);
            String lat = lnglat.length < 2 ? "0" : lnglat[1];
            officeLatitude = new Double(lat);
        }
        // Office hours are "start;end" in milliseconds. "123;" splits into one part, so the end
        // becomes 0.
        if (attendanceInfo.getOfficeTime().contains(";")) {
            String[] time = attendanceInfo.getOfficeTime().split(";");
            long start = Long.parseLong(time[0]);
            long end = time.length == 1 ? 0 : Long.parseLong(time[1]);
            officeStartTime = new Date(start);
            officeEndTime = new Date(end);
        }

        if (nowTime == null) {
            long nowMillis = attendanceInfo.getNowDate();
            // A record time of 0 falls back to the device clock.
            if (nowMillis == 0) {
                nowMillis = new Date().getTime();
            }
            nowTime = new Date(nowMillis);
            timeService.setServerTime(nowTime.getTime());
        }

        // Office time "0" selects the holiday layout with its own background.
        if (attendanceInfo.getOfficeTime().equals("0")) {
            signInLayout.setVisibility(View.GONE);
            signOkLayout.setVisibility(View.GONE);
            signAbsenceLayout.setVisibility(View.GONE);
            signHolidayLayout.setVisibility(View.VISIBLE);

            kaoqinLayout.setBackgroundResource(R.mipmap.img_bg_xj);
        } else if (attendanceInfo.getSignState() == -1 || attendanceInfo.getSignState() == -2) {
            signInLayout.setVisibility(View.VISIBLE);
            signOkLayout.setVisibility(View.GONE);
            signAbsenceLayout.setVisibility(View.GONE);
            signInAddressText.setText(attendanceInfo.getAddress());// 设置位置信息;
            signHolidayLayout.setVisibility(View.GONE);

            kaoqinLayout.setBackgroundResource(R.mipmap.img_bg_kq);

        } else {
            // State 0 shows the absence layout. Any other state counts as signed, where 1 is
            // labelled normal and everything else late.
            if (attendanceInfo.getSignState() == 0) {
                signInLayout.setVisibility(View.GONE);
                signOkLayout.setVisibility(View.GONE);
                signAbsenceLayout.setVisibility(View.VISIBLE);
                absenceAddressText.setText(attendanceInfo.getAddress());
                signHolidayLayout.setVisibility(View.GONE);

                kaoqinLayout.setBackgroundResource(R.mipmap.img_bg_kq);
            } else {
                signInLayout.setVisibility(View.GONE);
                signOkLayout.setVisibility(View.VISIBLE);
                signAbsenceLayout.setVisibility(View.GONE);
                signOkAddressText.setText(attendanceInfo.getAddress());
                signOkTimeText.setVisibility(View.VISIBLE);
                signOkTimeText.setText(DateTimeUtils.formatMillis("HH:mm", attendanceInfo.getSignTime()));
                signOkRemarkText.setVisibility(View.VISIBLE);

                signOkRemarkText.setText(attendanceInfo.getComments());
                if (attendanceInfo.getSignState() == 1) {
                    signOkStateText.setText(getResources().getString(R.string.sign_state_normal));
                    signOkStateText.setBackground(getResources().getDrawable(R.drawable.kaoqin_normal_bg));
                } else {
                    signOkStateText.setText(getResources().getString(R.string.sign_state_late));
                    signOkStateText.setBackground(getResources().getDrawable(R.drawable.kaoqin_late_bg));
                }
                signHolidayLayout.setVisibility(View.GONE);

                kaoqinLayout.setBackgroundResource(R.mipmap.img_bg_kq);
            }
        }

        // The header date uses the record's time, or the device time when it is 0, matching the
        // fallback used above.
        long headerMillis = attendanceInfo.getNowDate() == 0 ? new Date().getTime() : attendanceInfo.getNowDate();
        dateText.setText(DateTimeUtils.formatMillis("yyyy/MM/dd", headerMillis));
        weekText.setText(DateTimeUtils.getWeekdayName(new Date(headerMillis)));
        // Posted after the office position has been parsed, so the range check uses the new
        // coordinates.
        handler.sendEmptyMessage(2);
    }

    public void setAppConfig(AppConfigData appConfigData) {
        this.appConfig = appConfigData;
        // While hidden, the config is only stored. clearActionBarPanel picks it up through
        // initActionBarPanel later.
        if (this.isVisible())
            handler.sendEmptyMessage(8);
    }

    /**
     * Each resume reloads the record through message 5 and restarts location, so returning from
     * another screen shows fresh data.
     */
    @Override
    public void onResume() {
        Log.i(TAG, "onResume");
        super.onResume();
        handler.sendEmptyMessage(5);
        if (locationHelper != null) {
            locationHelper.startLocation();
        }
    }

    @Override
    public void onPause() {
        Log.i(TAG, "onPause");
        super.onPause();
        if (locationHelper != null) {
            locationHelper.stopLocation();
        }
    }


    /**
     * Stops and unregisters location, ends the bus subscription, and clears all pending messages,
     * including the self-repeating 500 ms clock message.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (locationHelper != null) {
            locationHelper.stopLocation();
            locationHelper.unregisterLocationListener(this);
        }
        unsubscribeEvents();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Created in initData without a Looper argument, so it handles messages on that thread's
     * looper, and every UI update from location and data callbacks runs there one at a time.
     */
    private class MessageHandler extends Handler {
        private WeakReference<AttendanceFragment> activityRef;

        public MessageHandler(AttendanceFragment kqActivity) {
            this.activityRef = new WeakReference<AttendanceFragment>(kqActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    updateClock();
                    // Reposting here keeps the clock running, and it stops only when the queue is
                    // cleared.
                    sendEmptyMessageDelayed(1, 500);
                    break;
                case 2:
                    refreshDistance();
                    break;
                case 3:
                    // The tip may already have been closed, or replaced by showReminderDialog,
                    // before this delayed message runs.
                    if (tipDialog != null && tipDialog.isShowing())
                        tipDialog.dismiss();
                    break;
                case 5:
                    loadAttendance();
                    break;
                case 6:
                    updateAttendanceView();
                    break;
                case 7:
                    submitSign();
                    break;
                case 8:
                    initActionBarPanel();
                    break;

            }
        }
    }
}
