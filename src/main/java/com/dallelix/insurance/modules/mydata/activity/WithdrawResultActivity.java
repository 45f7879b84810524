/*
 * Shows the outcome of a withdrawal from the WithdrawResultInfo passed in the intent extra "data",
 * as four label/value rows plus a latest-arrival-time notice. onCreate sets up the action bar,
 * loads the bank dictionary, finds the views and then fills them. Each row is an included layout
 * whose item_left and item_right TextViews are filled by setTitle and setValue. The finish button
 * and the back key both close the screen, and the action bar panel either closes it or opens
 * YueDetailActivity, depending on the panel type clicked.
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
import android.widget.TextView;

import com.dallelix.insurance.R;
import com.dallelix.insurance.appbase.ActivityBase;
import com.dallelix.insurance.appbase.HQAppManager;
import com.dallelix.insurance.modules.mydata.datacontrol.MyDataControl;
import com.dallelix.insurance.modules.mydata.jsonbean.WithdrawResultInfo;
import com.dallelix.insurance.util.TextUtil;
import com.minofen.appbasemodule.datadictionary.HQDataDictList;
import com.minofen.appbasemodule.ui.ActionBarPanel;

public class WithdrawResultActivity extends ActivityBase implements View.OnClickListener{
    private Context context;

    MyDataControl dataControl;
    ActionBarPanel.PanelAdapter actionBarPanel;
    private Handler handler;

    private View moneyView;// 提现金额
    private View commissionView;// 手续费
    private View bankNoView;// 提现到
    private View submitTimeView;// 提交时间
    private TextView finishButton;// 完成
    private TextView arriveTimeView;// 提示最晚到账时间

    private final int zeroValue=0;
    /**
     * Used both as the index passed to setItemVisible and as the message code that RefreshHandler
     * maps to refresh().
     */
    private final int oneValue=1;
    private WithdrawResultInfo withdrawInfo;

    private HQDataDictList dataDictList;
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdrawresult);

        showActionBar(true);
        setActionBarTitle("提现");
        setActionBarPanel();

        context=getApplicationContext();
        handler=new RefreshHandler(this);
        dataControl = (MyDataControl) HQAppManager.getModuleDataControl("mydata");
        // May be null when the extra is missing; initData then stops after writing the row titles.
        withdrawInfo = (WithdrawResultInfo) getIntent().getSerializableExtra("data");
        dataDictList = HQDataDictList.instance;
        // The dictionary must be initialised before initData, because initData resolves the bank
        // code through it.
        dataDictList.initData();
        initView();
        initData();
    }

    public void initView(){
        moneyView = findViewById(R.id.money);
        commissionView = findViewById(R.id.commission);
        bankNoView = findViewById(R.id.bank_no);
        submitTimeView = findViewById(R.id.submit_time);
        finishButton = findViewById(R.id.tv_finish);
        arriveTimeView = findViewById(R.id.arriveTime);
        finishButton.setOnClickListener(this);
    }

    /**
     * Titles are written before the null check, so the labels still appear when no withdrawal data
     * arrived.
     */
    public void initData(){
        setTitle(moneyView, "提现金额");
        setTitle(commissionView, "手续费");
        setTitle(bankNoView, "提现到");
        setTitle(submitTimeView, "提交时间");
        if(withdrawInfo == null)
            return;
        String arrive = getResources().getString(R.string.arrivetime);
        // The arrival time is substituted into the format string held in R.string.arrivetime.
        arrive = String.format(arrive, withdrawInfo.getArriveTime());
        arriveTimeView.setText(arrive);
        setValue(moneyView,withdrawInfo.getAmount()+"元");
        setValue(commissionView,withdrawInfo.getFee()+"元");
        String bankName="";
        // Translates the bank code into a display name through the "bankcode" dictionary list.
        bankName=dataDictList.getValue(withdrawInfo.getBankCode(),"bankcode");
        String bankNoStr=getString(R.string.bankname);
        String lastFourBankNo = TextUtil.getLastFourDigits(withdrawInfo.getBankAccount());
       bankNoStr=String.format(bankNoStr,lastFourBankNo);
        // The row reads the bank name, a space, and then the bankname string formatted with the
        // account's last four digits.
        bankName=bankName+" "+bankNoStr;
        setValue(bankNoView, bankName);
        setValue(submitTimeView,withdrawInfo.getOperationsTime());
    }


    public void setActionBarPanel(){
        actionBarPanel = new ActionBarPanel.PanelAdapter(this, ActionBarPanel.PanelType.LEFT);
        Drawable icon = getResources().getDrawable(R.mipmap.icon_back);
        actionBarPanel.addItem(icon,"返回");
        actionBarPanel.setItemVisible(oneValue,true);
        // A RIGHT-panel click opens the balance detail screen; any other panel type just finishes
        // this activity.
        setActionBarPanel(actionBarPanel, null, new ActionBarPanel.PanelAdapter.ItemClickListener() {
            @Override
            public void onItemClick(ActionBarPanel.PanelType type, ActionBarPanel.PanelAdapter adapter, View view, int position) {
                if(type == ActionBarPanel.PanelType.RIGHT){
                    Intent letterIntent = new Intent(WithdrawResultActivity.this, YueDetailActivity.class);
                    startActivity(letterIntent);
                }else {
                    finish();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id=v.getId();
        switch (id){
            case R.id.tv_finish:
                finish();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                break;

            default:
                break;
        }
        return false;
    }

    /**
     * As a non-static inner class it reaches the outer activity implicitly, so the constructor
     * argument is ignored; message code 1 runs refresh().
     */
    public class RefreshHandler extends Handler {
        public RefreshHandler(WithdrawResultActivity activity) {
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case oneValue:
                    refresh();
                    break;
            }
        }
    }

    /**
     * Each row view must contain an item_left TextView; the title is coloured with colorTitle.
     */
    public void setTitle(View v,String title){
        TextView textv= v.findViewById(R.id.item_left);
        textv.setTextColor(getResources().getColor(R.color.colorTitle));
        textv.setText(title);
    }
    /**
     * Same as setTitle but writes the item_right TextView of the row.
     */
    public void setValue(View v,String value){
        TextView textv= v.findViewById(R.id.item_right);
        textv.setTextColor(getResources().getColor(R.color.colorTitle));
        textv.setText(value);
    }

    public void refresh(){

    }
}
