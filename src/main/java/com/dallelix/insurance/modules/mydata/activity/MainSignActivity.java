/*
 * Shows a weekly sign-in panel with the number of days the user has signed and one cell per day of
 * the current week with its sign state. It also shows either a sign button with today's reward or
 * the signed view with tomorrow's reward. initData takes a MainSignInfo from the "data" extra, or
 * if there is none it posts msgQuery, which MainSignHandler turns into getMainSignInfo; a
 * successful query posts msgRefreshView, which runs refresh and then refreshData. Tapping sign
 * disables the button and posts msgSign, and a successful signIn posts msgQuery again so the panel
 * is rebuilt from fresh data. onNewIntent repeats initData with the new intent.
 */
package com.dallelix.insurance.modules.mydata.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallelix.insurance.R;
import com.dallelix.insurance.appbase.ActivityBase;
import com.dallelix.insurance.appbase.HQAppManager;
import com.dallelix.insurance.modulebase.ModuleLifecycle.ModuleResultCallback;
import com.dallelix.insurance.modules.appmain.jsonbean.MainSign;
import com.dallelix.insurance.modules.appmain.jsonbean.MainSignInfo;
import com.dallelix.insurance.modules.mydata.datacontrol.MyDataControl;
import com.dallelix.insurance.modules.taskcenter.activity.TaskMainActivity;
import com.dallelix.insurance.util.DateTimeUtils;
import com.dallelix.insurance.util.TextUtil;
import com.dallelix.insurance.widget.WorkLogDateView;

import java.util.List;

public class MainSignActivity extends ActivityBase implements View.OnClickListener {

    /**
     * When the "task" extra equals this value, the button that opens the task center is hidden.
     */
    public static String INTASK = "inTask";

    private Context context;

    MyDataControl dataControl;

    private TextView reminderText;
    private TextView signReminderText;

    private LinearLayout daysContainer;

    private TextView signButton;
    private TextView closeButton;
    private TextView immediatelyButton;

    private LinearLayout signedView;
    private RelativeLayout moreView;

    private List<Long> dayTimestamps;

    private MainSignInfo signInfo;

    private Handler handler;

