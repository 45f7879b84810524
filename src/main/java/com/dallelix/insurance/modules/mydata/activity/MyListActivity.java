/*
 * Shows a ranking board with two choices: the ranking type (premium or coin points) and the range
 * (for example city, province or nationwide). initData picks the defaults from the user's power
 * code and posts MSG_LOAD. The tab clicks and the range dialog change one choice and post MSG_LOAD
 * again. getData queries with both current values. On success the callback stores the result and
 * posts MSG_REFRESH. On failure it clears the result and calls refresh directly, which shows the
 * no-data layout. refresh fills the user's own row and hands the list to the adapter.
 */
package com.dallelix.insurance.modules.mydata.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dallelix.insurance.R;
import com.dallelix.insurance.appbase.ActivityBase;
import com.dallelix.insurance.appbase.HQAppManager;
import com.dallelix.insurance.modulebase.ModuleLifecycle;
import com.dallelix.insurance.modules.mydata.activity.adapter.RankingAdapter;
import com.dallelix.insurance.modules.mydata.datacontrol.MyDataControl;
import com.dallelix.insurance.modules.mydata.jsonbean.RankingDTO;
import com.dallelix.insurance.modules.mydata.jsonbean.RankingInfo;
import com.dallelix.insurance.util.ResourceHelper;
import com.dallelix.insurance.util.StatusBarUtil;
import com.dallelix.insurance.util.TextUtil;
import com.dallelix.insurance.widget.dialog.SelectDialog;

public class MyListActivity extends ActivityBase implements View.OnClickListener {

    MyDataControl dataControl;

    private Context context;
    /**
     * The selected tab is drawn in white and the others in blue.
     */
    private int blueColor, whiteColor;
    private TextView premiumText, hqbText;// 上端两个tab
    private View premiumIndicator, hqbIndicator;

    private TextView locationText;// 选范围
    private SimpleDraweeView avatarView;// 头像
    private TextView nameText, personalHintText, prePremiumText, rankingText;// 个人的排名等.
    private TextView prePremiumTitleText;
    private LinearLayout noDataLayout, haveDataLayout;// 有无个人数据
    private LinearLayout onTheListLayout;

    private ListView listView;
    private RankingAdapter adapter;
    private View footView;
    private RankingInfo rankingInfo;
    private SelectDialog rangeDialog;

    private TextView subordinateBackText;
    private int screenWidth, screenHeight;
    private ViewGroup titleBar;

    /**
     * These two strings are sent to the server as the ranking type, and refreshlable and refresh
     * compare against them.
     */
    private String premiumKey = "prepaidPrem", hqbKey = "hqPoints";
    private String rankingType;// 排行类型：prepaidPrem：保费，hqPoints：HQ 币
    /**
     * Starts as "1" or "2" from initData. After that it holds the value chosen in the range
     * dialog, and it is sent as the range of every query.
     */
    private String range;// 排行榜范围

