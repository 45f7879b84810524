/*
 * Runs the logged-in home screen: a looping banner carousel, a rotating notice ticker, a
 * recommended-product list, a menu tab grid and a title bar that fades in as the page scrolls.
 * Network callbacks store their results in fields and post message codes to MessageHandler, and
 * the handler updates the views. A single-thread scheduled executor advances the banner index and
 * posts a scroll message. On every resume while logged in, the handler fetches sign-in info,
 * banner, notices, products and the points page URL. Sign-in info either opens the sign screen or
 * runs the task check, and the sign screen's result (request 99) also leads to the task check.
 */
package com.dallelix.insurance.modules.appmain.activity.home;

import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallelix.insurance.R;
import com.dallelix.insurance.appbase.AppConfig;
import com.dallelix.insurance.appbase.AppDataStore;
import com.dallelix.insurance.appbase.HQAppManager;
import com.dallelix.insurance.modulebase.BaseFragment;
import com.dallelix.insurance.modulebase.ModuleLifecycle;
import com.dallelix.insurance.modules.appmain.activity.MainActivity;
import com.dallelix.insurance.modules.appmain.activity.MessageActivity;
import com.dallelix.insurance.modules.appmain.activity.adapter.ProductListAdapter;
import com.dallelix.insurance.modules.appmain.activity.adapter.ProductPagerAdapter;
import com.dallelix.insurance.modules.appmain.api.AppMainService;
import com.dallelix.insurance.modules.appmain.jsonbean.AppConfigData;
import com.dallelix.insurance.modules.appmain.jsonbean.MainSignInfo;
import com.dallelix.insurance.modules.appmain.jsonbean.MenuAction;
import com.dallelix.insurance.modules.appmain.jsonbean.MenuEntry;
import com.dallelix.insurance.modules.appmain.jsonbean.Notify;
import com.dallelix.insurance.modules.appmain.jsonbean.NotifyInfo;
import com.dallelix.insurance.modules.appmain.jsonbean.Product;
import com.dallelix.insurance.modules.appmain.jsonbean.ProductInfo;
import com.dallelix.insurance.modules.appmain.presenter.AllFeaturesPresenterImpl;
import com.dallelix.insurance.modules.mydata.activity.MainSignActivity;
import com.dallelix.insurance.modules.mydata.datacontrol.MyDataControl;
import com.dallelix.insurance.modules.mydata.jsonbean.AccountInfo;
import com.dallelix.insurance.modules.taskcenter.data.TaskDataControl;
import com.dallelix.insurance.modules.taskcenter.jsonbean.TaskItemData;
import com.dallelix.insurance.modules.usercenter.data.UserCenterService;
import com.dallelix.insurance.util.MenuNavigator;
import com.dallelix.insurance.util.ResourceHelper;
import com.dallelix.insurance.util.RxBus;
import com.dallelix.insurance.util.StatusBarUtil;
import com.dallelix.insurance.util.TextUtil;
import com.dallelix.insurance.util.WebViewRouter;
import com.dallelix.insurance.widget.AutoTextView;
import com.dallelix.insurance.widget.BannerViewPager;
import com.dallelix.insurance.widget.CirclePageIndicator;
import com.dallelix.insurance.widget.HomeScrollView;
import com.dallelix.insurance.widget.TabViewPager;
import com.jxccp.im.chat.common.entity.JXCustomerConfig;
import com.jxccp.im.chat.manager.JXImManager;
import com.jxccp.ui.view.JXInitActivity;
import com.minofen.appbasemodule.utils.StringUtils;
import com.minofen.appbasemodule.utils.ZALog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import rx.functions.Action1;
import rx.functions.Func1;
import rx.Subscriber;
import rx.Subscription;

/**
 * 首页
 */

public class HomeFragment extends BaseFragment implements View.OnClickListener, HomeScrollView.ScrollListener {

    private static final String TAG = "a";

    private View rootView;
    private ImageView titleImage;
    private ImageView customerServiceImage;
    private BannerViewPager banner;
    private CirclePageIndicator bannerIndicator;
    private RelativeLayout adContainer;
    private AutoTextView notifySwitcher;
    HomeScrollView scrollView;
    private ImageView placeholderImage;
    private View listLine;
    ListView productList;

    /**
     * Created once in initData and shut down in onDestroy; its thread only changes bannerIndex and
     * posts to the handler, never touching views directly.
     */
    private ScheduledExecutorService bannerExecutor;

