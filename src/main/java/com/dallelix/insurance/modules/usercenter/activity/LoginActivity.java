/*
 * Drives a login screen with two modes: account number plus password, or phone number plus SMS
 * code with an optional channel choice. Clicks go through onClick to the login, SMS, image-code
 * and channel methods. Each of these calls the user-center service with a callback, and the login
 * callbacks report back through handleLoginResult, which picks the next screen or challenge by
 * reason code. Text watchers and channel visibility both feed refreshLoginBtn, so the login button
 * tracks the fields of the current mode. The methods share loginByMobile, errorCode and a channel
 * cache keyed by phone number.
 */
package com.dallelix.insurance.modules.usercenter.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.dallelix.insurance.R;
import com.dallelix.insurance.appbase.ActivityBase;
import com.dallelix.insurance.appbase.AppConfig;
import com.dallelix.insurance.appbase.HQAppManager;
import com.dallelix.insurance.modules.appmain.activity.MainActivity;
import com.dallelix.insurance.modules.appmain.presenter.AllFeaturesPresenterImpl;
import com.dallelix.insurance.modules.usercenter.data.UserCenterService;
import com.dallelix.insurance.modules.usercenter.jsonbean.ChannelInfo;
import com.dallelix.insurance.modules.usercenter.jsonbean.UserAccount;
import com.dallelix.insurance.modules.usercenter.jsonbean.UserProfile;
import com.dallelix.insurance.modulebase.ModuleLifecycle.ModuleResultCallback;
import com.dallelix.insurance.push.AliyunPushManager;
import com.dallelix.insurance.util.RxBus;
import com.dallelix.insurance.util.TextUtil;
import com.dallelix.insurance.widget.ClearEditText;
import com.dallelix.insurance.widget.dialog.WheelPickerDialog;
import com.minofen.appbasemodule.storage.prefs.PreferenceStore;
import com.minofen.appbasemodule.utils.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscriber;

/**
 * Acts as its own TextWatcher, so the password, account, channel and SMS-code fields share one
 * onTextChanged that recomputes whether login is allowed.
 */
public class LoginActivity extends ActivityBase implements TextWatcher, View.OnClickListener {

    private ClearEditText passwordEdit;
    private ClearEditText jobNumberEdit;
    private ClearEditText phoneEdit;
    private ClearEditText verificationCodeEdit;
    private EditText imageCodeEdit;
    private LinearLayout imageCodeLayout;
    private View workNoView;
    private View mobileView;

    private TextView loginButton;
    private TextView switchButton;
    private ImageView seePwdIcon;

    SimpleDraweeView imageCodeView;
    private TextView acceptMsgText;
    /**
     * Starts false to match the masked input; togglePasswordVisibility flips it after each switch.
     */
    private boolean passwordVisible;
    private UserProfile userProfile;
    private ViewGroup buildSwitcherGroup;
    private TextView buildInfoText;

    private ImageView channelIcon;
    private TextView channelText;

    /**
     * Holds the epoch milliseconds of the last back press that showed the quit toast. Starting at
     * zero makes the first press always show the toast, since the current time minus zero far
     * exceeds 2000.
     */
    long lastBackPressTime = 0;
    /**
     * Taken from the "type" intent extra and -1 when absent. Only -1 makes the double back press
     * also relaunch MainActivity with "isExit".
     */
    private int type = -1;
    /**
     * False means account/password mode, which matches the initial layout; only switchView flips
     * it.
     */
    private boolean loginByMobile;
    UserCenterService userCenterDataControl;
    /**
     * Maps a trimmed phone number to the channels returned for it. Entries are only added, never
     * removed here, so typing back a number that was already queried shows the picker again
     * without a new request.
     */
    private Map<String, List<ChannelInfo>> channelCache = new HashMap<>();

    /**
     * Only handleLoginResult sets this, and only to 10007; nothing here resets it. Once set, every
     * later password login must include the image code.
     */
    private int errorCode;

