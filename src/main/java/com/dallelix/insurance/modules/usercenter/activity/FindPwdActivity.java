/*
 * Password-recovery screen for a user identified by job number. Typing a full 10-character job
 * number looks up the phone number on file; the real number is kept in phoneNumber, and the
 * disabled phone field shows only a masked form. Tapping the code button starts a 60-second
 * countdown on a background thread, which posts -1 and -2 messages to CountDownHandler so the
 * button is updated on the main thread. Submitting checks the fields locally and then calls
 * resetPassword; on code 0 it returns to LoginActivity. Every service callback reports itself
 * cancelled once the page is destroyed.
 */
package com.dallelix.insurance.modules.usercenter.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dallelix.insurance.R;
import com.dallelix.insurance.appbase.ActivityBase;
import com.dallelix.insurance.appbase.HQAppManager;
import com.dallelix.insurance.modulebase.ModuleLifecycle;
import com.dallelix.insurance.modules.usercenter.data.UserCenterService;
import com.dallelix.insurance.util.TextUtil;
import com.dallelix.insurance.widget.ClearEditText;
import com.minofen.appbasemodule.ui.ActionBarPanel;
import com.minofen.appbasemodule.utils.ZALog;
import com.minofen.appbasemodule.utils.StringUtils;

import java.lang.ref.WeakReference;

public class FindPwdActivity extends ActivityBase implements View.OnClickListener, ClearEditText.FocusLostListener {

    private View jobNumberItem, newPwdItem, confirmPwdItem, phoneItem;
    private TextView userNameLabel, newPwdLabel, confirmPwdLabel, phoneLabel, confirmButton;
    private TextView identifyingCodeView;
    private EditText msgCodeEdit;
    /**
     * All four come from the same row layout, so each et_value has to be found inside its own
     * container view rather than through the activity.
     */
    private ClearEditText jobNumberEdit, newPwdEdit, confirmPwdEdit, phoneEdit;
    /**
     * Kept so that a failed SMS request or onDestroy can interrupt the countdown; each
     * startCountDown replaces it.
     */
    private Thread countDownThread;
    /**
     * Seconds left on the code button: the countdown thread decrements it, the handler reads it
     * for the -1 text, and only the -2 message sets it back to 60.
     */
    private int countDownSeconds = 60;
    Activity activity;
    SimpleDraweeView imageCode;

    /**
     * Unmasked number from the last successful lookup, empty until then; this value, not
     * phoneEdit's masked text, is what gets checked and sent.
     */
    private String phoneNumber = "";