    ProductListAdapter productAdapter;
    private ProductPagerAdapter bannerAdapter;
    AppMainService appMainData;
    UserCenterService userCenterData;
    ViewGroup titleGroup;
    Drawable titleBackground;
    Drawable defaultTitleBg;
    Drawable scrolledTitleBg;

    List<Product> bannerProducts;
    List<Product> listProducts;
    List<Notify> notifies;
    private List<MenuEntry> menuEntries;
    /**
     * Fixed "all features" menu entry; loadMenu appends this same instance to every menu list it
     * receives.
     */
    private MenuEntry allFeaturesEntry;
    TaskDataControl taskCenterData;

    private Handler handler;
    /**
     * Current banner page, advanced on the executor thread by BannerTask and read on the main
     * thread by scrollToBannerItem.
     */
    int bannerIndex = 0;
    /**
     * Set while a sign-screen launch is pending or open, so repeated sign-info results do not
     * stack several sign screens; reset when request 99 returns.
     */
    private boolean signed = false;
    /**
     * Grows by one on each ticker tick that has notices; the handler takes it modulo the current
     * notice count.
     */
    private int notifyIndex = 0;
    private int lastScrollY = 0;
    /**
     * Stays 1 in this class; passed to isSameProducts, which compares it with this same field.
     */
    private int refreshMode = 1;
    private int actionBarHeight;
    int titleAlpha = 0;

    private Subscription eventSubscription;
    private int pageSize = 10;
    private int pageIndex = 1;
    private ProductInfo bannerInfo;
    private ProductInfo productInfo;
    private NotifyInfo notifyInfo;
    private MainSignInfo mainSignInfo;
    private AppConfigData appConfig;
    /**
     * Banner size as returned by the server, counting products without images too; BannerTask uses
     * it as the modulus and skips while it is 0.
     */
    int bannerCount = 0;
    private MainActivity mainActivity;
    private TabViewPager tabPager;
    /**
     * Immediate retries used by loadMenu after errors; reset to 0 only when a menu load completes.
     */
    private int menuRetryCount = 0;
    /**
     * Starts true and is only cleared by checkTask, so the new-task request runs at most once per
     * fragment instance.
     */
    private boolean taskChecked = true;
    private static final String PAGE_CLASS_NAME = HomeFragment.class.getName();
    /**
     * Last points-page URL returned by fetchPageUrl, saved by openPage.
     */
    String pageUrl;

    /**
     * Subscribes to the RxBus here rather than in onCreate, so the subscription spans from
     * construction until onDestroy unsubscribes it.
     */
    public HomeFragment() {
        // 观察者初始化
        subscribeEvents();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutResId(R.layout.fragmenhome);
        // Module data controls are looked up by string key and cast to the types this fragment
        // calls.
        taskCenterData = (TaskDataControl) HQAppManager.getModuleDataControl("taskcenter");
        userCenterData = (UserCenterService) HQAppManager.getModuleDataControl("usercenter");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        mainActivity = (MainActivity) getActivity();
        // The lists are created before initViews and initData because the item-click listener, the
        // adapters and the ticker message read them.
        bannerProducts = new ArrayList<>();
        listProducts = new ArrayList<>();
        notifies = new ArrayList<>();

        initViews();
        initData();
        // Also called from onActivityCreated; the override returns early until the base class's
        // activityCreated flag is set, so whichever call comes after the flag is set does the
        // work.
        clearActionBarPanel();

        // The scrolled background is a plain color drawable whose alpha updateTitleAlpha changes.
        // The default drawable is shown only when the page is at the very top.
        scrolledTitleBg = new ColorDrawable(getResources().getColor(R.color.titleBg));
        defaultTitleBg = getResources().getDrawable(R.drawable.title_bar_bg);
        titleBackground = defaultTitleBg;
        titleGroup.setBackground(titleBackground);
    }

