/*
 * Lets the signed-in user change their password by typing the old, new and confirmation values,
 * and shows the account name from UserProfile.get(). onClick sends the forgot-password link to
 * FindPwdActivity and the revise button to submitPasswordChange. submitPasswordChange validates in
 * order, stops at the first failure, then calls modifyPassword with a null token and a false
 * mobile flag. All three fields share the same numeric, 12-character, masked input rule and the
 * same focus-loss rule check. The back arrow, the back key and any request result all close the
 * screen.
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
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dallelix.insurance.R;
import com.dallelix.insurance.appbase.ActivityBase;
import com.dallelix.insurance.appbase.HQAppManager;
import com.dallelix.insurance.modulebase.ModuleLifecycle.ModuleResultCallback;
import com.dallelix.insurance.modules.usercenter.jsonbean.UserProfile;
import com.dallelix.insurance.util.ResourceHelper;
import com.dallelix.insurance.util.TextUtil;
import com.dallelix.insurance.widget.ClearEditText;
import com.minofen.appbasemodule.ui.ActionBarPanel;
import com.minofen.appbasemodule.utils.StringUtils;

/**
 * Modify password
 */

public class RevisePwdActivity extends ActivityBase implements View.OnClickListener{
    Activity activity;
    ActionBarPanel.PanelAdapter actionBarPanel;
    private View oldPwdView,newPwdView,confirmPwdView;
    /**
     * jobNoView shows the account name; forgetPwdLink and reviseButton are both routed through
     * this class's onClick.
     */
    private TextView jobNoView,oldPwdTitle,newPwdTitle,confirmPwdTitle,reviseButton,forgetPwdLink;
    private ClearEditText oldPwdEdit,newPwdEdit,confirmPwdEdit;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_revisepwd);
        activity = this;
        showActionBar(true);
        setActionBarTitle(ResourceHelper.getStringById(R.string.modify_pwd));
        setActionBarPanel();
        // This binds and configures every view, so it must run after setContentView.
        initView();
    }

    private void initView() {
        forgetPwdLink = findViewById(R.id.tv_forgetPwd);
        jobNoView = findViewById(R.id.tv_jobNo);
        oldPwdView = findViewById(R.id.oldPwd);
        newPwdView = findViewById(R.id.newPwd);
        confirmPwdView = findViewById(R.id.confirmPwd);
        // The rows share child ids, so each title and edit lookup is scoped to its own row view.
        oldPwdTitle = oldPwdView.findViewById(R.id.tv_head);
        newPwdTitle = newPwdView.findViewById(R.id.tv_head);
        confirmPwdTitle = confirmPwdView.findViewById(R.id.tv_head);
        oldPwdEdit = oldPwdView.findViewById(R.id.et_value);
        newPwdEdit = newPwdView.findViewById(R.id.et_value);
        confirmPwdEdit = confirmPwdView.findViewById(R.id.et_value);
        oldPwdTitle.setText(ResourceHelper.getStringById(R.string.oldPwd));
        newPwdTitle.setText(ResourceHelper.getStringById(R.string.newPwd));
        confirmPwdTitle.setText(ResourceHelper.getStringById(R.string.confirmPwd));
        oldPwdEdit.setHint(R.string.oldPwdHiht);
        newPwdEdit.setHint(R.string.newPwdHiht);
        confirmPwdEdit.setHint(R.string.confirmPwdHiht);
        forgetPwdLink.setOnClickListener(this);
        setPwdRule(oldPwdEdit);
        setPwdRule(newPwdEdit);
        setPwdRule(confirmPwdEdit);
        reviseButton = findViewById(R.id.tv_revisePwd);
        reviseButton.setOnClickListener(this);
        bindFocusValidation(oldPwdEdit);
        bindFocusValidation(newPwdEdit);
        bindFocusValidation(confirmPwdEdit);
        // The profile is read once here, so the shown account name is not refreshed while the
        // screen stays open.
        UserProfile profile = UserProfile.get();
        jobNoView.setText(profile.getUserAccount());
        confirmPwdView.findViewById(R.id.divider).setVisibility(View.GONE);
    }

    private void setPwdRule(EditText editText){
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
        // Together these give a number keyboard, a 12-character cap and masked text. For example,
        // a 13th digit is rejected.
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
                if (type == ActionBarPanel.PanelType.LEFT && pos == 0) {
                    // Here the back arrow only closes the screen; no logout is made.
                    activity.finish();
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
                // Blank fields are skipped. The old-password field is also run through the rule
                // check on focus loss, although submit checks only the new password against the
                // rule.
                if (!StringUtils.isEmpty(editText.getText().toString().trim())) {
                    String str = TextUtil.checkPasswordRule(editText.getText().toString().trim());
                    showTip(str);
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // KEYCODE_BACK is a static constant read through the event instance. The back key finishes
        // the screen, and false is returned for every key without calling super.
        if(event.KEYCODE_BACK==keyCode){
            finish();
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        // Only the two ids wired in initView reach the listed cases; any other view falls to
        // default and does nothing.
        switch (view.getId()){
            case R.id.tv_forgetPwd:
                Intent intent = new Intent(activity,FindPwdActivity.class);
                startActivity(intent);
                break ;
            case R.id.tv_revisePwd:
                submitPasswordChange();
                break ;
            default:break ;
        }
    }

    private void submitPasswordChange(){
        String oldPwd = oldPwdEdit.getText().toString().trim();
        String newPwd = newPwdEdit.getText().toString().trim();
        String confirmPwd = confirmPwdEdit.getText().toString().trim();
        // Values are trimmed first, so a field holding only spaces counts as empty.
        if(StringUtils.isEmpty(oldPwd) ||
                StringUtils.isEmpty(newPwd) || StringUtils.isEmpty(confirmPwd)){
            showTip("密码不能为空");
            return;
        }

        //二次密码不一致
        if (!newPwd.equals(confirmPwd)){
            showTip("两次密码不一致");
            return;
        }

        //新旧密码一致
        if (oldPwd.equals(newPwd)) {
            showTip("新旧密码不能一致");
            return;
        }

        //密码校验
        String str =  TextUtil.checkPasswordRule(newPwd);
        if (!TextUtils.isEmpty(str)) {
            showTip(str);
            return ;
        }

        showProgressDialog(true);
        //请求网络
        HQAppManager.getUserCenterDataControl().modifyPassword(oldPwd, newPwd, null, false, new ModuleResultCallback() {
            @Override
            public void onResult(int resultType, String tipText, Object result, Object arg) {
                showProgressDialog(false);
                showTip(tipText);
                // The screen closes whatever the result status, after the tip is shown, so a
                // failed change also returns to the previous screen.
                finish();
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
