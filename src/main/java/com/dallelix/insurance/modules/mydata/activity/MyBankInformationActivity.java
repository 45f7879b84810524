/*
 * Shows one bank card passed in by the launching screen: its bank name from the data dictionary, a
 * masked account number, the holder's name, a bank icon and a link to set or reset the transaction
 * password. onCreate loads the shared singletons and the intent extra before initView binds views
 * and initData fills them, so initData relies on both having run. The eye button flips eyeOpen,
 * and refreshEye swaps between the full account number and the masked text built in initData. The
 * password link opens VerificationActivity.
 */
package com.dallelix.insurance.modules.mydata.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallelix.insurance.R;
import com.dallelix.insurance.appbase.ActivityBase;
import com.dallelix.insurance.appbase.HQAppManager;
import com.dallelix.insurance.modules.mydata.datacontrol.MyDataControl;
import com.dallelix.insurance.modules.mydata.jsonbean.AccountInfo;
import com.dallelix.insurance.modules.mydata.jsonbean.BankCardInfo;
import com.dallelix.insurance.util.StatusBarUtil;
import com.dallelix.insurance.util.TextUtil;
import com.minofen.appbasemodule.datadictionary.HQDataDictList;

public class MyBankInformationActivity extends ActivityBase implements View.OnClickListener {
    MyDataControl dataControl;
    private Context appContext;
    private Resources resources;
    // title and eye toggle
    private ViewGroup titleView;
    private TextView titleText;
    private LinearLayout backButton;
    private LinearLayout eyeButton;
    private ImageView eyeIcon;
    // fields
    private TextView cardNameText;
    private TextView cardCodeText;
    private TextView nameText;
    private TextView passwordText;
    private ImageView bankIcon;
    /**
     * Masked account text built once in initData and reused by refreshEye while the eye is closed;
     * it stays null if no card was passed.
     */
    private String formattedAccount;
    // local data
    private BankCardInfo bankCardInfo;
    private AccountInfo accountInfo;
    private Handler handler;
    private HQDataDictList dataDictList;
    private final int modeHidden = 0;
    private final int modeShown = 1;
    /**
     * Starts false, so the card number first appears masked; each eye tap inverts it.
     */
    private boolean eyeOpen = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mybank);
        showActionBar(false);
        setStatusBarColor();

        appContext = this.getApplicationContext();
        handler = new BankInfoHandler(this);
        dataControl = (MyDataControl) HQAppManager.getModuleDataControl("mydata");
        dataDictList = HQDataDictList.instance;
        dataDictList.initData();
        accountInfo = AccountInfo.get();

        // The card arrives as a serializable extra under "bankCardInfo" and is null when the
        // caller omits it, which initData checks.
        bankCardInfo = (BankCardInfo) getIntent().getSerializableExtra("bankCardInfo");
        resources = appContext.getResources();

        initView();
        initData();
    }

    public void initView() {
        // the title
        titleView = findViewById(R.id.titleView);
        // Top padding equal to the status bar height keeps the title content clear of the status
        // bar.
        titleView.setPadding(0, StatusBarUtil.getStatusBarHeight(this), 0, 0);
        titleText = titleView.findViewById(R.id.title);
        titleText.setText("我的银行卡");

        // the fields
        passwordText = findViewById(R.id.password);
        backButton = titleView.findViewById(R.id.back);
        cardNameText = findViewById(R.id.card_name);
        cardCodeText = findViewById(R.id.card_code);
        nameText = findViewById(R.id.name);
        bankIcon = findViewById(R.id.bank_icon);
        eyeIcon = findViewById(R.id.eye);
        eyeButton = findViewById(R.id.eye_btn);

        passwordText.setOnClickListener(this);
        backButton.setOnClickListener(this);
        eyeButton.setOnClickListener(this);
    }

    public void initData() {
        // Without a card, every field keeps its layout default and formattedAccount stays unset.
        if (bankCardInfo == null) {
            return;
        }
        // Resolves the display name by looking up the card's bank code in the "bankcode"
        // dictionary list.
        String bankName = dataDictList.getValue(bankCardInfo.getBankCode(), "bankcode");
        formattedAccount = TextUtil.maskLastFourDigits(bankCardInfo.getBankAccount());

        // An empty lookup result is replaced by a fixed fallback label, so the bank row is never
        // blank.
        if ("".equals(bankName)) {
            bankName = "未查到所属银行";
        }

        cardNameText.setText(bankName);
        // The masked string is parsed as HTML, so any markup in it is rendered rather than shown
        // as text.
        cardCodeText.setText(Html.fromHtml(formattedAccount));
        nameText.setText(accountInfo.getUserName());

        // A match on either the code or the resolved name selects the dedicated icon; any other
        // bank gets the default icon.
        if (bankCardInfo.getBankCode().equals("0104") || bankName.equals("建设银行")) {
            bankIcon.setImageResource(R.mipmap.ccb);
        } else {
            bankIcon.setImageResource(R.mipmap.icon_bank_default);
        }

        // The link text depends on whether a transaction password already exists: reset when one
        // is set, set otherwise.
        if (bankCardInfo.getIsSetTransPwd()) {
            passwordText.setText(resources.getString(R.string.resettranspassword));
        } else {
            passwordText.setText(resources.getString(R.string.settranspassword));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.password:
                Intent intent = new Intent(this, VerificationActivity.class);
                startActivity(intent);
                break;
            case R.id.eye_btn:
                eyeOpen = !eyeOpen;
                refreshEye();
            default:
                break;

        }
    }

    public void refreshEye() {
        if (eyeOpen) {
            eyeIcon.setImageResource(R.mipmap.eye);
            // An open eye shows the raw account number from the card; a closed eye restores the
            // masked HTML text from initData.
            cardCodeText.setText(bankCardInfo.getBankAccount());
        } else {
            eyeIcon.setImageResource(R.mipmap.close_eye);
            cardCodeText.setText(Html.fromHtml(formattedAccount));
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key closes the screen directly, and the method returns false for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return false;
    }


    public class BankInfoHandler extends Handler {
        public BankInfoHandler(MyBankInformationActivity activity) {
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

            }
        }
    }
}
