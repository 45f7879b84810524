/*
 * Drives a withdrawal screen: it shows the wallet balance, loads withdrawal terms, checks the
 * typed amount, and submits a two-stage withdrawal that is guarded by a transaction password. A
 * Handler sequences the load: initData posts stepIdle, which runs getData, and getData's callback
 * posts stepLoadData so refresh fills in the fees, bank and limits. Each text change runs
 * refreshBtn, which calls isShow; isShow validates the input, stores it in amount, and enables or
 * disables the confirm button. Confirming calls setPreWithdraw to obtain an applicationId, then
 * PutTransPwd asks for the password, ValidTransPwd checks it, and on success stepWithdraw runs
 * Withdraw, which opens the result screen.
 */
package com.dallelix.insurance.modules.mydata.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dallelix.insurance.R;
import com.dallelix.insurance.appbase.ActivityBase;
import com.dallelix.insurance.appbase.HQAppManager;
import com.dallelix.insurance.modulebase.ModuleLifecycle.ModuleResultCallback;
import com.dallelix.insurance.modules.mydata.datacontrol.MyDataControl;
import com.dallelix.insurance.modules.mydata.jsonbean.PreWithdrawInfo;
import com.dallelix.insurance.modules.mydata.jsonbean.WalletInfo;
import com.dallelix.insurance.modules.mydata.jsonbean.WithdrawInfo;
import com.dallelix.insurance.modules.mydata.jsonbean.WithdrawResultInfo;
import com.dallelix.insurance.util.TextUtil;
import com.dallelix.insurance.widget.dialog.PasswordDialog;
import com.dallelix.insurance.widget.dialog.WalletExplainsDialog;
import com.dallelix.insurance.widget.dialog.WalletMsgDialog;
import com.minofen.appbasemodule.datadictionary.HQDataDictList;
import com.minofen.appbasemodule.ui.ActionBarPanel;

import java.math.BigDecimal;
import java.text.DecimalFormat;

/**
 * Every clickable view on the screen is routed to onClick, which switches on the view id.
 */
public class WithdrawActivity extends ActivityBase implements View.OnClickListener {

    private ImageView bankIcon;
    private TextView bankNameView, bankPoint, balanceView, commissionView, ensureButton;
    private EditText amountInput;
    private ImageView deleteButton;
    private TextView allWithdrawalView;
    private View yueItem, hqItem;
    private ImageView yueSelectIcon, hqSelectIcon;
    private TextView yueValue, hqValue, commissionAnView;
    private LinearLayout feeLayout;
    /**
     * 弹窗
     */
    private WalletExplainsDialog rulesDialog;//提现规则
    private PasswordDialog passwordDialog;//密码界面
    private WalletMsgDialog retryDialog;//错误提示窗口

    ActionBarPanel.PanelAdapter leftPanel, rightPanel;

    MyDataControl mydataControl;
    private HQDataDictList dataDictList;

    private Context context;

    /**
     * Read from the launching Intent's "walletinfo" extra; it supplies the balance used for
     * display, validation and the withdraw-all button.
     */
    private WalletInfo walletInfo;
    /**
     * Stays null until queryWithdraw succeeds, and the text watcher, refresh and isShow return
     * early while it is null; its feeType is also changed in place by the fee-option clicks and by
     * refresh.
     */
    private WithdrawInfo withdrawInfo;
    private PreWithdrawInfo preWithdrawInfo;
    private WithdrawResultInfo withdrawResultInfo;
    private Handler handler;

    /**
     * Overwritten by every isShow call, so it always holds the last validated input text, and
     * setPreWithdraw sends exactly that string.
     */
    private String amount;//提现金额
    /**
     * Set by a successful preWithdraw response; the stepWithdraw branch refuses to continue while
     * it is null or empty.
     */
    private String applicationId;//预提现申请编号
    private String commissionText;//手续费文本内容
    private String balanceText;//余额展示内容
    /**
     * Starts as an empty string so that isShow can format the over-limit message before refresh
     * has looked up the bank name.
     */
    private String bankNameText = "";//银行名称文本内容
    private String passwordFalseFormat;//密码错误格式


