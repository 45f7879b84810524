/*
 * Shows the user's coin balance and its detail list, with links to a points shop and to the task
 * center. onCreate sets up the action bar, takes the shared data control, builds the views and
 * then calls initData. Loading goes through the handler: MSG_LOAD runs getData, whose callback
 * stores the result and posts MSG_REFRESH, and that message runs refresh to fill the text and
 * list. Coming back from any activity started for a result posts MSG_LOAD again, so the balance
 * reloads after a visit to the task center.
 */
package com.dallelix.insurance.modules.mydata.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallelix.insurance.R;
import com.dallelix.insurance.appbase.ActivityBase;
import com.dallelix.insurance.appbase.AppConfig;
import com.dallelix.insurance.appbase.AppDataStore;
import com.dallelix.insurance.appbase.HQAppManager;
import com.dallelix.insurance.modulebase.ModuleLifecycle;
import com.dallelix.insurance.modules.appmain.activity.home.HomeFragment;
import com.dallelix.insurance.modules.mydata.activity.adapter.HqbDetailAdapter;
import com.dallelix.insurance.modules.mydata.datacontrol.MyDataControl;
import com.dallelix.insurance.modules.mydata.jsonbean.HQBInfo;
import com.dallelix.insurance.modules.taskcenter.activity.TaskMainActivity;
import com.dallelix.insurance.util.TextUtil;
import com.dallelix.insurance.util.WebViewRouter;
import com.dallelix.insurance.widget.ATMostListView;
import com.minofen.appbasemodule.ui.ActionBarPanel;

import kotlin.Pair;

public  class  MyHqcionActivity extends  ActivityBase  implements View.OnClickListener{
    // key under which the shop url is stored
    private static final String HOME_FRAGMENT_KEY = HomeFragment.class.getName();
    /**
     * Looked up once in onCreate under the "mydata" module key. getData relies on it, so it must
     * be set before initData posts the first load.
     */
    MyDataControl dataControl;

    private Context context;

    private LinearLayout hqShopLayout, earnHqLayout;
    private TextView hqbText;
    private HqbDetailAdapter adapter;
    private ATMostListView listView;
    private LayoutInflater inflater;
    private View footView;
    private TextView noDataText;
    /**
     * Only set by the getData callback when errCode is 0. A failed query leaves the last value and
     * the screen as they were.
     */
    private HQBInfo hqbInfo;

