/*
 * onCreate builds the views, then init makes the title background transparent, sets queryMonth to
 * the current month and posts msgLoadData. IncomeHandler turns msgLoadData into getData, which
 * asks the mydata data control for that month's MyEarnings; on success it stores the result and
 * posts msgRefresh. refresh then fills the amount texts and parses the detail string into rows for
 * the inner IncomeAdapter. Picking a month in monthPicker updates queryMonth and the label and
 * posts another load, while scrolling fades the title bar in through titleAlpha and refreshTitle.
 */
package com.dallelix.insurance.modules.mydata.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallelix.insurance.R;
import com.dallelix.insurance.appbase.ActivityBase;
import com.dallelix.insurance.appbase.HQAppManager;
import com.dallelix.insurance.modulebase.ModuleLifecycle.ModuleResultCallback;
import com.dallelix.insurance.modules.mydata.datacontrol.MyDataControl;
import com.dallelix.insurance.modules.mydata.jsonbean.MyEarnings;
import com.dallelix.insurance.util.DateTimeUtils;
import com.dallelix.insurance.util.ResourceHelper;
import com.dallelix.insurance.util.StatusBarUtil;
import com.dallelix.insurance.util.TextUtil;
import com.dallelix.insurance.widget.ATMostListView;
import com.dallelix.insurance.widget.HomeScrollView;
import com.dallelix.insurance.widget.dialog.DayHidingDatePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows pre-tax, net and total earnings plus a per-item breakdown for one month, chosen with a
 * month picker that hides the day. Loading and redrawing are posted through handler.
 */
public class IncomeActivity extends ActivityBase implements View.OnClickListener, HomeScrollView.ScrollListener {

    private Context context;
    private Activity activity;
    Calendar calendar;

    ViewGroup titleGroup;
    Drawable titleBackground;

    HomeScrollView scrollView;

    private TextView monthEarningText;
    private TextView totalEarningAmountText;
    private TextView totalEarningText;
    private TextView netEarningText;
    private String moneyFormat;
    private LinearLayout backButton;

    private TextView monthLabel;
    private TextView titleText;
    private View netView;
    private View totalView;
    private View detailView;

    private LinearLayout dateSelect;
    private ATMostListView detailList;
    private DayHidingDatePickerDialog monthPicker;

    private IncomeAdapter adapter;

    /**
     * Reused across loads: refresh clears it, and the adapter keeps a reference to this same list.
     */
    private List<Map<String, Object>> detailItems;

    /**
     * Scroll distance over which the title bar fades from transparent to opaque.
     */
    private int actionBarHeight;

    /**
     * Last successful result; until the first load succeeds it is null, and refresh then replaces
     * it with an empty MyEarnings.
     */
    private MyEarnings earnings;

    MyDataControl dataControl;

    private Handler handler;

    /**
     * Message codes for IncomeHandler.
     */
    private final int msgLoadData = 0;
    private final int msgRefresh = 1;

