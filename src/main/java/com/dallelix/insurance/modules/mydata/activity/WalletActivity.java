/*
 * Shows a wallet screen with the balance, last and this month's amounts and the HQ coin count,
 * plus entries to the coin, commission, bank card and withdrawal screens. On creation it builds
 * the views and dialogs, then queues two handler messages: one starts the wallet query through the
 * module data control, the other starts the bank card query. A successful wallet query stores the
 * result and posts a refresh message that writes the values into the text views. Withdrawal needs
 * the bank card, the wallet info and a transaction password; otherwise a toast or the password
 * dialog is shown. Returning from any child screen started with request code 0 reloads the wallet
 * data.
 */
package com.dallelix.insurance.modules.mydata.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallelix.insurance.R;
import com.dallelix.insurance.appbase.ActivityBase;
import com.dallelix.insurance.appbase.HQAppManager;
import com.dallelix.insurance.modulebase.ModuleLifecycle;
import com.dallelix.insurance.modules.mydata.datacontrol.MyDataControl;
import com.dallelix.insurance.modules.mydata.jsonbean.BankCardInfo;
import com.dallelix.insurance.modules.mydata.jsonbean.WalletInfo;
import com.dallelix.insurance.util.TextUtil;
import com.dallelix.insurance.widget.dialog.WalletExplainsDialog;
import com.dallelix.insurance.widget.dialog.WalletMsgDialog;
import com.minofen.appbasemodule.ui.ActionBarPanel;

public class WalletActivity extends ActivityBase implements View.OnClickListener {
    MyDataControl dataControl;

    private TextView beforeMonthText;
    private TextView thisMonthText;
    private TextView yueValueText;
    private View hqView;
    private View executoryView;
    private View bankView;
    private ImageView hqIcon;
    private ImageView executoryIcon;
    private ImageView bankIcon;
    private TextView hqTitle;
    private TextView executoryTitle;
    private TextView bankTitle;

    private TextView detailText;
    private TextView withdrawBtn;
    private ImageView yueExplainsIcon;

    private WalletExplainsDialog explainDialog;
    private WalletMsgDialog passwordDialog;

    // 钱包信息和银行卡信息
    private WalletInfo walletInfo;
    private BankCardInfo bankCardInfo;

    private Context appContext;

    private String noBankcardMsg;

