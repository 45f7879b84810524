/*
 * Shows one study category as a rotating banner strip above a short news list, and shows an empty
 * placeholder when both are empty. The category key arrives through an RxBus tab-change event
 * whose class name matches this fragment; the subscription starts in the constructor and ends in
 * onDestroy. Loading is driven by a Handler created on the main thread. refreshData queues message
 * 3 (load banners) and message 5 (load news); each callback stores its list and queues 2 or 4 to
 * redraw. A single-thread scheduler advances the banner index every three seconds and posts
 * message 1, so the pager moves on the handler's thread.
 */
package com.dallelix.insurance.modules.study.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.dallelix.insurance.R;
import com.dallelix.insurance.appbase.HQAppManager;
import com.dallelix.insurance.modulebase.BaseFragment;
import com.dallelix.insurance.modulebase.ModuleLifecycle;
import com.dallelix.insurance.modules.appmain.activity.MainActivity;
import com.dallelix.insurance.modules.study.StudyUtil;
import com.dallelix.insurance.modules.study.activity.ChannelActivity;
import com.dallelix.insurance.modules.study.activity.CommonActivity;
import com.dallelix.insurance.modules.study.activity.adapter.AuditoriumAdapter;
import com.dallelix.insurance.modules.study.activity.adapter.BannerAdapter;
import com.dallelix.insurance.modules.study.data.StudyDataSource;
import com.dallelix.insurance.modules.study.jsonbean.BannerInfo;
import com.dallelix.insurance.modules.study.jsonbean.NewsInfo;
import com.dallelix.insurance.util.RxBus;
import com.dallelix.insurance.widget.ATMostListView;
import com.dallelix.insurance.widget.BannerViewPager;
import com.dallelix.insurance.widget.CirclePageIndicator;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import rx.Subscription;
import rx.functions.Action1;

/**
 * 专区视图
 */

public class AuditoriumFragment extends BaseFragment implements View.OnClickListener {

    private Activity activity;
    private View rootView;
    private Handler handler;

    private LinearLayout emptyView;
    private LinearLayout dataView;
    private BannerViewPager bannerPager;
    private CirclePageIndicator bannerIndicator;
    private ATMostListView auditoriumList;
    /**
     * Created once in initBanner and shut down and cleared in onDestroy; the null check in
     * initBanner keeps a recreated view from starting a second timer.
     */
    private ScheduledExecutorService scheduler;
    private BannerAdapter bannerAdapter;
    private AuditoriumAdapter auditoriumAdapter;

    StudyDataSource dataControl;
    private StudyUtil studyUtil;

    //当前banner位置
    private int bannerIndex = 0;
    //banner总数
    private int bannerCount = 0;
    //分页位置
    private int pageIndex = 0;
    //分页数
    private int pageSize = 3;
    //当前类型key
    private String categoryId = "";
    //查询偏移量
    private int offset = 0;

    /**
     * Last banner result, null after a failed request; its size feeds bannerCount, which
     * RefreshTask reads from the scheduler thread.
     */
    private List<BannerInfo> bannerList;
    /**
     * Last news result, null after a failed request; together with bannerList it decides whether
     * the empty placeholder shows.
     */
    private List<NewsInfo> newsList;

    //模块入口类型，频道
    private static int TYPE_CHANNEL = 1;
    //模块入口类型，公用页业务
    private static int TYPE_COMMON = 2;

    /**
     * Opened by the constructor, so a tab event can set categoryId before any view exists;
     * released in onDestroy.
     */
    private Subscription subscription;

