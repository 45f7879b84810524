/*
 * Drives the supplementary-details section of a customer entry screen. It looks up that section's
 * views in the host activity, fills them from a CustomerInfo and copies edits back into it.
 * initialize must run first, because it builds the label lists that bindViews hands to the grid
 * adapters. The dictionary pickers for marriage, education and source write their key into
 * customerInfo as soon as a choice is made. The company, income and tag fields are copied only
 * when saveCustomerInfo passes validation. Occupation is chosen in CommonOccActivity, started for
 * a result, and onOccupationSelected writes a chosen occupation into the form.
 */
package com.dallelix.insurance.modules.customercenter.activity.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.app.FragmentManager;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.dallelix.insurance.R;
import com.dallelix.insurance.modules.customercenter.activity.adapter.LabelAdapter;
import com.dallelix.insurance.modules.customercenter.jsonbean.CustomerInfo;
import com.dallelix.insurance.modules.mydata.activity.CommonOccActivity;
import com.dallelix.insurance.util.CustomerFormValidator;
import com.dallelix.insurance.util.TextUtil;
import com.dallelix.insurance.widget.dialog.CustomerSourceDialog;
import com.minofen.appbasemodule.datadictionary.HQDataDicItem;
import com.minofen.appbasemodule.datadictionary.HQDataDictList;
import com.minofen.appbasemodule.datadictionary.datamodel.OccupationInfo;

import java.util.List;
import java.util.Map;

public class CustomerAddInfoForm {

    /**
     * Request code passed to startActivityForResult for the occupation picker. The host activity's
     * result handling has to match against this value to recognise the occupation result.
     */
    private static int REQUEST_CODE_OCCUPATION = 100;

    /**
     * Shared record that the picker callbacks, fillCustomerInfo and saveCustomerInfo all read and
     * write. fillCustomerInfo replaces it, so callbacks fired afterwards write into the new
     * instance.
     */
    public CustomerInfo customerInfo;

    private Activity activity;
    private Context context;
    private FragmentManager fragmentManager;

    private CustomerFieldViews fieldViews;
    private View additionalInfoView;
    private View companyView;
    private View occupationView;
    private View marriageView;
    private View annualIncomeView;
    private View educationView;
    private View sourceView;
    private View residenceStatusView;
    private View vehicleView;
    private View hobbiesView;

    private EditText companyEdit;
    private EditText annualIncomeEdit;
    private EditText residenceEdit;
    private EditText vehicleEdit;
    private EditText hobbiesEdit;

    /**
     * A new dialog is created on every picker tap, so this field only refers to the most recently
     * opened one.
     */
    private CustomerSourceDialog pickerDialog;
    private Switch wechatRegistSwitch;
    private Switch realNameSwitch;

    private GridView residenceGrid;
    private GridView vehicleGrid;
    private GridView hobbiesGrid;
    private LinearLayout residenceLabelLayout;
    private LinearLayout vehicleLabelLayout;
    private LinearLayout hobbiesLabelLayout;

    private LabelAdapter residenceAdapter;
    private LabelAdapter vehicleAdapter;
    private LabelAdapter hobbiesAdapter;

    /**
     * Each entry is a map with a Boolean "click" selection flag and a "text" label, built from a
     * string-array resource. The last entry acts as the free-text option for its grid.
     */
    private List<Map<String, Object>> residenceItems;
    private List<Map<String, Object>> vehicleItems;
    private List<Map<String, Object>> hobbiesItems;

    private String[] residenceData;
    private String[] vehicleData;
    private String[] hobbiesData;

    private HQDataDictList dataDictList;
    private CustomerFormValidator validator;

