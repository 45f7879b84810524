/*
 * Lets a user whose account arrives in the launching intent set a new numeric password, then sends
 * it to the user-center data control. onCreate reads the "loginByMobile" flag and the "account"
 * parcelable before building the action bar and form. submitNewPassword needs account to be
 * non-null, because it reads the password, account name and token from it. Each field is checked
 * when it loses focus and again on submit, where the checks stop at the first failure. A success
 * status from either the modify request or the logout (back arrow or back button) opens
 * LoginActivity with type 1 and finishes this screen.
 */
package com.dallelix.insurance.modules.usercenter.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dallelix.insurance.R;
import com.dallelix.insurance.appbase.ActivityBase;
import com.dallelix.insurance.appbase.HQAppManager;
import com.dallelix.insurance.modulebase.ModuleLifecycle.ModuleResultCallback;
import com.dallelix.insurance.modules.usercenter.jsonbean.UserAccount;
import com.dallelix.insurance.util.ResourceHelper;
import com.dallelix.insurance.util.TextUtil;
import com.dallelix.insurance.widget.ClearEditText;
import com.minofen.appbasemodule.ui.ActionBarPanel;
import com.minofen.appbasemodule.utils.StringUtils;

/**
 * Modify password
 */

public class ResetPwdActivity extends ActivityBase {
    Activity activity;
    ActionBarPanel.PanelAdapter actionBarPanel;
    private View oldPwdView,newPwdView,confirmPwdView;
    private TextView newPwdTitle,confirmPwdTitle,confirmButton;
    /**
     * Read from the intent and defaults to false; when true, a blank stored old password is
     * accepted, and the flag is passed on to modifyPassword.
     */
    private boolean loginByMobile;
    /**
     * Source of the old password, the user name compared in step 5 and the token sent with the
     * request.
     */
    private UserAccount account;
    private ClearEditText newPwdEdit,confirmPwdEdit;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resetpwd);
        activity = this;
        showActionBar(true);
        setActionBarTitle(ResourceHelper.getStringById(R.string.modify_pwd));
        Intent intent = getIntent();
        loginByMobile = intent.getBooleanExtra("loginByMobile",false) ;
        account = intent.getParcelableExtra("account") ;
        setActionBarPanel();
        initView();
    }

    public void initView(){
        // The old-password row is looked up, but no child of it is bound here; the old password
        // comes from account instead.
        oldPwdView = findViewById(R.id.oldPwd);
        newPwdView = findViewById(R.id.newPwd);
        confirmPwdView = findViewById(R.id.confirmPwd);
        // Every row holds children with the same tv_head and et_value ids, so each lookup is
        // scoped to its row view to get that row's own child.
        newPwdTitle = newPwdView.findViewById(R.id.tv_head);
        confirmPwdTitle = confirmPwdView.findViewById(R.id.tv_head);
        newPwdEdit = newPwdView.findViewById(R.id.et_value);
        confirmPwdEdit = confirmPwdView.findViewById(R.id.et_value);
        newPwdTitle.setText(ResourceHelper.getStringById(R.string.newPwd));
        confirmPwdTitle.setText(ResourceHelper.getStringById(R.string.confirmPwd));
        setPwdRule(newPwdEdit);
        setPwdRule(confirmPwdEdit);
        newPwdEdit.setHint(R.string.newPwdHiht);
        confirmPwdEdit.setHint(R.string.confirmPwdHiht);
        confirmButton = findViewById(R.id.tv_confirm);
        bindFocusValidation(newPwdEdit);
        bindFocusValidation(confirmPwdEdit);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitNewPassword();
            }
        });
        // Only the last row's divider is hidden.
        confirmPwdView.findViewById(R.id.divider).setVisibility(View.GONE);
    }

    public void setPwdRule(EditText editText){
        // Digits only, at most 12 characters, and masked. For example, a 13th typed digit is
        // dropped by the LengthFilter.
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
        editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }

    public void setActionBarPanel(){
        actionBarPanel = new ActionBarPanel.PanelAdapter(this, ActionBarPanel.PanelType.LEFT);
        Drawable backDrawable = getResources().getDrawable(R.mipmap.icon_back);
        actionBarPanel.addItem(backDrawable, "返回");
        actionBarPanel.setItemVisible(0,true);
        setActionBarPanel(actionBarPanel, null, new ActionBarPanel.PanelAdapter.ItemClickListener() {
            @Override
            public void onItemClick(ActionBarPanel.PanelType type, ActionBarPanel.PanelAdapter adapter,
                                    View itemView, int pos) {
                // Only index 0 of the left panel, the single back item added above, starts a
                // logout.
                if (type == ActionBarPanel.PanelType.LEFT && pos == 0) {
                    logoutToLogin();
                }
            }
        });
    }

    /**
     * 绑定焦点失去的监听事件
     * 焦点失去时调用校验方法（可改为接口）
     *
     * @param editText
     */
    private void bindFocusValidation(final ClearEditText editText) {
        editText.setOnFocusLostListener(new ClearEditText.FocusLostListener() {
            @Override
            public void onLostFocus(final View view) {
                // A blank field shows no tip when it loses focus; otherwise the rule checker's
                // message is shown as returned.
                if (!StringUtils.isEmpty(editText.getText().toString().trim())) {
                    String str = TextUtil.checkPasswordRule(editText.getText().toString().trim());
                    showTip(str);
                }
            }
        });
    }

    private void logoutToLogin() {

        // Navigation waits for the callback, so a nonzero status leaves the user on this screen;
        // isCancelled returns false so the callback is always reported as wanted.
        HQAppManager.getUserCenterDataControl().logout(new ModuleResultCallback() {
            @Override
            public void onResult(int status, String message, Object data, Object attachment) {
                if (0 == status) {
                    //进登录页
                    Intent intent = new Intent(ResetPwdActivity.this, LoginActivity.class);
                    intent.putExtra("type", 1);
                    startActivity(intent);
                    finish();
                }
            }

            @Override
            public boolean isCancelled() {
                return false;
            }
        });
    }

    @Override
    protected boolean shouldQueryTask() {
        return false;
    }

    @Override
    public void onBackPressed() {
        // Logout is only started here, and the default back handling runs straight after without
        // waiting for its result.
        logoutToLogin();
        super.onBackPressed();
    }

    private void submitNewPassword(){
        String oldPwd = account.getPassword();
        String newPwd = newPwdEdit.getText().toString().trim();
        String confirmPwd = confirmPwdEdit.getText().toString().trim();
        //1.密码输入不允许为空
        if(!loginByMobile&& StringUtils.isEmpty(oldPwd) ||
                StringUtils.isEmpty(newPwd) || StringUtils.isEmpty(confirmPwd)){
            showTip("密码不能为空");
            return;
        }

        //2.二次密码不一致
        if (!newPwd.equals(confirmPwd)){
            showTip("两次密码不一致");
            return;
        }

        //3.新旧密码一致
        if (newPwd.equals(oldPwd)) {
            showTip("新旧密码一致");
            return;
        }

        //4.新密码规则校验
        if (!StringUtils.isEmpty(newPwd)) {
            String str = TextUtil.checkPasswordRule(newPwd);
            if (!StringUtils.isEmpty(str)) {
                showTip(str);
                return;
            }
        }

        //5. 新密码和用户名一致
        String userName = account.getAccount() ;
        // A null or empty account name skips this check.
        if(!TextUtils.isEmpty(userName)){
            if (userName.equals(newPwd)) {
                showTipById(R.string.modify_password_pwd_name_same_error_message);
                return ;
            }
        }

        // The dialog is hidden first in the callback, whatever the status.
        showProgressDialog(true);
        //请求网络
        HQAppManager.getUserCenterDataControl().modifyPassword(oldPwd, newPwd, account.getToken(), loginByMobile, new ModuleResultCallback() {
            @Override
            public void onResult(int resultType, String tipText, Object result, Object arg) {
                showProgressDialog(false);
                // The server tip is shown for every result, but only status 0 leads to the login
                // page.
                showTip(tipText);
                //成功后进入登录页
                if (0 == resultType) {
                    Intent intent = new Intent(ResetPwdActivity.this, LoginActivity.class);
                    intent.putExtra("type", 1);
                    startActivity(intent);
                    finish();
                }
            }

            @Override
            public boolean isCancelled() {
                // Reports whether this screen has been destroyed, so the data control can tell
                // whether the result is still wanted.
                return isActivityDestroyed();
            }
        });
    }
}
