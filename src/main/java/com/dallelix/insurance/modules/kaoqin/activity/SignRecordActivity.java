/*
 * Shows a month of sign-ins and lets the user submit remedy sign-ins. init picks the current month
 * and posts 0. getData loads a SignCalendar, then posts 1, and refreshDate fills the list with the
 * unsigned, late or normal entries, chosen by filter. Tapping an entry opens RepairDialog.
 * Confirming it posts 3, which uploads photos first and then posts 2, or posts 2 directly when
 * there are none. signIn submits the remedy and, on success, posts 0 to reload. Steps talk only
 * through SignHandler, so fields such as signTime, comments and imagePaths are set by one step and
 * read by a later one.
 */
package com.dallelix.insurance.modules.kaoqin.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dallelix.insurance.R;
import com.dallelix.insurance.appbase.ActivityBase;
import com.dallelix.insurance.appbase.HQAppManager;
import com.dallelix.insurance.modulebase.ModuleLifecycle;
import com.dallelix.insurance.modules.kaoqin.data.KaoqinDataService;
import com.dallelix.insurance.modules.kaoqin.activity.adapter.SignInfoAdapter;
import com.dallelix.insurance.modules.kaoqin.jsonbean.SignCalendar;
import com.dallelix.insurance.modules.kaoqin.jsonbean.SignInfo;
import com.dallelix.insurance.util.DateTimeUtils;
import com.dallelix.insurance.util.ImageUtils;
import com.dallelix.insurance.util.TextUtil;
import com.dallelix.insurance.widget.dialog.DayHidingDatePickerDialog;
import com.dallelix.insurance.widget.dialog.RepairDialog;
import com.minofen.appbasemodule.ui.ActionBarPanel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SignRecordActivity extends ActivityBase implements View.OnClickListener,
        SignInfoAdapter.OnSignClickListener {

    ActionBarPanel.PanelAdapter actionBarPanel;
    TextView dateText;
    Calendar calendar;
    private DayHidingDatePickerDialog dateDialog;
    private Date currentDate;
    private String monthParam;
    private String monthTitle;

    SignInfoAdapter signAdapter;
    ListView signList;

    Activity activity;
    KaoqinDataService dataControl;
    private Handler signHandler;
    Context context;

    TextView notLabel;
    TextView lateLabel;
    TextView normalLabel;
    /**
     * The three filter codes choose which SignCalendar list refreshDate shows. The screen starts
     * on the unsigned list.
     */
    private int filterNot = 0;
    private int filterLate = 1;
    private int filterNormal = 2;
    int filter = filterNot;

    LinearLayout calendarLayout;

    /**
     * This is the last calendar loaded. Filter changes re-render from it without loading again.
     */
    private SignCalendar signCalendar;

    RepairDialog photoDialog;
    private String comments;
    List<Bitmap> bitmaps;
    List<String> pendingImagePaths;
    private List<String> imagePaths;

    ImageUtils fileUtil;

    /**
     * signTime is the tapped entry's time in milliseconds. signIn formats it as the remedy's date.
     */
    long signTime;
    String photoPath;

    /**
     * This holds the single pending result handler set by the three-argument startActivity.
     */
    ActivityResultCallback resultCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_signrecord);
        activity = this;
        context = getApplicationContext();
        signHandler = new SignHandler(this);
        dataControl = (KaoqinDataService) HQAppManager.getModuleDataControl("kaoqin");

        showActionBar(true);
        setActionBarTitle("签到月历");

        showProgressDialog(true);
        setActionBarPanel();
        initView();
        init();

        new ImageUtils();
        fileUtil = ImageUtils.getInstance();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                break;
        }
        return false;
    }

    public void setActionBarPanel() {
        actionBarPanel = new ActionBarPanel.PanelAdapter(this, ActionBarPanel.PanelType.LEFT);
        Drawable backDrawable = getResources().getDrawable(R.mipmap.icon_back);
        actionBarPanel.addItem(backDrawable, "返回");
        actionBarPanel.setItemVisible(0, true);
        setActionBarPanel(actionBarPanel, null, new ActionBarPanel.PanelAdapter.ItemClickListener() {
            @Override
            public void onItemClick(ActionBarPanel.PanelType panelType, ActionBarPanel.PanelAdapter panelAdapter, View view, int index) {
                if (panelType == ActionBarPanel.PanelType.LEFT) {
                    switch (index) {
                        case 0:
                            activity.finish();
                            break;
                    }
                }
            }
        });
    }

    public void initView() {
        dateText = findViewById(R.id.sign_date);

        notLabel = findViewById(R.id.lable_not);
        lateLabel = findViewById(R.id.lable_late);
        normalLabel = findViewById(R.id.lable_normal);

        calendarLayout = findViewById(R.id.sign_calendar);

        signList = findViewById(R.id.sign_list);
        // The adapter starts with no data in MODE_REMEDY. This activity receives its entry clicks
        // through click.
        signAdapter = new SignInfoAdapter(context, null, SignInfoAdapter.MODE_REMEDY, this);
        signList.setAdapter(signAdapter);

        notLabel.setOnClickListener(this);
        lateLabel.setOnClickListener(this);
        normalLabel.setOnClickListener(this);
        calendarLayout.setOnClickListener(this);
    }

    public void init() {
        calendar = Calendar.getInstance();
        photoDialog = new RepairDialog(this, R.style.dialog_normal);
        photoDialog.setCanceledOnTouchOutside(false);

        long date = System.currentTimeMillis();
        // The picker opens on today's year, month and day. MODE_HIDE_DAY is passed so only a month
        // is picked, and picking one reloads through message 0.
        dateDialog = new DayHidingDatePickerDialog(this, AlertDialog.THEME_HOLO_LIGHT,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // monthOfYear is zero-based, so 1 is added. For example, picker index 2
                        // gives a title ending in "3月" and passes month 3 to formatYearMonth.
                        // getData copies the title into dateText.
                        monthTitle = year + "年" + (monthOfYear + 1) + "月";
                        monthParam = DateTimeUtils.formatYearMonth(year, monthOfYear+1);
                        signHandler.sendEmptyMessage(0);
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), date, 0, DayHidingDatePickerDialog.MODE_HIDE_DAY);
        currentDate = new Date();
        monthTitle = DateTimeUtils.formatWithPattern(currentDate, "yyyy年MM月");

        dateText.setText(monthTitle);
        // Calendar.MONTH is zero-based as well, so the first load also adds 1 before building the
        // month parameter.
        monthParam = DateTimeUtils.formatYearMonth(calendar.get(Calendar.YEAR), (calendar.get(Calendar.MONTH)+1));
        signHandler.sendEmptyMessage(0);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lable_not:
                // Changing the filter re-renders from the cached signCalendar with no network
                // call.
                filter = filterNot;
                refreshDate();
                break;
            case R.id.lable_late:
                filter = filterLate;
                refreshDate();
                break;
            case R.id.lable_normal:
                filter = filterNormal;
                refreshDate();
                break;
            case R.id.sign_calendar:
                dateDialog.show();
                break;
        }
    }

    /**
     * Resets all three tabs to the unselected style. refreshDate then highlights the chosen one,
     * so exactly one tab looks selected after each refresh.
     */
    public void refreshLable() {
        notLabel.setBackgroundResource(R.drawable.rectangle_left_solid);
        notLabel.setTextColor(getResources().getColor(R.color.colorTitle));
        lateLabel.setBackgroundResource(R.drawable.rectangle_solid);
        lateLabel.setTextColor(getResources().getColor(R.color.colorTitle));
        normalLabel.setBackgroundResource(R.drawable.rectangle_right_solid);
        normalLabel.setTextColor(getResources().getColor(R.color.colorTitle));
    }

    public void getData() {
        showProgressDialog(true);
        dateText.setText(monthTitle);
        // On a nonzero status the spinner is hidden and the previous signCalendar and list stay as
        // they were.
        dataControl.loadSignCalendar(monthParam, new ModuleLifecycle.ModuleResultCallback() {
            @Override
            public void onResult(int status, String message, Object data, Object attachment) {
                showProgressDialog(false);
                if (status != 0)
                    return;
                // The parsed calendar arrives in data.
                signCalendar = (SignCalendar) data;
                signHandler.sendEmptyMessage(1);
            }

            @Override
            public boolean isCancelled() {
                return isActivityDestroyed();
            }
        });
    }

    public void refreshDate() {

        // refreshDate also ends a remedy. After a successful signIn the reload reaches here while
        // the dialog is still open, so it shows the success toast and closes the dialog.
        if (photoDialog != null && photoDialog.isShowing()) {
            Toast.makeText(SignRecordActivity.this, "签到成功", Toast.LENGTH_LONG).show();
            photoDialog.dismiss();
        }

        refreshLable();
        // Each tab pairs a list with an adapter mode: unsigned with MODE_REMEDY, late with
        // MODE_ADDRESS, normal with MODE_SIGN. Any filter other than 0 or 1 falls to the normal
        // branch.
        if (filter == filterNot) {
            notLabel.setBackgroundResource(R.drawable.rectangle_left);
            notLabel.setTextColor(getResources().getColor(R.color.white));
            // Before the first load succeeds, signCalendar is null. The tab still updates, but the
            // list keeps its current rows.
            if (signCalendar != null) {
                signAdapter.updateData(signCalendar.getUnsign(), SignInfoAdapter.MODE_REMEDY);
            }
        } else if(filter == filterLate) {
            lateLabel.setBackgroundResource(R.drawable.rectangle);
            lateLabel.setTextColor(getResources().getColor(R.color.white));
            if (signCalendar != null) {
                signAdapter.updateData(signCalendar.getLate(), SignInfoAdapter.MODE_ADDRESS);
            }
        } else {
            normalLabel.setBackgroundResource(R.drawable.rectangle_right);
            normalLabel.setTextColor(getResources().getColor(R.color.white));
            if (signCalendar != null) {
                signAdapter.updateData(signCalendar.getNormal(), SignInfoAdapter.MODE_SIGN);
            }
        }
    }

    @Override
    public void click(View view, final SignInfo info) {
        // imagePaths is reset so a previous remedy's uploaded images are not sent with this one.
        // The dialog's listeners are replaced on each tap, so they always point at this entry.
        signTime = info.getSignTime();
        imagePaths = null;
        photoDialog.setDate(info.getSignTime());
        photoDialog.setCommentListener(new RepairDialog.OnCommentListener() {
            @Override
            public void onCommentConfirmed(String commend) {
                comments = commend;
                bitmaps = photoDialog.getBitmaps();
                // With photos attached, message 3 uploads them before signing in. Without photos,
                // message 2 signs in at once with images left null.
                if (bitmaps != null && bitmaps.size() > 0) {
                    signHandler.sendEmptyMessage(3);
                } else {
                    signHandler.sendEmptyMessage(2);
                }
            }
        });
        photoDialog.setUploadListener(new RepairDialog.OnUploadClickListener() {
            @Override
            public void onUploadClicked() {
                RepairTakephotos();
            }
        });
        photoDialog.show();
    }

    public static class SignHandler extends Handler {
        /**
         * Like RecordHandler, this holds the activity weakly and drops messages once the activity
         * is gone.
         */
        private WeakReference<SignRecordActivity> activityRef;

        public SignHandler(SignRecordActivity activity) {
            activityRef = new WeakReference<SignRecordActivity>(activity);
        }

        // 0: load month, 1: refresh list, 2: submit sign-in, 3: upload images before sign-in
        @Override
        public void handleMessage(Message msg) {
            SignRecordActivity activity = activityRef.get();
            if (activity == null)
                return;
            switch (msg.what) {
                case 0:
                    activity.getData();
                    break;
                case 1:
                    activity.refreshDate();
                    break;
                case 2:
                    activity.signIn();
                    break;
                case 3:
                    activity.requestImageList();
                    break;
            }
        }
    }

    public static interface ActivityResultCallback {

        void onResult(int requestCode, int resultCode, Intent data);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The pending handler runs at most once and is then cleared. A result that arrives when no
        // handler is pending is ignored.
        if(resultCallback != null)
        {
            resultCallback.onResult(requestCode, resultCode, data);
            resultCallback = null;
        }
    }

    public void startActivity(Intent intent, int requestCode, ActivityResultCallback callback)
    {
        // Only one handler is kept, so starting a second activity before the first returns
        // replaces the earlier handler.
        resultCallback = callback;
        super.startActivityForResult(intent, requestCode);
    }

    public void RepairTakephotos() {

        bitmaps = photoDialog.getBitmaps();
        // The picker is launched only when external storage is mounted.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

        } else {
            // The suggested file name uses the current photo count, so each new photo gets a new
            // name. With no photos it is "/remedy_0.jpg"; with 2 it is "/remedy_2.jpg".
            if (bitmaps == null || bitmaps.size() == 0) {
                photoPath = fileUtil.getPhotoPath("/remedy_0.jpg");
            } else {
                photoPath = fileUtil.getPhotoPath("/remedy_" + bitmaps.size() + ".jpg");
            }
            Intent intent = new Intent("com.dallelix.insurance.imageselect.all");
            intent.putExtra("path", photoPath);
            // The action is limited to this app's package. The "path" extra passes the suggested
            // target file.
            intent.setPackage(this.getPackageName());
            startActivity(intent, 1, new ActivityResultCallback() {
                @Override
                public void onResult(int requestCode, int resultCode, Intent data) {
                    // Only RESULT_OK is handled, and only the first returned path is used. The
                    // file is compressed in place and then decoded. The bitmap and its path are
                    // added to the dialog only when decoding succeeds.
                    if(resultCode == Activity.RESULT_OK)
                    {
                        ArrayList<String> images = data.getStringArrayListExtra("file");
                        if(images != null && !images.isEmpty())
                        {
                            photoPath = images.get(0);
                            fileUtil.compressFile(photoPath);
                            Bitmap bitmap = fileUtil.decodeFile(photoPath);
                            if (bitmap != null) {
                                photoDialog.addBitmap(bitmap);
                                photoDialog.addComment(photoPath);
                            }
                        }
                    }
                }
            });
        }
    }

    public void requestImageList() {

        // The paths stored through addComment in RepairTakephotos come back here as the list of
        // files to upload.
        pendingImagePaths = photoDialog.getComments();

        TextUtil.showToast(context, "正在提交申请");

        HQAppManager.getAppMainDataControl().uploadImages(pendingImagePaths, new ModuleLifecycle.ModuleResultCallback() {
            @Override
            public void onResult(int status, String message, Object data, Object attachment) {
                if (status == 0) {
                    List<String> paths = (List<String>) data;
                    List<Object> results = (List<Object>) attachment;
                    // Sign-in goes ahead only when both returned lists are non-empty. Otherwise
                    // nothing further happens and the dialog stays open.
                    if (paths != null && paths.size() > 0 && results != null && results.size() > 0) {
                        imagePaths = paths;
                        signHandler.sendEmptyMessage(2);
                    }
                } else {
                    // On failure only a toast is shown. The dialog stays open, so the user can
                    // confirm again.
                    TextUtil.showToast(context, "上传图片失败");
                }
            }

            @Override
            public boolean isCancelled() {
                return isActivityDestroyed();
            }
        });
    }

    public void signIn() {

        Map<String, Object> params = new HashMap<String, Object>();

        // For example, the tapped entry's milliseconds become a string in the pattern "yyyyMMdd
        // HHmmss".
        params.put("date", DateTimeUtils.formatMillis("yyyyMMdd HHmmss", signTime));
        params.put("comments", comments == null ? "" : comments);
        // The photos uploaded for this remedy, or null when it has none.
        params.put("images", imagePaths);

        // The keys "date", "comments" and "images" must match the ones
        // KaoqinDataManager.submitSign reads.
        dataControl.submitSign(params, new ModuleLifecycle.ModuleResultCallback() {
            @Override
            public void onResult(int resultCode, String message, Object userParams, Object resultObject) {
                showProgressDialog(false);
                if(resultCode != 0) {
                    TextUtil.showToast(context, "签到失败");
                    return;
                }
                // Success reloads the month through message 0. The refresh that follows closes the
                // dialog and shows the success toast.
                signHandler.sendEmptyMessage(0);
            }

            @Override
            public boolean isCancelled() {
                return isActivityDestroyed();
            }
        });


    }
}
