/*
 * Shows the fields read from an identity card scan so the user can check and correct them, then
 * hands the edited card back to the caller. onCreate binds each labelled row, fills it from the
 * OCRIDCardData extra and wires the listeners. Editing the ID number runs refresh, which keeps
 * validationError current and writes the derived gender and birthday into both the screen and the
 * shared idCardData. The confirm button leads through a dialog to saveIdCardData, which copies the
 * edited text into idCardData and checks it again before returning it with RESULT_OK under the
 * "data" key.
 */
package com.dallelix.insurance.modules.usercenter.activity.IdCard;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.dallelix.insurance.R;
import com.dallelix.insurance.appbase.ActivityBase;
import com.dallelix.insurance.modules.appmain.jsonbean.OCRIDCardData;
import com.dallelix.insurance.util.DateTimeUtils;
import com.dallelix.insurance.util.IdCardValidator;
import com.dallelix.insurance.util.TextUtil;
import com.dallelix.insurance.widget.dialog.DayHidingDatePickerDialog;
import com.minofen.appbasemodule.ui.ActionBarPanel;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

public class ScannedIdCardResultActivity extends ActivityBase {
    private DayHidingDatePickerDialog dateDialog;
    private Calendar calendar;
    /**
     * Holds this activity so anonymous listeners can use it as a Context or finish it; it is set
     * in onCreate after setActionBarPanel, which works because it is only read when a listener
     * fires.
     */
    Activity activity;

    private OCRIDCardData idCardData;
    private ActionBarPanel.PanelAdapter actionBarPanel;
    private TextView ensureButton;

    private View nameItem;
    private View birthItem;
    private View genderItem;
    private View certTypeItem;
    private View certNoItem;
    private View validityItem;
    private View addressItem;

    private TextView nameLabel;
    private TextView birthLabel;
    private TextView genderLabel;
    private TextView certTypeLabel;
    private TextView certNoLabel;
    private TextView validityLabel;
    private TextView addressLabel;

    private EditText nameEdit;
    private TextView birthValue;
    private TextView genderValue;
    private TextView certTypeValue;
    private EditText idNumberEdit;
    private TextView validityValue;
    private EditText addressEdit;

