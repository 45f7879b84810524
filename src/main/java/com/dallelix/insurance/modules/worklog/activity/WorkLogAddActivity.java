/*
 * Lets a user create, view or edit one work-log entry. setData fills the form from a WorkLog, and
 * getWorkLog reads the form back into a new WorkLog. The start and end times are Calendar objects
 * kept in the tags of the start- and end-time views, and the chosen type and location are also
 * kept in view tags. The pickers, the all-day switch and getWorkLog all read and change that
 * shared tag state. Photos are path strings in photoPaths, redrawn as ImageItem views by
 * refreshPhotos. The contacts, location and image screens return their results through
 * onActivityResult, matched by request code.
 */
package com.dallelix.insurance.modules.worklog.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import butterknife.BindColor;
import butterknife.BindView;
import butterknife.ButterKnife;
import com.tbruyelle.rxpermissions.RxPermissions;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.dallelix.insurance.R;
import com.dallelix.insurance.appbase.ActivityBase;
import com.dallelix.insurance.appbase.UrlResolver;
import com.dallelix.insurance.modules.worklog.WorkLogContract;
import com.dallelix.insurance.modules.worklog.bean.Location;
import com.dallelix.insurance.modules.worklog.bean.WorkLog;
import com.dallelix.insurance.modules.worklog.presenter.WorkLogPresenter;
import com.dallelix.insurance.widget.ImageItem;
import com.dallelix.insurance.widget.dialog.CalendarDialog;
import com.dallelix.insurance.widget.dialog.WheelPickerDialog;
import com.dallelix.insurance.widget.dialog.PermissionDialog;
import com.dallelix.insurance.widget.fragment.contacts.Contacts;
import com.minofen.appbasemodule.datadictionary.HQDataDicItem;
import com.minofen.appbasemodule.datadictionary.HQDataDicManager;
import com.minofen.appbasemodule.ui.ActionBarPanel;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * Implements both the work-log view contract and the ImageItem listener, so each photo slot
 * reports its clicks and close taps back to this activity.
 */
