/*
 * Shows the detail of one balance entry passed in the intent extra "data": it queries commission
 * details for that entry's day, then lists the returned policies above a small key-value summary.
 * onCreate builds the views first and then posts MSG_LOAD to the handler, which calls getData. The
 * query callback stores its result in commiList and posts MSG_REFRESH, and the handler then calls
 * refresh on its own thread. commiList and policyInfoList are shared between the callback and
 * refresh, so refresh reads only what the last callback assigned.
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
import com.dallelix.insurance.modules.mydata.activity.adapter.KeyValueAdapter;
import com.dallelix.insurance.modules.mydata.activity.adapter.PolicyListAdapter;
import com.dallelix.insurance.modules.mydata.datacontrol.MyDataControl;
import com.dallelix.insurance.modules.mydata.jsonbean.CommiDetailForPolicyInfo;
import com.dallelix.insurance.modules.mydata.jsonbean.PolicyInfoListInfo;
import com.dallelix.insurance.modules.mydata.jsonbean.YuEDtoInfo;
import com.dallelix.insurance.util.DateTimeUtils;
import com.dallelix.insurance.util.StatusBarUtil;
import com.dallelix.insurance.util.TextUtil;
import com.dallelix.insurance.widget.ATMostListView;
import com.dallelix.insurance.widget.HomeScrollView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class YueItemDetailActivity extends ActivityBase implements View.OnClickListener {
    private Context context;
    private LinearLayout noDataView;
    MyDataControl dataControl;
    private TextView titleText;
    private TextView rightTitleView;
    private LinearLayout backView;
    private List<PolicyInfoListInfo> policyInfoList;
    private TextView totalView;
    private Handler handler;
    private KeyValueAdapter keyValueAdapter;
    private PolicyListAdapter policyAdapter;
    private ViewGroup titleView;
    private ATMostListView sunDetailList;
    private ATMostListView detailList;
    private YuEDtoInfo yueData;
    private HomeScrollView haveDataView;
    /**
     * Message codes read by MessageHandler: MSG_LOAD starts the query and MSG_REFRESH redraws from
     * commiList.
     */
    private final int MSG_LOAD = 0, MSG_REFRESH = 1;
    private List<CommiDetailForPolicyInfo> commiList = new ArrayList<>();
    private List<Map<String, Object>> dataList = new ArrayList<>();
    private int state = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yue_item_detail);
        showActionBar(false);
        setStatusBarColor();
        context = getApplicationContext();
        handler = new MessageHandler(this);
        dataControl = (MyDataControl) HQAppManager.getModuleDataControl("mydata");
        // May be null; getData then queries with an empty date, and refresh skips the summary
        // rows.
        yueData = (YuEDtoInfo) getIntent().getSerializableExtra("data");
        // initView must run before initData, because refresh, reached through the handler, writes
        // to the views and adapters set up here.
        initView();
        initData();
    }

    public void initView() {
        titleView = findViewById(R.id.titleView);
        // Pads the title bar by the status bar offset so its content starts below the status bar.
        titleView.setPadding(0, StatusBarUtil.getStatusBarOffset(this), 0, 0);
        titleText = titleView.findViewById(R.id.title);
        titleText.setText("详情");
        rightTitleView = titleView.findViewById(R.id.title_right);
        rightTitleView.setVisibility(View.GONE);
        backView = titleView.findViewById(R.id.back);
        totalView = findViewById(R.id.total);
        sunDetailList = findViewById(R.id.sun_detail);
        detailList = findViewById(R.id.detail);
        policyAdapter = new PolicyListAdapter(context);
		keyValueAdapter = new KeyValueAdapter(context);
        haveDataView = findViewById(R.id.have_data);
        noDataView = findViewById(R.id.no_data);
		// The summary list gets key-value rows and the detail list gets policy rows; both stay
		// empty until refresh fills them.
		sunDetailList.setAdapter(keyValueAdapter);
        detailList.setAdapter(policyAdapter);
        backView.setOnClickListener(this);
    }

    public void initData() {
        handler.sendEmptyMessage(MSG_LOAD);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            finish();
        }
    }

	public void refresh() {
		// The callback may store null when the query returns no list; an empty list takes its
		// place, and the screen then shows the no-data view.
		if (commiList == null) {
			commiList = new ArrayList<>();
		}

		// The same list is cleared and reused on each refresh, so policies from an earlier result
		// are not shown twice; the policy adapter holds this list by reference.
		if (policyInfoList == null) {
			policyInfoList = new ArrayList<>();
		} else {
            policyInfoList.clear();
        }

		BigDecimal amountTotal = new BigDecimal(0);
		BigDecimal total = new BigDecimal(0);

		// Gathers the policies of every commission entry into one flat list for the detail
		// adapter.
		for (CommiDetailForPolicyInfo comm : commiList) {
            amountTotal = comm.getWithdrawLimitAmount();
            total = comm.getCommiAmount();
            policyInfoList.addAll(comm.getPolicyInfoList());
        }

        // The data scroll view and the no-data view are toggled as a pair, so exactly one of them
        // is visible.
        if (policyInfoList.size() == 0) {
            haveDataView.setVisibility(View.GONE);
            noDataView.setVisibility(View.VISIBLE);
        } else {
            haveDataView.setVisibility(View.VISIBLE);
            noDataView.setVisibility(View.GONE);
        }

        String amountTotalText = TextUtil.formatMoney(amountTotal + "");
        // A positive amount gets a leading plus sign, so the total reads as a credit.
        if (amountTotal.compareTo(BigDecimal.ZERO) == 1) {
            amountTotalText = "+" + amountTotalText;
        } else if (amountTotal.compareTo(BigDecimal.ZERO) == -1) {
            amountTotalText = "-" + amountTotalText;
        }

        totalView.setText(amountTotalText + "元");
        policyAdapter.setItems(policyInfoList);

        // The policy list is already set at this point; only the three summary rows need the
        // balance entry, so they are skipped when none was passed.
        if (yueData == null) return;
		List<Map<String, String>> items = new ArrayList<>();
		Map<String, String> map = new HashMap<>();
		map.put("left", "类型");
		map.put("right", "佣金生效");
		items.add(map);
		map = new HashMap<>();
		map.put("left", "交易时间");
		map.put("right", yueData.getDetailTime());
		items.add(map);
        map = new HashMap<>();
        map.put("left", "初佣总额");
        // total is the commission amount read in the loop, shown after a currency prefix.
        map.put("right", "¥ " + total);
        items.add(map);
        keyValueAdapter.setItems(items);
    }


    public void getData() {
        String detailTime = "";
        // The entry time is expected as yyyy-MM-dd HH:mm:ss and is cut to the day before querying;
        // with no entry or an empty time the query gets an empty date.
        if (yueData != null && !yueData.getDetailTime().equals("")) {
            detailTime = DateTimeUtils.reformatDate(yueData.getDetailTime(),
                "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
        }

		dataControl.queryCommissionDetail(CommiDetailForPolicyInfo.STATE_YES,
                detailTime,new ModuleLifecycle.ModuleResultCallback() {

            @Override
            public void onResult(int resultCode, String msg, Object data, Object object) {
                // A failed query shows its message but still posts a refresh, so the screen is
                // redrawn from whatever data holds; a null result ends in the no-data view.
                if (resultCode != 0) {
                    TextUtil.showToast(context, msg);
                }

				commiList = (List<CommiDetailForPolicyInfo>) data;
                handler.sendEmptyMessage(MSG_REFRESH);
            }

            @Override
            public boolean isCancelled() {
                // Reports the request as cancelled once the activity has been destroyed.
                return isActivityDestroyed();
            }
        });
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	}

	/**
	 * Runs getData and refresh on the Looper of the thread that created it, which is the main
	 * thread here because it is built in onCreate.
	 */
	public class MessageHandler extends Handler {
		public MessageHandler(YueItemDetailActivity activity) {
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_LOAD:
				    getData();
					break;
				case MSG_REFRESH:
                    refresh();
					break;
			}
		}
	}

}