    /**
     * Month passed to queryMyEarnings; it starts as the current month in yyyyMM form and onDateSet
     * replaces it.
     */
    private String queryMonth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_income);

        activity = this;
        context = getApplicationContext();
        // Created on the UI thread in onCreate, so posted messages run on the main looper after
        // the current call returns.
        handler = new IncomeHandler();

        dataControl = (MyDataControl) HQAppManager.getModuleDataControl("mydata");

        showActionBar(false);

        initView();

        init();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back finishes the activity; the method still returns false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            finish();

        }

        return false;

    }

    public void initView() {

        titleGroup = findViewById(R.id.income_title_group);
        titleGroup.setBackground(titleBackground);
        // Top padding equal to the status bar height keeps the title content below the status bar.
        titleGroup.setPadding(0, StatusBarUtil.getStatusBarHeight(this), 0, 0);

        scrollView = findViewById(R.id.income_sv);

        backButton = findViewById(R.id.income_back);
        monthEarningText = findViewById(R.id.month_earning);
        totalEarningAmountText = findViewById(R.id.total_earning);

        detailView = findViewById(R.id.income_detail_v);

        totalView = findViewById(R.id.total_v);
        netView = findViewById(R.id.net_v);

        monthLabel = detailView.findViewById(R.id.income_month);

        titleText = totalView.findViewById(R.id.title);
        titleText.setText(getResources().getString(R.string.total_pre_tax));

        // titleText is reused: each findViewById points it at a new view, so these three changes
        // affect three different views.
        titleText = netView.findViewById(R.id.title);
        titleText.setText(getResources().getString(R.string.net_amount));

        titleText = detailView.findViewById(R.id.income_m);
        titleText.setVisibility(View.GONE);

        dateSelect = detailView.findViewById(R.id.date_select);
        dateSelect.setVisibility(View.VISIBLE);
        dateSelect.setOnClickListener(this);

        totalEarningText = totalView.findViewById(R.id.income_m);

        netEarningText = netView.findViewById(R.id.income_m);

        detailList = findViewById(R.id.income_detail);
        detailList.setFocusable(false);
        // The adapter starts with null items, which getCount treats as zero rows until refresh
        // calls setItems.
        adapter = new IncomeAdapter(context, null);
        detailList.setAdapter(adapter);

        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                activity.finish();

            }

        });

        scrollView.setScrollListener(this);

    }

    public void init() {

        titleBackground = new ColorDrawable(getResources().getColor(R.color.titleBg));
        // Alpha 0 makes the title bar start fully transparent; onScrollChanged raises it as the
        // page scrolls.
        titleBackground.setAlpha(0);
        titleGroup.setBackground(titleBackground);

        actionBarHeight = ResourceHelper.getIntFromResource(context, R.dimen.action_bar_height);

        calendar = Calendar.getInstance();

        moneyFormat = getResources().getString(R.string.money);

        monthLabel.setText(DateTimeUtils.formatWithPattern(new Date(), "yyyy年M月"));
        queryMonth = DateTimeUtils.formatWithPattern(new Date(), "yyyyMM");

        // The load is posted rather than called, so it runs after init finishes, and detailItems,
        // assigned below, exists before refresh uses it.
        handler.sendEmptyMessage(msgLoadData);

        // Zero amounts are shown until the first result arrives.
        totalEarningText.setText(String.format(moneyFormat, 0));
        netEarningText.setText(String.format(moneyFormat, 0));

        detailItems = new ArrayList<>();

        long nowDate = System.currentTimeMillis();

        monthPicker = new DayHidingDatePickerDialog(activity, AlertDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {

                // DatePicker months are zero-based, so month + 1 gives the calendar month; for
                // example 2 becomes 3 for both the query and the label.
                queryMonth = DateTimeUtils.formatYearMonth(year, month + 1);
                monthLabel.setText(year + "年" + (month + 1) + "月");
                handler.sendEmptyMessage(msgLoadData);

            }

        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), nowDate, 0L,
                DayHidingDatePickerDialog.MODE_HIDE_DAY);

    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.date_select) {

            monthPicker.show();

        }

    }

    public void getData() {

        showProgressDialog(true);
        dataControl.queryMyEarnings(queryMonth, new ModuleResultCallback() {

            @Override
            public void onResult(int resultCode, String msg, Object t, Object indicatorId) {

                // The progress dialog is hidden on every result, before the result code is
                // checked.
                showProgressDialog(false);

                // On failure the previous earnings and rows stay on screen.
                if (resultCode != 0) {

                    return;
                }

                earnings = (MyEarnings) t;
                // The redraw is posted to the handler instead of calling refresh directly from the
                // callback.
                handler.sendEmptyMessage(msgRefresh);

            }

            @Override
            public boolean isCancelled() {
                return isActivityDestroyed();
            }

        });

    }

    public void refresh() {

        // A missing result is replaced by an empty MyEarnings so that refresh has an object to
        // read from.
        if (earnings == null) {

            earnings = new MyEarnings();

        }

        // An empty string or "0" shows a fixed zero amount instead of going through moneyFormat.
        if ("".equals(earnings.getMonthEarning()) || earnings.getMonthEarning().equals("0"))
            totalEarningText.setText("¥0.00");
        else
            totalEarningText.setText(String.format(moneyFormat, earnings.getMonthEarning()));

        if ("".equals(earnings.getActualEarning()) || earnings.getActualEarning().equals("0"))
            netEarningText.setText("¥0.00");
        else
            netEarningText.setText(String.format(moneyFormat, earnings.getActualEarning()));

        // The total is shown exactly as returned, without formatting.
        totalEarningAmountText.setText(earnings.getTotalEarnings());
        // This uses the same zero test as the pre-tax text, but a non-zero value goes through
        // TextUtil.formatMoney.
        if ("".equals(earnings.getMonthEarning()) || earnings.getMonthEarning().equals("0"))
            monthEarningText.setText("0.00");
        else
            monthEarningText.setText(TextUtil.formatMoney(earnings.getMonthEarning()));

        // Cleared before parsing so the previous month's entries are not appended to. The adapter
        // is notified of the cleared list before any of the early returns below.
        detailItems.clear();
        adapter.setItems(detailItems);

        // Detail is a list of "title:amount" entries separated by ';'
        if (earnings.getEarningDetail().indexOf(";") != -1) {

            // Example: "Base:100;Bonus:20" gives two rows, Base with ¥100 and Bonus with ¥20.
            String[] detail = TextUtil.splitByDelimiter(earnings.getEarningDetail(), ";");

            if (detail == null || detail.length == 0)
                return;

            for (String item : detail) {

                Map<String, Object> model = new HashMap<>();

                // Entries without ':' are skipped. A split that yields nothing ends the loop, but
                // rows already added are still pushed by the setItems call after the branches.
                if (item.indexOf(":") != -1) {

                    String[] first = TextUtil.splitByDelimiter(item, ":");

                    if (first == null || first.length == 0)
                        break;

                    model.put("title", first[0]);
                    model.put("info", first[1]);

                    detailItems.add(model);

                }

            }

        } else if (earnings.getEarningDetail().indexOf(":") != -1) {

            // Without ';', a single "title:amount" string gives one row; a detail with neither
            // separator leaves the list empty.
            String[] first = TextUtil.splitByDelimiter(earnings.getEarningDetail(), ":");

            if (first == null || first.length == 0)
                return;

            Map<String, Object> model = new HashMap<>();
            model.put("title", first[0]);
            model.put("info", first[1]);

            detailItems.add(model);
        }

        // This is the same list object as in the first setItems call; calling it again tells the
        // list view about the rows just added.
        adapter.setItems(detailItems);

    }

    /**
     * Binds each detail map to a row: "title" becomes the label and "info", prefixed with ¥,
     * becomes the amount.
     */
    public class IncomeAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private List<Map<String, Object>> items;

        public IncomeAdapter(Context context, List<Map<String, Object>> items) {

            this.inflater = LayoutInflater.from(context);
            this.items = items;

        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled: a new row is inflated only when convertView is null, and its two
            // text views are cached in a ViewHolder set as the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.income_detail_item, null);
                holder.titleView = convertView.findViewById(R.id.income_detail_title);
                holder.moneyView = convertView.findViewById(R.id.income_detail_money);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.titleView.setText((String) items.get(position).get("title"));
            holder.moneyView.setText("¥" + items.get(position).get("info"));

            return convertView;
        }

        class ViewHolder {

            public TextView titleView;
            public TextView moneyView;

        }

        /**
         * Stores the given list reference and triggers a redraw.
         */
        public void setItems(List<Map<String, Object>> items) {
            this.items = items;
            notifyDataSetChanged();

        }
    }

    /**
     * Current title bar alpha from 0 to 255; onScrollChanged computes it and refreshTitle applies
     * it.
     */
    int titleAlpha = 0;

    // Fades the title bar background in over the first action bar height of scrolling
    @Override
    public void onScrollChanged(HomeScrollView scrollView, int x, int y, int w, int h) {
        // Example with actionBarHeight = 100: y = 50 gives alpha 127, and y ≥ 100 gives 255. A
        // negative y leaves the previous alpha in place.
        if (y <= actionBarHeight && y >= 0) {
            titleAlpha = (int) (((float) y / actionBarHeight) * 255f);
        } else if (y > actionBarHeight) {
            titleAlpha = 255;
        }
        refreshTitle();
    }

    public void refreshTitle() {
        // The drawable is set again after its alpha changes so the title group redraws with it.
        titleBackground.setAlpha(titleAlpha);
        titleGroup.setBackground(titleBackground);
    }

    public class IncomeHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // msgLoadData starts a query and msgRefresh redraws from earnings; other codes are
            // ignored.
            switch (msg.what) {
            case msgLoadData:
                getData();
                break;
            case msgRefresh:
                refresh();
                break;
            default:
                break;
            }
        }
    }

    @Override
    protected void handlePageEvent(String action, Bundle bundle) {
        super.handlePageEvent(action, bundle);
        // Only this action shows the overlay drawable from the bundle; other actions get only the
        // base handling.
        if (action.equals("PAGE_XINRENZHIYIN_9")) {
            showOverlayDrawable(bundle);
        }
    }

}