public class WorkLogAddActivity extends ActivityBase implements
        WorkLogContract.WorkLogDetailView, ImageItem.ItemActionListener {

    private static final String LOG_TAG = "WorkLogAddActivity";

    /**
     * Last record given to setData, possibly null; getWorkLog builds its result from it and the
     * delete confirmation reads its id.
     */
    private WorkLog workLog;

    @BindView(R.id.work_log_add_title)
    EditText titleEditText;

    @BindView(R.id.work_log_add_type)
    TextView typeTextView;

    @BindView(R.id.work_log_add_start_calendar)
    TextView startCalendarTextView;

    @BindView(R.id.work_log_add_start_time)
    TextView startTimeTextView;

    @BindView(R.id.work_log_add_end_time)
    TextView endTimeTextView;

    @BindView(R.id.work_log_add_all_day_switch)
    Switch isAllDaySwitch;

    @BindView(R.id.work_log_add_address)
    EditText addressEditText;

    @BindView(R.id.work_log_add_customer_name)
    EditText customerNameEditText;

    @BindView(R.id.work_log_add_phone)
    EditText phoneEditText;

    @BindView(R.id.work_log_add_remarks)
    EditText remarksEditText;

    @BindView(R.id.work_log_add_purpose)
    EditText purposeTextView;

    @BindView(R.id.work_log_add_location)
    TextView locationTextView;

    @BindView(R.id.work_log_location_address)
    TextView locationAddressTextView;

    @BindView(R.id.work_log_add_contacts)
    ImageView contactImageView;

    @BindView(R.id.work_log_add_image_layout)
    LinearLayout photoLayout;

    @BindView(R.id.work_log_add_location_icon)
    ImageView locationIconImageView;

    /**
     * Colour passed with the action-bar title in setTitle.
     */
    @BindColor(R.color.colorBlock)
    int titleColor;

    /**
     * Shared by importContacts and openLocation to ask for runtime permissions before opening
     * their screens.
     */
    private RxPermissions permissions;

    private ActionBarPanel.PanelAdapter leftPanel;
    /**
     * Set only by getRightPanelAdapter; setActionPanel passes whatever value it holds at that
     * moment, null if that method has not run.
     */
    private ActionBarPanel.PanelAdapter rightPanel;
    private WorkLogContract.WorkLogPanelPresenter presenter;

    /**
     * Date label pattern, used for the date in timed mode and for the whole label in all-day mode;
     * uses the default locale.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年M月d日");
    /**
     * 24-hour clock label, so a Calendar at 9:05 in the evening shows as "21:05".
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

    /**
     * Local file paths or server path strings in display order; each is turned into a Uri by the
     * same file-exists test in refreshPhotos and toPhotoUri.
     */
    private List<String> photoPaths = new ArrayList<>();

    /**
     * Slot last tapped to open the image picker, kept so addPhotos can put the returned images in
     * its place.
     */
    private ImageItem selectedPhoto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_log_add_log);
        permissions = new RxPermissions(WorkLogAddActivity.this);

        Intent intent = getIntent();
        // The id, mode and calendar extras are passed to the presenter as received, without checks
        // here.
        String id = intent.getStringExtra("id");
        String mode = intent.getStringExtra("mode");
        Calendar calendar = (Calendar) intent.getSerializableExtra("calendar");

        bindViews();
        // The instance is not kept here; the presenter field is assigned only in setPresenter.
        // Views are bound in bindViews before this, because view callbacks such as
        // setData touch bound views.
        new WorkLogPresenter(this,id,mode,calendar);
    }

    private void bindViews() {
        ButterKnife.bind(this);
    }

    @OnClick(R.id.work_log_add_type)
    public void showLogType() {
        // Same data-dictionary list that findTypeItem searches, so a type picked here can be found
        // again by its key.
        List<HQDataDicItem> typeList = HQDataDicManager.instance.getTypeListItem("work_log_type");
        WheelPickerDialog dialog = new WheelPickerDialog();
        dialog.setOnItemSelectListener(new WheelPickerDialog.OnItemSelectListener() {
            @Override
            public void onItemSelected(Object selectedItem) {
                HQDataDicItem logType = (HQDataDicItem) selectedItem;
                if (logType != null) {
                    // The tag keeps the whole item so getSelectedTypeKey can return its key, while
                    // the label shows its value; setText also fires contextChanged.
                    typeTextView.setTag(logType);
                    typeTextView.setText(logType.getValue());
                }
            }
        });

        dialog.setData(typeList, "选择日志类型");
        dialog.show(getSupportFragmentManager(), "选择日志类型");
    }

    @OnCheckedChanged(R.id.work_log_add_all_day_switch)
    public void onCheckedChange(boolean checked) {
        // Both tags must already hold Calendars (set by setData or the pickers); neither is
        // null-checked here.
        Calendar calendar = (Calendar) startTimeTextView.getTag();
        Calendar endCal = (Calendar) endTimeTextView.getTag();
        // Copies only the start's year into the end Calendar; month, day and time are left
        // unchanged.
        endCal.set(Calendar.YEAR,calendar.get(Calendar.YEAR));

        updateStartTimeViews();
        updateEndTimeViews();
        // In all-day mode the end label shows a date, which is moved only through the start date
        // dialog, so the end view is disabled.
        endTimeTextView.setEnabled(!checked);
    }

    @OnClick({R.id.work_log_add_start_time, R.id.work_log_add_end_time})
    public void showTimePicker(final View view) {
        // With all-day on, both time views open the date dialog instead, since only the day
        // matters.
        if (isAllDaySwitch.isChecked()) {
            showCalendarDialog();

            return;
        }
        Calendar tagCalendar = (Calendar) view.getTag();
        if (tagCalendar == null) {
            tagCalendar = Calendar.getInstance();
        }
        // Works on a copy, so cancelling the picker leaves the stored tag unchanged; the copy
        // replaces the tag only in onTimeSet.
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(tagCalendar.getTime());
        final Calendar finalTagCalendar = tagCalendar;

        new TimePickerDialog(this,new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                calendar.set(Calendar.HOUR_OF_DAY,hour);
                calendar.set(Calendar.MINUTE,minute);

                // One listener serves both views; the id of the clicked view decides which tag and
                // label receive the new time.
                switch (view.getId()) {
                    case R.id.work_log_add_start_time:
                        startTimeTextView.setTag(calendar);
                        updateStartTimeViews();
                        break;
                    case R.id.work_log_add_end_time:
                        endTimeTextView.setTag(calendar);
                        updateEndTimeViews();
                        break;
                }
            }
        }, finalTagCalendar.get(Calendar.HOUR_OF_DAY),
                finalTagCalendar.get(Calendar.MINUTE), true).show();
    }

    @OnClick(R.id.work_log_add_start_calendar)
    public void showCalendarDialog() {
        // Relies on the start tag holding a Calendar; its hour and minute are carried over to the
        // date the user picks.
        final Calendar startTime = (Calendar) startTimeTextView.getTag();
        CalendarDialog dialog = new CalendarDialog(this,startTime);
        dialog.setOnDateSelectedListener(new CalendarDialog.OnDateSelectedListener() {
            @Override
            public void onDateSelected(Calendar calendar) {
                // Keeps the time of day; only the date changes. For example, with start 09:30 and
                // end 11:00, picking another day gives 09:30 and 11:00 on that day.
                calendar.set(Calendar.HOUR_OF_DAY, startTime.get(Calendar.HOUR_OF_DAY));
                calendar.set(Calendar.MINUTE, startTime.get(Calendar.MINUTE));
                startTimeTextView.setTag(calendar);

                Calendar endCal = (Calendar) endTimeTextView.getTag();
                // The end Calendar is moved to the same year, month and day as the new start,
                // keeping its own time, so both fall on one day.
                endCal.set(Calendar.YEAR,calendar.get(Calendar.YEAR));

                endCal.set(Calendar.MONTH,calendar.get(Calendar.MONTH));
                endCal.set(Calendar.DAY_OF_MONTH,calendar.get(Calendar.DAY_OF_MONTH));

                endTimeTextView.setTag(endCal);

                updateStartTimeViews();
                updateEndTimeViews();
            }
        });
        dialog.show();
    }

    @OnClick(R.id.work_log_add_contacts)
    public void importContacts() {
        // Emits true only when the permission is granted. On a refusal, a dialog offers to open
        // the app's settings page.
        permissions.request(new String[]{Manifest.permission.READ_CONTACTS})
                .subscribe(new Action1<Boolean>() {
                    public void handlePermission(Boolean status) {
                        if (status) {
                            // The request code is matched in onActivityResult, which reads a
                            // Contacts extra named "customer".
                            startImportCustomerActivity(0x4B0);

                        } else {
                            showPermissionDialog("请开启通讯录权限", "开启后，才能从通讯录选择联系人哦", R.mipmap.icon_permission_contacts);
                        }
                    }

                    @Override
                    public void call(Boolean status) {
                        handlePermission(status);
                    }
                });
    }

    @OnClick(R.id.work_log_add_location)
    public void openLocation() {
        // Same pattern as importContacts; a granted request opens LocationActivity, and its
        // "location" result is shown through showLocation.
        permissions.request(new String[]{Manifest.permission.ACCESS_FINE_LOCATION})
                .subscribe(new Action1<Boolean>() {
                    public void handlePermission(Boolean status) {
                        if (status) {
                            Intent intent = new Intent(WorkLogAddActivity.this, LocationActivity.class);
                            WorkLogAddActivity.this.startActivityForResult(intent, 0x4B1);
                        } else {
                            showPermissionDialog("请开启地理位置权限", "开启后，才能定位到你的位置哦", R.mipmap.icon_permission_location);
                        }
                    }

                    @Override
                    public void call(Boolean status) {
                        handlePermission(status);
                    }
                });
    }
    /**
     * Fires on each text change of the title or type view, including setText calls from setData
     * and the type picker, so presenter must already be set by then.
     */
    @OnTextChanged({R.id.work_log_add_title, R.id.work_log_add_type})
    public void contextChanged(){
        presenter.onPanelReady();
    }

    private void startImportCustomerActivity(int code) {
        Intent intent = new Intent(this, ImportCustomerActivity.class);
        startActivityForResult(intent, code);
    }

    private void showPermissionDialog(String title, String message, int res) {
        Log.i(LOG_TAG, "openPermission");
        PermissionDialog.PermissionDialogBuilder builder = PermissionDialog.PermissionDialogBuilder.create(this);
        builder.setIcon(res);
        builder.setTitle(title);
        builder.setMessage(message);
        // The positive button opens this app's system details page, where the user can grant the
        // permission by hand.
        builder.setPositiveListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", getPackageName(), null));
                startActivity(intent);
            }
        });
        builder.show();
    }

    /**
     * Timed mode shows the date and the time in two labels. All-day mode clears the date label and
     * shows the date in the time label instead.
     */
    private void updateStartTimeViews() {
        Calendar startCalendar = (Calendar) startTimeTextView.getTag();
        if (!isAllDaySwitch.isChecked()) {
            startCalendarTextView.setText(dateFormat.format(startCalendar.getTime()));
            startTimeTextView.setText(timeFormat.format(startCalendar.getTime()));
        } else {
            startCalendarTextView.setText("");
            startTimeTextView.setText(dateFormat.format(startCalendar.getTime()));
        }
    }

    /**
     * Mirrors updateStartTimeViews for the end label; there is no separate end-date label.
     */
    private void updateEndTimeViews() {
        Calendar endCalendar = (Calendar) endTimeTextView.getTag();
        if (!isAllDaySwitch.isChecked()) {
            endTimeTextView.setText(timeFormat.format(endCalendar.getTime()));
        } else {
            endTimeTextView.setText(dateFormat.format(endCalendar.getTime()));
        }
    }

    /**
     * Rebuilds every slot from photoPaths, so it must run after each change to the list.
     */
    private void refreshPhotos() {
        photoLayout.removeAllViews();

        int count = photoPaths == null ? 0 : photoPaths.size();
        String[] imageIds = new String[count];
        if (count > 0) {
            photoPaths.toArray(imageIds);
        }

        // Observable.from with no scheduler runs at once on this thread, so all photo views are
        // added before the placeholder check below.
        Observable.from(imageIds)
                .map(new Func1<String, Uri>() {
                    @Override
                    public Uri call(String uri) {
                        File file = new File(uri);
                        if (file.exists()) {
                            //本地
                            return Uri.fromFile(file);
                        } else {
                            //远程服务器
                            return Uri.parse(UrlResolver.resolveUrl(uri));
                        }
                    }
                })
                .subscribe(new Action1<Uri>() {
                    @Override
                    public void call(Uri path) {
                        Log.i(LOG_TAG, "photoLayout isEnable:" + photoLayout.isEnabled());
                        // Map always yields a Uri here, so every path gets a view, whether or not
                        // the layout is enabled.
                        if (photoLayout.isEnabled() || path != null) {
                            addPhotoView(path);
                        }
                    }
                });
        // Adds an empty add-slot only while editing and below the limit of 2. One photo gives a
        // photo plus an add-slot; two photos give no add-slot.
        if (photoLayout.isEnabled() && count < 2) {
            addPhotoView(null);
        }
    }

    /**
     * Square slot whose side comes from dimen70. A null path leaves an empty slot with no close
     * button, which works as the add-slot.
     */
    private ImageItem addPhotoView(Uri path) {
        int height = getResources().getDimensionPixelSize(R.dimen.dimen70);
        int width = height;
        ImageItem imageItem = new ImageItem(this);
        imageItem.setItemClickListener(this);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
        params.leftMargin = getResources().getDimensionPixelOffset(R.dimen.dimen10);

        photoLayout.addView(imageItem, params);
        if (path != null) {
            imageItem.setImageUri(path);
            imageItem.setCloseVisible(true);
        }
        return imageItem;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Dispatches on the request codes used by importContacts, openLocation and onItemClick.
        switch (requestCode) {
            case 0x4B0: //导入客户完成
                if (resultCode == RESULT_OK) {
                    // Fills the name and phone only when a Contacts object came back; cancelled
                    // results are ignored.
                    Contacts contacts = (Contacts) data.getSerializableExtra("customer");
                    if (contacts != null) {
                        setCustomerName(contacts.getName());
                        setCustomerPhone(contacts.getPhone());
                    }
                }
                break;
            case 0x4B1: //选择地址完成
                if (resultCode == RESULT_OK) {
                    Location location = (Location) data.getSerializableExtra("location");
                    showLocation(location);
                }
                break;
            case 0x4B2: //选择图片完成
                // A non-null list from the picker is merged in place of the tapped slot, then the
                // row is redrawn.
                if (resultCode == RESULT_OK && data != null) {
                    ArrayList<String> images = data.getStringArrayListExtra("file");
                    addPhotos(images);
                    refreshPhotos();
                }
                break;
        }
    }

    private void setCustomerName(String name) {
        customerNameEditText.setText(name);
    }

    private void setCustomerPhone(String name) {
        phoneEditText.setText(name);
    }

    @Override
    public void onItemClick(ImageItem item) {
        // Enabled slots open the image picker. Disabled slots, as set by enableEdit in read-only
        // mode, open a viewer instead.
        if (item.isEnabled()) {
            Intent intent = new Intent("com.dallelix.insurance.imageselect.all");
            intent.setPackage(getPackageName());
            // Limit left for this pick. With one stored photo, tapping the add-slot gives 2-1 = 1,
            // while tapping the photo itself gives 1+1 = 2, because that photo will be replaced.
            int maxCount = 2 - photoPaths.size();
            if (item.getImageUri() != null) {
                maxCount += 1;
            }
            intent.putExtra("image_max_count", maxCount);
            startActivityForResult(intent, 0x4B2);

            // Remembered after launch; addPhotos uses it when the result arrives in
            // onActivityResult.
            selectedPhoto = item;
            return;
        }
        // A failure to start the viewer, such as no matching activity, is caught and ignored, so
        // the tap does nothing.
        try {
            Intent intent = new Intent("com.dallelix.insurance.imageview");
            intent.setPackage(getPackageName());
            intent.setType("image/*");
            intent.setDataAndType(item.getImageUri(), "image/*");
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    @Override
    public void onCloseClick(ImageItem item) {
        // Finds the first path whose Uri equals the slot's Uri. Breaking right after remove keeps
        // the iterator from being used on a changed list.
        for (Iterator<String> iterator = photoPaths.iterator(); iterator.hasNext();) {
            String path = iterator.next();
            if (toPhotoUri(path).equals(item.getImageUri())) {
                photoPaths.remove(path);
                break;
            }
        }
        refreshPhotos();
    }

    /**
     * Replaces the tapped photo with the new images at its position, and drops older copies of
     * paths that come back again.
     */
    private void addPhotos(List<String> images) {
        if (images == null) {
            return;
        }
        int index = removeSelectedPhoto();
        removeExistingPhotos(images);
        if (index != -1) {
            // Math.min caps the index when the removals shortened the list. For [a,b] with b
            // tapped and [c,a] returned: b goes, giving [a]; a goes, giving []; the images go in
            // at min(1,0)=0, giving [c,a].
            photoPaths.addAll(Math.min(index, photoPaths.size()), images);
        } else {
            photoPaths.addAll(images);
        }
    }

    private int removeSelectedPhoto() {
        // An add-slot has no image Uri, so nothing matches and -1 is returned, which makes
        // addPhotos append.
        for (int index = 0; selectedPhoto != null && index < photoPaths.size(); index++) {
            String image = photoPaths.get(index);
            if (toPhotoUri(image).equals(selectedPhoto.getImageUri())) {
                photoPaths.remove(image);
                return index;
            }
        }
        return -1;
    }

    /**
     * Removes at most one stored match per incoming path; the break right after remove ends the
     * inner for-each before it can iterate the changed list.
     */
    private void removeExistingPhotos(List<String> images) {
        for (String path : images) {
            for (String image: photoPaths) {
                if (image.equals(path)) {
                    photoPaths.remove(image);
                    break;
                }
            }
        }
    }

    /**
     * An existing local file becomes a file Uri; any other string is treated as a server path and
     * resolved to a full URL.
     */
    private Uri toPhotoUri(String path) {
        File file = new File(path);
        if (file.exists()) {
            return Uri.fromFile(file);
        } else {
            // 远程服务器
            return Uri.parse(UrlResolver.resolveUrl(path));
        }
    }

    @Override
    public WorkLog getWorkLog() {
        // Built from the loaded record, then each form field is written over it; when nothing was
        // selected, the type key, and so noteType, is null.
        WorkLog log = new WorkLog(workLog);
        log.title = titleEditText.getText().toString().trim();
        log.noteType = getSelectedTypeKey();
        log.setAllDay(isAllDaySwitch.isChecked());
        // Times are stored as epoch-millisecond strings, the same form setData parses back with
        // Long.parseLong.
        log.startDate = String.valueOf(getStartMillis());
        log.endDate = String.valueOf(getEndMillis());
        log.customer = customerNameEditText.getText().toString().trim();
        log.customerPhone = phoneEditText.getText().toString().trim();
        log.goal = purposeTextView.getText().toString().trim();
        log.noteAddress = addressEditText.getText().toString().trim();
        fillLocation(log);
        log.remark = remarksEditText.getText().toString().trim();

        return log;
    }

    @Override
    public String[] getImageList() {
        // Same copy as in refreshPhotos; returns an empty array when there are no photos.
        int count = photoPaths == null ? 0 : photoPaths.size();
        String[] imageIds = new String[count];
        if (count > 0) {
            photoPaths.toArray(imageIds);
        }
        return imageIds;
    }

    @Override
    public void showDialog() {
        showProgressDialog(true);
    }

    @Override
    public void dismissDialog() {
        showProgressDialog(false);
    }

    @Override
    public void close(int resultCode) {
        // The result code is set before finish so the caller receives it.
        setResult(resultCode);
        finish();
    }

    @Override
    public void showMessage(String msg) {
        showToast(msg);
    }

    @Override
    public void setTitle(String title) {
        // White action-bar background with the title drawn in the bound titleColor.
        setActionBarBackground(new ColorDrawable(Color.WHITE));
        setActionBarTitle(title,titleColor);
    }

    @Override
    public void setActionPanel() {
        // Builds a left panel with one close icon, made visible at index 0; clicks on either panel
        // go to the presenter as a panel type and position.
        leftPanel = new ActionBarPanel.PanelAdapter(this,ActionBarPanel.PanelType.LEFT);
        Drawable icon = getResources().getDrawable(R.mipmap.icon_close);
        leftPanel.addItem(icon,"");
        leftPanel.setItemVisible(0,true);
        setActionBarPanel(leftPanel,rightPanel,new ActionBarPanel.PanelAdapter.ItemClickListener() {
            @Override
            public void onItemClick(ActionBarPanel.PanelType panelType, ActionBarPanel.PanelAdapter panelAdapter, View view, int position) {
                presenter.onPanelAction(panelType,position);
            }
        });


    }

    public ActionBarPanel.PanelAdapter getLeftPanelAdapter() {
        // Returns a new adapter on each call; unlike getRightPanelAdapter, it does not store it in
        // a field.
        return new ActionBarPanel.PanelAdapter(this,ActionBarPanel.PanelType.LEFT);
    }

    @Override
    public ActionBarPanel.PanelAdapter getRightPanelAdapter() {
        rightPanel = new ActionBarPanel.PanelAdapter(this,ActionBarPanel.PanelType.RIGHT);


        return rightPanel;
    }

    @Override
    public void setData(WorkLog data) {
        // Stored even when null; the form is filled only for a non-null record.
        workLog = data;
        if (data != null) {
            titleEditText.setText(data.title);
            HQDataDicItem selectedType = findTypeItem(data.noteType);
            if (selectedType != null) {
                typeTextView.setTag(selectedType);
                typeTextView.setText(selectedType.getValue());
            }
            // startDate and endDate must be numeric millisecond strings, or parseLong throws
            // NumberFormatException.
            long startMs = Long.parseLong(data.startDate);
            long endMs = Long.parseLong(data.endDate);
            Calendar startTime = Calendar.getInstance();
            Calendar endTime = Calendar.getInstance();
            startTime.setTimeInMillis(startMs);
            endTime.setTimeInMillis(endMs);
            // The tags are set before the switch, because setChecked calls onCheckedChange when
            // the state changes, and that method reads both tags.
            startTimeTextView.setTag(startTime);
            endTimeTextView.setTag(endTime);
            isAllDaySwitch.setChecked(data.isAllDay());
            updateStartTimeViews();
            updateEndTimeViews();

            addressEditText.setText(data.noteAddress);
            customerNameEditText.setText(data.customer);
            phoneEditText.setText(data.customerPhone);
            purposeTextView.setText(data.goal);
            if (!TextUtils.isEmpty(data.location)) {
                // Expects "longitude;latitude", the order fillLocation writes. For example,
                // "120.5;30.25" gives longitude 120.5 and latitude 30.25; any other part count is
                // skipped.
                String[] location = data.location.split(";");
                if (location.length == 2) {
                    Location loc = new Location();
                    loc.longitude = Double.parseDouble(location[0]);
                    loc.latitude = Double.parseDouble(location[1]);
                    loc.location = data.locationDesc1;
                    loc.address = data.locationDesc2;
                    showLocation(loc);
                }
            }

            int count = data.imageUrl != null ? data.imageUrl.size() : 0;
            if (count > 0) {
                // Appends to whatever is already in photoPaths; a later setData call would add the
                // paths again.
                photoPaths.addAll(data.imageUrl);
            }
            refreshPhotos();

            remarksEditText.setText(data.remark);
        }
    }

    @Override
    public void enablePosition(boolean enable) {
        // Sets only the location view's enabled state; showLocation can change it again when a
        // location is shown.
        locationTextView.setEnabled(enable);
    }

    @Override
    public void enableEdit(final boolean enabled) {
        titleEditText.setEnabled(enabled);
        typeTextView.setEnabled(enabled);
        startCalendarTextView.setEnabled(enabled);
        startTimeTextView.setEnabled(enabled);
        endTimeTextView.setEnabled(enabled);
        addressEditText.setEnabled(enabled);
        customerNameEditText.setEnabled(enabled);
        phoneEditText.setEnabled(enabled);
        contactImageView.setEnabled(enabled);
        purposeTextView.setEnabled(enabled);
        isAllDaySwitch.setEnabled(enabled);
        photoLayout.setEnabled(enabled);
        // Enabling edit does not turn the location view back on; that is left to enablePosition
        // and showLocation.
        if (!enabled) {
            locationTextView.setEnabled(false);
        }
        final int count = photoLayout.getChildCount();
        Log.i(LOG_TAG, "count:" + count);
        // Visits each child index from 0 to count-1 and sets its close button and enabled state to
        // match edit mode.
        Observable.range(0, count).map(new Func1<Integer, ImageItem>() {
            @Override
            public ImageItem call(Integer index) {
                Log.i(LOG_TAG, "int:" + index);
                return (ImageItem) photoLayout.getChildAt(index);
            }

        }).subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ImageItem>() {
                    @Override
                    public void call(ImageItem imageItem) {
                        if (imageItem != null) {
                            imageItem.setCloseVisible(enabled);
                            imageItem.setEnabled(enabled);
                        }
                    }

                });
        remarksEditText.setEnabled(enabled);
    }

    @Override
    public void showConfromDeleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("确认删除日程吗？");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirming hands the loaded record's id to the presenter, so workLog must be
                // non-null here; cancelling only closes the dialog.
                presenter.onTitleChanged(workLog.id);
            }
        });
        builder.setNegativeButton("取消",  new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }

    private String getSelectedTypeKey() {
        // Reads the item stored in the tag by the picker or setData; it is null until a type has
        // been chosen.
        HQDataDicItem selectedType = (HQDataDicItem) typeTextView.getTag();
        if (selectedType != null) {
            return selectedType.getKey();
        }
        return null;
    }
    /**
     * Linear search by key; returns null when no entry matches, which includes a null key.
     */
    private HQDataDicItem findTypeItem(String key) {
        for (HQDataDicItem type : HQDataDicManager.instance.getTypeListItem("work_log_type")) {
            if (type.getKey().equals(key)) {
                return type;
            }
        }
        return null;
    }

    /**
     * In all-day mode the stored start Calendar is set to 00:00 in place; the seconds are left as
     * they were.
     */
    private long getStartMillis() {
        Calendar calendar = (Calendar) startTimeTextView.getTag();
        if (isAllDaySwitch.isChecked()) {
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
        }
        if (calendar == null) {
            return 0;
        }
        return calendar.getTimeInMillis();
    }

    private long getEndMillis() {
        Calendar calendar = (Calendar) endTimeTextView.getTag();
        if (isAllDaySwitch.isChecked()) {
            // Uses each field's actual maximum, so in all-day mode the end becomes 23:59 of its
            // day, again changing the tag in place.
            calendar.set(Calendar.HOUR_OF_DAY, calendar.getActualMaximum(Calendar.HOUR_OF_DAY));
            calendar.set(Calendar.MINUTE, calendar.getActualMaximum(Calendar.MINUTE));
        }
        if (calendar == null) {
            return 0;
        }
        return calendar.getTimeInMillis();
    }

    private void fillLocation(WorkLog log) {
        Location location = (Location) locationTextView.getTag();
        if (location == null) {
            return;
        }
        // Written as longitude, a semicolon, then latitude, matching the split and parse order in
        // setData.
        log.location = location.longitude + ";" + location.latitude;
        log.locationDesc1 = location.location;
        log.locationDesc2 = location.address;
    }

    @Override
    public void setPresenter(WorkLogContract.WorkLogPanelPresenter presenter) {
        // Stored before start() runs, so presenter is already set for any view callback that fires
        // during start().
        this.presenter = presenter;
        presenter.start();
    }

    /**
     * Shows a location and stores it for fillLocation. A named place also shows the address line.
     * An address alone is shown in the main label. With neither, the view is enabled again so the
     * user can retry.
     */
    private void showLocation(Location location) {
        if (location != null) {
            locationTextView.setTag(location);
            // Disabled once a location is shown, so tapping does not reopen the picker unless both
            // texts turn out empty below.
            locationTextView.setEnabled(false);
            locationIconImageView.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(location.location)) {
                locationTextView.setText(location.location);
                locationAddressTextView.setText(location.address);
                locationAddressTextView.setVisibility(View.VISIBLE);
            } else {
                locationTextView.setText(location.address);
                locationAddressTextView.setVisibility(View.GONE);
                if (TextUtils.isEmpty(location.address)) {
                    locationTextView.setEnabled(true);
                    locationIconImageView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void showConfromCloseDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("确认关闭新建日程吗？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Closes without calling setResult, so the caller gets the default result.
                finish();
            }
        });
        builder.setNegativeButton("取消",  new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }
}
