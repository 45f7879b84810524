/*
 * Lists policies whose first-year commission has not yet taken effect, grouped by month, with a
 * dialog explaining when commission takes effect. Loading goes through MessageHandler: onCreate
 * posts msgLoad, getData queries with state STATE_NO and an empty date, and the callback stores
 * the list and posts msgRefresh so refresh builds rows on the handler's thread. refresh flattens
 * the month groups into itemList, a list of maps tagged with a row type, and hands it to the
 * adapter. The left action-bar item closes the screen and the right one opens the explanation
 * dialog.
 */
package com.dallelix.insurance.modules.mydata.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.dallelix.insurance.R;
import com.dallelix.insurance.appbase.ActivityBase;
import com.dallelix.insurance.appbase.HQAppManager;
import com.dallelix.insurance.modulebase.ModuleLifecycle;
import com.dallelix.insurance.modules.mydata.activity.adapter.CommissionAdapter;
import com.dallelix.insurance.modules.mydata.datacontrol.MyDataControl;
import com.dallelix.insurance.modules.mydata.jsonbean.CommiDetailForPolicyInfo;
import com.dallelix.insurance.modules.mydata.jsonbean.PolicyInfoListInfo;
import com.dallelix.insurance.util.DateTimeUtils;
import com.dallelix.insurance.util.TextUtil;
import com.dallelix.insurance.widget.dialog.WalletExplainsDialog;
import com.minofen.appbasemodule.ui.ActionBarPanel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ComissionDetailActivity extends ActivityBase implements View.OnClickListener {
    private final int msgLoad = 0;
    private final int msgRefresh = 1;
    MyDataControl dataControl;
    ActionBarPanel.PanelAdapter leftPanel;
    ActionBarPanel.PanelAdapter rightPanel;
    private Handler handler;
    private Context context;
    private ImageView noDataView;
    private ListView listView;
    private CommissionAdapter adapter;
    private View footerView;
    /**
     * Replaced by each query result, which may be null; refresh swaps null for an empty list
     * before iterating.
     */
    private List<CommiDetailForPolicyInfo> detailList = new ArrayList<>();
    /**
     * Flat row list for the adapter: title rows carry "month", detail rows carry "dtoInfo", both
     * tagged by "type".
     */
    private List<Map<String, Object>> itemList = new ArrayList<>();
    /**
     * Value of getIsCurrentYear that marks a current-year month, shown without its year.
     */
    private int currentYearCode = 1;
    private WalletExplainsDialog explainDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commission);
        showActionBar(true);
        setActionBarTitle("待生效初年度佣金");
        setActionBarPanel();
        context = getApplicationContext();
        // Created on the main thread, so loading and refreshing both run there.
        handler = new MessageHandler(this);
        dataControl = (MyDataControl) HQAppManager.getModuleDataControl("mydata");
        initView();
        initData();
    }

    public void initView() {
        adapter = new CommissionAdapter(context);
        noDataView = findViewById(R.id.no_data);
        listView = findViewById(R.id.content);
        listView.setAdapter(adapter);

        // Inflated without a parent and attached as a list footer with its divider line hidden.
        footerView = getLayoutInflater().inflate(R.layout.search_item_footer, null);
        footerView.setVisibility(View.VISIBLE);
        footerView.findViewById(R.id.line).setVisibility(View.GONE);
        listView.addFooterView(footerView);

        // Built once here and reused each time the right action-bar item is tapped.
        explainDialog = new WalletExplainsDialog(this, R.style.dialog_normal);
        explainDialog.setTitle("生效说明");
        explainDialog.setExplains("1、长险新单生效日次日可在待生效初佣页面查询初佣额度。\n" +
                "2、长险新单完成回执签收及回访并在犹豫期截止日次日零时佣金生效，次日初佣额度的60%计入往月或本月可提现余额。\n" +
                "3、短险新单生效日次日零时佣金生效，次日初佣额度的60%计入往月或本月可提现余额。\n" +
                "4、长险新单犹豫期内退保后，该单在待生效初佣页面中将不再显示。\n\n" +
                "小贴士：\n" +
                "　　越快完成回执和回访，就能够越快申请提现！");
    }

    public void initData() {
        // Loading starts through the handler, so getData runs after onCreate has returned.
        handler.sendEmptyMessage(msgLoad);
    }


    public void setActionBarPanel() {
        leftPanel = new ActionBarPanel.PanelAdapter(this, ActionBarPanel.PanelType.LEFT);
        Drawable icon = this.getResources().getDrawable(R.mipmap.icon_back);
        leftPanel.addItem(icon, "返回");
        leftPanel.setItemVisible(0, true);

        rightPanel = new ActionBarPanel.PanelAdapter(this, ActionBarPanel.PanelType.RIGHT);
        rightPanel.addItem(null, "说明");
        rightPanel.setItemVisible(2, true);

        // Items are told apart only by panel side; the identifier argument is not used.
        setActionBarPanel(leftPanel, rightPanel, new ActionBarPanel.PanelAdapter.ItemClickListener() {
            @Override
            public void onItemClick(ActionBarPanel.PanelType panelType, ActionBarPanel.PanelAdapter panelAdapter, View v, int identifier) {
                if (panelType == ActionBarPanel.PanelType.LEFT) {
                    finish();
                } else if (panelType == ActionBarPanel.PanelType.RIGHT) {
                    explainDialog.show();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    public void getData() {
        dataControl.queryCommissionDetail(CommiDetailForPolicyInfo.STATE_NO, "", new ModuleLifecycle.ModuleResultCallback() {
            @Override
            public void onResult(int resultCode, String msg, Object data, Object extra) {
                // A failure still falls through: the data is stored and a refresh is posted, so
                // the no-data view can appear.
                if (resultCode != 0) {
                    TextUtil.showToast(context, msg);
                }
                // Unchecked cast; the callback's data is expected to be a list of
                // CommiDetailForPolicyInfo or null.
                detailList = (List<CommiDetailForPolicyInfo>) data;
                handler.sendEmptyMessage(msgRefresh);
            }

            @Override
            public boolean isCancelled() {
                return isActivityDestroyed();
            }
        });
    }

    public void refresh() {
        // Only makes views visible; neither view is hidden here.
        if (detailList == null || detailList.size() == 0) {
            noDataView.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
        }
        if (detailList == null) {
            detailList = new ArrayList<>();
        }
        Map<String, Object> map = new HashMap<>();
        // Each month object yields one title row, then for each of its policies a detail row
        // followed by an empty title row.
        for (CommiDetailForPolicyInfo dto : detailList) {
            List<PolicyInfoListInfo> detailDTOS = dto.getPolicyInfoList();
            String detailMonth = dto.getDetailMonth();
            // Current-year months keep only the part after the first dash plus 月: for "YYYY-05"
            // the dash is at index 4, substring from 5 gives "05", shown as "05月".
            if (dto.getIsCurrentYear() == currentYearCode) {
                if (detailMonth != null && detailMonth.contains("-")) {
                    detailMonth = detailMonth.substring(detailMonth.indexOf("-") + 1, detailMonth.length());
                    detailMonth += "月";
                }
            } else {
                // Other years are parsed as yyyy-MM and formatted with the year, so "YYYY-05"
                // becomes "YYYY年05月".
                java.util.Date date = DateTimeUtils.parseWithPattern(detailMonth, "yyyy-MM");
                detailMonth = DateTimeUtils.formatMillis("yyyy年MM月", date.getTime());
            }
            // A fresh map per row; reusing one would make rows share and overwrite the same
            // entries.
            map = new HashMap<>();
            map.put("type", com.dallelix.insurance.modules.mydata.activity.adapter.YuEDetailAdapter.titleType);
            map.put("month", detailMonth);
            itemList.add(map);
            for (PolicyInfoListInfo detailDTO : detailDTOS) {
                map = new HashMap<>();
                map.put("type", com.dallelix.insurance.modules.mydata.activity.adapter.YuEDetailAdapter.detailType);
                map.put("dtoInfo", detailDTO);
                itemList.add(map);
                // 空月份的标题行用作分隔
                map = new HashMap<>();
                map.put("type", com.dallelix.insurance.modules.mydata.activity.adapter.YuEDetailAdapter.titleType);
                map.put("month", "");
                itemList.add(map);
            }
        }
        // The adapter gets the full row list in one call after all rows are built.
        adapter.setItems(itemList);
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

        public MessageHandler(ComissionDetailActivity activity) {
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case msgLoad:
                    getData();
                    break;

                case msgRefresh:
                    refresh();
                    break;
            }

        }

    }

}