    /**
     * Order matters here. fieldViews must exist before loadLabelData, which uses it to build the
     * item lists, and those lists must exist before bindViews passes them to the adapters. The
     * application context taken from activity is the one handed to the adapters.
     */
    public void initialize(Activity activity, CustomerInfo info, FragmentManager fm, HQDataDictList dataDict, CustomerFormValidator v) {
        this.activity = activity;
        this.context = activity.getApplicationContext();
        this.customerInfo = info;
        this.fragmentManager = fm;
        this.dataDictList = dataDict;
        this.fieldViews = new CustomerFieldViews();
        this.validator = v;

        loadLabelData();
        bindViews();
    }

    public void bindViews() {

        additionalInfoView = activity.findViewById(R.id.additional_info);
        TextView tvTitle = additionalInfoView.findViewById(R.id.catt_title);
        tvTitle.setText("补充信息");

        companyView = activity.findViewById(R.id.customer_add_company);
        fieldViews.bindTextView(companyView, "工作单位", CustomerFieldViews.TYPE_EDIT_TITLE);
        companyEdit = fieldViews.bindEditHint(companyView, "请输入公司名称");
        // Company name is limited to 20 characters and registered with the validator.
        // saveCustomerInfo later checks it through checkField.
        companyEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        validator.bindInput(companyEdit, CustomerFormValidator.COMPANY_FIELD, null);

        occupationView = activity.findViewById(R.id.customer_add_occupation);
        fieldViews.bindTextView(occupationView, "职业", CustomerFieldViews.TYPE_TITLE);
        fieldViews.setHintForType(occupationView, "请选择职业", CustomerFieldViews.TYPE_SELECT_1);
        LinearLayout llOccupation = occupationView.findViewById(R.id.cais_select_1);
        llOccupation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The occupation screen gets the data_picker extra set to true. Its result returns
                // to the host activity under REQUEST_CODE_OCCUPATION, not to this class.
                Intent intent = new Intent(activity, CommonOccActivity.class);
                intent.putExtra("data_picker", true);
                activity.startActivityForResult(intent, REQUEST_CODE_OCCUPATION);
            }
        });

        marriageView = activity.findViewById(R.id.customer_add_marriage);
        fieldViews.bindTextView(marriageView, "婚姻状况", CustomerFieldViews.TYPE_TITLE);
        fieldViews.setHintForType(marriageView, "请选择婚姻状况", CustomerFieldViews.TYPE_SELECT_1);
        LinearLayout llMarriage = marriageView.findViewById(R.id.cais_select_1);
        llMarriage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickerDialog = new CustomerSourceDialog();
                pickerDialog.setCallback(new CustomerSourceDialog.OnSourceSelectedListener() {
                    @Override
                    public void onSourceSelected(String item) {
                        fieldViews.bindTextView(marriageView, item, CustomerFieldViews.TYPE_SELECT_1);
                        // The text shown is the dictionary value, while the stored field is the
                        // key looked up from that value in the marriage category.
                        customerInfo.marrige = dataDictList.getKey(item, "marriage").getKey();
                    }
                });
                // setData is called after show, passing the marriage list and the dialog title.
                pickerDialog.show(fragmentManager, "");
                pickerDialog.setData(dataDictList.marrige_list, "婚姻状况");
            }
        });

        annualIncomeView = activity.findViewById(R.id.customer_add_annual_income);
        fieldViews.bindTextView(annualIncomeView, "年收入", CustomerFieldViews.TYPE_EDIT_TITLE);
        annualIncomeEdit = fieldViews.bindEditHint(annualIncomeView, "请输入年收入");
        // Income accepts digits with a decimal point, up to 10 characters. Its unit label is made
        // visible next to it.
        annualIncomeEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        annualIncomeEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        fieldViews.showTextView(annualIncomeView, R.id.customer_add_unit);

        educationView = activity.findViewById(R.id.customer_add_education);
        fieldViews.bindTextView(educationView, "学历", CustomerFieldViews.TYPE_TITLE);
        fieldViews.setHintForType(educationView, "请选择学历", CustomerFieldViews.TYPE_SELECT_1);
        LinearLayout llEducation = educationView.findViewById(R.id.cais_select_1);
        llEducation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickerDialog = new CustomerSourceDialog();
                pickerDialog.setCallback(new CustomerSourceDialog.OnSourceSelectedListener() {
                    @Override
                    public void onSourceSelected(String item) {
                        fieldViews.bindTextView(educationView, item, CustomerFieldViews.TYPE_SELECT_1);
                        customerInfo.degree = dataDictList.getKey(item, "degree").getKey();
                    }
                });
                pickerDialog.show(fragmentManager, "");
                pickerDialog.setData(dataDictList.degree_list, "学历");
            }
        });

        sourceView = activity.findViewById(R.id.customer_add_source);
        fieldViews.bindTextView(sourceView, "客户来源", CustomerFieldViews.TYPE_TITLE);
        fieldViews.setHintForType(sourceView, "请选择客户来源", CustomerFieldViews.TYPE_SELECT_1);
        LinearLayout llSource = sourceView.findViewById(R.id.cais_select_1);
        llSource.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickerDialog = new CustomerSourceDialog();
                pickerDialog.setCallback(new CustomerSourceDialog.OnSourceSelectedListener() {
                    @Override
                    public void onSourceSelected(String item) {
                        fieldViews.bindTextView(sourceView, item, CustomerFieldViews.TYPE_SELECT_1);
                        customerInfo.customerSource = dataDictList.getKey(item, "customer_channel").getKey();
                    }
                });
                pickerDialog.show(fragmentManager, "");
                pickerDialog.setData(dataDictList.customer_source_list, "客户来源");
            }
        });

        residenceStatusView = activity.findViewById(R.id.customer_add_residence_status);
        fieldViews.bindTextView(residenceStatusView, "住宅情况", CustomerFieldViews.TYPE_LABEL);

        vehicleView = activity.findViewById(R.id.customer_add_vehicle);
        fieldViews.bindTextView(vehicleView, "交通工具", CustomerFieldViews.TYPE_LABEL);

        hobbiesView = activity.findViewById(R.id.customer_add_hobbies);
        fieldViews.bindTextView(hobbiesView, "兴趣爱好", CustomerFieldViews.TYPE_LABEL);

        // Each of the three tag rows repeats the same wiring: a label layout holding a free-text
        // EditText, and a GridView whose adapter is given the item list built in loadLabelData.
        residenceLabelLayout = residenceStatusView.findViewById(R.id.customer_add_lable_ll);
        residenceEdit = residenceStatusView.findViewById(R.id.customer_add_lable_ed);
        residenceGrid = residenceStatusView.findViewById(R.id.gview);
        residenceAdapter = new LabelAdapter(context, residenceItems);
        residenceGrid.setAdapter(residenceAdapter);
        residenceGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // After toggleItem, the "click" flag is read back from residenceItems, the same
                // list given to the adapter. For example, with five tags only a tap on position 4
                // shows or hides the free-text layout. An empty list gives size()-1 = -1, which no
                // position matches.
                residenceAdapter.toggleItem(position);
                // the last tag toggles the free-text input
                if (position == residenceItems.size() - 1) {
                    if ((Boolean) residenceItems.get(position).get("click")) {
                        residenceLabelLayout.setVisibility(View.VISIBLE);
                    } else {
                        residenceLabelLayout.setVisibility(View.GONE);
                    }
                }
            }
        });

        vehicleLabelLayout = vehicleView.findViewById(R.id.customer_add_lable_ll);
        vehicleEdit = vehicleView.findViewById(R.id.customer_add_lable_ed);
        vehicleGrid = vehicleView.findViewById(R.id.gview);
        vehicleAdapter = new LabelAdapter(context, vehicleItems);
        vehicleGrid.setAdapter(vehicleAdapter);
        vehicleGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                vehicleAdapter.toggleItem(position);
                if (position == vehicleItems.size() - 1) {
                    if ((Boolean) vehicleItems.get(position).get("click")) {
                        vehicleLabelLayout.setVisibility(View.VISIBLE);
                    } else {
                        vehicleLabelLayout.setVisibility(View.GONE);
                    }
                }
            }
        });

        hobbiesLabelLayout = hobbiesView.findViewById(R.id.customer_add_lable_ll);
        hobbiesEdit = hobbiesView.findViewById(R.id.customer_add_lable_ed);
        hobbiesGrid = hobbiesView.findViewById(R.id.gview);
        hobbiesAdapter = new LabelAdapter(context, hobbiesItems);
        hobbiesGrid.setAdapter(hobbiesAdapter);
        hobbiesGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                hobbiesAdapter.toggleItem(position);
                if (position == hobbiesItems.size() - 1) {
                    if ((Boolean) hobbiesItems.get(position).get("click")) {
                        hobbiesLabelLayout.setVisibility(View.VISIBLE);
                    } else {
                        hobbiesLabelLayout.setVisibility(View.GONE);
                    }
                }
            }
        });

        // The switches are only looked up here; their checked state is set in fillCustomerInfo.
        wechatRegistSwitch = activity.findViewById(R.id.wechat_regist_switch);
        realNameSwitch = activity.findViewById(R.id.real_name_switch);

    }

    /**
     * Replaces the form's CustomerInfo and pushes its values into the views. bindViews must have
     * run first, since every view field is used here.
     */
    public void fillCustomerInfo(CustomerInfo info) {
        this.customerInfo = info;
        // Without a dictionary, the four picker fields are left as they were rather than cleared.
        if (dataDictList != null) {
            // The marriage value goes through String.valueOf before lookup, so it is compared in
            // its string form. A code with no match in the category blanks the field, which lets
            // its hint show.
            HQDataDicItem mar = dataDictList.findData(String.valueOf(customerInfo.getMarrige()), "marriage");
            if (mar != null) {
                String marriageName = mar.getValue();
                fieldViews.bindTextView(marriageView, marriageName, CustomerFieldViews.TYPE_SELECT_1);
            } else {
                fieldViews.bindTextView(marriageView, "", CustomerFieldViews.TYPE_SELECT_1);
            }

            HQDataDicItem degree = dataDictList.findData(customerInfo.getDegree(), "degree");
            if (degree != null) {
                String educationName = degree.getValue();
                fieldViews.bindTextView(educationView, educationName, CustomerFieldViews.TYPE_SELECT_1);
            } else {
                fieldViews.bindTextView(educationView, "", CustomerFieldViews.TYPE_SELECT_1);
            }

            OccupationInfo occupation = dataDictList.findOccupationData(customerInfo.getOccupation());
            if (occupation != null) {
                String occupationName = occupation.getName();
                fieldViews.bindTextView(occupationView, occupationName, CustomerFieldViews.TYPE_SELECT_1);
            } else {
                fieldViews.bindTextView(occupationView, "", CustomerFieldViews.TYPE_SELECT_1);
            }

            HQDataDicItem channel = dataDictList.findData(customerInfo.getCustomerSource(), "customer_channel");
            if (channel != null) {
                String sourceName = channel.getValue();
                fieldViews.bindTextView(sourceView, sourceName, CustomerFieldViews.TYPE_SELECT_1);
            } else {
                fieldViews.bindTextView(sourceView, "", CustomerFieldViews.TYPE_SELECT_1);
            }
        }


        companyEdit.setText(customerInfo.getCompanyName());

        // An empty salary or exactly "0" leaves the field blank so the hint shows. A value such as
        // "0.0" is still displayed as is.
        if (TextUtils.isEmpty(customerInfo.getSalary()) || "0".equals(customerInfo.getSalary())) {
            annualIncomeEdit.setText("");
        } else {
            annualIncomeEdit.setText(customerInfo.getSalary());
        }

        // setSelectedTags marks the stored tags in each grid. getOtherLabelValue then pulls out
        // the free-text part, so setLabelLayout can show it in the edit box or hide the box when
        // it is empty.
        residenceAdapter.setSelectedTags(customerInfo.getHousingSituation());
        vehicleAdapter.setSelectedTags(customerInfo.getVehicle());
        hobbiesAdapter.setSelectedTags(customerInfo.getHobbies());

        String residenceStatus = TextUtil.getOtherLabelValue(customerInfo.getHousingSituation());
        setLabelLayout(residenceLabelLayout, residenceEdit, residenceStatus);
        String vehicle = TextUtil.getOtherLabelValue(customerInfo.getVehicle());
        setLabelLayout(vehicleLabelLayout, vehicleEdit, vehicle);
        String hobbies = TextUtil.getOtherLabelValue(customerInfo.getHobbies());
        setLabelLayout(hobbiesLabelLayout, hobbiesEdit, hobbies);

        realNameSwitch.setChecked(customerInfo.isRealName);
        wechatRegistSwitch.setChecked(customerInfo.isWechatRegistered);

        // For a customer without an id, the row containing realNameSwitch is hidden by hiding the
        // switch's parent view.
        if (info == null || TextUtils.isEmpty(info.id)) {
            ViewGroup parent = (ViewGroup) realNameSwitch.getParent();
            parent.setVisibility(View.GONE);
        }

    }

    /**
     * Only an exactly empty string hides the layout and clears the edit text. Any other value
     * shows the layout and puts the text in.
     */
    public void setLabelLayout(LinearLayout layout, EditText editText, String data) {
        if (!"".equals(data)) {
            layout.setVisibility(View.VISIBLE);
            editText.setText(data);
        } else {
            layout.setVisibility(View.GONE);
            editText.setText("");
        }
    }

    /**
     * Returns false and changes nothing when the company check fails. Otherwise it copies the
     * company, the income text as typed (empty allowed) and the three tag sets. Marriage,
     * education, source and occupation are not touched here because the pickers already wrote
     * them.
     */
    public boolean saveCustomerInfo() {
        if(!validator.checkField(companyEdit, CustomerFormValidator.COMPANY_FIELD)) {
            return false;
        }

        customerInfo.companyName = companyEdit.getText().toString();

        String annualIncome = annualIncomeEdit.getText().toString();
        customerInfo.salary = annualIncome;
        // replaceOtherLabel merges the adapter's selected tags with the text of the free-text box
        // into the single stored value.
        customerInfo.housingSituation = TextUtil.replaceOtherLabel(residenceAdapter.getSelectedTags(), residenceEdit.getText().toString());
        customerInfo.vehicle = TextUtil.replaceOtherLabel(vehicleAdapter.getSelectedTags(), vehicleEdit.getText().toString());
        customerInfo.hobbies = TextUtil.replaceOtherLabel(hobbiesAdapter.getSelectedTags(), hobbiesEdit.getText().toString());

        return true;
    }

    /**
     * Stores the occupation code and shows its name; info is dereferenced directly, so it must not
     * be null.
     */
    public void onOccupationSelected(OccupationInfo info) {
        customerInfo.occupation = info.getCode();
        fieldViews.bindTextView(occupationView, info.getName(), CustomerFieldViews.TYPE_SELECT_1);
    }

    /**
     * Reads the three tag arrays from resources. buildItemList drops null and empty entries, so a
     * list can be shorter than its array, and the last surviving entry becomes the free-text
     * option.
     */
    public void loadLabelData() {
        Resources resources = activity.getResources();
        residenceData = resources.getStringArray(R.array.residence_data);
        vehicleData = resources.getStringArray(R.array.vehicle_data);
        hobbiesData = resources.getStringArray(R.array.hobbies_data);

        residenceItems = fieldViews.buildItemList(residenceData);
        vehicleItems = fieldViews.buildItemList(vehicleData);
        hobbiesItems = fieldViews.buildItemList(hobbiesData);

    }
}