    /**
     * Runs 60 seconds and ticks every second, keeping the resend link disabled. Integer division
     * shows whole seconds: 59800 ms left displays 59.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
            String str = "重新获取（" + millisUntilFinished / 1000 + "s）";
            acceptMsgText.setTextColor(getResources().getColor(R.color.colorScroll));
            acceptMsgText.setText(str);
            acceptMsgText.setEnabled(false);
        }

        @Override
        public void onFinish() {
            // Re-enables the link and restores its colour once the full minute has elapsed.
            acceptMsgText.setText("重发验证码");
            acceptMsgText.setTextColor(getResources().getColor(R.color.blue_2));
            acceptMsgText.setEnabled(true);
        }

    };

    /**
     * Returns false so the base activity is told this screen does not support swipe-back.
     */
    @Override
    protected boolean supportsSwipeBack() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Trims the main file cache and clears Fresco's disk and memory caches, logging the main
        // file cache size around the clears.
        Fresco.getImagePipelineFactory().getMainFileCache().trimToMinimum();
        Log.d("phoenix", "clear_befor---fresco.size=" + Fresco.getImagePipelineFactory()
                .getMainFileCache().getSize());
        ImagePipeline imagePipeline = Fresco.getImagePipeline();
        imagePipeline.clearDiskCaches();
        imagePipeline.clearCaches();
        Fresco.getImagePipelineFactory().getMainFileCache().trimToMinimum();
        Log.d("phoenix", "clear_after---fresco.size=" + Fresco.getImagePipelineFactory()
                .getMainFileCache().getSize());
        // Must be assigned before initViews, which reads the stored profile from it, and before
        // autoLogin, which checks the session.
        userCenterDataControl = HQAppManager.getUserCenterDataControl();
        setContentView(R.layout.activity_login);
        showActionBar(false);
        type = getIntent().getIntExtra("type", -1);
        initViews();

