/*
 * Payment-style password dialog: it shows an amount and a commission line, collects a
 * six-character password through a GridPasswordView, and reports it to an OnPasswordListener.
 * setDetails stores the amount and commission values, which onCreate copies into the views once,
 * so it must be called before the dialog is first shown. Touches outside do not close it; the back
 * key, the back layout and the forget link do, and the forget link also notifies its listener.
 */
package com.dallelix.insurance.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallelix.insurance.R;
import com.dallelix.insurance.widget.GridPasswordView;

public class PasswordDialog extends Dialog implements View.OnClickListener {

    OnPasswordListener passwordListener;
    OnForgetListener forgetListener;
    Context context;
    private LinearLayout backLayout;

    private TextView moneyText;
    private TextView feeText;
    private TextView forgetText;

    private GridPasswordView passwordView;
    private String money = "";
    private String commissionRate = "";
    private String commissionPeriod = "";

    public PasswordDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        setCanceledOnTouchOutside(false);
    }

    public void setPasswordListener(OnPasswordListener listener) {

        this.passwordListener = listener;
    }

    public void setForgetListener(OnForgetListener listener) {

        forgetListener = listener;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_password);

        backLayout = findViewById(R.id.back);
        moneyText = findViewById(R.id.money);
        feeText = findViewById(R.id.fee);
        forgetText = findViewById(R.id.forget);
        passwordView = findViewById(R.id.gpv_normal);

        passwordView.setListener(new GridPasswordView.OnPasswordChangedListener() {
            @Override
            public void onChanged(String psw) {
                // The listener fires as soon as a change leaves exactly six characters, so the
                // caller gets the password without a separate confirm step.
                if (psw.length() == 6) {
                    if (passwordListener != null) passwordListener.onPasswordEntered(psw);
                }
            }

            @Override
            public void onCompleted(String psw) {

            }

        });

        backLayout.setOnClickListener(this);
        forgetText.setOnClickListener(this);

        moneyText.setText("¥" + money);
        // Argument order differs from setDetails: the format gets the rate first, then the period.
        String feeStr = String.format(context.getResources().getString(R.string.commission_1), commissionRate, commissionPeriod);
        feeText.setText(feeStr);
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        switch (id) {
            case R.id.back:

                dismiss();
                break;

            case R.id.forget:

                if (forgetListener != null) {
                    forgetListener.onForgetClicked();
                }
                dismiss();
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dismiss();
        }
        // Returning false reports the key as not handled, even though the back key has already
        // dismissed the dialog.
        return false;
    }

    /**
     * Parameters arrive as money, period, rate; later calls do not update views that onCreate
     * already filled.
     */
    public void setDetails(String money, String commissionPeriod, String commissionRate) {
        this.money = money;
        this.commissionPeriod = commissionPeriod;
        this.commissionRate = commissionRate;
    }

    public void clearPassword() {

        // Needs onCreate to have run, since passwordView is only assigned there.
        passwordView.setPassword("");
    }

    public interface OnPasswordListener {
        void onPasswordEntered(String pwd);
    }

    public interface OnForgetListener {
        void onForgetClicked();
    }
}
