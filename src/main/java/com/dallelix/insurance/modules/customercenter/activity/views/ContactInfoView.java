/*
 * Runs the contact section of the customer form: mobile, home phone, email and two WeChat inputs.
 * init stores the activity, the customer record and the shared CustomerFormValidator, then calls
 * initViews. initViews sets titles, hints and input limits, and registers the three validated
 * inputs with the validator. bindData fills the inputs from a record. validateAndSave checks the
 * fields and writes all five values back into customerInfo only when every check passes. init must
 * come first, because the EditText fields stay null until initViews runs.
 */
package com.dallelix.insurance.modules.customercenter.activity.views;

import android.app.Activity;
import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dallelix.insurance.R;
import com.dallelix.insurance.modules.customercenter.jsonbean.CustomerInfo;
import com.dallelix.insurance.util.CustomerFormValidator;

public class ContactInfoView {
    private Context context;
    public CustomerInfo customerInfo;
    private Activity activity;

    private CustomerFieldViews helper;
    private CustomerFormValidator validator;

    // contact views
    private View contactView;
    private View phoneItemView;
    private View familyTelItemView;
    private View emailItemView;

    private EditText mobileEdit;
    private EditText telEdit;
    private EditText emailEdit;

    private EditText wechatNameEdit;
    private EditText wechatNoEdit;

    public void init(Activity activity, CustomerInfo customerInfo, CustomerFormValidator validator) {
        this.activity = activity;
        // Stored but not read anywhere in this class; the UI is always reached through activity.
        this.context = activity.getApplicationContext();
        this.customerInfo = customerInfo;
        this.helper = new CustomerFieldViews();
        this.validator = validator;

        initViews();
    }

    public void initViews() {
        // contact info
        contactView = activity.findViewById(R.id.contact);
        ((TextView) contactView.findViewById(R.id.catt_title)).setText("联系方式");
        phoneItemView = activity.findViewById(R.id.customer_add_tel);
        helper.bindTextView(phoneItemView, "手机号码", CustomerFieldViews.TYPE_EDIT_TITLE);
        mobileEdit = helper.bindEditHint(phoneItemView, "请输入电话号码");
        mobileEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        // Caps typed input at 11 characters; the validator's MOBILE_FIELD rule then checks the
        // content.
        mobileEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
        helper.showTextView(phoneItemView, R.id.customer_add_must_lable);
        // The extra-data argument is null here because these contact rules need no context from
        // other fields.
        validator.bindInput(mobileEdit, CustomerFormValidator.MOBILE_FIELD, null);

        familyTelItemView = activity.findViewById(R.id.customer_add_family_tel);
        helper.bindTextView(familyTelItemView, "固定号码", CustomerFieldViews.TYPE_EDIT_TITLE);
        telEdit = helper.bindEditHint(familyTelItemView, "请输入电话号码");
        telEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        validator.bindInput(telEdit, CustomerFormValidator.HOME_PHONE_FIELD, null);

        emailItemView = activity.findViewById(R.id.customer_add_email);
        helper.bindTextView(emailItemView, "邮箱", CustomerFieldViews.TYPE_EDIT_TITLE);
        emailEdit = helper.bindEditHint(emailItemView, "请输入邮箱");
        emailEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(25)});
        validator.bindInput(emailEdit, CustomerFormValidator.EMAIL_FIELD, null);
        // Hides the divider line of the email row.
        emailItemView.findViewById(R.id.caie_line).setVisibility(View.GONE);

        wechatNameEdit = activity.findViewById(R.id.wechat_name_edit);
        wechatNoEdit = activity.findViewById(R.id.weichat_no_edit);
    }

    public void bindData(CustomerInfo cc) {
        // Replaces the record, so a later validateAndSave writes into this object rather than the
        // one given to init.
        customerInfo = cc;

        mobileEdit.setText(customerInfo.getMobile());
        telEdit.setText(customerInfo.getTelphone());
        emailEdit.setText(customerInfo.getEmail());

        wechatNameEdit.setText(customerInfo.wechatName);
        wechatNoEdit.setText(customerInfo.wechatNo);
    }

    public boolean validateAndSave() {
        //检查电话号码
        if (!validator.checkField(mobileEdit, CustomerFormValidator.MOBILE_FIELD)) {
            return false;
        }
        //检查固定电话
        if (!validator.checkField(telEdit, CustomerFormValidator.HOME_PHONE_FIELD)) {
            return false;
        }
        //检查邮箱
        if (!validator.checkField(emailEdit, CustomerFormValidator.EMAIL_FIELD)) {
            return false;
        }
        // These three are copied as typed, while the two WeChat values below are trimmed and are
        // never validated.
        customerInfo.mobile = mobileEdit.getText().toString();
        customerInfo.telphone = telEdit.getText().toString();
        customerInfo.email = emailEdit.getText().toString();
        customerInfo.wechatName = wechatNameEdit.getText().toString().trim();
        customerInfo.wechatNo = wechatNoEdit.getText().toString().trim();
        return true;
    }
}
