/*
 * Runs the base-information section of the customer form: ID scan entry, name, birth date, gender,
 * certificate type, number and validity, nationality, region, street address and postcode. init
 * wires the scan row and calls initViews. initViews attaches listeners whose callbacks write
 * choices straight into customerInfo and report them to the shared CustomerFormValidator. bindData
 * later fills every row from a record and disables name and certificate number when isEditable is
 * false. Picker choices are saved as soon as they are made, but the four typed fields reach
 * customerInfo only through validateAndSave, and only when all four pass.
 */
package com.dallelix.insurance.modules.customercenter.activity.views;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallelix.insurance.R;
import com.dallelix.insurance.modules.customercenter.jsonbean.AreaInfo;
import com.dallelix.insurance.modules.customercenter.jsonbean.CustomerInfo;
import com.dallelix.insurance.modules.usercenter.activity.IdCard.ScannedIdCardActivity;
import com.dallelix.insurance.util.CustomerFormValidator;
import com.dallelix.insurance.util.DateTimeUtils;
import com.dallelix.insurance.util.TextUtil;
import com.dallelix.insurance.widget.dialog.CustomerSourceDialog;
import com.dallelix.insurance.widget.dialog.DayHidingDatePickerDialog;
import com.minofen.appbasemodule.datadictionary.HQDataDicItem;
import com.minofen.appbasemodule.datadictionary.HQDataDictList;
import com.minofen.appbasemodule.ui.ModuleFragment;
import com.minofen.appbasemodule.ui.region.AreaPickerFragment;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CustomerAddView implements View.OnClickListener {

    /**
     * Request code sent with the scanner intent from onClick.
     */
    private static int REQUEST_SCAN_ID = 101;

    private Context context;
    public CustomerInfo customerInfo;
    private FragmentManager fragmentManager;
    private HQDataDictList dataDictList;
    private Activity activity;
    private CustomerFormValidator validator;

    private CustomerFieldViews fieldHelper;
    /**
     * BIRTH_PICK and VALIDITY_PICK are passed to showDatePicker. The id decides both the date
     * limits and which row the picked date updates.
     */
    public static int BIRTH_PICK = 6;
    public static int VALIDITY_PICK = 7;

    /**
     * Captured once in init, so every date picker opens on the date current at that moment, not on
     * the field's stored value.
     */
    private Calendar calendar;

    // base info views
    private View baseInfoView;
    private LinearLayout scanView;
    private View nameItemView;
    private View birthItemView;
    private View genderItemView;
    private View certTypeItemView;
    private View certIdItemView;
    private View periodItemView;
    private View nationalityItemView;
    private View addressItemView;
    private View detailAddressItemView;
    private View zipcodeItemView;

    private EditText nameEdit;
    private EditText certIdEdit;
    private EditText detailAddressEdit;
    private EditText zipcodeEdit;

    private DayHidingDatePickerDialog datePickerDialog;
    /**
     * True while the validity is set to the fixed 9999-01-01 value through the toggle image.
     */
    private boolean periodSelected = false;
    private ImageView periodImage;
    /**
     * The last real validity in milliseconds, from bindData or the picker. Turning the toggle off
     * restores it; 0 means no date.
     */
    private long savedValidity = 0;

    private LinearLayout womanButton;
    private LinearLayout manButton;
    private TextView womanText;
    private TextView manText;
    private ImageView manImage;
    private ImageView womanImage;

    public void init(Activity activity, CustomerInfo customerInfo, FragmentManager fragmentManager, HQDataDictList ddList, CustomerFormValidator validator) {
        this.activity = activity;
        // Used only for the toast shown when the validity is touched before the certificate
        // details are filled.
        this.context = activity.getApplicationContext();
        this.customerInfo = customerInfo;
        this.fragmentManager = fragmentManager;
        this.dataDictList = ddList;
        this.fieldHelper = new CustomerFieldViews();
        this.validator = validator;

        calendar = Calendar.getInstance();


        baseInfoView = activity.findViewById(R.id.base_info);
        scanView = baseInfoView.findViewById(R.id.scanView);
        // The scan row is shown and routed to onClick, which starts ScannedIdCardActivity.
        scanView.setVisibility(View.VISIBLE);
        scanView.setOnClickListener(this);

        initViews();
    }

    public void initViews() {
        // base info
        nameItemView = activity.findViewById(R.id.customer_add_name);
        nameEdit = fieldHelper.bindEditHint(nameItemView, "请输入姓名");
        fieldHelper.showTextView(nameItemView, R.id.customer_add_must_lable);
        nameEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(60)});
        validator.bindInput(nameEdit, CustomerFormValidator.NAME_FIELD, null);

        birthItemView = activity.findViewById(R.id.customer_add_birth);
        fieldHelper.bindTextView(birthItemView, "出生日期", CustomerFieldViews.TYPE_TITLE);
        fieldHelper.setHintForType(birthItemView, "请选择出生日期", CustomerFieldViews.TYPE_SELECT_1);
        ((LinearLayout) birthItemView.findViewById(R.id.cais_select_1)).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Ignored when the record's status makes isEditable false. Certificate
                        // type and the gender buttons use the same guard.
                        if (customerInfo != null && !isEditable()) {
                            return;
                        }
                        showDatePicker(BIRTH_PICK);
                    }
                });

        genderItemView = activity.findViewById(R.id.customer_add_gender);
        womanButton = activity.findViewById(R.id.cs_woman_btn);
        manButton = activity.findViewById(R.id.cs_man_btn);
        womanText = activity.findViewById(R.id.gender_f);
        manText = activity.findViewById(R.id.gender_m);
        manImage = activity.findViewById(R.id.gender_man_img);
        womanImage = activity.findViewById(R.id.gender_woman_img);

        certTypeItemView = activity.findViewById(R.id.customer_add_cert_type);
        fieldHelper.bindTextView(certTypeItemView, "证件类型", CustomerFieldViews.TYPE_TITLE);
        fieldHelper.setHintForType(certTypeItemView, "请选择证件类型", CustomerFieldViews.TYPE_SELECT_1);
        ((LinearLayout) certTypeItemView.findViewById(R.id.cais_select_1)).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (customerInfo != null && !isEditable()) {
                            return;
                        }
                        CustomerSourceDialog certTypeDlg = new CustomerSourceDialog();
                        certTypeDlg.setCallback(new CustomerSourceDialog.OnSourceSelectedListener() {
                            @Override
                            public void onSourceSelected(String src) {
                                // Compares the type text shown before this choice with the new
                                // one. A different type clears the certificate number, since that
                                // number was entered for the old type.
                                String originValue = ((TextView) certTypeItemView.findViewById(R.id.cais_select_1_value)).getText().toString();
                                if (!originValue.equals(src)) {
                                    certIdEdit.setText("");
                                }

                                fieldHelper.bindTextView(certTypeItemView, src, CustomerFieldViews.TYPE_SELECT_1);
                                // Turns the chosen display text back into its "card_type"
                                // dictionary key. The key is passed to the validator so that later
                                // certificate-number checks use the new type.
                                customerInfo.certType = dataDictList.getKey(src, "card_type").getKey();
                                validator.updateFormValue(customerInfo.getCertType(), CustomerFormValidator.CERT_TYPE_FIELD);

                                // Types "7" and "4" hide the validity row; every other type shows
                                // it again.
                                if (customerInfo.certType.equals("7") || customerInfo.certType.equals("4")) {
                                    periodItemView.setVisibility(View.GONE);
                                } else {
                                    periodItemView.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                        certTypeDlg.show(fragmentManager, "");
                        certTypeDlg.setData(dataDictList.carttype_list, "证件类型");
                    }
                });

        certIdItemView = activity.findViewById(R.id.customer_add_cert_id);
        fieldHelper.bindTextView(certIdItemView, "证件号码", CustomerFieldViews.TYPE_EDIT_TITLE);
        certIdEdit = fieldHelper.bindEditHint(certIdItemView, "请输入证件号码");
        certIdEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Uppercases the whole text whenever it holds any lowercase ASCII letter. For
                // example, "11010x" becomes "11010X". replace fires afterTextChanged once more,
                // but no lowercase letter is left, so the loop ends there.
                String text = s.toString();
                Pattern p = Pattern.compile("[a-z]+");
                Matcher m = p.matcher(text);
                if (m.find()) {
                    s.replace(0, s.length(), text.toUpperCase());
                }
            }
        });

        // Takes a snapshot of birth date, gender and certificate type from customerInfo as context
        // for the certificate-number rule. Later changes reach the validator through
        // updateFormValue. A birthday of 0 gives the epoch date here.
        Map<String, Object> birth_gender = new HashMap<>();
        long birthday = customerInfo.getBirthday();
        birth_gender.put("birth", new Date(birthday));
        birth_gender.put("gender", customerInfo.getGenderCode());
        birth_gender.put("certtype", customerInfo.getCertType());
        validator.bindInput(certIdEdit, CustomerFormValidator.CERT_FIELD, birth_gender);

        // The validity value first shows today's date, formatted yyyy-MM-dd; bindData overwrites
        // it with the stored value or blank.
        String cur = DateTimeUtils.formatWithPattern(new Date(), "yyyy-MM-dd");
        periodItemView = activity.findViewById(R.id.customer_add_period);
        fieldHelper.bindTextView(periodItemView, "有效期", CustomerFieldViews.TYPE_TITLE);
        fieldHelper.bindTextView(periodItemView, cur, CustomerFieldViews.TYPE_SELECT_1);
        fieldHelper.setHintForType(periodItemView, "请选择有效期", CustomerFieldViews.TYPE_SELECT_1);
        LinearLayout linearLayout = periodItemView.findViewById(R.id.cais_select_2);
        linearLayout.setVisibility(View.VISIBLE);
        periodItemView.findViewById(R.id.customer_add_select_line).setVisibility(View.VISIBLE);
        periodImage = periodItemView.findViewById(R.id.periodImg);
        linearLayout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Both the toggle and the date row require a non-empty certType and a
                        // non-empty certificate number; otherwise only a toast appears.
                        if (!"".equals(customerInfo.certType) && !"".equals(certIdEdit.getText().toString())) {
                            if (!periodSelected) {
                                periodSelected = true;
                                periodImage.setBackgroundResource(R.mipmap.icon_user_select_c);
                                try {
                                    // Turning the toggle on stores the milliseconds of 9999-01-01
                                    // as certValidity and shows that text. savedValidity is left
                                    // untouched, so turning it off can restore the earlier date.
                                    Date date = DateTimeUtils.parseDateStrict("9999-01-01", "yyyy-MM-dd");
                                    customerInfo.certValidity = DateTimeUtils.toMillis(date);
                                    fieldHelper.bindTextView(periodItemView, "9999-01-01", CustomerFieldViews.TYPE_SELECT_1);
                                } catch (ParseException e) {
                                }

                            } else {
                                periodSelected = false;
                                periodImage.setBackgroundResource(R.mipmap.icon_me_opt_unsel);
                                customerInfo.certValidity = savedValidity;
                                // When no real date was ever set (savedValidity 0), turning the
                                // toggle off leaves the row blank instead of showing the epoch
                                // date.
                                if( savedValidity == 0 ) {
                                    fieldHelper.bindTextView(periodItemView, "", CustomerFieldViews.TYPE_SELECT_1);
                                }else {
                                    String value = DateTimeUtils.formatMillis("yyyy-MM-dd", customerInfo.certValidity);
                                    fieldHelper.bindTextView(periodItemView, value, CustomerFieldViews.TYPE_SELECT_1);
                                }
                            }
                        } else {
                            TextUtil.showToast(context, "请先填写证件信息");
                        }
                    }
                });
        ((LinearLayout) periodItemView.findViewById(R.id.cais_select_1)).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!"".equals(customerInfo.certType) && !"".equals(certIdEdit.getText().toString())) {
                            showDatePicker(VALIDITY_PICK);
                        } else {
                            TextUtil.showToast(context, "请先填写证件信息");
                        }
                    }
                });

        nationalityItemView = activity.findViewById(R.id.customer_add_nationality);
        fieldHelper.bindTextView(nationalityItemView, "国籍", CustomerFieldViews.TYPE_TITLE);
        fieldHelper.setHintForType(nationalityItemView, "请选择", CustomerFieldViews.TYPE_SELECT_1);
        ((LinearLayout) nationalityItemView.findViewById(R.id.cais_select_1)).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Unlike birth date, certificate type and gender, this dialog has no
                        // isEditable guard. The selected "citizenship" key is written to
                        // customerInfo immediately.
                        CustomerSourceDialog csDialog = new CustomerSourceDialog();
                        csDialog.setCallback(new CustomerSourceDialog.OnSourceSelectedListener() {
                            @Override
                            public void onSourceSelected(String src) {
                                fieldHelper.bindTextView(nationalityItemView, src, CustomerFieldViews.TYPE_SELECT_1);
                                customerInfo.citizenship = dataDictList.getKey(src, "citizenship").getKey();
                            }
                        });
                        csDialog.show(fragmentManager, "");
                        csDialog.setData(dataDictList.citizenship_list, "国籍");
                    }
                });

        addressItemView = activity.findViewById(R.id.customer_add_address);
        fieldHelper.bindTextView(addressItemView, "地址", CustomerFieldViews.TYPE_TITLE);
        fieldHelper.setHintForType(addressItemView, "省 / 市 / 区", CustomerFieldViews.TYPE_SELECT_1);
        ((LinearLayout) addressItemView.findViewById(R.id.cais_select_1)).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showAreaSelector();
                    }
                });

        detailAddressItemView = activity.findViewById(R.id.customer_add_detailed_address);
        fieldHelper.bindTextView(detailAddressItemView, "详细地址", CustomerFieldViews.TYPE_EDIT_TITLE);
        detailAddressEdit = fieldHelper.bindEditHint(detailAddressItemView, "请输入街道门牌信息");
        validator.bindInput(detailAddressEdit, CustomerFormValidator.ADDRESS_FIELD, null);

        zipcodeItemView = activity.findViewById(R.id.customer_add_zipcode);
        fieldHelper.bindTextView(zipcodeItemView, "邮编", CustomerFieldViews.TYPE_EDIT_TITLE);
        zipcodeEdit = fieldHelper.bindEditHint(zipcodeItemView, "请输入邮编");
        zipcodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        zipcodeEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        validator.bindInput(zipcodeEdit, CustomerFormValidator.POSTCODE_FIELD, null);
        zipcodeItemView.findViewById(R.id.caie_line).setVisibility(View.GONE);

        womanButton.setOnClickListener(this);
        manButton.setOnClickListener(this);
    }

    public void bindData(CustomerInfo cc) {
        customerInfo = cc;

        // Dictionary lookups turn stored codes into display text, and an unknown code leaves the
        // row blank. The certificate type reaches the validator only when its code is found.
        if (dataDictList != null) {
            HQDataDicItem cardType = dataDictList.findData(String.valueOf(customerInfo.getCertType()), "card_type");
            if (cardType != null) {
                String ct = cardType.getValue();
                fieldHelper.bindTextView(certTypeItemView, ct, CustomerFieldViews.TYPE_SELECT_1);
                validator.updateFormValue(customerInfo.getCertType(), CustomerFormValidator.CERT_TYPE_FIELD);
            } else {
                fieldHelper.bindTextView(certTypeItemView, "", CustomerFieldViews.TYPE_SELECT_1);
            }

            HQDataDicItem citizenship = dataDictList.findData(String.valueOf(customerInfo.getCitizenship()), "citizenship");
            if (citizenship != null) {
                String ct = citizenship.getValue();
                fieldHelper.bindTextView(nationalityItemView, ct, CustomerFieldViews.TYPE_SELECT_1);
            } else {
                fieldHelper.bindTextView(nationalityItemView, "", CustomerFieldViews.TYPE_SELECT_1);
            }
        }

        String province = "";
        String city = "";
        String district = "";

        // The province is looked up by its code under "area". The city is looked up by province
        // plus city code, and the district by all three codes.
        HQDataDicItem provinceData = dataDictList.findData(customerInfo.getAddr().province, "area");
        if (provinceData != null) {
            province = provinceData.getValue();
        }

        HQDataDicItem cityData = dataDictList.findAreaData(customerInfo.getAddr().province, null, customerInfo.getAddr().city);
        if (cityData != null) {
            city = cityData.getValue();
        }

        HQDataDicItem districtData = dataDictList.findAreaData(customerInfo.getAddr().province, customerInfo.getAddr().city, customerInfo.getAddr().district);
        if (districtData != null) {
            district = districtData.getValue();
        }

        if (!"".equals(province)) {
            // “市辖区”或“县”用上一级的名称代替
            if (city.equals("市辖区") || city.equals("县")) {
                city = province;
            }

            if (district.equals("市辖区") || district.equals("县")) {
                district = city;
            }

            AreaInfo area = customerInfo.addr;
            // For province codes 710000, 810000 and 820000 only the province name is shown,
            // whatever the city and district lookups returned.
            if (area.province.equals("710000") || area.province.equals("810000") || area.province.equals("820000")) {
                city = "";
                district = "";
            }

            // Names are joined without separators, e.g. province "P", city "C" and district "D"
            // show as "PCD".
            fieldHelper.bindTextView(addressItemView, province + city + district, CustomerFieldViews.TYPE_SELECT_1);
        } else {
            fieldHelper.bindTextView(addressItemView, "", CustomerFieldViews.TYPE_SELECT_1);
        }
        nameEdit.setText(customerInfo.getName());
        String value = "";
        // A birthday of 0 counts as unset. Otherwise it is shown as yyyy-MM-dd and sent to the
        // validator.
        if (customerInfo.getBirthday() != 0) {
            value = DateTimeUtils.formatMillis("yyyy-MM-dd", customerInfo.getBirthday());
            fieldHelper.bindTextView(birthItemView, value, CustomerFieldViews.TYPE_SELECT_1);
            validator.updateFormValue(new Date(customerInfo.getBirthday()), CustomerFormValidator.BIRTH_FIELD);
        } else {
            fieldHelper.bindTextView(birthItemView, "", CustomerFieldViews.TYPE_SELECT_1);
        }

        // Runs the same path as a button tap, so the stored gender code is also reported to the
        // validator. A null or empty code leaves both buttons unselected.
        updateGender(customerInfo.getGenderCode());

        certIdEdit.setText(customerInfo.getCertNo());

        // Copied before display, so a later toggle-off returns to the value loaded from the
        // record.
        savedValidity = customerInfo.certValidity;
        if (customerInfo.getCertValidity() != 0) {
            value = DateTimeUtils.formatMillis("yyyy-MM-dd", customerInfo.getCertValidity());
            fieldHelper.bindTextView(periodItemView, value, CustomerFieldViews.TYPE_SELECT_1);
        } else {
            fieldHelper.bindTextView(periodItemView, "", CustomerFieldViews.TYPE_SELECT_1);
        }
        // The toggle state comes from the displayed text: exactly "9999-01-01" marks it selected.
        if (value.equals("9999-01-01")) {
            periodSelected = true;
            periodImage.setBackgroundResource(R.mipmap.icon_user_select_c);
        } else {
            periodSelected = false;
            periodImage.setBackgroundResource(R.mipmap.icon_me_opt_unsel);
        }

        detailAddressEdit.setText(customerInfo.getAddr().detail);
        zipcodeEdit.setText(customerInfo.getZipcode());

        // Only these two inputs are disabled. The other rows enforce the lock in their own click
        // handlers.
        if (!isEditable()) {
            nameEdit.setEnabled(false);
            certIdEdit.setEnabled(false);
        }
    }

    /**
     * 证件有效期以及出生日期
     */
    public void showDatePicker(final int id) {
        long minDate = 0, maxDate = 0;

        if (id == BIRTH_PICK) {
            minDate = System.currentTimeMillis();
        } else if (id == VALIDITY_PICK) {
            maxDate = System.currentTimeMillis();

            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());
            cal.add(Calendar.YEAR, 100);
            minDate = cal.getTimeInMillis();
        }

        datePickerDialog = new DayHidingDatePickerDialog(activity, 3, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                // DatePicker months are zero-based, so one is added. For example, a pick of 5
                // March 2020 arrives as (2020, 2, 5) and is formatted from (2020, 3, 5).
                String value = DateTimeUtils.formatDateParts(year, month + 1, day);
                Date date = DateTimeUtils.parseDateTime(value);
                // A birth date is stored in customerInfo and sent to the validator. The
                // certificate-number rule reads it from there.
                if (id == BIRTH_PICK) {
                    fieldHelper.bindTextView(birthItemView, value, CustomerFieldViews.TYPE_SELECT_1);
                    customerInfo.birthday = DateTimeUtils.toMillis(date);
                    validator.updateFormValue(date, CustomerFormValidator.BIRTH_FIELD);
                } else if (id == VALIDITY_PICK) {
                    // Choosing a real validity date turns off the 9999-01-01 toggle and makes that
                    // date the new savedValidity.
                    periodSelected = false;
                    periodImage.setBackgroundResource(R.mipmap.icon_me_opt_unsel);
                    customerInfo.certValidity = DateTimeUtils.toMillis(date);
                    savedValidity = customerInfo.certValidity;
                    fieldHelper.bindTextView(periodItemView, value, CustomerFieldViews.TYPE_SELECT_1);
                }
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH),
                minDate, maxDate, DayHidingDatePickerDialog.MODE_UNUSED);

        datePickerDialog.show();
    }

    @Override
    public void onClick(View v) {
        // The gender buttons obey the same isEditable lock as the other rows. The scan row opens
        // the scanner with REQUEST_SCAN_ID.
        switch (v.getId()) {
            case R.id.cs_man_btn:
                if (customerInfo != null && !isEditable()) {
                    return;
                }
                updateGender("M");
                break;
            case R.id.cs_woman_btn:
                if (customerInfo != null && !isEditable()) {
                    return;
                }
                updateGender("F");
                break;
            case R.id.scanView:
                Intent openCameraIntent = new Intent(activity, ScannedIdCardActivity.class);
                activity.startActivityForResult(openCameraIntent, REQUEST_SCAN_ID);
                break;
            default:
                break;
        }
    }

    public void updateGender(String gender) {
        // Both buttons are first reset to the unselected look, so only one can ever appear
        // selected after this method.
        womanButton.setBackgroundResource(R.drawable.gray_stroke_90);
        manButton.setBackgroundResource(R.drawable.gray_stroke_90);
        womanText.setTextColor(activity.getResources().getColor(R.color.colorScroll));
        manText.setTextColor(activity.getResources().getColor(R.color.colorScroll));
        womanImage.setBackgroundResource(R.mipmap.icon_woman);
        manImage.setBackgroundResource(R.mipmap.icon_man);

        if (gender == null || "".equals(gender)) {
            return;
        }

        // "F" selects the woman button. Any other non-empty value, such as "X", selects the man
        // button and stores "M".
        if ("F".equals(gender)) {
            womanButton.setBackgroundResource(R.drawable.pink_solid_90);
            womanText.setTextColor(activity.getResources().getColor(R.color.white));
            womanImage.setBackgroundResource(R.mipmap.icon_woman_white);
            customerInfo.genderCode = "F";
        } else {
            manButton.setBackgroundResource(R.drawable.blue_solid_90);
            manText.setTextColor(activity.getResources().getColor(R.color.white));
            manImage.setBackgroundResource(R.mipmap.icon_birthday_user_bir_man);
            customerInfo.genderCode = "M";
        }

        Map<String, Object> gender_map = new HashMap<>();
        gender_map.put("gender", customerInfo.getGenderCode());
        // The normalized code, not the raw argument, is sent to the validator.
        validator.updateFormValue(customerInfo.getGenderCode(), CustomerFormValidator.GENDER_FIELD);
    }

    public void showAreaSelector() {
        final AreaPickerFragment fragment = new AreaPickerFragment();
        fragment.setup(1, null, new ModuleFragment.OnResultListener() {
            @Override
            public void onResult(int retCode, Bundle result) {
                // Only result code 1 is handled. Any other code leaves the address and the
                // fragment unchanged.
                if (retCode == 1) {
                    String province = result.getString("province");
                    String city = result.getString("city");
                    String district = result.getString("district");

                    String province_code = result.getString("provincee_code");
                    String city_code = result.getString("city_code");
                    String district_code = result.getString("district_code");

                    // Replaces customerInfo.addr with a new AreaInfo holding the picked codes and
                    // names. validateAndSave later sets its detail from the street-address input.
                    AreaInfo area = new AreaInfo();
                    area.province = province_code;
                    area.city = city_code;
                    area.district = district_code;

                    area.provinceDesc = result.getString("province");
                    area.cityDesc = result.getString("city");
                    area.districtDesc = result.getString("district");

                    validator.setArea(area);
                    customerInfo.addr = area;

                    // “市辖区”或“县”用上一级的名称代替，重复的名称不显示
                    if (city.equals("市辖区") || city.equals("县")) {
                        city = province;
                    }

                    if (district.equals("市辖区") || district.equals("县")) {
                        district = city;
                    }

                    // Hides repeated names. For example, province "P", city placeholder and
                    // district "D" give city "P". Province now equals city, so the city is dropped
                    // and "PD" is shown. If the district is also a placeholder, all three equal
                    // "P" and only "P" is shown.
                    if (province.equals(city) && city.equals(district)) {
                        city = "";
                        district = "";
                    } else if (province.equals(city)) {
                        city = "";
                    } else if (city.equals(district)) {
                        district = "";
                    }

                    fieldHelper.bindTextView(addressItemView, province + city + district, CustomerFieldViews.TYPE_SELECT_1);
                    // After a successful pick the fragment is removed in its own transaction; the
                    // add below also put it on the back stack.
                    FragmentTransaction ft = fragmentManager.beginTransaction();
                    ft.remove(fragment);
                    ft.commit();
                }
            }
        });
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // Added over the R.id.activity_base container of the hosting activity layout.
        ft.add(R.id.activity_base, fragment, fragment.getFragmentTag());
        ft.addToBackStack(fragment.getFragmentTag());
        ft.commit();
    }

    /**
     * False when the status equals OLD_CUSOTMER or TO_COVER_THE_CUSTOMER; every other status is
     * editable.
     */
    public boolean isEditable() {
        return (((customerInfo.getStatus() == CustomerInfo.OLD_CUSOTMER) == false) && (customerInfo.getStatus() == CustomerInfo.TO_COVER_THE_CUSTOMER) == false);
    }

    public boolean validateAndSave() {
        //检查姓名
        if (!validator.checkField(nameEdit, CustomerFormValidator.NAME_FIELD)) {
            return false;
        }
        //检查证件号码
        if (!validator.checkField(certIdEdit, CustomerFormValidator.CERT_FIELD)) {
            return false;
        }
        //检查地址详情
        if (!validator.checkField(detailAddressEdit, CustomerFormValidator.ADDRESS_FIELD)) {
            return false;
        }
        //检查邮编
        if (!validator.checkField(zipcodeEdit, CustomerFormValidator.POSTCODE_FIELD)) {
            return false;
        }
        customerInfo.name = nameEdit.getText().toString();
        customerInfo.certNo = certIdEdit.getText().toString();
        customerInfo.addr.detail = detailAddressEdit.getText().toString();
        customerInfo.zipcode = zipcodeEdit.getText().toString();
        return true;
    }

}
