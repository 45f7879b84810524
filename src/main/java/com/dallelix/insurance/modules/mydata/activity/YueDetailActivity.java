/*
 * Lists balance transactions grouped by month, filtered by a year/month choice and a transaction
 * type picked in a drop-down panel. onCreate builds the views and adapters, and initData fills the
 * year and type lists and posts message 0. MessageHandler turns message 0 into getData, which
 * queries MyDataControl with the current type key and start date. The result callback stores the
 * list and posts message 1, and refresh then flattens it into title and detail rows for
 * YuEDetailAdapter. A month or type pick closes the panel, updates the filter fields and posts
 * message 0 again, so every change triggers a new query.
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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallelix.insurance.R;
import com.dallelix.insurance.appbase.ActivityBase;
import com.dallelix.insurance.appbase.HQAppManager;
import com.dallelix.insurance.modulebase.ModuleLifecycle;
import com.dallelix.insurance.modules.mydata.activity.adapter.MonthAdapter;
import com.dallelix.insurance.modules.mydata.activity.adapter.TypeAdapter;
import com.dallelix.insurance.modules.mydata.activity.adapter.YearAdapter;
import com.dallelix.insurance.modules.mydata.activity.adapter.YuEDetailAdapter;
import com.dallelix.insurance.modules.mydata.datacontrol.MyDataControl;
import com.dallelix.insurance.modules.mydata.jsonbean.YuEDtoInfo;
import com.dallelix.insurance.modules.mydata.jsonbean.YuEInfo;
import com.dallelix.insurance.util.DateTimeUtils;
import com.dallelix.insurance.util.TextUtil;
import com.minofen.appbasemodule.ui.ActionBarPanel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class YueDetailActivity extends ActivityBase implements View.OnClickListener{
    private Context context;

    MyDataControl dataControl;
    ActionBarPanel.PanelAdapter actionBarPanel;

    /**
     * 0 is the message code that starts a query and 1 is the code that redraws the list.
     */
    private final int zeroValue=0;
    private final int oneValue=1;

    private Handler handler;
    private YuEDetailAdapter detailAdapter;

    private ListView detailList;
    private RelativeLayout selectLayout;// 选择框 布局
    private ListView yearList;
    private ListView monthList;
    private ListView typeList;
    private YearAdapter yearAdapter;
    private MonthAdapter monthAdapter;
    private TypeAdapter typeAdapter;
    private List<String> yearLabels;
    private List<String> monthLabels;
    private Calendar calendar;
    /**
     * The pending year in the panel; it changes on each year click but is committed to
     * selectedIndexes only when a month is chosen.
     */
    private int selectedYearIndex = 0;//全部=0, 今年=1，非今年>=2
    private int selectedMonthIndex = 0;//月份列表中选中的位置
    /**
     * Either "全部月份" or a year label joined with a month label, such as "2023年05月"; it is also
     * parsed to build the query's start date.
     */
    private String selectedMonthText = "";
    private String pendingKey = "0";
    /**
     * Holds the committed "year" and "month" indexes, which decide whether the month list shows a
     * highlighted entry.
     */
    private Map<String,Integer> selectedIndexes = new HashMap<String,Integer>();
    private List<Map<String, Object>> listItems = new ArrayList<>();

    private View normalButton;// 普通按钮
    private LinearLayout allMonthLayout;// 全部月份
    private LinearLayout allTypeLayout;// 全部类型
    private TextView allMonthText;// 全部月份文本
    private TextView allTypeText;// 全部类型文本
    private LinearLayout noDataLayout;// 无数据
    private Map<String,String> selectedTypeMap;// 选择类型Map
    private ImageView allMonthIcon;// 全部月份箭头图标
    private ImageView allTypeIcon;// 全部类型箭头图标
    private final int monthSelector=0;
    private final int typeSelector=1;
    private List<YuEInfo> balanceInfos = new ArrayList<>();
    /**
     * Compared with each YuEInfo's isCurrentYear to decide whether its month title leaves out the
     * year.
     */
    private int currentYearFlag=1;
    private int pageIndex=0;
    /**
     * An empty string means no month filter; otherwise it holds a "yyyy-MM" value passed to
     * queryBalanceDetail.
     */
    private String selectedStartDate="";
    /**
     * The key of the chosen type option, sent as the type filter; it starts as "0".
     */
    private String selectedTypeKey="0";
    private List<Map<String,String>> typeOptions=new ArrayList<>();


    /**
     * -1 when the panel is closed, monthSelector (0) when the year/month lists are open,
     * typeSelector (1) when the type list is open.
     */
    private int activeSelector = -1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yue_detail);

        showActionBar(true);
        setActionBarTitle("余额明细");
        setActionBarPanel();

        context=getApplicationContext();
        handler=new MessageHandler(this);
        dataControl = (MyDataControl) HQAppManager.getModuleDataControl("mydata");

        initView();
        initData();
    }

    public void initView() {
        detailList = findViewById(R.id.detail);
        detailAdapter = new YuEDetailAdapter(context);
        detailAdapter.setDetailClickListener(new YuEDetailAdapter.DetailClickListener() {
            @Override
            public void onDetailClick(YuEDtoInfo info) {
                goDetailView(info);
            }
        });
        detailList.setAdapter(detailAdapter);
        selectLayout = findViewById(R.id.select_layout);
        yearList = findViewById(R.id.select_year);
        monthList = findViewById(R.id.select_month);
        typeList = findViewById(R.id.select_type);
        normalButton = findViewById(R.id.normal_btn);
        allMonthLayout = findViewById(R.id.all_month);
        allTypeLayout = findViewById(R.id.all_type);

        allMonthText = findViewById(R.id.all_month_tv);
        allTypeText = findViewById(R.id.all_type_tv);
        allMonthIcon = findViewById(R.id.all_month_icon);
        allTypeIcon = findViewById(R.id.all_type_icon);

        noDataLayout=findViewById(R.id.no_data);

        yearAdapter = new YearAdapter(context);
        yearList.setAdapter(yearAdapter);
        monthAdapter = new MonthAdapter(context);
        monthList.setAdapter(monthAdapter);
        typeAdapter = new TypeAdapter(context);
        typeList.setAdapter(typeAdapter);

        yearList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the month list is rebuilt here; no query runs until a month is picked.
                yearAdapter.setSelectedIndex(position);
                selectedYearIndex = position;
                refreshMonth();
            }
        });
        monthList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedMonthIndex = position;
                selectLayout.setVisibility(View.GONE);
                refreshSelectButton(-1);
                // Index 0 of yearLabels is "全部", so only a real year gives a dated label, for
                // example "2023年" + "05月" gives "2023年05月".
                if(selectedYearIndex > 0)selectedMonthText = yearLabels.get(selectedYearIndex)+monthLabels.get(position);//选取除全部年份以外的月份
                else selectedMonthText = "全部月份";
                allMonthText.setText(selectedMonthText);
                // Only values of existing keys are replaced, so updating the HashMap inside the
                // keySet loop does not change its structure.
                for ( String key : selectedIndexes.keySet() ){
                    if(key.equals("month"))
                        selectedIndexes.put(key,selectedMonthIndex);
                    else if(key.equals("year"))
                        selectedIndexes.put(key,selectedYearIndex);
                }
                if (selectedMonthText.equals("全部月份")){
                    selectedStartDate ="";
                }else {
                    // Turns "2023年05月" into "2023-05" for the query.
                    selectedStartDate= DateTimeUtils.reformatDate(selectedMonthText,"yyyy年MM月","yyyy-MM");
                }
                handler.sendEmptyMessage(zeroValue);
            }
        });
        typeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                refreshSelectButton(-1);
                selectLayout.setVisibility(View.GONE);
                typeAdapter.setSelectedIndex(position);
                // Each option map supplies "value" for the header text and "key" for the query
                // filter.
                selectedTypeMap = typeOptions.get(position);
                allTypeText.setText(selectedTypeMap.get("value"));
                selectedTypeKey=selectedTypeMap.get("key");
                handler.sendEmptyMessage(zeroValue);
            }
        });

        allMonthLayout.setOnClickListener(this);
        allTypeLayout.setOnClickListener(this);
        normalButton.setOnClickListener(this);
    }

    public void initData() {
        typeOptions.clear();
        // The cleared list is then replaced by the one returned from YuEInfo.getTypeList().
        typeOptions= YuEInfo.getTypeList();

        calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);

        yearLabels = new ArrayList<>();
        monthLabels = new ArrayList<>();
        yearLabels.add("全部");
        // Labels run from the current year down to the fixed lower bound, so index 1 is always the
        // current year, which refreshMonth depends on.
        for(int i = year;i >= 2016;i--){
            yearLabels.add(i+"年");
        }
        yearAdapter.setYears(yearLabels);
        typeAdapter.setItems(typeOptions);

        // Both keys must exist before refreshMonth reads selectedIndexes.get("year"), which is
        // unboxed in a comparison.
        selectedIndexes.put("year",0);
        selectedIndexes.put("month",0);
        refreshMonth();
        // Runs the first query with no month filter and type key "0".
        handler.sendEmptyMessage(zeroValue);
    }

    /**
     * With "全部" selected, only "全部" is listed. For the current year the months run from the
     * current month down to 1, and for any other year from 12 down to 1. Months below 10 are
     * zero-padded, so in March the list is "03月", "02月", "01月".
     */
    public void refreshMonth() {
        monthLabels.clear();
        int month = calendar.get(Calendar.MONTH)+1;
        if (selectedYearIndex == 0) {
            monthLabels.add("全部");
        } else {
            int i = 12;
            if(selectedYearIndex == 1) i=month;
            for(int j = i;j>0;j--){
                if(j > 9){
                    monthLabels.add(j+"月");
                }else {
                    monthLabels.add("0"+j+"月");
                }
            }
        }
        monthAdapter.setMonths(monthLabels);
        // The committed month stays highlighted only while the panel shows the committed year;
        // after browsing another year nothing is highlighted.
        if(selectedYearIndex == selectedIndexes.get("year")){
            monthAdapter.setSelectedIndex(selectedMonthIndex);
        }else monthAdapter.setSelectedIndex(-1);
    }

    //月收益明细列表 项目点击事件
    public void goDetailView(YuEDtoInfo info){
        // The clicked YuEDtoInfo travels as the serializable extra "data" to the item detail
        // screen.
        Intent intent = new Intent(YueDetailActivity.this,YueItemDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("data",info);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    public void setActionBarPanel(){
        actionBarPanel = new ActionBarPanel.PanelAdapter(this, ActionBarPanel.PanelType.LEFT);
        Drawable icon = getResources().getDrawable(R.mipmap.icon_back);
        actionBarPanel.addItem(icon,"返回");
        actionBarPanel.setItemVisible(oneValue,true);
        setActionBarPanel(actionBarPanel, null, new ActionBarPanel.PanelAdapter.ItemClickListener() {
            @Override
            public void onItemClick(ActionBarPanel.PanelType type, ActionBarPanel.PanelAdapter adapter, View view, int position) {
                // Only the LEFT panel reacts; its back item finishes the activity.
                if(type == ActionBarPanel.PanelType.LEFT){
                    finish();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id=v.getId();
        switch (id){
            case R.id.all_month:
                // Tapping the header that is already open closes the panel; tapping the other
                // header switches lists and keeps the panel open.
                if(activeSelector == monthSelector){
                    selectLayout.setVisibility(View.GONE);
                    refreshSelectButton(-1);
                }else{
                    selectLayout.setVisibility(View.VISIBLE);
                    refreshSelectButton(monthSelector);
                }
                break;
            case R.id.all_type:    // 全部类型
                if(activeSelector == typeSelector){
                    selectLayout.setVisibility(View.GONE);
                    refreshSelectButton(-1);
                }else{
                    selectLayout.setVisibility(View.VISIBLE);
                    refreshSelectButton(typeSelector);
                }
                break;
            // A tap on this view closes the panel without changing any filter.
            case R.id.normal_btn:   // 普通按钮
                selectLayout.setVisibility(View.GONE);
                refreshSelectButton(-1);
                break;
        }
    }

    /**
     * Every header is first reset to gray with hidden lists, and then only the chosen selector is
     * highlighted and shown, so -1 leaves everything collapsed.
     */
    public void refreshSelectButton(int selector) {
        activeSelector = selector;
        allMonthText.setTextColor(getResources().getColor(R.color.dark));
        allTypeText.setTextColor(getResources().getColor(R.color.dark));
        allMonthIcon.setImageResource(R.mipmap.icon_more_gray);
        allTypeIcon.setImageResource(R.mipmap.icon_more_gray);
        yearList.setVisibility(View.GONE);
        monthList.setVisibility(View.GONE);
        typeList.setVisibility(View.GONE);
        if(selector == typeSelector){
            allTypeText.setTextColor(getResources().getColor(R.color.blue_2));
            allTypeIcon.setImageResource(R.mipmap.icon_more_blue);
            typeList.setVisibility(View.VISIBLE);
        }else if(selector == monthSelector){
            allMonthText.setTextColor(getResources().getColor(R.color.blue_2));
            allMonthIcon.setImageResource(R.mipmap.icon_more_blue);
            yearList.setVisibility(View.VISIBLE);
            monthList.setVisibility(View.VISIBLE);
        }
        // Restores the month highlight by the same rule as refreshMonth, guarded in case the
        // "year" entry is missing.
        if(selectedIndexes.get("year")!=null){
            if(selectedYearIndex == (selectedIndexes.get("year"))){
                monthAdapter.setSelectedIndex(selectedMonthIndex);
            }else monthAdapter.setSelectedIndex(-1);
        }
    }

    public void getData(){
        // Both filters are read when the call is made, so a pick made while a query is pending
        // applies only to the next query.
        dataControl.queryBalanceDetail(selectedTypeKey, selectedStartDate, new ModuleLifecycle.ModuleResultCallback() {
            @Override
            public boolean isCancelled() {
                // Reports the callback as cancelled once the activity is destroyed.
                return isActivityDestroyed();
            }

            @Override
            public void onResult(int resultCode, String resultMsg, Object result, Object act) {
                // A failure shows the message but still stores the result and redraws, so a null
                // result takes refresh's no-data path.
                if(resultCode != 0){
                    TextUtil.showToast(context,resultMsg);
                }
                balanceInfos= (List<YuEInfo>) result;
                // Redrawing goes through the handler instead of being done in the callback
                // directly.
                handler.sendEmptyMessage(oneValue);
            }
        });
    }


    public void refresh(){
        // Only a null result shows the no-data layout; a non-null empty list keeps the list
        // visible with no rows.
        if(balanceInfos==null){
            balanceInfos=new ArrayList<>();
            detailList.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.VISIBLE);
        }else {
            detailList.setVisibility(View.VISIBLE);
            noDataLayout.setVisibility(View.GONE);
        }

        if(listItems!=null&&listItems.size()>0){
            listItems.clear();
        }
        Map<String, Object> map;
        Map<String, Object> titleMap=new HashMap<>();
        // Each month adds one title row followed by one detail row per YuEDtoInfo, all in a single
        // flat list that the adapter tells apart by "type".
        for (YuEInfo balanceInfo:balanceInfos){
            List<YuEDtoInfo> balanceDetailList=balanceInfo.getBalanceDetailList();
            String month=balanceInfo.getDetailMonth();
            int isCurrentYear=balanceInfo.getIsCurrentYear();
            if(isCurrentYear==currentYearFlag){
                if(month!=null&&month.contains("-")){
                    // A current-year month such as "2024-03" becomes "3月", because parseInt drops
                    // the leading zero.
                    month = Integer.parseInt(month.substring(month.indexOf("-") + 1, month.length()))+ "月";
                }
            }else{
                // Other years keep the year, so "2022-11" becomes "2022年11月".
                month= DateTimeUtils.reformatDate(month,"yyyy-MM","yyyy年MM月");
            }
            map=new HashMap<>();
            map.put("type",YuEDetailAdapter.titleType);
            map.put("month",month);
            listItems.add(map);
            for(YuEDtoInfo dto:balanceDetailList){
                map=new HashMap<>();
                map.put("type",YuEDetailAdapter.detailType);
                map.put("dtoInfo",dto);
                listItems.add(map);
            }
        }
        detailAdapter.setItems(listItems);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity directly; returning false reports the key as not consumed.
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
     * Code 0 starts a query and code 1 redraws; the constructor argument is ignored because the
     * inner class already reaches the activity.
     */
    public class MessageHandler extends Handler {
        public MessageHandler(YueDetailActivity activity) {
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case zeroValue:
                    getData();
                    break;
                case oneValue:
                    refresh();
                    break;
            }
        }
    }
}