    ActionBarPanel.PanelAdapter actionBarPanel;
    UserCenterService userCenterDataControl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //获取注册Appmodule对象
        userCenterDataControl = HQAppManager.getUserCenterDataControl();
        setContentView(R.layout.activity_findpwd);
        activity = this;
        showActionBar(true);
        setActionBarTitle("找回密码");
        setActionBarPanel();
        initView();
    }

    private void initView() {
        identifyingCodeView = findViewById(R.id.tv_identifyingCode);
        msgCodeEdit = findViewById(R.id.et_msgCodevalue);
        imageCode = findViewById(R.id.ivImgCode);
        jobNumberItem = findViewById(R.id.jobnumber);
        phoneItem = findViewById(R.id.phone);
        newPwdItem = findViewById(R.id.newPwd);
        confirmPwdItem = findViewById(R.id.confirmPwd);
        confirmButton = findViewById(R.id.tv_confirm);

        // Each container holds a tv_head label and an et_value field, looked up by the same ids.
        userNameLabel = jobNumberItem.findViewById(R.id.tv_head);
        newPwdLabel = newPwdItem.findViewById(R.id.tv_head);
        confirmPwdLabel = confirmPwdItem.findViewById(R.id.tv_head);
        phoneLabel = phoneItem.findViewById(R.id.tv_head);

        jobNumberEdit = jobNumberItem.findViewById(R.id.et_value);
        newPwdEdit = newPwdItem.findViewById(R.id.et_value);
        confirmPwdEdit = confirmPwdItem.findViewById(R.id.et_value);
        phoneEdit = phoneItem.findViewById(R.id.et_value);

        userNameLabel.setText(R.string.userName);
        phoneLabel.setText(R.string.phone);
        newPwdLabel.setText(R.string.newPwd);
        confirmPwdLabel.setText(R.string.confirmPwd);

        jobNumberEdit.setHint(R.string.jobNumberHiht);
        newPwdEdit.setHint(R.string.newPwdHiht);
        confirmPwdEdit.setHint(R.string.confirmPwdHiht);

        applyInputLimit(phoneEdit, 11);
        // Only a length cap here, with no numeric input type, so the job number may hold letters;
        // 10 is also the length that triggers the phone lookup.
        jobNumberEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        applyInputLimit(newPwdEdit, 12);
        applyInputLimit(confirmPwdEdit, 12);
        applyInputLimit(msgCodeEdit,6);

        newPwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        confirmPwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());

        confirmButton.setOnClickListener(this);
        identifyingCodeView.setOnClickListener(this);
        imageCode.setOnClickListener(this);
        // Must exist before any countdown starts, because the countdown thread and the SMS failure
        // path both post to it.
        handler= new CountDownHandler(this);
        loadImageCode();
        confirmPwdItem.findViewById(R.id.divider).setVisibility(View.GONE);
        // The user cannot edit the phone; it is filled only by queryPhoneNumber.
        phoneEdit.setEnabled(false);

        jobNumberEdit.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int i, int j, int i2) {
                // Because the filter caps input at 10, typing further does not re-fire, but
                // deleting one character and typing it again starts a new lookup.
                if (s.length() == 10) {
                    queryPhoneNumber();
                }
            }
            public void beforeTextChanged(CharSequence s, int i, int j, int k) {
            }
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void loadImageCode() {
        HQAppManager.getAppMainDataControl().getImageCode("", "1", new ModuleLifecycle.ModuleResultCallback() {
            @Override
            public void onResult(int code, String msg, Object result, Object extra) {
                // A null result leaves the previous image in place; a non-null result is cast to
                // Bitmap.
                if (result != null) {
                    imageCode.setImageBitmap((Bitmap)result);
                }
            }

            @Override
            public boolean isCancelled() {
                return isPageDestroyed();
            }
        });
    }

    /**
     * Sets a numeric keyboard plus a maximum length, e.g. 6 characters for the SMS code and 12 for
     * each password field.
     */
    private void applyInputLimit(EditText editText, int limit){
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(limit)});
    }

    /**
     * 处理倒计时消息的Handler对象
     */
    private Handler handler;
    /**
     * 执行定时器处理的Handler对象
     */
    public static class CountDownHandler extends Handler {
        /**
         * A weak reference lets the activity be collected while messages are still queued; once it
         * is gone, messages are dropped.
         */
        private WeakReference<FindPwdActivity> activityRef;
        public CountDownHandler(FindPwdActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        public void handleMessage(Message msg){
            FindPwdActivity activity = activityRef.get();
            if (activity == null)
                return;
            TextView tv = activity.identifyingCodeView;
            // -1 shows the current count in the hint colour; -2 restores the blue prompt and
            // re-enables the button. Any other what value is ignored.
            if(msg.what == -1){
                tv.setTextColor(activity.getResources().getColor(R.color.tvHihtColor));
                String message =
                        activity.getResources().getString(R.string.count_down_message, activity.countDownSeconds);
                ZALog.i(message);
                tv.setText(message);
            } else if(msg.what == -2){
                // Because the reset happens here, the next countdown starts at 60 whether the last
                // one ran out or was cut short by a failed request.
                activity.countDownSeconds = 60;
                tv.setTextColor(activity.getResources().getColor(R.color.blue));
                tv.setText("获取验证码");
                tv.setEnabled(true);
            }
        }
    }

    public void setActionBarPanel() {
        // One back item on the left panel at index 0, which is the id the click listener checks.
        actionBarPanel = new ActionBarPanel.PanelAdapter(this, ActionBarPanel.PanelType.LEFT);
        Drawable drawable = getResources().getDrawable(R.mipmap.icon_back);
        actionBarPanel.addItem(drawable, "返回");
        actionBarPanel.setItemVisible(0, true);
        setActionBarPanel(actionBarPanel, null, new ActionBarPanel.PanelAdapter.ItemClickListener() {
            @Override
            public void onItemClick(ActionBarPanel.PanelType panelType, ActionBarPanel.PanelAdapter panel, View view, int id) {
                if (panelType == ActionBarPanel.PanelType.LEFT && id == 0) {
                    activity.finish();
                }
            }
        });
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the page, and false is returned for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return false;
    }


    private void submitNewPassword(){
        String jobNumber = jobNumberEdit.getText().toString().trim();
        String newPwd = newPwdEdit.getText().toString().trim();
        String confirmPwd = confirmPwdEdit.getText().toString().trim();
        String msgCode = msgCodeEdit.getText().toString().trim();
        // The checks run in this order and stop at the first empty field. For example, if the
        // phone lookup never succeeded, the phone message appears even when other fields are also
        // blank.
        if (TextUtils.isEmpty(phoneNumber)) {
            showToast("手机号不能为空");
            return;
        } else if(TextUtils.isEmpty(jobNumber)){
            showToast("工号不能为空");
            return;
        } else if(TextUtils.isEmpty(msgCode)){
            showToast("短信验证码不能为空");
            return;
        }else if(TextUtils.isEmpty(newPwd)){
            showToast("新密码不能为空");
            return;
        } else if(TextUtils.isEmpty(confirmPwd)){
            showToast("确认密码不能为空");
            return;
        }
        if(!StringUtils.isEmpty(phoneNumber) && !TextUtil.isValidMobile(phoneNumber)) {
            showToastRes(R.string.phoneRule);
            return;
        }
        // All three inputs were trimmed above, so leading and trailing spaces are dropped before
        // this comparison and before submission.
        if(!newPwd.equals(confirmPwd)){
            showToast("两次密码不一致");
            return;
        }
        // The rule check returns an alert text; any non-empty text blocks the submit and is shown
        // as is.
        String pwdAlert = TextUtil.checkPasswordRule(newPwd);
        if(!StringUtils.isEmpty(pwdAlert)){
            showToast(pwdAlert);
            return;
        }
        showProgressDialog(true);
        userCenterDataControl.resetPassword(jobNumber, phoneNumber, "", msgCode, newPwd, new ModuleLifecycle.ModuleResultCallback() {
            @Override
            public void onResult(int code, String msg, Object result, Object extra) {
                showProgressDialog(false);
                showToast(msg);
                // Code 0 is success. FLAG_ACTIVITY_CLEAR_TOP brings an existing LoginActivity in
                // the task to the front and closes the activities above it.
                if(code == 0){
                    Intent intent = new Intent(FindPwdActivity.this, LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    FindPwdActivity.this.finish();
                }
            }

            @Override
            public boolean isCancelled() {
                return isPageDestroyed();
            }
        });
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()){
            case R.id.tv_confirm:
                submitNewPassword();
                break;
            case R.id.tv_identifyingCode:
                requestSmsCode();
                break;
            case R.id.ivImgCode:
                loadImageCode();
                break;
        }
    }

    /**
     * 获取短信验证码
     */
    private void requestSmsCode(){
        String jobNumber = jobNumberEdit.getText().toString().trim();
        // Needs both a job number and a phone from a successful lookup; otherwise no request is
        // made and the button stays enabled.
        if(StringUtils.isEmpty(jobNumber) || StringUtils.isEmpty(phoneNumber)){
            showToast("工号、手机号码输入为空");
            return;
        }
        if(!TextUtil.isValidMobile(phoneNumber)) {
            showToastRes(R.string.phoneRule);
            return;
        }
        // The countdown starts before the server answers, so the button is disabled at once; a
        // failure reply undoes this below.
        startCountDown();
        showProgressDialog(true);
        userCenterDataControl.sendSmsCode(jobNumber, phoneNumber, new ModuleLifecycle.ModuleResultCallback() {
            @Override
            public void onResult(int code, String msg, Object result, Object extra) {
                showProgressDialog(false);
                showToast(msg);
                // On failure the thread is interrupted, the image code is refreshed, and -2 resets
                // the counter to 60 and re-enables the button, so the user can retry at once.
                if(code != 0) {
                    if (countDownThread != null)
                        countDownThread.interrupt();
                    loadImageCode();
                    handler.sendEmptyMessage(-2);
                }
            }

            @Override
            public boolean isCancelled() {
                return isPageDestroyed();
            }
        });
    }


    @Override
    public void onLostFocus(View view) {

    }

    @Override
    protected boolean shouldQueryTask() {
        return false;
    }
    /**
     *  开始验证码60秒读秒
     */
    private void startCountDown() {
        // The first frame is drawn here with the current count, so the thread's first -1 message
        // shows that same number again.
        identifyingCodeView.setTextColor(getResources().getColor(R.color.tvHihtColor));
        identifyingCodeView.setEnabled(false);
        identifyingCodeView.setText(getResources().getString(R.string.count_down_message, countDownSeconds));
        // Each call starts a new thread and stores it in countDownThread; the disabled button
        // keeps another from starting while one runs.
        countDownThread = new Thread() {
            @Override
            public void run() {
                // With 60 seconds, the button shows 60, 59 ... 1, one second apart, and the -2
                // message then resets it. SystemClock.sleep does not throw on interrupt, so an
                // interrupted thread finishes its current sleep and then stops without touching
                // the counter or sending the -2 message.
                while (countDownSeconds > 0 && !isInterrupted()) {
                    handler.sendEmptyMessage(-1);
                    if (countDownSeconds > 0) {
                        SystemClock.sleep(1000);
                        if (isInterrupted()) {
                            return;
                        }
                        countDownSeconds--;
                    }
                }
                if (!isInterrupted()) {
                    handler.sendEmptyMessage(-2);
                }
            }
        };
        countDownThread.start();
    }

    @Override
    protected void onDestroy() {
        // The interrupted thread still finishes its current one-second sleep. Messages it posts in
        // that time are ignored once the weak reference is cleared.
        if (countDownThread != null) {
            countDownThread.interrupt();
        }
        super.onDestroy();
    }

    /**
     * 根据工号获取手机号码
     */
    private void queryPhoneNumber(){
        String jobNumber = jobNumberEdit.getText().toString().trim();
        // Unreachable from the text watcher, which calls this only at 10 characters, but the guard
        // keeps an empty number from being queried.
        if(StringUtils.isEmpty(jobNumber)){
            showToast("工号输入为空");
            return;
        }
        showProgressDialog(true);
        // Clearing the number first means a failed lookup leaves phoneNumber empty, so both the
        // SMS request and the submit are blocked. phoneEdit is not cleared here and may still show
        // the earlier masked number.
        phoneNumber = "";
        userCenterDataControl.queryPhoneByJobNumber(jobNumber, new ModuleLifecycle.ModuleResultCallback() {
            @Override
            public void onResult(int code, String msg, Object result, Object extra) {
                showProgressDialog(false);
                if(code != 0){
                    showToast(msg);
                } else {
                    // On code 0 the result is cast to String; only the masked form from
                    // maskMiddleDigits is shown.
                    phoneNumber = (String) result;
                    phoneEdit.setText(TextUtil.maskMiddleDigits(phoneNumber));
                }
            }

            @Override
            public boolean isCancelled() {
                return isPageDestroyed();
            }
        });
    }
}