    /**
     * Trimmed ID number kept in step with the edit box by the TextWatcher; saveIdCardData stores
     * this value, not the box text, in idCardData.
     */
    private String idNumber = "";
    /**
     * Message from the last refresh validation, empty when the number passed; it starts empty,
     * changes only when refresh runs, and saveIdCardData refuses to return while it is non-empty.
     */
    private String validationError = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_id_card_scan_resuld);
        setActionBarTitle("身份证扫描结果");
        setActionBarPanel();

        activity = this;
        // May be null when the extra is missing, in which case initData leaves the value rows
        // blank.
        idCardData = (OCRIDCardData) getIntent().getSerializableExtra("ocr_data");

        // initView must run before initData so that the ID number watcher is registered first;
        // EditText.setText notifies text watchers, so the scanned number fills idNumber and, at a
        // matching length, runs refresh.
        initView();
        initData();
    }

    public void initView() {

        nameItem = findViewById(R.id.id_name);
        birthItem = findViewById(R.id.id_birh);
        genderItem = findViewById(R.id.id_gender);
        certTypeItem = findViewById(R.id.id_cert_type);
        certNoItem = findViewById(R.id.id_cert_no);
        validityItem = findViewById(R.id.id_time);
        addressItem = findViewById(R.id.id_address);

        ensureButton = findViewById(R.id.id_ensure_btn);

        // Each row layout has an item_left label, an item_right EditText and an item_right2
        // TextView; editable rows use item_right, fixed rows use item_right2.
        nameLabel = nameItem.findViewById(R.id.item_left);
        birthLabel = birthItem.findViewById(R.id.item_left);
        genderLabel = genderItem.findViewById(R.id.item_left);
        certTypeLabel = certTypeItem.findViewById(R.id.item_left);
        certNoLabel = certNoItem.findViewById(R.id.item_left);
        validityLabel = validityItem.findViewById(R.id.item_left);
        addressLabel = addressItem.findViewById(R.id.item_left);

        nameEdit = nameItem.findViewById(R.id.item_right);
        birthValue = birthItem.findViewById(R.id.item_right2);
        genderValue = genderItem.findViewById(R.id.item_right2);
        certTypeValue = certTypeItem.findViewById(R.id.item_right2);
        idNumberEdit = certNoItem.findViewById(R.id.item_right);
        validityValue = validityItem.findViewById(R.id.item_right2);
        addressEdit = addressItem.findViewById(R.id.item_right);
        // The button only opens a confirmation dialog; saving and checking happen in
        // saveIdCardData, from its positive button.
        ensureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showConfirmDialog();
            }
        });

        idNumberEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the whole box on each change rather than the changed range passed in.
                idNumber = idNumberEdit.getText().toString().trim();
                // refresh runs only at exactly 15 characters or at 18 and beyond, so shorter
                // partial input produces no error toast, and lengths 16 and 17 are skipped as
                // well.
                if (idNumber.length() == 15 || idNumber.length() == 18 || idNumber.length() > 18) {
                    refresh(idNumber);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        validityItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectdate();
            }
        });
        // Hides the item_right2 views of the name, number and address rows and shows their edit
        // boxes, so only those three rows can be typed into.
        subView();
    }

    private void showConfirmDialog() {
        new AlertDialog.Builder(this)
                .setMessage("请核对身份信息是否正确")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        saveIdCardData();
                    }
                })
                .setNegativeButton("我要修改", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    private void saveIdCardData() {
        // 储存信息
        idCardData.id_number = idNumber;
        idCardData.name = nameEdit.getText().toString().trim();
        idCardData.address = addressEdit.getText().toString().trim();
        // 信息完整，该触发验证机制
        if (!"".equals(idCardData.name) && !"".equals(idCardData.id_number) && !"".equals(idCardData.address)) {
            if (!"".equals(validationError)) {
                TextUtil.showToast(this, "证件信息有误");
                return;
            }
            // The long-term marker is replaced by 9999.01.01 so validity carries a date in the
            // same dotted form the date picker writes.
            if (!TextUtils.isEmpty(idCardData.validity) && "长期".equals(idCardData.validity)) {
                idCardData.validity = "9999.01.01";
            }

            try {
                // The birthday must parse in the 年月日 pattern, e.g. 1990年05月12日; if it does not,
                // the ParseException is only logged, the full check below is skipped and the card
                // is still returned.
                long birthdayLong = DateTimeUtils.parseToMillis(idCardData.birthday, "yyyy年MM月dd日");
                Date birth = new Date();
                birth.setTime(birthdayLong);
                String genderStr;
                // Any sex value other than 男, including an empty one, is sent as F.
                if ("男".equals(idCardData.getSex())) {
                    genderStr = "M";
                } else {
                    genderStr = "F";
                }
                // Unlike refresh, which passes null for both, this check tests the number together
                // with the birthday and gender; a non-empty message blocks the return.
                String verifyIDResult = IdCardValidator.validate(idCardData.id_number, birth, genderStr, "身份证");
                if (!TextUtils.isEmpty(verifyIDResult)) {
                    TextUtil.showToast(this, verifyIDResult);
                    return;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
            Intent intent = new Intent();
            intent.putExtra("data", idCardData);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            TextUtil.showToast(this, "请完善信息");
        }
    }

    public void selectdate() {
        // The bounds are now and now plus 100 years, handed to the dialog in end, start order.
        long start = System.currentTimeMillis();
        Calendar cal= Calendar.getInstance();
        cal.setTime(new Date());
        cal.add(Calendar.YEAR,100);
        long end = cal.getTimeInMillis();//结束时间

        // The picker opens on the date currently shown if it parses as yyyy.MM.dd, else on today,
        // so a long-term marker opens on today.
        Date d = DateTimeUtils.parseDateSafe(validityValue.getText().toString(), "yyyy.MM.dd");
        if (d == null) {
            d = new Date();
        }
        calendar = Calendar.getInstance();
        calendar.setTimeInMillis(d.getTime());

        dateDialog = new DayHidingDatePickerDialog(activity, DatePickerDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                // DatePicker months are zero-based, so one is added; parts are not zero-padded,
                // e.g. year 2035, month index 2, day 1 gives 2035.3.1.
                String date = String.valueOf(year) + "." + String.valueOf(month+1) + "." +
                        String.valueOf(dayOfMonth);

                validityValue.setText(date);
                // Written straight into idCardData, so the chosen date is kept even if the user
                // later cancels the confirm dialog.
                idCardData.validity = date;
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), end, start, DayHidingDatePickerDialog.MODE_UNUSED);

        dateDialog.show();
    }

    public void refresh(String inputidcard) {
        // Passing null birthday and gender checks the number alone; the result is kept in
        // validationError for saveIdCardData.
        validationError = IdCardValidator.validate(inputidcard, null, null, "身份证");
        if (validationError.equals("")) {
            String gender = IdCardValidator.parseGender(inputidcard);
            String birth = IdCardValidator.parseBirthday(inputidcard);
            // An empty parsed gender only shows a toast and leaves the previous value; an empty
            // parsed birthday is ignored without a message.
            if (!gender.equals("")) {
                genderValue.setText(gender);
                idCardData.sex = gender;
            } else {
                TextUtil.showToast(this, "性别识别失败");
            }
            if (!birth.equals("")) {
                birthValue.setText(birth);
                idCardData.birthday = birth;
            }
        } else {
            TextUtil.showToast(this, validationError);
        }
    }

    public void subView() {
        TextView nameTextView = nameItem.findViewById(R.id.item_right2);
        nameTextView.setVisibility(View.GONE);
        TextView idNumberTextView = certNoItem.findViewById(R.id.item_right2);
        idNumberTextView.setVisibility(View.GONE);
        TextView addressTextView = addressItem.findViewById(R.id.item_right2);
        addressTextView.setVisibility(View.GONE);

        nameEdit.setVisibility(View.VISIBLE);
        idNumberEdit.setVisibility(View.VISIBLE);
        addressEdit.setVisibility(View.VISIBLE);
    }

    public void initData() {
        nameLabel.setText("姓名");
        birthLabel.setText("生日日期");
        genderLabel.setText("性别");
        certTypeLabel.setText("证件类型");
        certNoLabel.setText("证件号码");
        validityLabel.setText("证件有效期限");
        addressLabel.setText("证件所示住址");

        if (idCardData != null) {
            nameEdit.setText(idCardData.getName());
            birthValue.setText(idCardData.getBirthday());
            genderValue.setText(idCardData.getSex());
            certTypeValue.setText("身份证");
            idNumberEdit.setText(idCardData.getId_number());
            String validityStr = idCardData.getValidity();
            // Scanned validity may be a range; only the part after the first dash is kept, e.g.
            // 2015.03.01-2035.03.01 becomes 2035.03.01, and it also replaces idCardData.validity
            // so saveIdCardData sees the end date.
            if (validityStr.contains("-")) {
                validityStr = validityStr.substring(validityStr.indexOf("-") + 1, validityStr.length());
                if (validityStr != null && !"".equals(validityStr)) {
                    validityValue.setText(validityStr);
                    idCardData.validity = validityStr;
                }
            } else {
                validityValue.setText(idCardData.getValidity());
            }

            addressEdit.setText(idCardData.getAddress());
        }
    }

    public void setActionBarPanel() {
        actionBarPanel = new ActionBarPanel.PanelAdapter(this, ActionBarPanel.PanelType.LEFT);
        Drawable backIcon = getResources().getDrawable(R.mipmap.icon_back);

        actionBarPanel.addItem(backIcon, "返回");
        // The back item is the only panel entry, at position 0, which is what the click listener
        // matches before finishing.
        actionBarPanel.setItemVisible(0, true);

        this.setActionBarPanel(actionBarPanel, null, new ActionBarPanel.PanelAdapter.ItemClickListener() {
            @Override
            public void onItemClick(ActionBarPanel.PanelType type, ActionBarPanel.PanelAdapter panel, View view, int position) {
                if (type == ActionBarPanel.PanelType.LEFT && position == 0) {
                    activity.finish();
                }
            }
        });
    }
}