   ActionBarPanel.PanelAdapter leftPanel;
   ActionBarPanel.PanelAdapter rightPanel;
    private final int MSG_LOAD = 0;
    private final int MSG_REFRESH = 1;
    /**
     * Created in onCreate on the main thread, so it uses the main looper and refresh touches the
     * views on that thread.
     */
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hq);

        showActionBar(true);
        setActionBarTitle("我的HQ币");
        setActionBarPanel();

        context = getApplicationContext();
        // The handler must exist before initData, which posts MSG_LOAD to it.
        handler = new HqcionHandler();
        dataControl = (MyDataControl) HQAppManager.getModuleDataControl("mydata");
        // initView must run first, because initData sets the adapter on the list view found here.
        initView();
        initData();
    }

    /**
     * Left item 0 closes the screen. A click on the right panel at any position opens the coin
     * description page.
     */
    public void setActionBarPanel(){
        leftPanel = new ActionBarPanel.PanelAdapter(this, ActionBarPanel.PanelType.LEFT);
        Drawable leftDrawable = getResources().getDrawable(R.mipmap.icon_back);
        leftPanel.addItem(leftDrawable, "返回");
        leftPanel.setItemVisible(0, true);
        rightPanel = new ActionBarPanel.PanelAdapter(this, ActionBarPanel.PanelType.RIGHT);
        Drawable rightDrawable = getResources().getDrawable(R.mipmap.icon_hq_detail);
        rightPanel.addItem(rightDrawable, "");
        rightPanel.setItemVisible(0, true);
        this.setActionBarPanel(leftPanel, rightPanel,new ActionBarPanel.PanelAdapter.ItemClickListener() {
            @Override
            public void onItemClick(ActionBarPanel.PanelType type, ActionBarPanel.PanelAdapter adapter, View view, int position) {
                if(type== ActionBarPanel.PanelType.LEFT){
                    if(position==0){
                        finish();
                    }
                }else{
                    // The Pair hands the web view its page title.
                    WebViewRouter.instance.openUrl(MyHqcionActivity.this, AppConfig.getHqCoinDescUrl(), new Pair("webview_title", "星河币说明"));
                }
            }
        } );
    }

    public void initView() {
        inflater = LayoutInflater.from(context);
        footView = inflater.inflate(R.layout.hqb_foot, null);
        hqShopLayout = findViewById(R.id.hq_shop);
        earnHqLayout = findViewById(R.id.earn_hq);
        listView = findViewById(R.id.list);
        hqbText = findViewById(R.id.hqb_tv);
        noDataText = findViewById(R.id.no_data);
        listView.setFocusable(false);
        // Runs before initData sets the adapter, so the footer is in place when the list is first
        // bound.
        listView.addFooterView(footView);
        hqShopLayout.setOnClickListener(this);
        earnHqLayout.setOnClickListener(this);
    }

    public void initData() {
        adapter = new HqbDetailAdapter(context);
        listView.setAdapter(adapter);
        // Read only once, at start. A shop url stored after this activity is created is not seen
        // until the screen is opened again.
        shopUrl = getShopUrl();
        handler.sendEmptyMessage(MSG_LOAD);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.hq_shop:

                // With no stored url, tapping the shop row does nothing.
                if (shopUrl == null || shopUrl.isEmpty()) {
                    return;
                }

                WebViewRouter.instance.openUrl(this, shopUrl, new Pair("webview_title", "积分商城"), new Pair("showclose", true));

                break;
            case R.id.earn_hq:
                Intent intent = new Intent();
                // 跳转到任务中心
                intent.setClass(this, TaskMainActivity.class);
                // Request code 0. onActivityResult reloads for any code or result, including a
                // cancelled one.
                startActivityForResult(intent, 0);
                break;

            default:
                break;
        }
    }

    /**
     * Starts empty, and getShopUrl overwrites it.
     */
    String shopUrl = "";

    public String getShopUrl() {
        // A missing value comes back as null and is stored as "", so the field is never null after
        // this method.
        shopUrl = (String) AppDataStore.instance.getValue("", HOME_FRAGMENT_KEY);
        if (shopUrl == null) {
            shopUrl = "";
        }

        return shopUrl;

    }

    public void getData() {
        // The progress dialog is hidden in the callback whatever errCode is. Only code 0 updates
        // the data.
        showProgressDialog(true);
        dataControl.queryHqbInfo(new ModuleLifecycle.ModuleResultCallback() {
            @Override
            public void onResult(int errCode, String errCodeMsg, Object result, Object moduleId) {
                showProgressDialog(false);
                switch (errCode) {
                    case 0:
                        hqbInfo = (HQBInfo) result;
                        handler.sendEmptyMessage(MSG_REFRESH);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public boolean isCancelled() {
                // Reports whether this activity is destroyed, so the data control can tell that
                // the result is no longer wanted.
                return isActivityDestroyed();
            }
        });
    }

    public void refresh() {
        // Guards against MSG_REFRESH arriving before any successful load.
        if (hqbInfo == null) {
            return;
        }
        noDataText.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        footView.setVisibility(View.VISIBLE);
        // The numeric balance is made a string by appending "" before formatting. For example,
        // 12345 is passed as "12345".
        hqbText.setText(TextUtil.formatInteger(hqbInfo.getTotalBalance() + ""));
        adapter.setItems(hqbInfo.getHqbdetails());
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
     * Inner class, so each message reaches this activity's getData or refresh.
     */
    public class HqcionHandler extends Handler {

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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returning activity triggers a full reload through the handler.
        handler.sendEmptyMessage(MSG_LOAD);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