    @Override
    public void onClick(View v) {
        // The message icon opens the message list, and the customer-service icon opens the chat
        // entry screen.
        switch (v.getId()) {
            case R.id.home_title_img:
                startActivity(new Intent(mainActivity, MessageActivity.class));
                break;
            case R.id.home_cusService_img:
                startActivity(new Intent(mainActivity, JXInitActivity.class));
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        clearActionBarPanel();
    }

    @Override
    public void clearActionBarPanel() {
        super.clearActionBarPanel();
        if (!activityCreated) {
            return;
        }

        setActionBarVisible(false);

        if (tabPager.getMenuEntries() == null || tabPager.getMenuEntries().isEmpty()) {
            loadMenu();
        }

        if (JXImManager.Config.getInstance().getCustomerConfig() == null) {
            initCustomerConfig();
        }
    }

    /**
     * 初始化客服chat信息
     */
    private void initCustomerConfig() {
        // Reads the account on an io thread and applies it on the main thread, building the chat
        // profile from user name (as cid), mobile and a sex code.
        MyDataControl myData = (MyDataControl) HQAppManager.getModuleDataControl("mydata");
        myData.observeAccountInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(Object accountInfoObject) {
                        applyAccountInfo((AccountInfo) accountInfoObject);
                    }

                    private void applyAccountInfo(AccountInfo accountInfo) {
                        JXCustomerConfig customerConfig = new JXCustomerConfig();
                        customerConfig.setCid(accountInfo.getUserName());
                        customerConfig.setMobile(accountInfo.getMobile());

                        // The two literal sex values map to 1 and 2. Any other value, including
                        // null, maps to 3, so the initial -1 is always overwritten.
                        int sex = -1;
                        if ("男".equals(accountInfo.getSex())) {
                            sex = 1;
                        } else if ("女".equals(accountInfo.getSex())) {
                            sex = 2;
                        } else {
                            sex = 3;
                        }
                        customerConfig.setSex(sex);

                        JXImManager.Config.getInstance().setCustomerConfig(customerConfig);
                    }
                });
    }

    /**
     * 初始化视图
     */
    public void initViews() {
        titleImage = rootView.findViewById(R.id.home_title_img);
        customerServiceImage = rootView.findViewById(R.id.home_cusService_img);

        //banner
        banner = rootView.findViewById(R.id.viewpager);
        bannerIndicator = rootView.findViewById(R.id.indicator);
        scrollView = rootView.findViewById(R.id.m_sv);
        placeholderImage = rootView.findViewById(R.id.placeholder);
        adContainer = rootView.findViewById(R.id.ad);
        listLine = rootView.findViewById(R.id.list_line);
        productList = rootView.findViewById(R.id.productlist);
        productList.setFocusable(false);
        productAdapter = new ProductListAdapter(rootView.getContext());
        productList.setAdapter(productAdapter);
        // Positions index listProducts, the list this fragment hands to the adapter. Products with
        // a null or empty detail URL ignore taps.
        productList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Product product = listProducts.get(position);
                if (product.getDetailUrl() == null || "".equals(product.getDetailUrl())) {
                    return;
                }

                WebViewRouter.instance.openUrl(HomeFragment.this.getContext(), buildDetailUrl(product));
            }
        });

        notifySwitcher = rootView.findViewById(R.id.id_main_switcher);
        scrollView.setScrollListener(this);
        titleGroup = rootView.findViewById(R.id.home_title_group);
        titleGroup.setBackground(titleBackground);
        // Top padding equal to the status bar height keeps the title content below the status bar
        // while the background still draws behind it.
        titleGroup.setPadding(0, StatusBarUtil.getStatusBarHeight(mainActivity), 0, 0);
        TextView txtTitle = titleGroup.findViewById(R.id.home_title_txt);
        titleImage.setOnClickListener(this);
        customerServiceImage.setOnClickListener(this);
        titleGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ZALog.i("FragmentHome", "FragmentHome title bar onClick");
            }
        });
        tabPager = rootView.findViewById(R.id.tabViewPager);
        // Menu taps are handed to MenuNavigator, which decides how to open the entry.
        tabPager.setOnMenuSelectedListener(new TabViewPager.OnMenuSelectedListener() {
            @Override
            public void onMenuSelected(MenuEntry menuEntry) {
                ZALog.i(menuEntry.toString());
                MenuNavigator.handleMenuEntry(getContext(), menuEntry);
            }
        });

    }

    /**
     * An empty detail URL gives "". A value starting with "http" (including https) is returned
     * unchanged. Anything else is treated as a path under the configured web URL: for detail
     * "p/detail" and id "42", the result is webUrl + "/p/detail?id=42&type=2".
     */
    private String buildDetailUrl(Product product) {
        if (StringUtils.isEmpty(product.getDetailUrl())) {
            return "";
        }
        String detailUrl = product.getDetailUrl();
        if (!detailUrl.startsWith("http")) {
            String host = AppConfig.getWebUrl() + "/";
            return host + detailUrl + "?id=" + product.getId() + "&type=2";
        } else {
            return detailUrl;
        }
    }

    /**
     * 获取菜单导航
     */
    private void loadMenu() {
        // Loads nothing unless the user is logged in, so the tab pager keeps whatever entries it
        // already has.
        if (!userCenterData.isLoggedIn()) {
            return;
        }
        // The map runs on the main thread and appends allFeaturesEntry to the server list, or to a
        // new list if the server sent null, so the fixed entry always ends up last.
        appMainData
                .observeMenuEntries()
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<List<MenuEntry>, Object>() {
                    @Override
                    public Object call(List<MenuEntry> entries) {
                        return appendAllFeatures(entries);
                    }

                    private List<MenuEntry> appendAllFeatures(List<MenuEntry> entries) {
                        if (entries == null) {
                            entries = new ArrayList<>();
                        }
                        entries.add(allFeaturesEntry);
                        return entries;
                    }
                })
                .subscribe(new Subscriber<Object>() {

                    @Override
                    public void onCompleted() {
                        menuRetryCount = 0;
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Retries immediately, up to 5 times after the first failure. Once
                        // exhausted, the counter stays at 5, so later failing loads go straight to
                        // the fallback until one completes. The fallback is menuEntries, which
                        // holds only the fixed entry.
                        if (menuRetryCount < 5) {
                            menuRetryCount++;
                            loadMenu();
                        } else {
                            showToast("获取菜单列表失败");
                            tabPager.setMenuEntries(menuEntries);
                        }
                    }

                    @Override
                    public void onNext(Object o) {
                        showMenus((List<MenuEntry>) o);
                    }

                    private void showMenus(List<MenuEntry> menuEntries) {
                        tabPager.setMenuEntries(menuEntries);
                    }
                });
    }

    /**
     * 构建全部功能按钮（固定）
     */
    private void buildAllFeaturesEntry() {
        // Builds menuEntries holding only the fixed entry; initData shows it before the server
        // menu arrives, and loadMenu falls back to it after repeated errors.
        menuEntries = new ArrayList<>();

        allFeaturesEntry = new MenuEntry();
        allFeaturesEntry.menuBtnName = "全部";
        allFeaturesEntry.iconType = "native";
        allFeaturesEntry.iconUrl = "icon_all_features";
        allFeaturesEntry.menuBtnId = "ALL_FEATURES";
        allFeaturesEntry.targetType = "native";
        allFeaturesEntry.target = new MenuAction();
        allFeaturesEntry.target.action = "all_features";
        allFeaturesEntry.order = 100000;
        menuEntries.add(allFeaturesEntry);
    }

    /**
     * 初始化
     */
    public void initData() {
        // Order matters: the fixed entry must exist before the tab pager and loadMenu use it, and
        // the handler must exist before the banner executor starts posting to it. The handler is
        // created on the main thread, so its messages run there.
        buildAllFeaturesEntry();

        handler = new MessageHandler(this);
        // 开始轮播公告
        handler.sendEmptyMessageDelayed(1, 1000);

        bannerAdapter = new ProductPagerAdapter(mainActivity);
        banner.setAdapter(bannerAdapter);
        bannerIndicator.setViewPager(banner);


        // The first run comes after 3 s, then each run starts 3 s after the previous one ends.
        if (bannerExecutor == null) {
            bannerExecutor = Executors.newSingleThreadScheduledExecutor();
            bannerExecutor.scheduleWithFixedDelay(new BannerTask(), 3, 3, TimeUnit.SECONDS);
        }

        tabPager.setMenuEntries(menuEntries);
        banner.postInvalidate();

        // actionBarHeight is the scroll distance over which the title background fades from clear
        // to opaque.
        actionBarHeight = ResourceHelper.getIntFromResource(rootView.getContext(), R.dimen.action_bar_height);
        // appMainData must be set before loadMenu and before clearActionBarPanel, which
        // onViewCreated calls right after this method.
        appMainData = HQAppManager.getAppMainDataControl();

        loadMenu();
    }

    /**
     * 订阅事件
     */
    private void subscribeEvents() {
        // Reacts to three event types: a menu change reloads the menu, home selection re-checks
        // sign-in, and an app-config event stores the new config. Each type is checked on its own.
        eventSubscription = RxBus.getInstance().toObservable()
                .subscribe(new Action1() {
                    @Override
                    public void call(Object busEvent) {
                        handleBusEvent((RxBus.BusEvent) busEvent);
                    }

                    private void handleBusEvent(RxBus.BusEvent busEvent) {
                        if (busEvent instanceof AllFeaturesPresenterImpl.MenuChangedEvent) {
                            Log.i(TAG, "update menu");
                            loadMenu();
                        }
                        if (busEvent instanceof MainActivity.SelectHomeEvent) {
                            fetchMainSignInfo();
                        }
                        if (busEvent instanceof MainActivity.AppConfigEvent) {
                            setAppConfig(((MainActivity.AppConfigEvent) busEvent).config);
                        }
                    }
                });
    }

    /**
     * 取消订阅
     */
    private void unsubscribeEvents() {
        // The guard lets this run when no subscription exists or it was already cancelled.
        if (eventSubscription != null && !eventSubscription.isUnsubscribed()) {
            eventSubscription.unsubscribe();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unsubscribeEvents();
        // Stops further banner ticks. Messages already queued in the handler are still delivered
        // while the fragment is reachable.
        if (bannerExecutor != null) {
            bannerExecutor.shutdown();
        }
    }

    /**
     * Index 0, or any index outside 1..bannerCount-1, jumps without animation; the others animate.
     * With bannerCount 4, BannerTask yields 1, 2 and 3 animated, then a jump back to 0.
     */
    public void scrollToBannerItem() {
        int item = bannerCount - 1;

        if (bannerIndex < 1 || bannerIndex > item) {
            banner.setCurrentItem(bannerIndex, false);
        } else {
            banner.setCurrentItem(bannerIndex);
        }

    }

    @Override
    public void onScrollChanged(HomeScrollView who, int l, int t, int oldl, int oldt) {
        if (t <= actionBarHeight && t >= 0) {
            titleAlpha = (int) (((float) t / (float) actionBarHeight) * 255f);
            if (t != 0) {
                titleBackground = scrolledTitleBg;
                updateTitleAlpha();
            } else {
                titleBackground = defaultTitleBg;
                titleGroup.setBackground(titleBackground);
            }
        } else if (t > actionBarHeight) {
            titleAlpha = 255;
            titleBackground = scrolledTitleBg;
            updateTitleAlpha();
        }

    }


    /**
     * Changes alpha on the shared scrolled drawable itself, then reassigns it so the title group
     * redraws with it.
     */
    public void updateTitleAlpha() {
        titleBackground.setAlpha(titleAlpha);
        titleGroup.setBackground(titleBackground);
    }

    /**
     * With no banner data the whole banner is hidden. Otherwise only products with a non-empty
     * image URL go to the adapter, and the page indicator is hidden when exactly one remains.
     */
    public void updateBanner() {
        if (bannerInfo == null || bannerInfo.getProducts() == null || bannerInfo.getProducts().size() == 0) {
            banner.setVisibility(View.GONE);
        } else {
            banner.setVisibility(View.VISIBLE);
            bannerProducts.clear();

            for (Product product : bannerInfo.getProducts()) {
                if (product.getImgUrl() != null && !"".equals(product.getImgUrl())) {
                    bannerProducts.add(product);
                }
            }

            if (bannerProducts.size() == 1) {
                bannerIndicator.setVisibility(View.GONE);
            } else {
                bannerIndicator.setVisibility(View.VISIBLE);
            }

            bannerAdapter.setProducts(bannerProducts);
        }
    }

    /**
     * An empty or missing response leaves the previous notices and container visibility as they
     * were. Otherwise only notices with non-empty content are kept, and the ticker shows them from
     * its next tick.
     */
    public void updateNotify() {
        if (this.notifyInfo == null
                || notifyInfo.getNotifies() == null
                || notifyInfo.getNotifies().size() == 0) {
        } else {
            notifies.clear();


            for (Notify notify : notifyInfo.getNotifies()) {
                if (notify.getContent() != null && !"".equals(notify.getContent())) {
                    notifies.add(notify);
                }
            }

            if (notifies != null && notifies.size() > 0) {
                adContainer.setVisibility(View.VISIBLE);
            } else {
                adContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * An empty or missing response keeps the previous list. Otherwise every product is copied, and
     * the divider line is shown only when there is exactly one.
     */
    public void updateProductList() {
        if (productInfo == null
                || productInfo.getProducts() == null
                || productInfo.getProducts().size() == 0) {
        } else {
            listProducts.clear();

            for (Product product : productInfo.getProducts()) {
                listProducts.add(product);
            }

            if (listProducts.size() == 1) {
                listLine.setVisibility(View.VISIBLE);
            } else {
                listLine.setVisibility(View.GONE);
            }
            productAdapter.setProducts(listProducts);
        }
    }

    /**
     * No config or zero unread messages shows the plain icon; any other count shows the
     * new-messages icon.
     */
    public void updateMessageIcon() {
        if (this.appConfig == null || this.appConfig.getUnReadMsg() == 0) {
            titleImage.setImageResource(R.mipmap.icon_home_message);
        } else {
            titleImage.setImageResource(R.mipmap.icon_me_mes_news);
        }
    }

    /**
     * Non-zero result codes are ignored. An unchanged banner is skipped, so the carousel is not
     * reset. Otherwise the data and raw count are stored and message 2 rebuilds the banner on the
     * handler's thread. isCancelled ties delivery to the fragment's destroyed flag.
     */
    public void fetchBanner() {
        appMainData.fetchBannerProducts(new ModuleLifecycle.ModuleResultCallback() {
            @Override
            public void onResult(int resultCode, String resultMessage, Object result, Object extra) {
                if (resultCode != 0) {
                    return;
                }

                ProductInfo productInfo = (ProductInfo) result;

                if (HomeFragment.this.bannerInfo != null && isSameProducts(productInfo, HomeFragment.this.bannerInfo, HomeFragment.this.refreshMode)) {
                    return;
                }

                HomeFragment.this.bannerInfo = productInfo;
                HomeFragment.this.bannerCount = productInfo == null || productInfo.getProducts() == null ? 0 : productInfo.getProducts().size();
                HomeFragment.this.handler.sendEmptyMessage(2);
            }

            @Override
            public boolean isCancelled() {
                return HomeFragment.this.isDestroyedFlag();
            }
        });
    }

    /**
     * Same flow as fetchBanner with message 4. isSameProducts only compares ProductInfo, so any
     * successful notice response replaces the stored one.
     */
    public void fetchNotify() {
        appMainData.fetchNotifyProducts(new ModuleLifecycle.ModuleResultCallback() {
            @Override
            public void onResult(int resultCode, String resultMessage, Object result, Object extra) {
                if (resultCode != 0) {
                    return;
                }

                NotifyInfo notifyInfo = (NotifyInfo) result;

                if (HomeFragment.this.notifyInfo != null && isSameProducts(notifyInfo, HomeFragment.this.notifyInfo, HomeFragment.this.refreshMode)) {
                    return;
                }

                HomeFragment.this.notifyInfo = notifyInfo;
                HomeFragment.this.handler.sendEmptyMessage(4);
            }

            @Override
            public boolean isCancelled() {
                return HomeFragment.this.isDestroyedFlag();
            }
        });
    }

    /**
     * Requests recommended products with the fixed arguments 10 and 0, and posts message 3 only
     * when the list differs from the stored one.
     */
    public void fetchProducts() {
        appMainData.fetchRecommendProducts(10, 0, new ModuleLifecycle.ModuleResultCallback() {
            @Override
            public void onResult(int resultCode, String resultMessage, Object result, Object extra) {
                if (resultCode != 0) {
                    return;
                }

                ProductInfo productInfo = (ProductInfo) result;

                if (HomeFragment.this.productInfo != null && isSameProducts(productInfo, HomeFragment.this.productInfo, HomeFragment.this.refreshMode)) {
                    return;
                }

                HomeFragment.this.productInfo = productInfo;
                HomeFragment.this.handler.sendEmptyMessage(3);
            }

            @Override
            public boolean isCancelled() {
                return HomeFragment.this.isDestroyedFlag();
            }
        });
    }

    /**
     * A failed call or null info goes straight to checkTask. A hasNeedSign value of exactly "true"
     * opens the sign screen, and checkTask then runs when that screen returns. Any other value
     * also leads to checkTask.
     */
    public void fetchMainSignInfo() {
        Log.i(TAG, "getMainSignInfo\tisSigned:" + signed);
        appMainData.fetchSignInInfo(new ModuleLifecycle.ModuleResultCallback() {
            @Override
            public void onResult(int resultCode, String resultMessage, Object result, Object extra) {
                Log.i(TAG, "main sign callback\t" + this);
                if (resultCode != 0) {
                    checkTask();
                    return;
                }
                HomeFragment.this.mainSignInfo = (MainSignInfo) result;

                if (HomeFragment.this.mainSignInfo == null) {
                    checkTask();
                    return;
                }

                if (HomeFragment.this.mainSignInfo.isHasNeedSign().equals("true")) {
                    HomeFragment.this.showSignActivity();
                } else {
                    HomeFragment.this.checkTask();
                }
            }

            @Override
            public boolean isCancelled() {
                return HomeFragment.this.isDestroyedFlag();
            }
        });
    }

    /**
     * The flag is set before scheduling, so a second call during the 500 ms delay, or while the
     * sign screen is open, does nothing.
     */
    public void showSignActivity() {
        if (this.signed) {
            return;
        }
        this.signed = true;

        Timer timer = new Timer();
        // Runs on the Timer's own thread after 500 ms and passes the stored sign info under
        // "data", with request code 99.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // A fragment that is no longer attached by then (its screen was left) opens nothing.
                if (!isAdded()) {
                    return;
                }
                Intent it = new Intent(mainActivity, MainSignActivity.class);
                Bundle b = new Bundle();
                b.putSerializable("data", mainSignInfo);
                it.putExtras(b);
                startActivityForResult(it, 99);
            }
        }, 500);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 签到页返回
        if (requestCode == 99) {
            checkTask();
            signed = false;
        }
    }


    /**
     * Reached only through message 6. A successful result is stored and message 5 refreshes the
     * message icon.
     */
    public void fetchAppConfig() {
        appMainData.fetchAppConfig(new ModuleLifecycle.ModuleResultCallback() {
            @Override
            public void onResult(int resultCode, String resultMessage, Object result, Object extra) {
                if (resultCode != 0) {
                    TextUtil.showToast(HomeFragment.this.getContext(), "签到失败");
                    return;
                }

                HomeFragment.this.appConfig = (AppConfigData) result;
                HomeFragment.this.handler.sendEmptyMessage(5);
            }

            @Override
            public boolean isCancelled() {
                return HomeFragment.this.isDestroyedFlag();
            }
        });
    }

    /**
     * 设置app配置信息
     *
     * @param config
     */
    public void setAppConfig(AppConfigData config) {
        // The config is always stored, but the icon is refreshed right away only while the
        // fragment is visible; otherwise the next message 5 picks it up.
        this.appConfig = config;
        if (this.isVisible()) {
            handler.sendEmptyMessage(5);
        }
    }

    /**
     * 获取跳转链接
     */
    public void fetchPageUrl() {
        // A failed call, or a null or empty URL, shows a toast. A usable URL is stored and saved
        // through openPage.
        appMainData.fetchPointsLoginUrl(new ModuleLifecycle.ModuleResultCallback() {
            @Override
            public void onResult(int resultCode, String resultMessage, Object result, Object extra) {
                if (resultCode != 0) {
                    TextUtil.showToast(HomeFragment.this.getContext(), "获取数据异常");
                    return;
                }
                pageUrl = (String) result;
                if (pageUrl == null || "".equals(pageUrl)) {
                    TextUtil.showToast(HomeFragment.this.getContext(), "获取数据异常");
                    return;
                }
                openPage();
            }

            @Override
            public boolean isCancelled() {
                return HomeFragment.this.isDestroyedFlag();
            }
        });
    }

    /**
     * Runs on the executor thread and advances the index cyclically; with bannerCount 3, it goes
     * 0, 1, 2, 0. It only posts message 16, leaving the view change to the main thread.
     */
    private class BannerTask implements Runnable {

        @Override
        public void run() {
            // 还没有轮播数据
            if (bannerCount == 0) {
                return;
            }
            bannerIndex = (bannerIndex + 1) % bannerCount;
            handler.sendEmptyMessage(16);
            handler.obtainMessage().sendToTarget();
        }
    }

    /**
     * Static with a weak reference, so queued and delayed messages do not keep the fragment alive.
     * Codes 2–5 update views, codes 6–9, 17 and 19 start fetches, 16 scrolls the banner, 18 opens
     * the sign screen, and 1 is the ticker loop.
     */
    public static class MessageHandler extends Handler {
        private WeakReference<HomeFragment> activityRef;

        public MessageHandler(HomeFragment activity) {
            this.activityRef = new WeakReference<HomeFragment>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            HomeFragment homeFragment = activityRef.get();
            // Once the fragment is collected, messages are dropped; the ticker stops because code
            // 1 is no longer re-posted.
            if (homeFragment == null)
                return;

            switch (msg.what) {
                case 16:
                    homeFragment.scrollToBannerItem();
                    break;
                case 5:
                    homeFragment.updateMessageIcon();
                    break;
                case 6:
                    homeFragment.fetchAppConfig();
                    break;
                case 3:
                    homeFragment.updateProductList();
                    break;
                case 2:
                    homeFragment.updateBanner();
                    break;
                case 1:
                    // Each tick reschedules itself every 5 s for as long as the fragment lives,
                    // even when there is nothing to show. Taking the index modulo the current size
                    // keeps it valid when the list shrinks, e.g. index 7 with 3 notifies shows
                    // position 1.
                    if (homeFragment.notifies.size() > 0) {
                        int position = homeFragment.notifyIndex % homeFragment.notifies.size();
                        homeFragment.notifySwitcher.resetAnimations();
                        homeFragment.notifySwitcher.setText(homeFragment.notifies.get(position).getContent());
                        homeFragment.notifyIndex++;
                    }
                    homeFragment.handler.sendEmptyMessageDelayed(1, 5000);
                    break;
                case 4:
                    homeFragment.updateNotify();
                    break;
                case 7:
                    homeFragment.fetchProducts();
                    break;
                case 8:
                    homeFragment.fetchNotify();
                    break;
                case 9:
                    homeFragment.fetchBanner();
                    break;
                case 17:
                    homeFragment.fetchMainSignInfo();
                    break;
                case 18:
                    homeFragment.showSignActivity();
                    break;
                case 19:
                    homeFragment.fetchPageUrl();
                    break;
                default:
                    break;
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // 已登录时刷新首页信息
        if (userCenterData == null || !userCenterData.isLoggedIn()) {
            return;
        }

        // Posted rather than called, so the fetches start after onResume returns, in this order.
        // fetchPageUrl runs on every resume, not just the first.
        handler.sendEmptyMessage(17);
        handler.sendEmptyMessage(9);
        handler.sendEmptyMessage(8);
        handler.sendEmptyMessage(7);
        handler.sendEmptyMessage(19);
    }

    /**
     * Only ProductInfo pairs can match; any other type returns false. Lists match when they have
     * equal size and every item has equal label, image, description, detail URL, id and name. For
     * stored [A,B] and incoming [A,B'] with a different name on B', the loop stops at 1 and
     * returns false. A null item on either side also stops the loop early.
     */
    public boolean isSameProducts(Object result, Object stored, int refreshMode) {
        if (result instanceof ProductInfo) {
            ProductInfo productInfo1 = (ProductInfo) result;
            ProductInfo productInfo2 = (ProductInfo) stored;
            List products1 = productInfo1.getProducts();
            List products2 = productInfo2.getProducts();
            if (products1 == null || products1.size() == 0) {
                // Every caller passes this.refreshMode, so the comparison is true and the result is
                // false: an empty or null incoming list counts as changed and replaces the stored
                // one.
                return !(refreshMode == this.refreshMode);
            }

            // A null stored list or a different size falls through to false, which counts as
            // changed.
            if (products2 != null && products1.size() == products2.size()) {
                int i = 0;
                while (i < products1.size() && products2.get(i) != null && products1.get(i) != null) {
                    Product product2 = (Product) products2.get(i);
                    Product product1 = (Product) products1.get(i);
                    if (!(product2.getLabel().equals(product1.getLabel())
                            && product2.getImgUrl().equals(product1.getImgUrl())
                            && product2.getDesc().equals(product1.getDesc())
                            && product2.getDetailUrl().equals(product1.getDetailUrl())
                            && product2.getId().equals(product1.getId())
                            && product2.getName().equals(product1.getName()))) {
                        break;
                    }
                    i++;
                }
                return i == products1.size();
            }
        }

        return false;
    }

    public void openPage() {
        // Saves the URL in AppDataStore under this class's name as the key.
        AppDataStore.instance.putValue("", PAGE_CLASS_NAME, pageUrl);
    }

    /**
     * The request is sent once per fragment instance. If the returned task is unfinished, the user
     * is routed to its entrySchema page, which is also passed as "pageid". isCancelled is always
     * false, so the result arrives even after destroy, and the getActivity check then skips
     * routing.
     */
    private void checkTask() {
        if (!taskChecked)
            return;
        taskChecked = false;
        taskCenterData.requestNewTasks(new ModuleLifecycle.ModuleResultCallback() {
            @Override
            public void onResult(int resultCode, String resultMessage, Object result, Object extra) {
                if (resultCode != 0)
                    return;
                if (result == null)
                    return;
                if (result instanceof TaskItemData) {
                    TaskItemData item = (TaskItemData) result;
                    if (!item.finishState) {//引导首页未完成任务
                        Bundle params = new Bundle();
                        params.putString("pageid", item.entrySchema);
                        if (getActivity() != null)
                            HQAppManager.instance.routeModulePage(getActivity(), item.entrySchema, params, null);
                    }
                }
            }

            @Override
            public boolean isCancelled() {
                return false;
            }
        });
    }

}
