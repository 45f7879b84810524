/*
 * Builds the "mine" tab screen: a user header, a wallet block and a list of menu rows, each
 * opening another activity, a web page or a module screen when tapped. onActivityCreated finds
 * every view, fills in icons and labels, and asks for the power list that decides which rows are
 * shown. onResume, when logged in, posts messages to MineHandler that start the account and wallet
 * requests; their callbacks post further messages, so the refresh methods run on the handler.
 * Config events arrive over RxBus and rebuild the action bar. The fields eyeOpen and moneyAmount
 * together decide whether the money text shows the amount or a mask.
 */
package com.dallelix.insurance.modules.mydata.activity.mine;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dallelix.insurance.R;
import com.dallelix.insurance.appbase.AppConfig;
import com.dallelix.insurance.appbase.HQAppManager;
import com.dallelix.insurance.modulebase.BaseFragment;
import com.dallelix.insurance.modulebase.ModuleLifecycle;
import com.dallelix.insurance.modules.appmain.activity.FeedbackActivity;
import com.dallelix.insurance.modules.appmain.activity.MainActivity;
import com.dallelix.insurance.modules.appmain.activity.MessageActivity;
import com.dallelix.insurance.modules.appmain.activity.VersionActivity;
import com.dallelix.insurance.modules.appmain.jsonbean.AppConfigData;
import com.dallelix.insurance.modules.appmain.jsonbean.MainSignInfo;
import com.dallelix.insurance.modules.income.IncomeModule;
import com.dallelix.insurance.modules.mydata.activity.CommonOccActivity;
import com.dallelix.insurance.modules.mydata.activity.MainSignActivity;
import com.dallelix.insurance.modules.mydata.activity.MyDetailActivity;
import com.dallelix.insurance.modules.mydata.activity.MyHqcionActivity;
import com.dallelix.insurance.modules.mydata.activity.MyListActivity;
import com.dallelix.insurance.modules.mydata.activity.WalletActivity;
import com.dallelix.insurance.modules.mydata.datacontrol.MyDataControl;
import com.dallelix.insurance.modules.mydata.jsonbean.AccountInfo;
import com.dallelix.insurance.modules.mydata.jsonbean.WalletInfo;
import com.dallelix.insurance.modules.usercenter.activity.RevisePwdActivity;
import com.dallelix.insurance.modules.usercenter.data.UserCenterService;
import com.dallelix.insurance.modules.usercenter.jsonbean.PowerEntry;
import com.dallelix.insurance.modules.usercenter.jsonbean.UserProfile;
import com.dallelix.insurance.util.ResourceHelper;
import com.dallelix.insurance.util.RxBus;
import com.dallelix.insurance.util.TextUtil;
import com.dallelix.insurance.util.WebViewRouter;
import com.minofen.appbasemodule.storage.prefs.PreferenceStore;
import com.minofen.appbasemodule.datadictionary.HQDataDictList;
import com.minofen.appbasemodule.ui.ActionBarPanel;
import com.minofen.appbasemodule.utils.ZALog;

import java.lang.ref.WeakReference;
import java.util.List;

import kotlin.Pair;

import rx.Subscription;
import rx.functions.Action1;
import rx.Subscriber;

/**
 * Implements View.OnClickListener so that every row registered in initViews is handled by onClick,
 * which tells them apart by view id.
 */
