/*
 * Collects customer search criteria from a form of labelled rows and turns them into a
 * CustomerQuery. onCreate reads the isPickItem and isQuery extras first. Then initView wires the
 * rows and date pickers, init loads the card-type and customer-channel dictionaries, and
 * hideFieldsForPick trims the form in pick mode. Select rows show a placeholder string until a
 * value is chosen; buildQuery treats that placeholder as no value and maps chosen labels back to
 * dictionary keys, and reset restores the same placeholders. On search, a valid query is either
 * posted on RxBus and returned to the caller, or handed to CustomerSearchResultActivity.
 */
package com.dallelix.insurance.modules.customercenter.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dallelix.insurance.R;
import com.dallelix.insurance.appbase.ActivityBase;
import com.dallelix.insurance.modules.customercenter.event.CustomerQueryHolder;
import com.dallelix.insurance.modules.customercenter.jsonbean.CustomerQuery;
import com.dallelix.insurance.modules.usercenter.jsonbean.UserProfile;
import com.dallelix.insurance.util.ResourceHelper;
import com.dallelix.insurance.util.RxBus;
import com.dallelix.insurance.widget.GenderSelect;
import com.dallelix.insurance.widget.dialog.CustomerSourceDialog;
import com.dallelix.insurance.widget.dialog.DayHidingDatePickerDialog;
import com.minofen.appbasemodule.datadictionary.HQDataDicItem;
import com.minofen.appbasemodule.datadictionary.HQDataDicManager;
import com.minofen.appbasemodule.ui.ActionBarPanel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CustomerSearchActivity extends ActivityBase implements View.OnClickListener{
    Context context;
    Activity activity;
    Calendar calendar;
    /**
     * isPickItem switches titles and hides rows for picking a customer; isQuery makes a search
     * return the query to the caller instead of opening the result list.
     */
    private boolean isPickItem, isQuery;
    /**
     * Set to the current time in init and passed to both birthday pickers; it is read only when a
     * picker opens, so init running after initView is enough for it to be set.
     */
    long startTime;
    /**
     * Shared by both birthday pickers and validateQuery; its yyyy-MM-dd pattern matches the text
     * that onDateSet writes, so a picked date parses back.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    ActionBarPanel.PanelAdapter actionBarPanel;

    private View nameRow, birthRow, cardTypeRow, cardNoRow, telRow, emailRow, customerSourceRow, birthLine;
    private EditText nameEdit, cardNoEdit, telEdit, emailEdit;
    private GenderSelect genderSelect;
    private TextView birthBeginText, birthEndText, cardTypeText, customerSourceText, resetButton, searchButton;
    private LinearLayout birthBeginLayout, birthEndLayout;
    /**
     * Each label list is filled in the same order as its item list, so the dialogs show item
     * values and getCertType and getCustomerSource can map a chosen value back to its key.
     */
    private List<String> customerSourceLabels, cardTypeLabels;
    private List<HQDataDicItem> cardTypes, customerSources;


    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_search);
        activity = this;
        context = getApplicationContext();

        // These extras must be read before initView, which picks the birthday and phone titles and
        // hints from isPickItem.
        isPickItem = getIntent().getBooleanExtra("isPickItem", false);
        isQuery = getIntent().getBooleanExtra("isQuery", false);
        showActionBar(true);
        setActionBarTitle("客户搜索");
        setActionBarPanel();
        initView();
        init();
        // Runs last because it hides rows that initView looked up.
        hideFieldsForPick();
    }

    /**
     * Adds a single back item at position 0 of the left panel; tapping it finishes this activity.
     */
    public void setActionBarPanel() {
        actionBarPanel = new ActionBarPanel.PanelAdapter(this, ActionBarPanel.PanelType.LEFT);
        Drawable backDraw = getResources().getDrawable(com.dallelix.insurance.R.mipmap.icon_back);
        actionBarPanel.addItem(backDraw, "返回");
        actionBarPanel.setItemVisible(0, true);
        setActionBarPanel(actionBarPanel, null, new ActionBarPanel.PanelAdapter.ItemClickListener() {
            @Override public void onItemClick(ActionBarPanel.PanelType type, ActionBarPanel.PanelAdapter adapter, View view, int position) {
                if (type == ActionBarPanel.PanelType.LEFT) {
                    if (position == 0) {
                        activity.finish();
                    }
                }
            }
        });
    }

    /**
     * Rows reuse shared layouts: cse_* rows are a title plus an edit field, css_* rows a title
     * plus tappable value text. For that reason each row is found first and its children are
     * looked up inside it.
     */
    public void initView() {
        nameRow = findViewById(R.id.cs_name);
        ((TextView) nameRow.findViewById(R.id.cse_title)).setText(R.string.customer_search_name);
        nameEdit = nameRow.findViewById(R.id.cse_value);
        nameEdit.setHint(R.string.customer_search_name_hint);
        genderSelect = findViewById(R.id.cs_gender_select);

        birthRow = findViewById(R.id.cs_birth);
        TextView textView = birthRow.findViewById(R.id.css_title);
        if(!isPickItem){
            textView.setText(R.string.customer_search_birthday);
        }else {
            textView.setText(R.string.customer_search_birthday_import);
        }
        // In the birthday row the first select slot holds the end date and the second the begin
        // date; both start with placeholder text that buildQuery ignores.
        birthEndText = birthRow.findViewById(R.id.css_select_1_value);
        birthEndText.setText(R.string.customer_search_birthday_end);
        birthBeginText = birthRow.findViewById(R.id.css_select_2_value);
        birthBeginText.setText(R.string.customer_search_birthday_begin);
        birthEndLayout = birthRow.findViewById(R.id.css_select_1);
        birthBeginLayout = birthRow.findViewById(R.id.css_select_2);
        // The second slot and its divider are made visible here because only the birthday row uses
        // two slots.
        birthBeginLayout.setVisibility(View.VISIBLE);
        birthLine = birthRow.findViewById(R.id.select_birth_line);
        birthLine.setVisibility(View.VISIBLE);
        cardTypeRow = findViewById(R.id.cs_card_type);
        TextView cardTypeTitle = cardTypeRow.findViewById(R.id.css_title);
        cardTypeTitle.setText(R.string.customer_search_card_type);
        cardTypeText = cardTypeRow.findViewById(R.id.css_select_1_value);
        cardTypeText.setText(R.string.customer_search_card_type_hint);

        cardNoRow = findViewById(R.id.cs_card_no);
        TextView cardNoTitle = cardNoRow.findViewById(R.id.cse_title);
        cardNoTitle.setText(R.string.customer_search_card_no);
        cardNoEdit = cardNoRow.findViewById(R.id.cse_value);
        cardNoEdit.setHint(R.string.customer_search_card_no_hint);
        telRow = findViewById(R.id.cs_tel_num);
        TextView telTile = telRow.findViewById(R.id.cse_title);
        telEdit = telRow.findViewById(R.id.cse_value);
        if(!isPickItem){
            telTile.setText(R.string.customer_search_mobile);
            telEdit.setHint(R.string.customer_search_mobile_hint);
        }else {
            telTile.setText(R.string.customer_search_mobile_import);
            telEdit.setHint(R.string.customer_search_mobile_import_hint);
        }
        // Phone keyboard and an 11-character limit; longer pasted input is cut by the length
        // filter.
        telEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        InputFilter[] telFilters = {new InputFilter.LengthFilter(11)};
        telEdit.setFilters(telFilters);

        emailRow = findViewById(R.id.cs_email);
        TextView emailTitle = emailRow.findViewById(R.id.cse_title);
        emailTitle.setText(R.string.customer_search_email);
        emailEdit = emailRow.findViewById(R.id.cse_value);
        emailEdit.setHint(R.string.customer_search_email_hint);

        customerSourceRow = findViewById(R.id.cs_customer_source);
        TextView customerSourceTitle = customerSourceRow.findViewById(R.id.css_title);
        customerSourceTitle.setText(R.string.customer_search_customer_source);
        customerSourceText = customerSourceRow.findViewById(R.id.css_select_1_value);
        customerSourceText.setText(R.string.customer_search_customer_source_hint);
        View lineView = customerSourceRow.findViewById(R.id.cssi_line);
        lineView.setVisibility(View.GONE);

        resetButton = findViewById(R.id.cs_reset);
        searchButton = findViewById(R.id.cs_search);

        //监听事件
        customerSourceRow.setOnClickListener(this);
        resetButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        cardTypeRow.setOnClickListener(this);

        // The picker starts from the date already shown; on placeholder text parse throws, the
        // exception is only printed, and c stays at the current date.
        birthEndText.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant") @Override public void onClick(View v) {
                Calendar c = Calendar.getInstance();
                String selectStrings = birthEndText.getText().toString().trim();
                try {
                    c.setTime(dateFormat.parse(selectStrings));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                DayHidingDatePickerDialog dialog =
                        new DayHidingDatePickerDialog(activity, AlertDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {
                            @Override public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                                StringBuilder builder = new StringBuilder();
                                builder.append(year);
                                builder.append("-");
                                // DatePicker months are zero-based, so month is incremented before
                                // formatting. Month index 2 becomes 3 and is written as 03, and
                                // day 7 as 07, which gives the yyyy-MM-dd form that dateFormat
                                // parses.
                                month++;
                                if (month < 10) {
                                    builder.append(0);
                                }
                                builder.append(month);
                                builder.append("-");
                                if (dayOfMonth < 10) {
                                    builder.append(0);
                                }
                                builder.append(dayOfMonth);
                                birthEndText.setText(builder.toString());
                            }
                        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), startTime, 0L,
                                DayHidingDatePickerDialog.MODE_UNUSED);
                dialog.show();
            }
        });

        // Same as the end-date picker, but reads and writes the begin-date text.
        birthBeginText.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant") @Override public void onClick(View v) {
                Calendar c = Calendar.getInstance();
                String selectStrings = birthBeginText.getText().toString().trim();
                try {
                    c.setTime(dateFormat.parse(selectStrings));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                DayHidingDatePickerDialog dialog =
                        new DayHidingDatePickerDialog(activity, AlertDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {
                            @Override public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                                StringBuilder builder = new StringBuilder();
                                builder.append(year);
                                builder.append("-");
                                month++;
                                if (month < 10) {
                                    builder.append(0);
                                }
                                builder.append(month);
                                builder.append("-");
                                if (dayOfMonth < 10) {
                                    builder.append(0);
                                }
                                builder.append(dayOfMonth);
                                birthBeginText.setText(builder.toString());
                            }
                        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), startTime, 0L,
                                DayHidingDatePickerDialog.MODE_UNUSED);
                dialog.show();
            }
        });
    }

    /**
     * Fetches the card_type and customer_channel dictionary lists. A null list leaves its label
     * list empty, so the dialog offers no choices and the matching lookup returns null.
     */
    public void init() {
        calendar = Calendar.getInstance();
        startTime = System.currentTimeMillis();
        customerSourceLabels = new ArrayList<>();
        cardTypeLabels = new ArrayList<>();
        cardTypes = HQDataDicManager.instance.getTypeListItem("card_type");
        if (cardTypes != null) {
            for (HQDataDicItem dataDicItem : cardTypes) {
                cardTypeLabels.add(dataDicItem.getValue());
            }
        }

        customerSources = HQDataDicManager.instance.getTypeListItem("customer_channel");
        if (customerSources != null) {
            for (HQDataDicItem dataDicItem : customerSources) {
                customerSourceLabels.add(dataDicItem.getValue());
            }
        }
    }

    /**
     * Back finishes the activity; every key, back included, returns false, so the event is not
     * reported as consumed.
     */
    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return false;
    }

    /**
     * Handles the reset and search buttons and the two dictionary rows; the birthday texts have
     * their own listeners set in initView.
     */
    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cs_reset:
                reset();
                break;
            case R.id.cs_search:
                CustomerQuery query = buildQuery();
                // Only a begin date later than the end date stops the search; every other field
                // may be left blank.
                if (!validateQuery(query)) {
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("query", query);
                // Caller mode: the query is posted as a CustomerQueryHolder and also returned with
                // result code 3000 before closing.
                if(isQuery){
                    intent.putExtra("query", query);
                    CustomerQueryHolder buglesBus= new CustomerQueryHolder();
                    buglesBus.customerQuery = query;
                    RxBus.getInstance().post(buglesBus);
                    setResult(3000,intent);
                    finish();
                }else{
                    // The result screen reads the query back as a Serializable extra, and receives
                    // isPickItem so a tap there knows whether it picks a customer.
                    intent.setClass(this, CustomerSearchResultActivity.class);
                    intent.putExtra("isPickItem", isPickItem);
                    startActivity(intent);
                }
                break;
            case R.id.cs_card_type:
                // The dialog lists cardTypeLabels. The chosen label is shown as is and converted
                // to a key later by getCertType; a null selection leaves the text unchanged.
                CustomerSourceDialog customerDialog = new CustomerSourceDialog();
                customerDialog.setCallback(new CustomerSourceDialog.OnSourceSelectedListener() {
                    @Override public void onSourceSelected(final String text) {
                        if (text != null) {
                            cardTypeText.setText(text);
                        }
                    }
                });
                customerDialog.show(getSupportFragmentManager(), "");
                customerDialog.setData(cardTypeLabels, "请选择证件类型");
                break;
            case R.id.cs_customer_source:
                CustomerSourceDialog dialog = new CustomerSourceDialog();
                dialog.setCallback(new CustomerSourceDialog.OnSourceSelectedListener() {
                    @Override public void onSourceSelected(final String text) {
                        if (text != null) {
                            customerSourceText.setText(text);
                        }
                    }
                });
                dialog.show(getSupportFragmentManager(), "");
                dialog.setData(customerSourceLabels, "请选择客户来源");
                break;
        }
    }

    /**
     * Puts every field back to its starting state. The select texts must get the same placeholder
     * strings that buildQuery and the lookups compare against, or a reset field would be sent as a
     * value.
     */
    public void reset() {
        nameEdit.setText("");
        genderSelect.setGender(null);
        cardNoEdit.setText("");
        birthBeginText.setText(R.string.customer_search_birthday_begin);
        birthEndText.setText(R.string.customer_search_birthday_end);
        cardTypeText.setText(R.string.customer_search_card_type_hint);
        cardNoEdit.setText("");
        telEdit.setText("");
        emailEdit.setText("");
        customerSourceText.setText(R.string.customer_search_customer_source_hint);
    }

    /**
     * Text fields are trimmed and sent even when empty, so a blank name arrives as an empty
     * string, not null. Birthdays stay unset while their text equals the placeholder, and certType
     * and customerSource are null unless a dictionary label is showing. agentId comes from the
     * UserProfile account.
     */
    private CustomerQuery buildQuery() {
        CustomerQuery query = new CustomerQuery();
        query.name = nameEdit.getText().toString().trim();
        query.agentId = UserProfile.get().getUserAccount();
        query.genderCode = genderSelect.getGender();
        String birthBegin = birthBeginText.getText().toString().trim();
        if (!birthBegin.equals(ResourceHelper.getStringById(R.string.customer_search_birthday_begin))) {
            query.birthdayBegin = birthBeginText.getText().toString().trim();
        }
        String birthEnd = birthEndText.getText().toString().trim();
        if (!birthEnd.equals(ResourceHelper.getStringById(R.string.customer_search_birthday_end))) {
            query.birthdayEnd = birthEndText.getText().toString().trim();
        }
        query.certType = getCertType();
        query.customerSource = getCustomerSource();
        query.certNo = cardNoEdit.getText().toString().trim();
        query.mobile = telEdit.getText().toString().trim();
        query.email = emailEdit.getText().toString().trim();
        return query;
    }

    /**
     * Checks only the birthday range, and only when both ends are set. A begin date one day after
     * the end shows a toast and returns false, while equal dates pass because after is strict. A
     * parse failure is printed and the query is allowed through.
     */
    private boolean validateQuery(CustomerQuery query) {
        if (!TextUtils.isEmpty(query.birthdayBegin) && !TextUtils.isEmpty(query.birthdayEnd)) {
            try {
                if (dateFormat.parse(query.birthdayBegin).after(dateFormat.parse(query.birthdayEnd))) {
                    Toast.makeText(this, "开始日期不能在结束日期只后", Toast.LENGTH_SHORT).show();
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Maps the shown label back to its dictionary key by exact match after trimming. The first
     * matching item wins, and the placeholder, an unknown label or a null list gives null.
     */
    private String getCertType() {
        String text = cardTypeText.getText().toString().trim();
        int count = cardTypes == null ? 0 : cardTypes.size();
        for (int i = 0; i < count; i++) {
            HQDataDicItem item = cardTypes.get(i);
            if (item.getValue().equals(text)) {
                return item.getKey();
            }
        }
        return null;
    }

    /**
     * Same label-to-key lookup over customerSources; it returns null when the list is null or no
     * value matches.
     */
    private String getCustomerSource() {
        String text = customerSourceText.getText().toString().trim();
        if (customerSources != null) {
            customerSources.size();
        }
        if (customerSources != null) {
            for (HQDataDicItem dataDicItem : customerSources) {
                if (dataDicItem.getValue().equals(text)) {
                    return dataDicItem.getKey();
                }
            }
        }
        return null;
    }

    /**
     * In pick mode only the name, gender, birthday and phone rows stay visible; the hidden rows
     * still feed buildQuery with their placeholder or empty values.
     */
    private void hideFieldsForPick(){
        if(isPickItem){
            cardTypeRow.setVisibility(View.GONE);
            cardNoRow.setVisibility(View.GONE);
            emailRow.setVisibility(View.GONE);
            customerSourceRow.setVisibility(View.GONE);
        }
    }
}