        // Runs last, so every view already exists if handleLoginResult needs it.
        autoLogin();
    }

    /**
     * When the service reports a live session, rebuilds a UserAccount from the stored profile and
     * passes it as reason code 0. That sends the user straight to the main screen with no network
     * call.
     */
    private void autoLogin() {
        if (userCenterDataControl.isLoggedIn()) {
            UserProfile profile = UserProfile.get();
            handleLoginResult(
                    0,
                    new UserAccount(
                            profile.getUserAccount(),
                            profile.getUserPassword(),
                            profile.getMobile(),
                            profile.getUserToken()
                    )
            );
        }
    }

    private void initViews() {
        passwordEdit = findViewById(R.id.etPassWord);
        jobNumberEdit = findViewById(R.id.etjobnumber);
        phoneEdit = findViewById(R.id.etPhoneNo);
        verificationCodeEdit = findViewById(R.id.etVerificationCode);
        imageCodeEdit = findViewById(R.id.et_imgCodevalue);
        imageCodeLayout = findViewById(R.id.ll_imgCode);
        seePwdIcon = findViewById(R.id.iv_seePwd);
        imageCodeView = findViewById(R.id.sdv_imgCode);
        channelIcon = findViewById(R.id.login_channel_icon);
        channelText = findViewById(R.id.channel);

        // Caps input lengths: account 10, password 12, image code 4, phone 11, SMS code 6
        // characters.
        jobNumberEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        passwordEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
        imageCodeEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
        phoneEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
        verificationCodeEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});

        loginButton = findViewById(R.id.tv_login);
        TextView forgetPasswordButton = findViewById(R.id.tv_forgetPwd);
        workNoView = (LinearLayout) findViewById(R.id.workNoView);
        mobileView = findViewById(R.id.mobileView);
        acceptMsgText = findViewById(R.id.accpet_msg);
        switchButton = findViewById(R.id.tv_switch);
        loginButton.setOnClickListener(this);
        forgetPasswordButton.setOnClickListener(this);
        seePwdIcon.setOnClickListener(this);
        imageCodeView.setOnClickListener(this);
        acceptMsgText.setOnClickListener(this);
        switchButton.setOnClickListener(this);
        channelText.setOnClickListener(this);

        // Starts disabled. Because the watchers below are registered before the prefill setText
        // calls, those calls fire onTextChanged and recompute the button state.
        loginButton.setEnabled(false);

        userProfile = userCenterDataControl.getUserProfile();
        passwordEdit.addTextChangedListener(this);
        jobNumberEdit.addTextChangedListener(this);
        channelText.addTextChangedListener(this);
        // The phone field gets its own watcher. It forwards to the shared callbacks and also
        // resets the channel picker for the new number.
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                LoginActivity.this.beforeTextChanged(s, start, count, after);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                LoginActivity.this.onTextChanged(s, start, before, count);
                // The channel picker shows only while channels are cached under exactly this phone
                // text. Editing the number hides it again and drops the chosen channel.
                channelText.setTag(null);
                setChannelVisible(channelCache.containsKey(s.toString()));
            }

            @Override
            public void afterTextChanged(Editable s) {
                LoginActivity.this.afterTextChanged(s);
            }
        });
        verificationCodeEdit.addTextChangedListener(this);
        // Prefills the account and phone from the stored profile. The saved password is filled
        // only in dev builds.
        if (null != userProfile) {
            jobNumberEdit.setText(userProfile.getUserAccount());
            phoneEdit.setText(userProfile.getMobile());
            if (AppConfig.isDevBuild()) {
                passwordEdit.setText(userProfile.getUserPassword());
            }
        }

        buildSwitcherGroup = findViewById(R.id.buildSwitcherGroup);
        if (AppConfig.isDevBuild()) {
            buildSwitcherGroup.setVisibility(View.VISIBLE);
        } else {
            buildSwitcherGroup.setVisibility(View.GONE);
        }
        // Cycles the environment test, dev, uat, pre and back to test. Any other value is left
        // unchanged. The result is saved under "default_build_type" and the label is redrawn.
        buildSwitcherGroup.findViewById(R.id.buildSwitchButton)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String type = AppConfig.getEnvironment();
                        if (type.equals("test")) {
                            AppConfig.setEnvironment("dev");
                        } else if (type.equals("dev")) {
                            AppConfig.setEnvironment("uat");
                        } else if (type.equals("uat")) {
                            AppConfig.setEnvironment("pre");
                        } else if (type.equals("pre")) {
                            AppConfig.setEnvironment("test");
                        }
                        PreferenceStore.putString("default_build_type", AppConfig.getEnvironment());
                        buildInfoText.setText(getBuildInfo());
                    }
                });

        // Assigned after the click listener is set; this works because the listener reads
        // buildInfoText only on a later click.
        buildInfoText = findViewById(R.id.buildInfoPrompt);
        buildInfoText.setText(getBuildInfo());
    }

    /**
     * CountDownTimer.cancel does not call onFinish, so the link stays disabled and shows its last
     * countdown text.
     */
    public void oncancel(View v) {
        countDownTimer.cancel();
    }

    @Override
    protected void onDestroy() {
        // Stops the timer so no tick touches views after the activity is gone.
        countDownTimer.cancel();
        super.onDestroy();
    }

    /**
     * CountDownTimer.start restarts the full 60 seconds even if a countdown is already running.
     */
    public void restart(View v) {
        countDownTimer.start();
    }

    public void refresh() {
        TextUtil.showToast(this, getResources().getString(R.string.sms_send));
        restart(acceptMsgText);
    }

    /**
     * Shows the upper-cased environment name on one line and the base URL on the next.
     */
    private String getBuildInfo() {
        return "Build Type:  " + AppConfig.getEnvironment().toUpperCase()
                + "\n" + AppConfig.getBaseUrl();
    }

    /**
     * Exits on a second back press within two seconds. A press at t=10000 shows the toast; a press
     * at t=11500 gives 1500, which is not above 2000, so the screen finishes. Returning true
     * consumes every back key down.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                Toast.makeText(this, R.string.onkeydown_quit, Toast.LENGTH_SHORT).show();
                lastBackPressTime = System.currentTimeMillis();
            } else {
                if (type == -1) {
                    Intent intent = new Intent(this, MainActivity.class);
                    intent.putExtra("isExit", true);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
                finish();
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Validates the trimmed account and password before any request. The image code is required,
     * and sent, only after a 10007 response; otherwise an empty string goes to the service.
     */
    private void doPasswordLogin() {
        String jobNumber = jobNumberEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString().trim();
        String imageCode = "";

        if (StringUtils.isEmpty(jobNumber)) {
            showToastResource(R.string.jobNumberNull);
            return;
        }
        if (StringUtils.isEmpty(password)) {
            showToastResource(R.string.pwdNull);
            return;
        }

        // 显示图片验证码
        if (10007 == errorCode) {
            imageCode = imageCodeEdit.getText().toString().trim();
            if (StringUtils.isEmpty(imageCode)) {
                showToastResource(R.string.imgCodeNull);
                return;
            }
        }

        showProgressDialog(true);
        userCenterDataControl.login(
                jobNumber,
                password,
                imageCode,
                new ModuleResultCallback() {
                    @Override
                    public void onResult(
                            int reasonCode,
                            String msg,
                            Object data,
                            Object endlessReasonObj
                    ) {
                        // Every nonzero code shows the server message. handleLoginResult then acts
                        // only on 0, 10007 and 109, so other codes end at the toast.
                        showProgressDialog(false);
                        if (0 != reasonCode) {
                            showToastMessage(msg);
                        }
                        handleLoginResult(reasonCode, (UserAccount) data);
                    }

                    @Override
                    public boolean isCancelled() {
                        // Ties each callback to the activity's lifetime, so a destroyed screen
                        // reports itself cancelled.
                        return isActivityDestroyed();
                    }
                });
    }

    /**
     * Copies the trimmed phone into a final local, so the cache key is the number that was queried
     * even if the field changes before the response arrives.
     */
    private void requestChannels() {
        final String phone = phoneEdit.getText().toString().trim();
        if (StringUtils.isEmpty(phone)) {
            return;
        }

        userCenterDataControl.getChannels(phone)
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        // A failed lookup hides the picker, so mobile login no longer demands a
                        // channel.
                        setChannelVisible(false);
                    }

                    @Override
                    public void onNext(Object o) {
                        handleChannels((List<ChannelInfo>) o);
                    }

                    public void handleChannels(List<ChannelInfo> data) {
                        // Caches the result even when it is null or empty, but shows the picker
                        // only for a non-empty list.
                        channelCache.put(phone, data);
                        boolean visible = null != data && !data.isEmpty();
                        setChannelVisible(visible);
                    }
                });
    }

    /**
     * Fills the wheel picker with the cached list for the current trimmed phone. A pick stores the
     * ChannelInfo in the view's tag and shows its name; that setText fires the shared watcher,
     * which refreshes the button.
     */
    private void showChannelDialog() {
        String phone = phoneEdit.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            return;
        }

        WheelPickerDialog dialog = new WheelPickerDialog();
        dialog.setData(channelCache.get(phone), "选择渠道");
        dialog.setOnItemSelectListener(new WheelPickerDialog.OnItemSelectListener() {
            @Override
            public void onItemSelected(Object selected) {
                ChannelInfo info = (ChannelInfo) selected;
                channelText.setTag(info);
                channelText.setText(info.channelName);
            }
        });
        dialog.show(getSupportFragmentManager(), "选择渠道");
    }

    /**
     * Refreshes the button because the channel view's visibility decides whether mobile login
     * needs a selected channel.
     */
    private void setChannelVisible(boolean visible) {
        channelIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
        channelText.setVisibility(visible ? View.VISIBLE : View.GONE);
        refreshLoginBtn();
    }

    /**
     * Requires phone and SMS code. A channel is required only while the channel view is visible;
     * otherwise the channel code is sent as null.
     */
    private void doMobileLogin() {
        String phone = phoneEdit.getText().toString().trim();
        ChannelInfo channelSelect = (ChannelInfo) channelText.getTag();
        String verificationCode = verificationCodeEdit.getText().toString().trim();

        if (StringUtils.isEmpty(phone)) {
            showToastResource(R.string.phoneNoNull);
            return;
        }
        if (StringUtils.isEmpty(verificationCode)) {
            showToastResource(R.string.verificationCodeNull);
            return;
        }

        if (null == channelSelect && channelText.getVisibility() == View.VISIBLE) {
            showToastMessage("请选择登录渠道");
            return;
        }

        String channelCode = null == channelSelect ? null : channelSelect.channelCode;
        showProgressDialog(true);
        userCenterDataControl.loginByMobile(
                phone,
                verificationCode,
                channelCode,
                new ModuleResultCallback() {
                    @Override
                    public void onResult(
                            int reasonCode, String msg, Object data, Object endlessReasonObj
                    ) {
                        showProgressDialog(false);
                        handleLoginResult(reasonCode, (UserAccount) data);
                        if (0 != reasonCode) {
                            showToastMessage(msg);
                        }
                    }

                    @Override
                    public boolean isCancelled() {
                        return isActivityDestroyed();
                    }
                });
    }

    /**
     * Starts the 60-second countdown only when the request returns 0, so a failed send leaves the
     * link usable at once.
     */
    private void requestSmsCode() {
        String phone = phoneEdit.getText().toString().trim();
        if (StringUtils.isEmpty(phone)) {
            showToastResource(R.string.phoneNoNull);
            return;
        }
        showProgressDialog(true);
        userCenterDataControl.requestLoginCaptcha(
                phone,
                new ModuleResultCallback() {
                    @Override
                    public void onResult(
                            int reasonCode, String msg, Object data, Object endlessReasonObj
                    ) {
                        showProgressDialog(false);
                        if (0 != reasonCode) {
                            showToastMessage(msg);
                        } else {
                            showToastMessage("验证码已发送");
                            restart(acceptMsgText);
                        }
                    }

                    @Override
                    public boolean isCancelled() {
                        return isActivityDestroyed();
                    }
                });
    }

    /**
     * Reason code 0 binds push, posts a menu-changed event, opens the main screen with NEW_TASK
     * and CLEAR_TOP, and finishes. Code 10007 records the code, shows the image-code row and loads
     * an image. Code 109 opens the reset screen with the current mode and account, then finishes.
     * Any other code does nothing here.
     */
    private void handleLoginResult(int reasonCode, UserAccount data) {
        switch (reasonCode) {
            case 0:
                bindPush();
                RxBus.getInstance().post(new AllFeaturesPresenterImpl.MenuChangedEvent());
                Intent intent = new Intent(this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;

            case 10007:
                errorCode = reasonCode;
                imageCodeLayout.setVisibility(View.VISIBLE);
                refreshImageCode();
                break;

            case 109:
                Intent goReSetPwd = new Intent(this, ResetPwdActivity.class);
                goReSetPwd.putExtra("loginByMobile", loginByMobile);
                goReSetPwd.putExtra("account", data);
                startActivity(goReSetPwd);
                finish();
                break;
        }
    }

    /**
     * Binds push to the stored account; it returns without binding when no profile is stored.
     */
    private void bindPush() {
        UserProfile userProfile = UserProfile.get();
        if (null == userProfile) {
            return;
        }
        AliyunPushManager.bind(userProfile.getUserAccount());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_forgetPwd:
                // 忘记密码
                startActivity(new Intent(this, FindPwdActivity.class));
                break;

            case R.id.iv_seePwd:
                togglePasswordVisibility();
                break;

            case R.id.sdv_imgCode:
                refreshImageCode();
                break;

            case R.id.tv_login:
                if (loginByMobile) {
                    doMobileLogin();
                } else {
                    doPasswordLogin();
                }
                break;

            case R.id.tv_switch:
                switchView();
                break;

            case R.id.accpet_msg:
                // The SMS link also fetches channels for the same number. Both calls return early
                // on an empty phone, and only requestSmsCode shows a toast then.
                requestSmsCode();
                requestChannels();
                break;

            case R.id.channel:
                showChannelDialog();
                break;

            default:
                break;
        }
    }

    /**
     * Hides both panels and shows the one for the other mode. The switch label then names the mode
     * the user can switch back to. The flag flips only after the panel is chosen, and the button
     * is recomputed for the new mode.
     */
    public void switchView() {
        mobileView.setVisibility(View.GONE);
        workNoView.setVisibility(View.GONE);

        if (loginByMobile) {
            switchButton.setText(getResources().getText(R.string.btMobileNo));
            workNoView.setVisibility(View.VISIBLE);
        } else {
            switchButton.setText(getResources().getText(R.string.btWorkNo));
            mobileView.setVisibility(View.VISIBLE);
        }

        loginByMobile = loginByMobile ? false : true;

        refreshLoginBtn(); // 更新登陆按钮
    }

    /**
     * Requests a new image with the arguments "" and "1". A non-null result is drawn as a Bitmap;
     * a null result keeps the old image.
     */
    private void refreshImageCode() {
        HQAppManager.getAppMainDataControl().getImageCode(
                "", "1",
                new ModuleResultCallback() {
                    @Override
                    public void onResult(
                            int reasonCode, String msg, Object data, Object endlessReasonObj
                    ) {
                        if (null != data) {
                            imageCodeView.setImageBitmap((Bitmap) data);

                        }
                    }

                    @Override
                    public boolean isCancelled() {
                        return isActivityDestroyed();
                    }
                });
    }

    /**
     * Changing the transformation method moves the cursor, so the selection is put back at the end
     * of the text before the flag flips.
     */
    private void togglePasswordVisibility() {
        if (passwordVisible) {
            passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
            seePwdIcon.setImageResource(R.mipmap.icon_login_eye);
        } else {
            passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            seePwdIcon.setImageResource(R.mipmap.icon_login_eye_b);
        }

        Editable editable = passwordEdit.getText();
        Selection.setSelection(editable, editable.length());
        passwordVisible = !passwordVisible;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Every watched field change recomputes the button through this one method.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        refreshLoginBtn();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * The null checks cover calls made before initViews has assigned the views. In mobile mode the
     * button also stays off while the channel view is not GONE and no channel is stored in its
     * tag. For example, an 11-digit phone and a 6-digit code with the picker shown but nothing
     * picked leave the button disabled.
     */
    public void refreshLoginBtn() {
        if (!loginByMobile) {// 工号登陆
            if (null != jobNumberEdit && null != passwordEdit && null != loginButton) {
                loginButton.setEnabled(!(TextUtils.isEmpty(jobNumberEdit.getText()) ||
                        TextUtils.isEmpty(passwordEdit.getText())));
                return;
            }
        }

        if (loginByMobile) {// 手机号登陆
            if (null != phoneEdit && null != verificationCodeEdit && null != loginButton) {
                loginButton.setEnabled(!(TextUtils.isEmpty(phoneEdit.getText()) ||
                        TextUtils.isEmpty(verificationCodeEdit.getText()) ||
                        (channelText.getVisibility() != View.GONE && null == channelText.getTag())
                        ));
            }
        }
    }
}