public class MineFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Used only as the tag for the error log in requestPower.
     */
    private static final String TAG = "a";
    /**
     * These three codes are compared with accountInfo.getRight() in onClick, to pick the approval
     * URL, and in refreshUserInfo, to pick the approval title.
     */
    private String auditCode = "03";
    private String reviewCode = "02";
    private String primaryCode = "01";
    private String defaultCode = "00";

    /**
     * When true the money text shows moneyAmount, otherwise a mask; refreshEye saves it under the
     * preference key "eye" and initViewContent reads it back.
     */
    private boolean eyeOpen = false;
    /**
     * Holds the last formatted wallet sum, so refreshEye can show the real amount again after it
     * has been masked.
     */
    private String moneyAmount = "0.00";

    private TextView moneyText;
    private TextView hqCoinText;
    private TextView hqTitle;
    private TextView listTitle;
    private TextView baseTitle;
    private TextView occuTitle;
    private TextView passwordTitle;
    private TextView versionTitle;
    private TextView ideaTitle;
    private TextView incomeTitle;
    private ImageView incomeIcon;
    private ImageView listIcon;
    private ImageView baseIcon;
    private ImageView occuIcon;
    private ImageView passwordIcon;
    private ImageView versionIcon;
    private ImageView ideaIcon;
    private ImageView hqIcon;
    private View hqItem;
    private TextView hqDetail;
    private TextView approvalTitle;
    private ImageView approvalIcon;
    private TextView recommendTitle;
    private ImageView recommendIcon;
    private TextView signTitle;
    private ImageView signIcon;

    private ImageView eyeIcon;

    private View approvalView;
    private View incomeView;
    private View recommendView;
    private View listView;
    private View baseView;
    private View occuView;
    private View passwordView;
    private View versionView;
    private View ideaView;
    private View aboutView;
    /**
     * Created in the constructor and released in onDestroy.
     */
    private Subscription eventSubscription;
    private View walletView;
    private View signView;

    private SimpleDraweeView avatarView;
    private TextView nameText;
    private TextView jobIdText,jobLevelText;
    private TextView detailText;

    private LinearLayout walletLayout;
    /**
     * Resolves the account's job level code into a display value in refreshUserInfo.
     */
    private HQDataDictList dataDictList;
    private Context context;
    private View rootView;
    private AppConfigData appConfig;
    /**
     * Created in onActivityCreated; the network callbacks post numbered messages here instead of
     * touching the views directly.
     */
    private Handler handler;
    /**
     * Fetched in initViewContent; requestAccount copies the account's mobile number into it.
     */
    private UserProfile userProfile;
    /**
     * Set by requestWallet when the result code is 0 and read by refreshWallet; null makes
     * refreshWallet show zeros.
     */
    private WalletInfo walletInfo;
    private MainActivity mainActivity;

    MyDataControl mydataControl;
    UserCenterService usercenterControl;

    ActionBarPanel.PanelAdapter actionBarPanel;
    /**
     * Null until the first account result arrives; the approval click checks for null, while
     * refreshUserInfo runs only after message 1, which is posted once this is set.
     */
    AccountInfo accountInfo;

    /**
     * Subscribing in the constructor means config events are received even before the views exist;
     * setAppConfig only stores them until the fragment is visible.
     */
    public MineFragment() {
        subscribeEvents();
    }

    private void subscribeEvents() {
        // ofType keeps only BusEvent instances; the subscription stays active until onDestroy
        // unsubscribes it.
        this.eventSubscription = RxBus.getInstance().toObservable().ofType(RxBus.BusEvent.class).subscribe(new Action1<RxBus.BusEvent>() {
            @Override
            public void call(RxBus.BusEvent busEvent) {
                this.handleBusEvent(busEvent);
            }

            public void handleBusEvent(RxBus.BusEvent event) {
                // Only AppConfigEvent is acted on; any other bus event is ignored.
                if (event instanceof MainActivity.AppConfigEvent) {
                    MineFragment.this.setAppConfig(((MainActivity.AppConfigEvent) event).config);
                }

            }
        });
    }

    private void unsubscribeEvents() {
        // The guard lets onDestroy run even when the subscription is missing or has already ended.
        if (this.eventSubscription != null && !this.eventSubscription.isUnsubscribed()) {
            this.eventSubscription.unsubscribe();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.unsubscribeEvents();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout id is set before any view is needed; onActivityCreated later reads the
        // resulting root through getView.
        this.setLayoutResId(R.layout.fragmentmydata);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.rootView = this.getView();
        // The cast requires the host to be MainActivity; this reference is the context for the
        // Intents built in onClick and setupActionBar.
        this.mainActivity = (MainActivity) this.getActivity();
        this.handler = new MineHandler(this);
        // Both data controls are looked up by module id and must be set before initViewContent,
        // because requestPower uses usercenterControl.
        this.mydataControl = (MyDataControl) HQAppManager.getModuleDataControl("mydata");
        this.usercenterControl = (UserCenterService) HQAppManager.getModuleDataControl("usercenter");
        this.dataDictList = HQDataDictList.instance;
        // initData runs before refreshUserInfo calls findData on this dictionary.
        this.dataDictList.initData();
        // Order matters: initViewContent sets icons and text on fields that initViews assigns, and
        // the action bar setup comes last.
        this.initViews();
        this.initViewContent();
        this.clearActionBarPanel();
    }

    @Override
    public void clearActionBarPanel() {
        super.clearActionBarPanel();
        ZALog.d("jdoe", "my data = " + this.activityCreated);
        // activityCreated comes from BaseFragment; before it is set there are no views to
        // configure, so the call does nothing beyond the base behaviour.
        if (!this.activityCreated) {
            return;
        }
        this.setActionBarVisible(true);
        this.setTitleRes(R.string.mine);
        this.setupActionBar();
    }

    public void initViews() {
        this.context = this.rootView.getContext();
        incomeView = this.rootView.findViewById(R.id.my_income);
        baseView = this.rootView.findViewById(R.id.my_base);
        occuView = this.rootView.findViewById(R.id.my_occu);
        passwordView = this.rootView.findViewById(R.id.my_password);
        versionView = this.rootView.findViewById(R.id.my_version);
        ideaView = this.rootView.findViewById(R.id.my_idea);
        aboutView = this.rootView.findViewById(R.id.about);
        listView = this.rootView.findViewById(R.id.my_list);
        signView = this.rootView.findViewById(R.id.my_sign);
        hqItem = this.rootView.findViewById(R.id.my_hq);
        walletView = this.rootView.findViewById(R.id.wallet);
        // The wallet's coin, money, layout and eye views are looked up inside walletView, not the
        // whole root.
        hqCoinText = walletView.findViewById(R.id.hqCoin);
        moneyText = this.walletView.findViewById(R.id.money);
        walletLayout = this.walletView.findViewById(R.id.my_wallet);
        eyeIcon = this.walletView.findViewById(R.id.eye);
        avatarView = aboutView.findViewById(R.id.user_image);
        nameText = aboutView.findViewById(R.id.my_name);
        jobIdText = aboutView.findViewById(R.id.job_id);
        jobLevelText = aboutView.findViewById(R.id.job_level);

        // Every menu row reuses the same inner ids my_img and my_title, so each lookup is scoped
        // to its own row view to get separate widgets.
        incomeIcon = this.incomeView.findViewById(R.id.my_img);
        listIcon = this.listView.findViewById(R.id.my_img);
        baseIcon = this.baseView.findViewById(R.id.my_img);
        occuIcon = this.occuView.findViewById(R.id.my_img);
        passwordIcon = this.passwordView.findViewById(R.id.my_img);
        versionIcon = this.versionView.findViewById(R.id.my_img);
        ideaIcon = this.ideaView.findViewById(R.id.my_img);
        signIcon = this.signView.findViewById(R.id.my_img);
        hqIcon = this.hqItem.findViewById(R.id.my_img);

        incomeTitle = this.incomeView.findViewById(R.id.my_title);
        listTitle = this.listView.findViewById(R.id.my_title);
        baseTitle = this.baseView.findViewById(R.id.my_title);
        occuTitle = this.occuView.findViewById(R.id.my_title);
        passwordTitle = this.passwordView.findViewById(R.id.my_title);
        versionTitle = this.versionView.findViewById(R.id.my_title);
        ideaTitle = this.ideaView.findViewById(R.id.my_title);
        signTitle = this.signView.findViewById(R.id.my_title);
        hqTitle = this.hqItem.findViewById(R.id.my_title);

        hqDetail = this.hqItem.findViewById(R.id.detail);
        // The detail text is made visible only on the HQ row, where it shows the coin count.
        hqDetail.setVisibility(View.VISIBLE);

        recommendView = this.rootView.findViewById(R.id.entry_recommend);
        approvalView = this.rootView.findViewById(R.id.entry_approval);

        approvalTitle = this.approvalView.findViewById(R.id.my_title);
        approvalIcon = this.approvalView.findViewById(R.id.my_img);

        recommendTitle = this.recommendView.findViewById(R.id.my_title);
        recommendIcon = this.recommendView.findViewById(R.id.my_img);

        detailText = this.aboutView.findViewById(R.id.my_detail);

        // The click targets inside the header are the detail and name texts; aboutView itself gets
        // no listener.
        detailText.setOnClickListener(this);
        versionView.setOnClickListener(this);
        ideaView.setOnClickListener(this);
        passwordView.setOnClickListener(this);
        incomeView.setOnClickListener(this);
        occuView.setOnClickListener(this);
        nameText.setOnClickListener(this);
        baseView.setOnClickListener(this);
        listView.setOnClickListener(this);
        recommendView.setOnClickListener(this);
        approvalView.setOnClickListener(this);
        signView.setOnClickListener(this);
        hqItem.setOnClickListener(this);
        walletLayout.setOnClickListener(this);
        eyeIcon.setOnClickListener(this);

    }

    public void initViewContent() {
        // An empty stored value defaults to showing the amount; otherwise parseBoolean gives true
        // only for "true" in any letter case, and false for anything else.
        if (PreferenceStore.getString("eye").isEmpty()) {
            this.eyeOpen = true;
        } else {
            this.eyeOpen = Boolean.parseBoolean(PreferenceStore.getString("eye"));
        }

        // These rows set the icon as a background, while the rows below use setImageResource.
        incomeIcon.setBackgroundResource(R.mipmap.icon_my_shouru);
        listIcon.setBackgroundResource(R.mipmap.icon_my_ranking_list);
        baseIcon.setBackgroundResource(R.mipmap.icon_me_base);
        occuIcon.setBackgroundResource(R.mipmap.icon_me_search2);
        passwordIcon.setBackgroundResource(R.mipmap.icon_my_passport);
        versionIcon.setBackgroundResource(R.mipmap.icon_me_version);
        ideaIcon.setBackgroundResource(R.mipmap.icon_my_fankui);

        recommendIcon.setImageResource(R.mipmap.icon_entry_recommend);
        approvalIcon.setImageResource(R.mipmap.icon_entry_approval);

        signIcon.setImageResource(R.mipmap.icon_daily_attendance);
        hqIcon.setImageResource(R.mipmap.icon_hqcion);

        // approvalTitle is not set here; refreshUserInfo picks its text from the account right.
        listTitle.setText("排行榜");
        hqTitle.setText("HQ币");
        baseTitle.setText("我的基本法");
        occuTitle.setText("职业查询");
        passwordTitle.setText("密码设置");
        versionTitle.setText("版本信息");
        ideaTitle.setText("意见反馈");
        recommendTitle.setText("入职推荐");
        signTitle.setText("每日签到");
        // Placeholder zeros stay until refreshWallet or a failed wallet request writes the real
        // values.
        hqDetail.setText("0个");
        hqCoinText.setText("0");
        moneyText.setText("0.00");


        // Cached so requestAccount can update its mobile number when account data arrives.
        this.userProfile = HQAppManager.getUserCenterDataControl().getUserProfile();
        // 请求权限
        requestPower();
    }



    @Override
    public void onClick(View v) {
        // Each case matches an id registered in initViews; any other id falls through with no
        // action.
        switch (v.getId()) {
            case R.id.my_detail:
                startActivity(new Intent(this.mainActivity, MyDetailActivity.class));
                break;
            case R.id.my_list:
                startActivity(new Intent(this.mainActivity, MyListActivity.class));
                break;
            case R.id.my_base:
                // Opens the web page through WebViewRouter, passing a title pair along with the
                // URL.
                WebViewRouter.instance.openUrl(this.getContext(), AppConfig.getLawyerUrl(), new Pair<String, String>("webview_title", "基本法"));
                break;
            case R.id.my_occu:
                startActivity(new Intent(this.mainActivity, CommonOccActivity.class));
                break;
            case R.id.my_password:
                startActivity(new Intent(this.mainActivity, RevisePwdActivity.class));
                break;
            case R.id.my_idea:
                startActivity(new Intent(this.mainActivity, FeedbackActivity.class));
                break;
            case R.id.my_version:
                startActivity(new Intent(this.mainActivity, VersionActivity.class));
                break;
            case R.id.my_hq:
                startActivity(new Intent(this.mainActivity, MyHqcionActivity.class));
                break;
            case R.id.my_income:
                // The income module is fetched by id from the app manager and cast before its
                // screen is opened.
                IncomeModule module = ((IncomeModule) HQAppManager.instance.getModuleByID("income"));
                module.openMyIncome(this.getContext());
                break;
            case R.id.my_sign: {
                startSign();
            }
            break;
            case R.id.my_name: {
                WebViewRouter.instance.openUrl(this.getContext(), AppConfig.getBusCardUrl(), new Pair<String, String>("webtype", "分享名片"));
            }
            break;
            case R.id.eye:
                // 切换状态
                this.eyeOpen = !this.eyeOpen;
                // refreshEye both redraws the money text and saves the new state to preferences.
                this.refreshEye();
                break;
            case R.id.entry_approval:
                // The URL depends on the account right: for example, a right of "02" matches
                // reviewCode and opens the review URL.
                String url = "";
                // The tap is ignored while no account result has arrived yet.
                if (accountInfo == null) {
                    break;
                }
                if (accountInfo.getRight().equals(this.primaryCode)) {
                    url = AppConfig.getEnrollInitialUrl();
                } else if (accountInfo.getRight().equals(this.reviewCode)) {
                    url = AppConfig.getEnrollReviewUrl();
                } else if (accountInfo.getRight().equals(this.auditCode)) {
                    url = AppConfig.getEnrollVerifiedUrl();
                }
                WebViewRouter.instance.openUrl(this.getContext(), url);
                break;
            case R.id.entry_recommend:
                WebViewRouter.instance.openUrl(this.getContext(), AppConfig.getRecommendUrl());
                break;

            // The wallet tap target is the inner my_wallet layout, not walletView itself.
            case R.id.my_wallet:
                startActivity(new Intent(this.mainActivity, WalletActivity.class));
                break;

        }

    }

    private void startSign() {

        // Progress stays on until onCompleted or onError turns it off.
        this.showProgress(true);
        // Each MainSignInfo emitted starts one MainSignActivity, carrying the info as the "data"
        // extra.
        mydataControl.observeSignInfo().subscribe(new Subscriber<MainSignInfo>() {

            public void startSignActivity(MainSignInfo info) {
                Intent intent = new Intent(getContext(), MainSignActivity.class);
                intent.putExtra("data", info);
                MineFragment.this.startActivity(intent);
            }

            @Override
            public void onCompleted() {
                // Progress is hidden when the stream ends, after any onNext has already started
                // the activity.
                MineFragment.this.showProgress(false);

            }

            @Override
            public void onError(Throwable e) {
                // The error's message is shown to the user as a short toast.
                e.printStackTrace();
                MineFragment.this.showProgress(false);
                Toast.makeText(MineFragment.this.getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNext(MainSignInfo mainSignInfo) {
                this.startSignActivity(mainSignInfo);
            }

        });

    }

    /**
     * 请求权限列表
     */
    private void requestPower() {
        // Runs from initViewContent and again each time the fragment is unhidden, so row
        // visibility follows the latest power list.
        usercenterControl.getPowerEntries("").subscribe(new Subscriber<List<PowerEntry>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // On failure the error is only logged and row visibility stays as it was.
                Log.e(TAG, "request power error", e);
            }

            @Override
            public void onNext(List<PowerEntry> powerEntryList) {
                this.applyPowerEntries(powerEntryList);
            }

            public void applyPowerEntries(List<PowerEntry> list) {
                // The list is stored in HQAppManager before the hasPowerCode checks below run.
                HQAppManager.setPowerEntryList(list);
                baseView.setVisibility(HQAppManager.hasPowerCode("MY_BASE") ? View.VISIBLE : View.GONE);
                incomeView.setVisibility(HQAppManager.hasPowerCode("APP_MY_EARING") ? View.VISIBLE : View.GONE);
                recommendView.setVisibility(HQAppManager.hasPowerCode("APP_MY_RECOMMEND") ? View.VISIBLE : View.GONE);
                // The approval row appears if any one of the three audit power codes is present.
                approvalView.setVisibility((HQAppManager.hasPowerCode("APP_MY_AUDIT_PRIMARY") || HQAppManager.hasPowerCode("APP_MY_AUDIT") || HQAppManager.hasPowerCode("APP_MY_AUDIT_REVIEW")) ? View.VISIBLE : View.GONE);
                // The HQ row and the wallet block are mutually exclusive: MYWALLET shows the
                // wallet and hides the HQ row, and without it the reverse.
                hqItem.setVisibility(HQAppManager.hasPowerCode("MYWALLET") ? View.GONE : View.VISIBLE);
                walletView.setVisibility(HQAppManager.hasPowerCode("MYWALLET") ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Shows the amount or a mask according to eyeOpen, then stores eyeOpen as "true" or "false"
     * for initViewContent to read on the next launch.
     */
    public void refreshEye() {
        if (this.eyeOpen) {
            eyeIcon.setImageResource(R.mipmap.eye);
            moneyText.setText(this.moneyAmount);
        } else {
            eyeIcon.setImageResource(R.mipmap.close_eye);
            moneyText.setText("*****");

        }
        PreferenceStore.putString("eye", String.valueOf(eyeOpen));
    }

    public void requestAccount() {
        // The callback's isCancelled reports the fragment's destroyed flag, so the result can be
        // dropped once the fragment is destroyed.
        mydataControl.queryAccountInfo(new ModuleLifecycle.ModuleResultCallback() {
            @Override
            public void onResult(int code, String msg, Object data, Object args) {
                // Null data leaves any previous account info and header untouched.
                if (data == null) {
                    return;
                }
                accountInfo = AccountInfo.get();
                accountInfo = (AccountInfo) data;
                // The result is saved and its mobile number copied into userProfile before message
                // 1 makes the handler run refreshUserInfo.
                accountInfo.save();
                userProfile.setMobile(accountInfo.getMobile());
                handler.sendEmptyMessage(1);
            }

            @Override
            public boolean isCancelled() {
                return MineFragment.this.isDestroyedFlag();
            }
        });
    }

    public void setupActionBar() {
        // A new panel is built on each call; this runs from clearActionBarPanel and from message 2
        // after a config change.
        this.actionBarPanel = new ActionBarPanel.PanelAdapter(this.mainActivity, ActionBarPanel.PanelType.RIGHT);
        // A non-zero unread count selects the news icon; a missing config or a zero count selects
        // the plain message icon.
        Drawable msgDrawable = appConfig != null && appConfig.getUnReadMsg() != 0 ? this.getResources().getDrawable(R.mipmap.icon_me_mes_news) : this.getResources().getDrawable(R.mipmap.icon_home_message);
        this.actionBarPanel.addItem(msgDrawable, null);
        this.actionBarPanel.setItemVisible(0, true);
        this.setActionBarPanel2(null, this.actionBarPanel, new ActionBarPanel.PanelAdapter.ItemClickListener() {
            @Override
            public void onItemClick(ActionBarPanel.PanelType panelType, ActionBarPanel.PanelAdapter panelAdapter, View view, int i) {
                // Only the first item of the right-hand panel opens MessageActivity, started with
                // request code 0.
                if (panelType == ActionBarPanel.PanelType.RIGHT && i == 0) {
                    Intent intent = new Intent(MineFragment.this.mainActivity, MessageActivity.class);
                    MineFragment.this.startActivityForResult(intent, 0);
                }

            }
        });
    }

    public void requestWallet() {
        this.mydataControl.queryWallet(new ModuleLifecycle.ModuleResultCallback() {
            @Override
            public void onResult(int code, String msg, Object data, Object args) {
                // Any non-zero code resets the wallet display to zeros and reapplies the eye
                // state; code 0 stores the data and leaves the display to refreshWallet via
                // message 4.
                if (code != 0) {
                    hqDetail.setText("0个");
                    hqCoinText.setText("0");
                    moneyText.setText("0.00");
                    moneyAmount = "0.00";
                    refreshEye();
                } else {
                    walletInfo = ((WalletInfo) data);
                    handler.sendEmptyMessage(4);
                }
            }

            @Override
            public boolean isCancelled() {
                return MineFragment.this.isDestroyedFlag();
            }
        });
    }

    public void refreshWallet() {
        if (walletInfo != null) {
            hqDetail.setText(walletInfo.getHQBAmount() + "个");
            hqCoinText.setText(walletInfo.getHQBAmount());
            // The sum is turned into a string and formatted; the result becomes moneyAmount, which
            // drives the money text.
            this.moneyAmount = TextUtil.formatMoney(walletInfo.getSumAmount() + "");
        } else {
            hqDetail.setText("0个");
            hqCoinText.setText("0");
            this.moneyAmount = "0.00";
        }
        // The amount is written first, and refreshEye then replaces it with the mask when eyeOpen
        // is false.
        moneyText.setText(this.moneyAmount);
        this.refreshEye();
    }

    public void refreshUserInfo() {
        // An account right that matches none of the three codes hides the approval row, even if
        // requestPower made it visible.
        if (this.accountInfo.getRight().equals(this.primaryCode)) {
            approvalTitle.setText("入职初审");
        } else if (this.accountInfo.getRight().equals(this.reviewCode)) {
            approvalTitle.setText("入职复审");
        } else if (this.accountInfo.getRight().equals(this.auditCode)) {
            approvalTitle.setText("入职审批");
        } else {
            approvalView.setVisibility(View.GONE);
        }

        nameText.setText(accountInfo.getUserName());

        String jobString = this.getResources().getString(R.string.job_id);
        String jobLevelStr = context.getResources().getString(R.string.job_level);
        // The job level code is looked up in the "agent_job_level" dictionary, and the matched
        // entry's value is the text shown.
        String staffJobLevel = dataDictList.findData(this.accountInfo.getJobLevel(), "agent_job_level").getValue();
        jobIdText.setText(this.accountInfo.getStaffNo());
        jobLevelText.setText(staffJobLevel);

        //设置默认头像
        String headUrl = this.accountInfo.getImgHeader();
        // An empty head image URL falls back to a default drawable chosen by the account's sex;
        // otherwise the URL is loaded into the view.
        if (TextUtils.isEmpty(headUrl)) {
            Drawable drawable = ResourceHelper.getDefaultHeadDrawable(this.accountInfo.getSex());
            avatarView.setImageDrawable(drawable);
        } else {
            avatarView.setImageURI(headUrl);
        }
    }

    public void setAppConfig(AppConfigData appConfig) {
        this.appConfig = appConfig;
        // While hidden the config is only stored; the next setupActionBar call reads it to choose
        // the icon.
        if (this.isVisible()) {
            this.handler.sendEmptyMessage(2);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // usercenterControl is null until onActivityCreated, so an early resume sends no requests.
        if (this.usercenterControl != null) {
            if (this.usercenterControl.isLoggedIn()) {
                // Message 0 starts the account request and message 3 the wallet request; each
                // callback posts its own follow-up message.
                this.handler.sendEmptyMessage(0);
                this.handler.sendEmptyMessage(3);
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing the fragment again requests the power list anew; hiding it does nothing.
        if (!hidden) {
            this.requestPower();
        }

    }

    /**
     * A static nested class holding only a weak reference, so messages waiting in the queue do not
     * keep the fragment strongly reachable.
     */
    public static class MineHandler extends Handler {
        private WeakReference<MineFragment> activityRef;

        public MineHandler(MineFragment fragment) {
            this.activityRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            MineFragment myDataFragment = this.activityRef.get();
            // the fragment may already have been collected
            if (myDataFragment == null || !myDataFragment.activityCreated) {
                return;
            }
            // Message 0 requests the account, 1 redraws the user info, 2 rebuilds the action bar,
            // 3 requests the wallet and 4 redraws the wallet; other values are ignored.
            switch (msg.what) {
                case 0:
                    myDataFragment.requestAccount();
                    break;
                case 1:
                    myDataFragment.refreshUserInfo();
                    break;
                case 2:
                    myDataFragment.setupActionBar();
                    break;
                case 3:
                    myDataFragment.requestWallet();
                    break;
                case 4:
                    myDataFragment.refreshWallet();
            }

        }
    }
}