    private final int MSG_LOAD = 0;
    private final int MSG_REFRESH = 1;

    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mylist);

        showActionBar(false);
        context = getApplicationContext();

        handler = new ListHandler();
        dataControl = (MyDataControl) HQAppManager.getModuleDataControl("mydata");

        initView();
        initData();
    }

    public void initView() {
        avatarView = findViewById(R.id.mylist_icon);
        nameText = findViewById(R.id.name_mylist);
        onTheListLayout = findViewById(R.id.on_the_list);
        personalHintText = findViewById(R.id.personalhint);
        prePremiumText = findViewById(R.id.mylist_pre_premium);
        rankingText = findViewById(R.id.mylist_ranking);
        prePremiumTitleText = findViewById(R.id.mylist_pre_premium_title);

        blueColor = getResources().getColor(R.color.blue_3);
        whiteColor = getResources().getColor(R.color.white);

        titleBar = findViewById(R.id.mylist_title);
        int statusHeight = StatusBarUtil.getStatusBarHeight(MyListActivity.this);
        // The action bar is hidden, so the title bar is padded by the status bar height to keep
        // its contents below the status bar.
        titleBar.setPadding(0, statusHeight, 0, 0);
        premiumText = titleBar.findViewById(R.id.tv_premium);
        hqbText = titleBar.findViewById(R.id.tv_hqb);
        premiumIndicator = titleBar.findViewById(R.id.v_premium);
        hqbIndicator = titleBar.findViewById(R.id.v_hqb);
        locationText = titleBar.findViewById(R.id.tv_localtion);

        subordinateBackText = titleBar.findViewById(R.id.mylist_subordinate_back);// 下级返回按键

        haveDataLayout = findViewById(R.id.have_data);
        noDataLayout = findViewById(R.id.no_data);

        footView = getLayoutInflater().inflate(R.layout.item_foot, null);
        footView.setVisibility(View.VISIBLE);

        adapter = new RankingAdapter(context);
        listView = findViewById(R.id.mylist_list);
        listView.setAdapter(adapter);

        locationText.setOnClickListener(this);
        premiumText.setOnClickListener(this);
        hqbText.setOnClickListener(this);
        subordinateBackText.setOnClickListener(this);

        WindowManager wm = this.getWindowManager();
        screenWidth = wm.getDefaultDisplay().getWidth();
        screenHeight = wm.getDefaultDisplay().getHeight();

        rangeDialog = new SelectDialog(this, R.style.select_dialog);
        Window window = rangeDialog.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        // With TOP|RIGHT gravity, x is measured from the right edge of the screen. If dimen64 is
        // 64px and the status bar is 24px, the dialog drops 40px from the top.
        window.setGravity(Gravity.TOP | Gravity.RIGHT);
        int statusBarHeight = StatusBarUtil.getStatusBarHeight(this);
        int actionbarHeight = (int) getResources().getDimension(R.dimen.dimen64);
        int y = actionbarHeight - statusBarHeight;

        wl.x = (int) getResources().getDimension(R.dimen.dimen15);
        wl.y = y;
        window.setAttributes(wl);

        rangeDialog.setSelectListener(new SelectDialog.OnSelectListener() {
            @Override
            public void onSelected(String selectValue) {
                // refreshRange ignores a value that is already selected, so picking the current
                // range just closes the dialog.
                refreshRange(selectValue);
                rangeDialog.dismiss();
            }
        });
    }

    public void initData() {
        // 初始化查询类型和排行范围
        if (HQAppManager.hasPowerCode("PREMIUMS_RECEIVED")) {
            rankingType = premiumKey;
            range = "1";
            premiumText.setVisibility(View.VISIBLE);
            premiumIndicator.setVisibility(View.VISIBLE);
        } else {
            rankingType = hqbKey;
            range = "2";

            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) hqbText.getLayoutParams();
            // The coin tab's left margin is cleared because the tab before it is removed.
            mlp.leftMargin = 0;
            hqbText.setLayoutParams(mlp);

            premiumText.setVisibility(View.GONE);
            premiumIndicator.setVisibility(View.GONE);
        }

        // The label names the range chosen above.
        locationText.setText(range.equals(SelectDialog.VALUE_CITY) ? "全市" : "全省");
        handler.sendEmptyMessage(MSG_LOAD);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mylist_subordinate_back:
                finish();
                break;
            case R.id.tv_localtion:
                rangeDialog.show();
                break;
            case R.id.tv_premium:
                refreshlable(premiumKey);
                break;
            case R.id.tv_hqb:
                refreshlable(hqbKey);
                break;
            default:
                break;
        }
    }

    /**
     * 排行范围
     */
    public void refreshRange(String value) {
        // The same range causes no reload. range is set in initData, so it is not null here.
        if (this.range.equals(value)) {
            return;
        }
        this.range = value;

        // VALUE_CITY and VALUE_NATIONWIDE get their own labels, and any other value shows the
        // province label.
        if (value.equals(SelectDialog.VALUE_CITY)) {
            locationText.setText("全市");
        } else if (value.equals(SelectDialog.VALUE_NATIONWIDE)) {
            locationText.setText("全国");
        } else {
            locationText.setText("全省");
        }

        handler.sendEmptyMessage(MSG_LOAD);
    }

    /**
     * 保费、HQ币的标签
     */
    public void refreshlable(String value) {
        // Clicking the current tab does nothing. Otherwise both tabs are reset to blue with hidden
        // indicators before the chosen one is highlighted.
        if (value.equals(rankingType)) {
            return;
        }

        premiumText.setTextColor(blueColor);
        hqbText.setTextColor(blueColor);
        premiumIndicator.setVisibility(View.GONE);
        hqbIndicator.setVisibility(View.GONE);
        // Any value other than premiumKey selects the coin tab.
        if (value.equals(premiumKey)) {
            premiumText.setTextColor(whiteColor);
            premiumIndicator.setVisibility(View.VISIBLE);
            rankingType = premiumKey;
        } else {
            hqbText.setTextColor(whiteColor);
            hqbIndicator.setVisibility(View.VISIBLE);
            rankingType = hqbKey;
        }

        handler.sendEmptyMessage(MSG_LOAD);
    }

    public void getData() {
        showProgressDialog(true);
        // Uses range and rankingType as they stand when the load message is handled, so a change
        // made just before posting MSG_LOAD is included.
        dataControl.queryRanking(range, rankingType, new ModuleLifecycle.ModuleResultCallback() {
            @Override
            public void onResult(int errCode, String errCodeMsg, Object result, Object moduleId) {
                showProgressDialog(false);
                switch (errCode) {
                    case 0:
                        rankingInfo = (RankingInfo) result;
                        handler.sendEmptyMessage(MSG_REFRESH);
                        break;
                    default:
                        // Clearing the result and calling refresh at once moves the screen to the
                        // no-data state and empties the list.
                        rankingInfo = null;
                        refresh();
                        break;
                }
            }

            @Override
            public boolean isCancelled() {
                return isActivityDestroyed();
            }
        });
    }

    public void refresh() {
        if (rankingInfo == null) {
            // With no result, the name and avatar are blanked, the user's own row is hidden and
            // the adapter gets a null list.
            noDataLayout.setVisibility(View.VISIBLE);
            haveDataLayout.setVisibility(View.GONE);
            nameText.setText("");
            avatarView.setImageURI("");
            personalHintText.setVisibility(View.VISIBLE);
            onTheListLayout.setVisibility(View.GONE);
            adapter.setData(null, rankingType);
            return;
        }

        noDataLayout.setVisibility(View.GONE);
        haveDataLayout.setVisibility(View.VISIBLE);

        // A successful result must include the personal ranking, because its fields are read
        // without a check.
        RankingDTO personal = rankingInfo.getPersonalRanking();

        nameText.setText(personal.getName());
        avatarView.setImageURI(personal.getImgHeader());
        String income = "";

        // Premium income is formatted as money. Coin points are shown as the raw string.
        if (rankingType.equals(premiumKey)) {
            prePremiumTitleText.setText(ResourceHelper.getStringById(R.string.pre_premium));
            income = TextUtil.formatMoney(personal.getIncome());
        } else {
            prePremiumTitleText.setText(ResourceHelper.getStringById(R.string.HQcoin));
            income = personal.getIncome();
        }

        // An empty ranking means the user is not on the list. Otherwise it must parse as a decimal
        // integer or parseInt throws. Ranks up to 100 show the personal row, and higher ranks
        // show the not-on-list hint.
        if (personal.getRanking().equals("")) {
            personalHintText.setVisibility(View.VISIBLE);
            onTheListLayout.setVisibility(View.GONE);
        } else {
            if (Integer.parseInt(personal.getRanking()) <= 100) {
                personalHintText.setVisibility(View.GONE);
                onTheListLayout.setVisibility(View.VISIBLE);
                // For a rank of "57", the row shows " " plus the income and "57 ". The added
                // spaces pad the values next to their labels.
                prePremiumText.setText(" " + income);
                rankingText.setText(personal.getRanking() + " ");
            } else {
                personalHintText.setVisibility(View.VISIBLE);
                onTheListLayout.setVisibility(View.GONE);
            }
        }

        // The type is passed with the list so the adapter knows which ranking the rows belong to.
        adapter.setData(rankingInfo.getRankingList(), rankingType);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:

                finish();

                break;
        }
        return false;
    }

    /**
     * Inner class that sends MSG_LOAD to getData and MSG_REFRESH to refresh on the main looper.
     */
    public class ListHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOAD:
                    getData();
                    break;
                case MSG_REFRESH:
                    refresh();
                    break;
                default:
                    break;
            }
        }
    }

}