    public AuditoriumFragment() {
        // Subscribing at construction rather than in onViewCreated lets a tab change that arrives
        // first still record its key.
        subscribeEvents();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutResId(R.layout.fragmentstudy_auditorium);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity = (MainActivity) getActivity();
        rootView = getView();
        // refreshData sends through this handler, so it must be set before any refresh; the load
        // at the end of this method only runs after it exists.
        handler = new MainHandler(this);
        dataControl = (StudyDataSource) HQAppManager.getModuleDataControl("study");
        studyUtil = new StudyUtil(activity);

        initViews();
        initBanner();

        // A key that arrived while rootView was still null was stored but not loaded, so it is
        // loaded here; with no key yet, the next matching tab event triggers the load.
        if (!TextUtils.isEmpty(categoryId)) {
            refreshData();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void subscribeEvents() {
        subscription = RxBus.getInstance().toObservable().subscribe(new Action1() {
            @Override
            public void call(Object busEvent) {
                onBusEvent((RxBus.BusEvent) busEvent);
            }

            public void onBusEvent(RxBus.BusEvent event) {
                if (event instanceof StudyFragment.TabChangeEvent) {
                    // Events are addressed by fully qualified class name; only a matching event
                    // takes its key.
                    String className = AuditoriumFragment.this.getClass().getName();
                    StudyFragment.TabChangeEvent tabChangeEvent = (StudyFragment.TabChangeEvent) event;
                    if (className.equals(tabChangeEvent.className)) {
                        categoryId = tabChangeEvent.key;
                        // Before the view exists there is nothing to load into, so only the key is
                        // kept.
                        if (rootView != null) {
                            refreshData();
                        }
                    }
                }
            }
        });
    }

    private void unsubscribeEvents() {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unsubscribeEvents();
        if (scheduler != null) {
            scheduler.shutdownNow();
            scheduler = null;
        }
    }

    @Override
    public void clearActionBarPanel() {
        super.clearActionBarPanel();
    }

    public void refreshData() {
        // The banner load (3) is queued before the news load (5); both run later through the
        // handler rather than inside this call.
        offset = 0;
        handler.sendEmptyMessage(3);
        handler.sendEmptyMessage(5);
    }

    public void initViews() {
        emptyView = rootView.findViewById(R.id.none);
        dataView = rootView.findViewById(R.id.data);
        bannerPager = rootView.findViewById(R.id.viewpager_study);
        bannerIndicator = rootView.findViewById(R.id.indicator_study);
        auditoriumList = rootView.findViewById(R.id.auditorium_list);

        auditoriumList.setFocusable(false);
        auditoriumAdapter = new AuditoriumAdapter(rootView.getContext());
        auditoriumList.setAdapter(auditoriumAdapter);
        auditoriumAdapter.setActionListener(new AuditoriumAdapter.ActionClickListener() {
            @Override
            public void onActionClick(int type, String title, String key) {
                // Type 1 opens ChannelActivity with the key as menuId and a fixed menuType of "3";
                // type 2 opens CommonActivity with the key as id; any other type does nothing.
                if (type == TYPE_CHANNEL) {
                    Intent intent = new Intent(activity, ChannelActivity.class);
                    intent.putExtra("menuId", key);
                    intent.putExtra("title", title);
                    intent.putExtra("menuType", "3");
                    startActivity(intent);
                } else if (type == TYPE_COMMON) {
                    Intent intent = new Intent(activity, CommonActivity.class);
                    intent.putExtra("id", key);
                    intent.putExtra("title", title);
                    startActivity(intent);
                }
            }
        });

        auditoriumAdapter.setItemClickListener(new AuditoriumAdapter.ItemClickListener() {
            @Override
            public void onItemClick(String title, String id) {
                studyUtil.startActivityForDetail(title, id);
            }
        });
    }

    public void initBanner() {
        bannerAdapter = new BannerAdapter(activity);
        bannerPager.setAdapter(bannerAdapter);
        bannerIndicator.setViewPager(bannerPager);
        if (scheduler == null) {
            scheduler = Executors.newSingleThreadScheduledExecutor();
            // First run after 3 s, then 3 s after each run finishes; the task runs off the main
            // thread and only posts to the handler.
            scheduler.scheduleWithFixedDelay(new RefreshTask(), 3, 3, TimeUnit.SECONDS);
        }
        bannerPager.postInvalidate();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

        }
    }

    private class RefreshTask implements Runnable {
        @Override
        public void run() {
            // bannerCount is read once so the modulo uses a single value; with zero banners the
            // index stays put. Example: count 3, index 2 gives (2 + 1) % 3 = 0, wrapping to the
            // first banner.
            int count = bannerCount;
            if (count > 0) {
                bannerIndex = ((bannerIndex + 1) % count);
            }
            // Message 1 makes the handler call showBannerPage on its own thread.
            handler.sendEmptyMessage(1);
            handler.obtainMessage().sendToTarget();
        }
    }

    public void showBannerPage() {
        int lastPage = bannerCount - 1;
        int hanlePage = bannerIndex;
        // Indices from 1 to the last page scroll with animation; index 0 (the wrap after the last
        // banner) or an out-of-range index jumps without animation. With 3 banners, index 2
        // scrolls smoothly, then index 0 snaps back.
        if (hanlePage >= 1 && hanlePage <= lastPage) {
            bannerPager.setCurrentItem(hanlePage);
        } else {
            bannerPager.setCurrentItem(bannerIndex, false);
        }
    }

    public void loadBanners() {
        updateProgress(true, true);
        dataControl.loadBanners(categoryId, new ModuleLifecycle.ModuleResultCallback() {
            @Override
            public void onResult(int resultCode, String msg, Object result, Object extra) {
                showProgress(false);
                // On failure the list is dropped and the view is updated directly, not through
                // message 2.
                if (resultCode != 0) {
                    bannerList = null;
                    updateBannerView();
                    return;
                }
                bannerList = (List<BannerInfo>) result;
                // bannerCount is taken only after StudyUtil.filter has run on the list.
                StudyUtil.filter(bannerList);
                if (bannerList != null) {
                    bannerCount = bannerList.size();
                }
                handler.sendEmptyMessage(2);
            }

            @Override
            public boolean isCancelled() {
                // The data source gets the fragment's destroyed flag as its cancel test.
                return isDestroyedFlag();
            }
        });
    }

    public void updateBannerView() {
        updateEmptyState();
        // The indicator is hidden for a missing list or fewer than two banners.
        if (bannerList != null && bannerList.size() > 1) {
            bannerIndicator.setVisibility(View.VISIBLE);
        } else {
            bannerIndicator.setVisibility(View.GONE);
        }
        bannerAdapter.setBanners(bannerList);
        // The pager is hidden for a null or empty list; a single banner shows the pager but not
        // the indicator.
        if (bannerList == null || bannerList.size() == 0) {
            bannerPager.setVisibility(View.GONE);
        } else {
            bannerPager.setVisibility(View.VISIBLE);
        }
    }

    public void loadNews() {
        updateProgress(true, true);
        // Sends categoryId with the current pageIndex (0) and pageSize (3), so a single page of
        // entries is requested.
        dataControl.queryContentByMenuId(categoryId, pageIndex, pageSize, new ModuleLifecycle.ModuleResultCallback() {
            @Override
            public void onResult(int resultCode, String msg, Object result, Object extra) {
                showProgress(false);
                if (resultCode != 0) {
                    newsList = null;
                    updateNewsView();
                    return;
                }
                newsList = (List<NewsInfo>) result;
                StudyUtil.filter(newsList);
                handler.sendEmptyMessage(4);
            }

            @Override
            public boolean isCancelled() {
                return isDestroyedFlag();
            }
        });
    }

    public void updateNewsView() {
        updateEmptyState();
        auditoriumAdapter.setNews(newsList);
    }

    public void updateEmptyState() {
        // The placeholder shows only when both lists are null or empty; for example, no banners
        // but 2 news entries still shows the data view.
        if (bannerList == null || bannerList.size() == 0) {
            if (newsList == null || newsList.size() == 0) {
                dataView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                return;
            }
        }
        dataView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
    }

    private class MainHandler extends Handler {
        private WeakReference<AuditoriumFragment> fragmentRef;

        public MainHandler(AuditoriumFragment fragment) {
            fragmentRef = new WeakReference<AuditoriumFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            // A what value that matches no case, such as the 0 of a bare obtained message, is
            // dropped.
            switch (msg.what) {
                //切换banner页
                case 1:
                    showBannerPage();
                    break;
                //刷新banner视图
                case 2:
                    updateBannerView();
                    break;
                //请求banner数据
                case 3:
                    loadBanners();
                    break;
                //刷新列表视图
                case 4:
                    updateNewsView();
                    break;
                //请求列表数据
                case 5:
                    loadNews();
                    break;
            }
        }
    }
}