    /**
     * Handler codes.
     */
    private final int msgQuery = 0;
    private final int msgRefreshView = 1;
    private final int msgSign = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mainsign);
        showActionBar(false);
        // A black background at alpha 100 of 255 dims the screen behind the panel.
        ColorDrawable background = new ColorDrawable(Color.BLACK);
        background.setAlpha(100);
        setContentBackgroundDrawable(background);
        context = getApplicationContext();
        handler = new MainSignHandler();

        dataControl = (MyDataControl) HQAppManager.getModuleDataControl("mydata");

        initView();
        initData();
    }

    public void initView() {

        reminderText = findViewById(R.id.main_sign_reminder);

        daysContainer = findViewById(R.id.continuous_days);

        moreView = findViewById(R.id.more_s);

        closeButton = findViewById(R.id.close_m);

        signButton = findViewById(R.id.sign_m);

        signedView = findViewById(R.id.signed_m);

        immediatelyButton = findViewById(R.id.immediately);

        // Timestamps for the days of the current week; refreshData reads indices 0 to 6.
        dayTimestamps = DateTimeUtils.getWeekDays(System.currentTimeMillis());

        signReminderText = findViewById(R.id.sign_reminder_str);

        String inTask = getIntent().getStringExtra("task");
        if (inTask != null && inTask.equals(INTASK)) {
            immediatelyButton.setVisibility(View.GONE);

        }

        closeButton.setOnClickListener(this);
        signButton.setOnClickListener(this);
        immediatelyButton.setOnClickListener(this);

    }

    public void initData() {

        signInfo = (MainSignInfo) getIntent().getSerializableExtra("data");

        // Without a MainSignInfo passed in, the data is fetched; otherwise it is drawn right away.
        if (signInfo == null) {
            handler.sendEmptyMessage(msgQuery);
        } else
            refresh();

    }

    public void refreshView() {

        // Signed state: the signed view replaces the sign button, and the close button appears.
        signButton.setVisibility(View.GONE);
        signedView.setVisibility(View.VISIBLE);

        moreView.setVisibility(View.VISIBLE);
        closeButton.setVisibility(View.VISIBLE);

        String signNum = signInfo.getSignVitalityNum();
        // The Html font tag highlights the reward count within the sentence.
        String tString = "明日签到可领取<font color='#ff9440'>" + signNum + "</font>活跃度";

        signReminderText.setText(Html.fromHtml(tString));

    }

    @Override
    public void onClick(View arg0) {

        switch (arg0.getId()) {
        case R.id.close_m:

            MainSignActivity.this.finish();

            break;
        case R.id.immediately:
            Intent intent = new Intent();
            intent.setClass(MainSignActivity.this, TaskMainActivity.class);
            startActivity(intent);
            // The panel finishes after opening the task center.
            this.finish();

            break;
        case R.id.sign_m:
            // The button stays disabled until the sign-in callback enables it again, so repeated
            // taps cannot post a second sign request in the meantime.
            signButton.setEnabled(false);
            handler.sendEmptyMessage(msgSign);

            break;
        default:
            break;
        }

    }

    public void refresh() {

        // isHasNeedSign returns a string; any value other than "true" counts as already signed.
        if (!signInfo.isHasNeedSign().equals("true")) {

            refreshView();

        }

        else {

            signButton.setVisibility(View.VISIBLE);

            String signNum = signInfo.getSignVitalityNum();
            String tString = "今日签到可<font color='#ff9440'>+" + signNum + "</font>活跃度";
            signReminderText.setText(Html.fromHtml(tString));

        }

        // The week strip and the signed-days count are redrawn in both states.
        refreshData();

    }

    public void refreshData() {

        String reminderString1 = context.getResources().getString(R.string.kq_sign_main_reminder1);
        reminderText.setText(String.format(reminderString1, signInfo.getSignDays()));

        // Weekday index for now; it is compared with the loop index to mark the current cell.
        int now = DateTimeUtils.getWeekdayIndex(System.currentTimeMillis());

        List<MainSign> dataList = signInfo.getList();

        // Cleared first so that a refresh after signing does not append a second row of cells.
        daysContainer.removeAllViews();

        // Always seven cells, so dayTimestamps and the sign list must each hold at least seven
        // entries.
        for (int i = 0; i < 7; i++) {

            WorkLogDateView dateView = new WorkLogDateView(context);
            boolean isCurrent;
            if (i == now) {
                isCurrent = true;
            } else {
                isCurrent = false;
            }
            // The last cell passes false as the first bind argument, while the other six pass
            // true.
            if (i == 6) {
                dateView.bind(false, dayTimestamps.get(i), isCurrent, signInfo.getSignVitalityNum(), dataList.get(i).isHasSignIn());
            } else {
                dateView.bind(true, dayTimestamps.get(i), isCurrent, signInfo.getSignVitalityNum(), dataList.get(i).isHasSignIn());

            }
            daysContainer.addView(dateView);

        }

    }

    public void getMainSignInfo() {

        showProgressDialog(true, true);
        dataControl.querySignInfo(new ModuleResultCallback() {

            @Override
            public void onResult(int resultCode, String msg, Object t, Object indicatorId) {

                showProgressDialog(false);

                // A failed query shows the server message, or a fixed fallback when it is empty,
                // and closes the panel.
                if (resultCode != 0) {

                    TextUtil.showToast(context, TextUtils.isEmpty(msg) ? "获取数据异常" : msg);
                    finish();

                    return;
                }

                signInfo = (MainSignInfo) t;

                // A null payload leaves the screen as it was.
                if (signInfo == null) {
                    return;
                }

                handler.sendEmptyMessage(msgRefreshView);

            }

            @Override
            public boolean isCancelled() {
                return isActivityDestroyed();
            }

        });

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        initData();
    }

    public class MainSignHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case msgQuery:
                getMainSignInfo();
                break;
            case msgRefreshView:
                refresh();
                break;
            case msgSign:
                sign();
                break;
            default:
                break;
            }
        }
    }

    public void sign() {

        showProgressDialog(true, true);
        dataControl.signIn(new ModuleResultCallback() {

            @Override
            public void onResult(int resultCode, String msg, Object t, Object indicatorId) {

                showProgressDialog(false);
                // Enabled again on every result, success or failure, so the user can retry.
                signButton.setEnabled(true);
                if (resultCode != 0) {
                    TextUtil.showToast(context, "签到失败");
                    return;
                }
                handler.sendEmptyMessage(msgQuery);

            }

            @Override
            public boolean isCancelled() {
                return isActivityDestroyed();
            }

        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // Back closes the panel only once today's sign-in is done; while signing is still
            // needed, this override does not call finish.
            if (signInfo != null && !signInfo.isHasNeedSign().equals("true")) {
                finish();
            }

        }

        return false;

    }

}