    /**
     * Message codes for WalletHandler. As final int fields with constant initializers they are
     * constant expressions, which lets the handler's switch use them as case labels.
     */
    private final int msgLoadData = 0;
    private final int msgRefresh = 1;
    private final int msgLoadBankcard = 2;
    private Handler handler;
    ActionBarPanel.PanelAdapter leftPanel;
    ActionBarPanel.PanelAdapter rightPanel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet);
        showActionBar(true);
        setActionBarTitle("我的钱包");
        setActionBarPanel();
        appContext = getApplicationContext();
        handler = new WalletHandler(this);
        dataControl = (MyDataControl) HQAppManager.getModuleDataControl("mydata");
        initView();
        initData();
    }

    /**
     * An inner, non-static class, so it calls the activity's methods through the enclosing
     * instance; the constructor argument is not stored. The no-argument Handler constructor binds
     * to the creating thread's looper, which is the main thread because onCreate builds it.
     * Unknown codes are ignored.
     */
    public class WalletHandler extends Handler {
        public WalletHandler(WalletActivity activity) {
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case msgLoadData:
                    getData();
                    break;
                case msgRefresh:
                    refresh();
                    break;
                case msgLoadBankcard:
                    getBankcardInfo();
                    break;
            }
        }
    }

    /**
     * The three entries share one row layout, so icon and title are found inside each container by
     * the same ids. Only the HQ row's detail text is made visible. Both dialogs are built once
     * here and reused on every click.
     */
    public void initView() {
        executoryView = findViewById(R.id.wallet_executory);
        hqView = findViewById(R.id.wallet_HQ);
        bankView = findViewById(R.id.wallet_bank);
        hqIcon = hqView.findViewById(R.id.my_img);
        executoryIcon = executoryView.findViewById(R.id.my_img);
        bankIcon = bankView.findViewById(R.id.my_img);
        hqTitle = hqView.findViewById(R.id.my_title);
        executoryTitle = executoryView.findViewById(R.id.my_title);
        bankTitle = bankView.findViewById(R.id.my_title);
        detailText = hqView.findViewById(R.id.detail);
        detailText.setVisibility(View.VISIBLE);
        withdrawBtn = findViewById(R.id.withdraw_btn);
        yueExplainsIcon = findViewById(R.id.yue_explains);
        explainDialog = new WalletExplainsDialog(this, R.style.dialog_normal);
        explainDialog.setTitle("余额说明");
        explainDialog.setExplains(getResources().getString(R.string.yue));

        passwordDialog = new WalletMsgDialog(this, R.style.dialog_normal);
        passwordDialog.setButtonTexts(getResources().getString(R.string.cancel), getResources().getString(R.string.set_password));
        passwordDialog.setMessage(getResources().getString(R.string.no_set_password));
        // Opens the verification screen with request code 0, so on return onActivityResult reloads
        // wallet data and getIsSetTransPwd reflects a newly set password.
        passwordDialog.setRightListener(new WalletMsgDialog.OnRightClickListener() {
            @Override
            public void onRightClick() {
                goSetPassWord();
            }
        });
        yueValueText = findViewById(R.id.yue_value);
        beforeMonthText = findViewById(R.id.before_month);
        thisMonthText = findViewById(R.id.the_month);

        hqView.setOnClickListener(this);
        withdrawBtn.setOnClickListener(this);
        bankView.setOnClickListener(this);
        executoryView.setOnClickListener(this);
        yueExplainsIcon.setOnClickListener(this);
    }

    /**
     * Must run after initView and after the handler is created, because it writes to the views and
     * posts to the handler. The loads run later, when the main looper handles the two queued
     * messages.
     */
    public void initData() {
        executoryIcon.setBackgroundResource(R.mipmap.icon_executory);
        bankIcon.setBackgroundResource(R.mipmap.icon_bank);
        hqIcon.setImageResource(R.mipmap.icon_hqcion);
        hqTitle.setText("HQ币");
        executoryTitle.setText("待生效初佣");
        bankTitle.setText("我的银行卡");
        detailText.setText("0个");
        noBankcardMsg = getResources().getString(R.string.no_bankcard);
        handler.sendEmptyMessage(msgLoadData);
        handler.sendEmptyMessage(msgLoadBankcard);
    }

    /**
     * The left item finishes the screen and the right item opens the balance detail screen. The
     * click callback looks only at the panel type, not at the position.
     */
    public void setActionBarPanel() {
        leftPanel = new ActionBarPanel.PanelAdapter(this, ActionBarPanel.PanelType.LEFT);
        rightPanel = new ActionBarPanel.PanelAdapter(this, ActionBarPanel.PanelType.RIGHT);
        Drawable backIcon = getResources().getDrawable(R.mipmap.icon_back);
        leftPanel.addItem(backIcon, "返回");
        rightPanel.addItem(null, "余额明细");
        // Each panel holds exactly one item, so index 0 is that item.
        rightPanel.setItemVisible(0, true);
        leftPanel.setItemVisible(0, true);
        setActionBarPanel(leftPanel, rightPanel, new ActionBarPanel.PanelAdapter.ItemClickListener() {
            @Override
            public void onItemClick(ActionBarPanel.PanelType type, ActionBarPanel.PanelAdapter panel, View view, int position) {
                if (type == ActionBarPanel.PanelType.RIGHT) {
                    Intent intent = new Intent(WalletActivity.this, YueDetailActivity.class);
                    startActivity(intent);
                } else {
                    finish();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.wallet_HQ:
                startActivity(new Intent(this, MyHqcionActivity.class));
                break;
            case R.id.withdraw_btn:
                // The bank card is checked first, so with neither loaded the user sees only the
                // no-card message.
                if (bankCardInfo == null) {
                    TextUtil.showToast(appContext, noBankcardMsg);
                    break;
                }
                if (walletInfo == null) {
                    TextUtil.showToast(appContext, "未获取到钱包信息");
                    break;
                }
                // With wallet info loaded and the password flag true, the withdrawal screen opens;
                // with the flag false, the dialog offers to set a password instead.
                if (walletInfo.getIsSetTransPwd()) {
                    goWithdraw();
                } else {
                    passwordDialog.show();
                }
                break;
            case R.id.wallet_bank:
                goBankcodeInfo();
                break;
            case R.id.wallet_executory:
                startActivity(new Intent(this, ComissionDetailActivity.class));
                break;
            case R.id.yue_explains:
                explainDialog.show();
                break;
        }
    }

    /**
     * Runs on the main thread through the msgRefresh message. With no wallet info every field
     * shows zero; otherwise each amount is turned into a string and passed to
     * TextUtil.formatMoney, and the coin count gets a suffix, e.g. an amount of 12 shows as "12个".
     */
    public void refresh() {
        if (walletInfo == null) {
            detailText.setText("0个");
            yueValueText.setText("0.00");
            beforeMonthText.setText("0.00");
            thisMonthText.setText("0.00");
            return;
        }
        detailText.setText(walletInfo.getHQBAmount() + "个");
        yueValueText.setText(TextUtil.formatMoney("" + walletInfo.getSumAmount()));
        beforeMonthText.setText(TextUtil.formatMoney("" + walletInfo.getLastAmount()));
        thisMonthText.setText(TextUtil.formatMoney("" + walletInfo.getThisAmount()));
    }

    /**
     * The card travels as a serializable extra under the key "bankCardInfo". Request code 0 means
     * the return reloads only wallet data; bankCardInfo keeps its earlier value.
     */
    public void goBankcodeInfo() {
        if (bankCardInfo == null) {
            TextUtil.showToast(appContext, noBankcardMsg);
            return;
        }
        Intent intent = new Intent(this, MyBankInformationActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("bankCardInfo", bankCardInfo);
        intent.putExtras(bundle);
        startActivityForResult(intent, 0);
    }

    /**
     * Passes the wallet info under the key "walletinfo", which the receiving screen must read with
     * the same spelling.
     */
    public void goWithdraw() {
        Intent intent = new Intent(this, WithdrawActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("walletinfo", walletInfo);
        intent.putExtras(bundle);
        startActivityForResult(intent, 0);
    }


    public void goSetPassWord() {
        Intent intent = new Intent(this, VerificationActivity.class);
        startActivityForResult(intent, 0);
    }

    /**
     * Back finishes the screen directly; false is returned for every key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return false;
    }

    /**
     * On failure the fields are reset to zero here and the message is toasted, while walletInfo
     * keeps any earlier value. On success the result is stored and the view update goes through
     * msgRefresh.
     */
    public void getData() {
        dataControl.queryWallet(new ModuleLifecycle.ModuleResultCallback() {
            @Override
            public void onResult(int code, String message, Object data, Object extra) {
                if (code != 0) {
                    detailText.setText("0个");
                    yueValueText.setText("0.00");
                    beforeMonthText.setText("0.00");
                    thisMonthText.setText("0.00");
                    TextUtil.showToast(appContext, message);
                    return;
                }
                // Assumes a zero code always comes with a WalletInfo as data.
                walletInfo = (WalletInfo) data;
                handler.sendEmptyMessage(msgRefresh);
            }

            @Override
            public boolean isCancelled() {
                // Tells the data control whether the screen has been destroyed, so it can tell
                // that a late result is no longer wanted.
                return isActivityDestroyed();
            }
        });
    }

    public void getBankcardInfo() {
        // Failures are silent: bankCardInfo stays null, so both the withdraw button and the bank
        // card entry show the no-card toast.
        dataControl.queryBankCard(new ModuleLifecycle.ModuleResultCallback() {
            @Override
            public void onResult(int code, String message, Object data, Object extra) {
                if (code != 0) {
                    return;
                }
                bankCardInfo = (BankCardInfo) data;
            }

            @Override
            public boolean isCancelled() {
                return isActivityDestroyed();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every child screen here is started with request code 0, so any return, whatever its
        // result code, queues a fresh wallet load.
        if (requestCode == 0) {
            handler.sendEmptyMessage(msgLoadData);
        }
    }

}