    /**
     * Used as Message.what values for WithdrawHandler; stepPreWithdraw has a handler case, but
     * nothing in this class posts it.
     */
    private final int stepIdle = 0;
    private final int stepLoadData = 1;
    private final int stepPreWithdraw = 2;
    private final int stepWithdraw = 3;

    /**
     * Remaining password tries, worked out from the server's attemptNums and decremented after
     * each failure; the retry button reads it to decide whether to close the password dialog.
     */
    private int remainingAttempts = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw);
        showActionBar(true);
        setActionBarTitle("提现");
        setActionBarPanel();

        // Holds the application context, so the toasts shown in callbacks do not depend on this
        // activity's window.
        context = getApplicationContext();

        // Built on the main thread in onCreate, so with the platform's default Looper its messages
        // run on the UI thread, where refresh and the other view updates must happen.
        handler = new WithdrawHandler(this);
        mydataControl = (MyDataControl) HQAppManager.getModuleDataControl("mydata");
        dataDictList = HQDataDictList.instance;
        dataDictList.initData();

        // Read before initView and initData, because initData formats the balance from it.
        walletInfo = (WalletInfo) getIntent().getSerializableExtra("walletinfo");

        initView();

        initData();
    }

    public void initView() {
        bankIcon = findViewById(R.id.bank_icon);
        bankNameView = findViewById(R.id.bank_name);
        bankPoint = findViewById(R.id.bank_point);
        balanceView = findViewById(R.id.yue_piont);
        commissionView = findViewById(R.id.commission_tv);
        ensureButton = findViewById(R.id.tv_ensure);
        amountInput = findViewById(R.id.rmb_value);
        deleteButton = findViewById(R.id.del);
        allWithdrawalView = findViewById(R.id.all_withdrawal);
        yueItem = findViewById(R.id.yue);
        hqItem = findViewById(R.id.hq);
        // Both fee options use the same row layout, so each row's child views are found inside
        // that row rather than through the activity.
        initItem(yueItem, "余额支付");
        initItem(hqItem, "HQ币抵扣");

        yueSelectIcon = yueItem.findViewById(R.id.select_icon);
        hqSelectIcon = hqItem.findViewById(R.id.select_icon);
        yueValue = yueItem.findViewById(R.id.item_right);
        hqValue = hqItem.findViewById(R.id.item_right);
        feeLayout = findViewById(R.id.fee_layout);
        commissionAnView = findViewById(R.id.commission_tv_an);

        rulesDialog = new WalletExplainsDialog(this, R.style.dialog_normal);//提现规则
        rulesDialog.setTitle("提现规则");

        retryDialog = new WalletMsgDialog(this, R.style.dialog_normal);

        retryDialog.setButtonTexts(getResources().getString(R.string.retry),
                getResources().getString(R.string.wallet_forgetpassword));

        // Both dialog buttons are wired once here; PutTransPwd and ValidTransPwd later change only
        // the texts and content.
        retryDialog.setRightListener(new WalletMsgDialog.OnRightClickListener() {
            @Override
            public void onRightClick() {
                goSetPassWord();//重置密码跳转页面
            }
        });

        retryDialog.setLeftListener(new WalletMsgDialog.OnLeftClickListener() {
            @Override
            public void onLeftClick() {
                // Falls below zero only after the lockout branch in ValidTransPwd has decremented
                // 0 to -1, so only after a lockout does retry also close the password dialog;
                // otherwise the dialog stays open for another try.
                if (remainingAttempts < 0) {//超过设定次数
                    passwordDialog.dismiss();
                }
            }
        });

        // Calling setText inside onTextChanged fires this watcher again with the corrected text,
        // so each rule below may run again on its own output before afterTextChanged enables or
        // disables the button.
        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Until the terms load, the input is not normalised and the delete button is not
                // toggled, though afterTextChanged still runs and keeps the button disabled.
                if (withdrawInfo == null) return;


                // Limits input to two decimal places: for "12.345" the dot is at index 2 and
                // 6-1-2=3 digits follow it, so the text is cut to index 5, giving "12.34", and the
                // cursor moves to the end.
                if (s.toString().contains(".") && s.length() - 1 - s.toString().indexOf(".") > 2) {
                    s = s.toString().subSequence(0, s.toString().indexOf(".") + 3);
                    amountInput.setText(s);
                    amountInput.setSelection(s.length());
                }

                // A lone "." becomes "0." with the cursor after the dot at position 2.
                if (s.toString().trim().substring(0).equals(".")) {
                    s = "0" + s;
                    amountInput.setText(s);
                    amountInput.setSelection(2);
                }

                // Removes a leading zero that is not followed by a dot: "05" is reset to "0",
                // while "0.5" is kept.
                if (s.toString().startsWith("0") && s.toString().trim().length() > 1) {
                    if (!s.toString().substring(1, 2).equals(".")) {
                        amountInput.setText(s.subSequence(0, 1));
                        amountInput.setSelection(1);
                        return;
                    }
                }
                // Shows the clear button only while there is text to clear.
                if (amountInput.getText().toString().equals("")) {
                    deleteButton.setVisibility(View.GONE);
                } else {
                    deleteButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Validation runs after every edit, including the programmatic ones made by the
                // delete and withdraw-all buttons.
                refreshBtn();
            }
        });

        // The button starts disabled; refreshBtn enables it only once isShow accepts the amount.
        ensureButton.setEnabled(false);

        deleteButton.setOnClickListener(this);
        ensureButton.setOnClickListener(this);
        yueItem.setOnClickListener(this);
        hqItem.setOnClickListener(this);
        allWithdrawalView.setOnClickListener(this);
    }

    public void initData() {
        if (walletInfo != null) {
            // The balance is shown only when the Intent carried a wallet; the rest of the screen
            // waits for the handler-driven load.
            balanceText = String.format(getString(R.string.yue_piont), walletInfo.getSumAmount());
            balanceView.setText(balanceText);
        }

        passwordFalseFormat = getResources().getString(R.string.password_false);

        // Starts the load through the handler rather than calling getData directly, so it runs as
        // a queued message on the UI thread.
        handler.sendEmptyMessage(stepIdle);
    }

    public void setActionBarPanel() {
        leftPanel = new ActionBarPanel.PanelAdapter(this, ActionBarPanel.PanelType.LEFT);
        rightPanel = new ActionBarPanel.PanelAdapter(this, ActionBarPanel.PanelType.RIGHT);
        Drawable backIcon = getResources().getDrawable(R.mipmap.icon_back);
        leftPanel.addItem(backIcon, "返回");
        rightPanel.addItem(null, "提现规则");
        rightPanel.setItemVisible(0, true);
        leftPanel.setItemVisible(0, true);

        setActionBarPanel(leftPanel, rightPanel, new ActionBarPanel.PanelAdapter.ItemClickListener() {
            @Override
            public void onItemClick(ActionBarPanel.PanelType panelType, ActionBarPanel.PanelAdapter panelAdapter, View view, int i) {
                // The right panel holds only the rules item and the left panel only the back item,
                // so the panel type alone decides the action.
                if (panelType == ActionBarPanel.PanelType.RIGHT) {
                    rulesDialog.show();
                } else {
                    finish();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.yue:
                hqSelectIcon.setImageResource(R.mipmap.icon_user_select_n);
                yueSelectIcon.setImageResource(R.mipmap.icon_user_select_c);
                // Records the chosen fee payment on the loaded terms object, which setPreWithdraw
                // and PutTransPwd read later; refreshBtn then re-checks, because isShow rejects a
                // null fee type.
                withdrawInfo.feeType = WithdrawInfo.TYPE_YUE;
                refreshBtn();
                break;
            case R.id.hq:
                hqSelectIcon.setImageResource(R.mipmap.icon_user_select_c);
                yueSelectIcon.setImageResource(R.mipmap.icon_user_select_n);
                withdrawInfo.feeType = WithdrawInfo.TYPE_HQ;
                refreshBtn();
                break;
            case R.id.del:
                amountInput.setText("");
                break;
            case R.id.tv_ensure:
                setPreWithdraw();
                break;
            case R.id.all_withdrawal:
                // Fills the input with the full balance, and the text watcher then trims it to two
                // decimals and validates it like typed input.
                amountInput.setText(walletInfo.getSumAmount() + "");
                break;
        }
    }

    /**
     * Builds a fresh password dialog for each attempt, showing the amount, fee and a label for the
     * fee type; a fee type that matches neither constant, such as the free type, gets an empty
     * label.
     */
    public void PutTransPwd() {
        String feeType = "";
        if (withdrawInfo.getFeeType().equals(WithdrawInfo.TYPE_HQ)) {
            feeType = "HQ币抵扣";
        } else if (withdrawInfo.getFeeType().equals(WithdrawInfo.TYPE_YUE)) {
            feeType = "余额抵扣";
        }

        passwordDialog = new PasswordDialog(this, R.style.dialog_normal);

        passwordDialog.setForgetListener(new PasswordDialog.OnForgetListener() {
            @Override
            public void onForgetClicked() {
                goSetPassWord();
            }
        });

        // Uses the amount stored by the last isShow, so it matches the amount sent with the
        // pre-withdraw request.
        passwordDialog.setDetails(amount, withdrawInfo.getFee(), feeType);
        passwordDialog.setCanceledOnTouchOutside(false);
        passwordDialog.setPasswordListener(new PasswordDialog.OnPasswordListener() {
            @Override
            public void onPasswordEntered(String pwd) {
                ValidTransPwd(pwd);
            }
        });

        passwordDialog.show();


        // The window settings are applied after show(), so they change the displayed window: no
        // decor padding, bottom gravity, and the full screen width and height.
        Window dialogWindow = passwordDialog.getWindow();
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.FILL_PARENT;
        lp.height = WindowManager.LayoutParams.FILL_PARENT;

        dialogWindow.setAttributes(lp);
    }

    /**
     * Checks the transaction password through validTransPwd. A failure response carries attemptNums
     * as JSON.
     */
    public void ValidTransPwd(String password) {

        // The entered password goes to the data control; failures are reported through
        // retryDialog, and success moves on through the handler.
        mydataControl.validTransPwd(password, new ModuleResultCallback() {
            @Override
            public void onResult(int status, String msg, Object param, Object context) {
                if (status != 0) {
                    JSONObject errorObj = JSONObject.parseObject((String) param);
                    remainingAttempts = errorObj.getInteger("attemptNums");

                    // Converts the server count to tries left out of five, as the lockout text
                    // says: attemptNums 2 gives 3, while attemptNums 5 gives 0 and takes the
                    // lockout branch.
                    remainingAttempts = 5 - remainingAttempts;

                    String waring = String.format(passwordFalseFormat, remainingAttempts);

                    retryDialog.show();
                    // Above zero the formatted warning is shown; at zero or below the labels
                    // change to acknowledge and reset-password along with the lockout text, and
                    // those labels stay on the dialog afterwards.
                    if (remainingAttempts > 0) {//未超出设定次数
                        //密码错误！
                        retryDialog.setContentText(waring);
                    } else {//超出设定次数
                        retryDialog.setButtonTexts("我知道了", "重置密码");
                        retryDialog.setContentText("您已经连续5次输入错误，\n请2个小时后重试");
                    }
                    // After the decrement, a lockout leaves -1, which is the value the retry
                    // listener checks for.
                    remainingAttempts--;
                    passwordDialog.clearPassword();
                } else {
                    // Goes on through the handler, whose stepWithdraw case checks applicationId
                    // before submitting.
                    handler.sendEmptyMessage(stepWithdraw);//到下一步
                }

            }

            @Override
            public boolean isCancelled() {
                return WithdrawActivity.this.isActivityDestroyed();
            }
        });
    }

    /**
     * Sends the result object as the "data" extra and finishes this screen, so back from the
     * result screen does not return to the filled-in form.
     */
    public void toResultView() {
        Intent intent = new Intent(this, WithdrawResultActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", withdrawResultInfo);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }


    public void goSetPassWord() {
        Intent intent = new Intent(this, VerificationActivity.class);
        // Opens the verification screen with request code 0; it is reached from both the retry
        // dialog and the password dialog's forget link.
        startActivityForResult(intent, 0);
    }

    public void refresh() {

        // refresh is reached only from the stepLoadData message, which is posted after
        // withdrawInfo is set.
        if (withdrawInfo == null) return;

        commissionText = getResources().getString(R.string.commission);
        commissionText = String.format(commissionText, withdrawInfo.getFee());//手续费文本内容

        // A balance under 1 shows the red insufficient-funds tip in place of the fee text,
        // matching the rule that a withdrawal must be at least 1.
        if (walletInfo.getSumAmount().compareTo(new BigDecimal(1)) < 0) {
            String tips = getResources().getString(R.string.withdraw3);
            commissionView.setVisibility(View.VISIBLE);
            commissionView.setTextColor(getResources().getColor(R.color.red));
            commissionView.setText(tips);
        } else if (withdrawInfo.getFreeCount() == 0) {
            feeLayout.setVisibility(View.VISIBLE);
            String fee = String.format(getString(R.string.commission_1), "", withdrawInfo.getFee());
            commissionAnView.setText(fee);
            yueValue.setText(withdrawInfo.getFee() + "元");
            // Parses the fee and rate strings as doubles and formats the result with no decimals,
            // for example fee "2" and rate "10" give 20.0 and show "20个"; DecimalFormat rounds
            // half-even by default.
            double hq = Double.valueOf(withdrawInfo.getFee()) * Double.valueOf(withdrawInfo.getFeeRate());
            DecimalFormat fnum = new DecimalFormat("######0");
            hqValue.setText(fnum.format(hq) + "个");

            commissionView.setVisibility(View.GONE);
        } else {
            commissionView.setVisibility(View.VISIBLE);
            feeLayout.setVisibility(View.GONE);
            // While free withdrawals remain, the fee type is set to free here, so isShow can pass
            // its null fee-type check without a click on a fee option.
            withdrawInfo.feeType = WithdrawInfo.TYPE_FREE;
            // Used count is the free ceiling minus the free count: freeEnd 3 and freeCount 1 show
            // 2 used.
            int count = Integer.valueOf(withdrawInfo.getFreeEnd()) - Integer.valueOf(withdrawInfo.getFreeCount());
            commissionText = "每月前" + withdrawInfo.getFreeEnd() + "笔免手续费，已用<font color='#00a4ff'>" + count + "</font> 笔";
            commissionView.setTextColor(getResources().getColor(R.color.occContent));
            commissionView.setText(Html.fromHtml(commissionText));
        }

        // Looks up the display name for the bank code in the "bankcode" dictionary; the same name
        // is reused by the limit texts and by isShow.
        bankNameText = dataDictList.getValue(withdrawInfo.getBankCode(), "bankcode");
        String string = String.format(getString(R.string.bankname), TextUtil.getLastFourDigits(withdrawInfo.getBankAccount()));
        bankNameView.setText(bankNameText + " " + string);

        String rules = "1、提现是您可线上申请从可提现余额中支取部分转账至您的工资卡中。" +
                "每笔初佣生效后次日，其金额的60%可以通过APP申请提现。\n" +
                "2、单次提现金额需≥1元。\n" +
                "3、提现申请需支付手续费：每月第" + withdrawInfo.getFreeStart() + "笔到" + withdrawInfo.getFreeEnd() + "笔免费，" +
                "第" + withdrawInfo.getChargeStart() + "笔到" + withdrawInfo.getChargeEnd() + "笔收取手续费" + withdrawInfo.getChargeFee() + "元，" +
                "第" + withdrawInfo.getStableStart() + "笔起收取手续费" + withdrawInfo.getStableFee() + "元。\n" +
                "4、可使用余额支付或HQ币支付\n" +
                "5、提现申请提交后，预计下一工作日到账，如遇提现失败情况，请线下联系机构管理员处理。";

        rulesDialog.setExplains(rules);

        String other = "";

        // A limit of "0" is treated as unset, so the message names both limits, only the daily
        // one, or only the single one; with neither set the hint is hidden and its text becomes
        // empty.
        if (!withdrawInfo.getAmountLimitOne().equals("0") && !withdrawInfo.getAmountLimitDate().equals("0")) {
            other = String.format(getResources().getString(R.string.xiane), bankNameText, withdrawInfo.getAmountLimitOne(), withdrawInfo.getAmountLimitDate());
        } else {
            if (!withdrawInfo.getAmountLimitDate().equals("0")) {
                other = String.format(getResources().getString(R.string.xiane2), bankNameText, withdrawInfo.getAmountLimitDate());
            } else {
                if (!withdrawInfo.getAmountLimitOne().equals("0")) {
                    other = String.format(getResources().getString(R.string.xiane1), bankNameText, withdrawInfo.getAmountLimitOne());
                } else {
                    bankPoint.setVisibility(View.GONE);
                }
            }
        }

        bankPoint.setText(other);

        // Either the code or the looked-up name selects the specific bank icon; any other bank
        // gets the default icon.
        if (withdrawInfo.getBankCode().equals("0104") || bankNameText.equals("建设银行")) {
            bankIcon.setImageResource(R.mipmap.ccb);
        } else {
            bankIcon.setImageResource(R.mipmap.icon_bank_default);
        }
    }

    public void initItem(View view, String leftText) {

        TextView left = view.findViewById(R.id.item_left);

        left.setText(leftText);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity directly, and false is still returned for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }

        return false;
    }

    /**
     * As an inner class, the handler reaches the activity's methods and fields through its outer
     * instance; the constructor argument is not stored.
     */
    public class WithdrawHandler extends Handler {

        public WithdrawHandler(WithdrawActivity activity) {

        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // stepIdle loads data, and its callback posts stepLoadData to fill the screen.
                // stepWithdraw is posted once the password check passes.
                case stepIdle:
                    getData();
                    break;
                case stepLoadData:
                    refresh();
                    break;
                case stepPreWithdraw:
                    setPreWithdraw();
                    break;
                case stepWithdraw:
                    // Guards the final submit, so a missing data control or pre-withdraw id gives
                    // a failure toast and clears the password entry.
                    if (mydataControl == null || applicationId == null || applicationId.equals("")) {
                        TextUtil.showToast(context, "提现失败");
                        passwordDialog.clearPassword();
                    } else {
                        Withdraw();
                    }
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * 初始化数据方法
     */
    public void getData() {
        // On failure, only a toast is shown and withdrawInfo stays null, so the screen keeps its
        // inputs inactive.
        mydataControl.queryWithdraw(new ModuleResultCallback() {
            @Override
            public void onResult(int status, String msg, Object param, Object context) {
                if (status != 0) {
                    TextUtil.showToast(WithdrawActivity.this.context, "数据获取失败");
                    return;
                }
                withdrawInfo = (WithdrawInfo) param;
                // Posts rather than calls refresh, so the view updates run as a UI-thread message.
                handler.sendEmptyMessage(stepLoadData);
            }

            @Override
            public boolean isCancelled() {
                return WithdrawActivity.this.isActivityDestroyed();
            }
        });
    }

    public void setPreWithdraw() {
        // Builds a new request each time from the last validated amount and the loaded fee, fee
        // type and bank details.
        preWithdrawInfo = new PreWithdrawInfo();
        preWithdrawInfo.amount = amount;
        preWithdrawInfo.fee = withdrawInfo.getFee();
        preWithdrawInfo.feeType = withdrawInfo.getFeeType();
        preWithdrawInfo.bankCode = withdrawInfo.getBankCode();
        preWithdrawInfo.back_account = withdrawInfo.getBankAccount();

        mydataControl.preWithdraw(preWithdrawInfo, new ModuleResultCallback() {
            @Override
            public void onResult(int status, String msg, Object param, Object context) {
                if (status != 0) {
                    // Server errors reuse the password-retry dialog with the acknowledge and
                    // reset-password labels, so its retry listener still applies.
                    retryDialog.setMessage(msg);
                    retryDialog.setButtonTexts("我知道了", "重置密码");
                    retryDialog.show();
                    return;
                }
                JSONObject obj = JSONObject.parseObject((String) param);

                // The id from the response is kept for Withdraw, and the password dialog opens
                // only after it arrives.
                applicationId = obj.getString("applicationId");
                PutTransPwd();
            }

            @Override
            public boolean isCancelled() {
                return WithdrawActivity.this.isActivityDestroyed();
            }
        });
    }

    public void Withdraw() {
        // The final step asks for the result of the saved application; on failure it shows the
        // server message and clears the password so another try can be made.
        mydataControl.queryWithdrawResult(applicationId, new ModuleResultCallback() {
            @Override
            public void onResult(int status, String msg, Object param, Object context) {
                if (status != 0) {
                    TextUtil.showToast(WithdrawActivity.this.context, msg);
                    passwordDialog.clearPassword();
                    return;
                }

                // Stored in a field because toResultView reads it from there.
                withdrawResultInfo = (WithdrawResultInfo) param;

                toResultView();

            }

            @Override
            public boolean isCancelled() {
                return WithdrawActivity.this.isActivityDestroyed();
            }
        });

    }

    /**
     * 校验输入金额并更新提示文字
     *
     * @return 是否允许提交提现
     */
    public Boolean isShow() {
        // Before the terms load, every input is rejected, so the button stays disabled.
        if (withdrawInfo == null) return false;
        // Captures the input as the amount to submit; since every check below returns early,
        // amount may also hold a rejected value.
        amount = amountInput.getText().toString();

        if (amount == null || amount.equals("")) {
            String tips = getResources().getString(R.string.withdraw);
            commissionView.setVisibility(View.VISIBLE);
            commissionView.setTextColor(getResources().getColor(R.color.red));
            commissionView.setText(tips);
            commissionAnView.setVisibility(View.GONE);
            return false;
        }

        BigDecimal mAmount = new BigDecimal(amount);
        // The single-withdrawal limit is scaled by 10000: a limit of "5" gives 50000.
        BigDecimal amountLimit = new BigDecimal(withdrawInfo.getAmountLimitOne()).multiply(new BigDecimal(10000));

        // The checks run in order: empty, under 1, over the balance, over the bank limit; each one
        // shows its own red tip and hides the fee line.
        if (mAmount.compareTo(new BigDecimal(1)) < 0) {
            String tips = getResources().getString(R.string.withdraw);
            commissionView.setVisibility(View.VISIBLE);
            commissionView.setTextColor(getResources().getColor(R.color.red));
            commissionView.setText(tips);
            commissionAnView.setVisibility(View.GONE);
            return false;
        }

        if (mAmount.compareTo(walletInfo.getSumAmount()) > 0) {
            String tips = getResources().getString(R.string.withdraw2);
            commissionView.setVisibility(View.VISIBLE);
            commissionView.setTextColor(getResources().getColor(R.color.red));
            commissionView.setText(tips);
            commissionAnView.setVisibility(View.GONE);
            return false;
        }

        // A "0" limit gives an amountLimit of 0, so every amount passes this outer test, and the
        // inner check then skips the error, which leaves the amount unlimited.
        if (mAmount.compareTo(amountLimit) > 0) {
            if (!withdrawInfo.getAmountLimitOne().equals("0")) {

                String other = String.format(getResources().getString(R.string.withdraw4), bankNameText, withdrawInfo.getAmountLimitOne());

                commissionView.setVisibility(View.VISIBLE);
                commissionView.setTextColor(getResources().getColor(R.color.red));
                commissionView.setText(other);
                commissionAnView.setVisibility(View.GONE);
                return false;
            }
        }

        commissionAnView.setVisibility(View.VISIBLE);

        // While withdrawals are charged, the fee options panel carries the fee, so the tip line is
        // hidden; otherwise it shows the free-count text built by refresh.
        if (withdrawInfo.getFreeCount() == 0) {
            commissionView.setVisibility(View.GONE);
        }
        commissionView.setTextColor(getResources().getColor(R.color.occContent));
        commissionView.setText(Html.fromHtml(commissionText));

        // Also fails while a fee is charged and neither payment option has been picked yet.
        if (withdrawInfo.getFeeType() == null) {
            return false;
        }

        return true;
    }

    /**
     * Keeps the button's enabled state and its background in step with the result of isShow.
     */
    public void refreshBtn() {
        if (isShow()) {
            ensureButton.setEnabled(true);
            ensureButton.setBackground(getResources().getDrawable(R.drawable.bt_pwd_revise_bg));
        } else {
            ensureButton.setEnabled(false);
            ensureButton.setBackground(getResources().getDrawable(R.drawable.gray2_solid_3));
        }
    }


}
