/*
 * Second step of setting a transaction password: the first entry arrives as the "password" intent
 * extra, the user retypes six digits in the grid, and the password goes to the server only when
 * both entries match. Work is funnelled through MessageHandler: a matching click posts msgCheck,
 * which calls setPassword, and its success callback posts msgDone, which toasts, sets result 0 and
 * finishes. The grid listener drives the next button's enabled state and background through
 * refresh(boolean), so a click can only happen after a six-character value was stored.
 */
package com.dallelix.insurance.modules.mydata.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallelix.insurance.R;
import com.dallelix.insurance.appbase.ActivityBase;
import com.dallelix.insurance.appbase.HQAppManager;
import com.dallelix.insurance.modulebase.ModuleLifecycle;
import com.dallelix.insurance.modules.mydata.datacontrol.MyDataControl;
import com.dallelix.insurance.modules.usercenter.jsonbean.UserProfile;
import com.dallelix.insurance.util.StatusBarUtil;
import com.dallelix.insurance.util.TextUtil;
import com.dallelix.insurance.widget.GridPasswordView;

public class AffirmPasswordActivity extends ActivityBase implements View.OnClickListener {
    private final int msgCheck = 0;
    private final int msgDone = 1;
    MyDataControl dataControl;
    private ViewGroup titleContainer;
    private TextView titleText;
    private TextView nextButton;
    private LinearLayout backButton;
    private Handler handler;
    private Context context;
    private GridPasswordView passwordView;
    /**
     * First entry, taken from the launching intent; it is the value actually sent to the server.
     */
    private String password;
    /**
     * Last six-character value typed in the grid; shorter input never overwrites it.
     */
    private String secondPassword;
    private UserProfile userProfile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_password);
        showActionBar(false);
        setStatusBarColor();
        context = getApplicationContext();
        // Created in onCreate on the main thread, so its messages, including those posted from the
        // network callback, are handled on that thread.
        handler = new MessageHandler(this);
        dataControl = (MyDataControl) HQAppManager.getModuleDataControl("mydata");
        password = getIntent().getStringExtra("password");
        userProfile = UserProfile.get();

        initView();
    }

    public void initView() {
        titleContainer = findViewById(R.id.titleView);
        // Pads the title bar down by the status bar height so its content starts below the status
        // bar.
        titleContainer.setPadding(0, StatusBarUtil.getStatusBarHeight(this), 0, 0);
        titleText = titleContainer.findViewById(R.id.title);
        titleText.setText("验证身份");
        nextButton = findViewById(R.id.tv_next);
        nextButton.setVisibility(View.VISIBLE);
        backButton = titleContainer.findViewById(R.id.back);
        passwordView = findViewById(R.id.gpv_view);
        passwordView.setListener(new GridPasswordView.OnPasswordChangedListener() {
            @Override
            public void onChanged(String psw) {
                // Exactly six characters enable next; any other length disables it again.
                if (psw.length() == 6) {
                    secondPassword = psw;
                    refresh(true);
                } else {
                    refresh(false);
                }
            }

            @Override
            public void onCompleted(String psw) {

            }
        });
        nextButton.setOnClickListener(this);
        // Starts disabled so next cannot be pressed before six digits are entered.
        nextButton.setEnabled(false);
        backButton.setOnClickListener(this);
    }

    public void refresh(boolean enable) {
        nextButton.setEnabled(enable);
        if (enable) {
            nextButton.setBackground(getResources().getDrawable(R.drawable.bt_pwd_revise_bg));
        } else {
            nextButton.setBackground(getResources().getDrawable(R.drawable.gray2_solid_3));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.tv_next:
                // On a mismatch the grid is cleared for another try; on a match the request is
                // started through the handler rather than called directly.
                if (!secondPassword.equals(password)) {
                    TextUtil.showToast(context, "两次密码不一致，请重输");
                    passwordView.clearPassword();
                } else {
                    handler.sendEmptyMessage(msgCheck);
                }
                break;
        }
    }

    /**
     * Reached only through msgDone after a successful request: toast, result code 0, then close.
     */
    public void refresh() {
        TextUtil.showToast(context, "设置成功");
        setResult(0);
        finish();
    }

    public void setPassword() {
        // Sends the mobile number from the stored UserProfile with the first entry, which equals
        // the retyped value by the time this runs.
        dataControl.setTransPwd(userProfile.getMobile(), password, new ModuleLifecycle.ModuleResultCallback() {
            @Override
            public void onResult(int resultCode, String msg, Object data, Object extra) {
                if (resultCode != 0) {
                    // A null or empty server message falls back to a generic failure text; on
                    // failure the screen stays open and msgDone is not sent.
                    if (msg == null || "".equals(msg)) {
                        msg = "操作失败";
                    }
                    TextUtil.showToast(context, msg);
                    return;
                }
                handler.sendEmptyMessage(msgDone);
            }

            @Override
            public boolean isCancelled() {
                return isActivityDestroyed();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen directly; false is returned for every key and super is not
        // called.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return false;
    }

    public class MessageHandler extends Handler {

        public MessageHandler(AffirmPasswordActivity activity) {
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case msgCheck:
                    setPassword();
                    break;

                case msgDone:
                    refresh();
                    break;

            }

        }

    }

}
