/*
 * Shows a study category's banner carousel and news list, loading both for the category chosen
 * through bus events. A tab-change event stores the category id, and once the view exists,
 * loadPageData zips the banner and news requests into one map. On the main thread that map fills
 * the adapters and picks the data or empty layout. A single-thread scheduler advances a shared
 * banner index every few seconds and posts to the handler, which moves the pager on the main
 * thread. The page subscription, scheduler and pending messages are torn down in onDestroyView,
 * but the bus subscription only in onDestroy.
 */
package com.dallelix.insurance.modules.study.activity.fragment;

import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func2;
import rx.Subscriber;

public class CourseFragment extends BaseFragment {

    private Activity activity;
    private View rootView;
    StudyDataSource dataControl;

    private static int TYPE_CATEGORY = 1;
    private static int TYPE_ITEM = 2;

    private LinearLayout emptyLayout, dataLayout;

    private StudyUtil studyUtil;

    private BannerViewPager bannerPager;
    private CirclePageIndicator pageIndicator;
    private BannerAdapter bannerAdapter;
    private List<BannerInfo> bannerList;
    private List<NewsInfo> newsList;
    /**
     * Volatile because the scheduler thread advances the index and reads the count, while the main
     * thread sets the count in showBanners and reads the index in showCurrentBanner.
     */
    private volatile int bannerIndex = 0;
    private volatile int bannerCount = 0;

    private int pageIndex = 0;
    private int pageSize = 3;

    private Handler handler;

    private AuditoriumAdapter auditoriumAdapter;
    private ATMostListView auditoriumList;

    private ScheduledExecutorService scheduler;
    private Subscription busSubscription;
    private Subscription pageSubscription;

    /**
     * Empty until a tab-change event arrives; onViewCreated loads data only when it is non-empty.
     */
    private String categoryId = "";

    private int offset = 0;
    private Map<String,List> dataMap;

    public CourseFragment() {
        // Subscribing here, before any view exists, lets a tab-change event sent early still set
        // categoryId, which onViewCreated then loads.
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
        rootView = view;
        // Created on the main thread, so every message it gets, including those posted from the
        // scheduler thread, is handled there.
        handler = new AuditoriumHandler(this);
        dataControl = (StudyDataSource) HQAppManager.getModuleDataControl("study");
        studyUtil = new StudyUtil(activity);

        initViews();
        initBannerPager();
        if(!TextUtils.isEmpty(categoryId)){
            loadPageData();
        }
    }

    private void subscribeEvents() {
        busSubscription = RxBus.getInstance().toObservable().subscribe(new Action1() {
            @Override
            public void call(Object event) {
                handleEvent((RxBus.BusEvent) event);
            }

            public void handleEvent(RxBus.BusEvent event) {
                if (event instanceof StudyFragment.TabChangeEvent) {
                    // The runtime class name is compared, so an event must name exactly this
                    // fragment's class to be acted on.
                    String className = CourseFragment.this.getClass().getName();
                    StudyFragment.TabChangeEvent tabChangeEvent = (StudyFragment.TabChangeEvent) event;
                    // Only react to tab changes addressed to this fragment
                    if (className.equals(tabChangeEvent.className)) {
                        categoryId = tabChangeEvent.key;
                        // Before onViewCreated the views are missing, so the id is only stored and
                        // loaded later.
                        if(rootView != null){
                            loadPageData();
                        }
                    }
                }
            }
        });
    }

    private void unsubscribeEvents() {
        if (busSubscription != null && !busSubscription.isUnsubscribed())
            busSubscription.unsubscribe();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The page load, auto-scroll and queued messages are all stopped here so no callback
        // touches the destroyed views; scheduler is nulled so initBannerPager builds a new one for
        // the next view.
        if (pageSubscription != null && !pageSubscription.isUnsubscribed()) {
            pageSubscription.unsubscribe();
        }
        if (scheduler != null) {
            scheduler.shutdownNow();
            scheduler = null;
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The bus subscription outlives the view so events still update categoryId while there is
        // no view; it ends only with the fragment.
        unsubscribeEvents();
    }
    
    public void loadPageData(){
        offset = 0;
        showProgress(true);
        // zipWith emits once both the banner and news observables have emitted, pairing their
        // items; the requests run on the io scheduler and the result arrives on the main thread.
        pageSubscription = dataControl.observeBanners(categoryId)
                .zipWith(dataControl.observeNews(categoryId, pageIndex, pageSize), new Func2<List,List,Object>()  {
                    @Override
                    public Object call(List bannerLst,List newsList) {
                        return combine(bannerLst,newsList);
                    }

                    public Map<String,List> combine(List<BannerInfo> bannerLst, List<NewsInfo> newsList) {
                        // Both lists pass through StudyUtil.filter before being stored under the
                        // keys that handleResult reads back.
                        StudyUtil.filter(bannerLst);
                        StudyUtil.filter(newsList);
                        Map<String,List> data = new HashMap<>();
                        data.put("banner_list",bannerLst);
                        data.put("news_list",newsList);
                        return data;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Object>() {
                    @Override
                    public void onNext(Object result) {
                        handleResult((Map<String,List>) result);
                    }

                    @Override
                    public void onCompleted() {
                        // Progress is hidden on completion or error, not in onNext.
                        showProgress(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        showProgress(false);
                    }

                    public void handleResult(Map<String,List> result) {
                        dataMap = result;
                        showNews(dataMap.get("news_list"));
                        showBanners((List<BannerInfo>) dataMap.get("banner_list"));
                        // Must run after showNews and showBanners, since it reads the newsList and
                        // bannerList fields they set.
                        updateEmptyState();
                    }
                });
    }

    @Override
    public void clearActionBarPanel() {
        super.clearActionBarPanel();
        // activityCreated comes from BaseFragment; before it is set the action bar is left
        // untouched.
        if (!activityCreated)
            return;
        setActionBarVisible(false);
    }

    public void initViews() {
        emptyLayout = rootView.findViewById(R.id.none);
        dataLayout = rootView.findViewById(R.id.data);
        bannerPager = rootView.findViewById(R.id.viewpager_study);
        pageIndicator = rootView.findViewById(R.id.indicator_study);
        auditoriumList = rootView.findViewById(R.id.auditorium_list);
        auditoriumList.setFocusable(false);
        auditoriumAdapter = new AuditoriumAdapter(rootView.getContext());
        auditoriumList.setAdapter(auditoriumAdapter);
        auditoriumAdapter.setActionListener(new AuditoriumAdapter.ActionClickListener() {
            @Override
            public void onActionClick(int type, String categoryName, String categoryId) {
                // Only TYPE_ITEM opens CommonActivity, passing the clicked category id and name as
                // the "id" and "title" extras; other types are ignored.
                if(type == CourseFragment.TYPE_ITEM){
                    Intent intent = new Intent(activity, CommonActivity.class);
                    intent.putExtra("id",categoryId);
                    intent.putExtra("title",categoryName);
                    startActivity(intent);
                }
            }
        });
        auditoriumAdapter.setItemClickListener(new AuditoriumAdapter.ItemClickListener() {
            @Override
            public void onItemClick(String categoryId, String itemId) {
                studyUtil.startActivityForDetail(categoryId,itemId);
            }
        });
    }

    public void initBannerPager() {
        bannerAdapter = new BannerAdapter(activity);
        bannerPager.setAdapter(bannerAdapter);
        pageIndicator.setViewPager(bannerPager);
        // The scheduler is created only when none is running, so there is never a second
        // auto-scroller. It first fires after 3 s, then 3 s after each run ends.
        if (scheduler == null) {
            scheduler = Executors.newSingleThreadScheduledExecutor();
            scheduler.scheduleWithFixedDelay(new BannerAutoScroll(), 3, 3, TimeUnit.SECONDS);
        }
        bannerPager.postInvalidate();
    }

    public void showCurrentBanner() {
        // An index below 1 or past the last banner jumps without animation, which covers the wrap
        // back to 0; other indexes scroll smoothly. With 4 banners, index 2 scrolls and index 0
        // jumps.
        int maxIndex = bannerCount - 1;
        if (bannerIndex < 1 || bannerIndex > maxIndex) {
            bannerPager.setCurrentItem(bannerIndex, false);
        } else {
            bannerPager.setCurrentItem(bannerIndex);
        }
    }

    public void loadBannerData() {
        updateProgress(true, true);
        // On success the callback records the list and its count, then posts message 2 so
        // showBanners runs through the handler; on error it clears the banners directly.
        dataControl.loadBanners(categoryId, new ModuleLifecycle.ModuleResultCallback() {
            @Override
            public void onResult(int errCode, String errMessage, Object result1, Object result2) {
                showProgress(false);
                if (errCode != 0) {
                    bannerList = null;
                    showBanners(bannerList);
                    return;
                }
                bannerList = (List<BannerInfo>) result1;
                if (bannerList != null) {
                    bannerCount = bannerList.size();
                }
                handler.sendEmptyMessage(2);
            }

            @Override
            public boolean isCancelled() {
                // Once the fragment is destroyed, the data source is told the result is no longer
                // wanted.
                return isDestroyedFlag();
            }
        });
    }

    public void showBanners(List<BannerInfo> list) {
        bannerCount = (list == null) ? 0 : list.size();
        bannerList = list;
        // The indicator is hidden for a null list or a single banner, and the pager is hidden for
        // a null or empty list.
        if (bannerList == null || bannerList.size() == 1) {
            pageIndicator.setVisibility(View.GONE);
        } else {
            pageIndicator.setVisibility(View.VISIBLE);
        }
        bannerAdapter.setBanners(bannerList);
        if (bannerList == null || bannerList.size() == 0) {
            bannerPager.setVisibility(View.GONE);
        } else {
            bannerPager.setVisibility(View.VISIBLE);
        }
    }

    // Advances the banner index and asks the main thread to show it
    private class BannerAutoScroll implements Runnable {

        @Override
        public void run() {
            // count is read once so the modulo uses one value even if showBanners changes
            // bannerCount meanwhile; zero skips the step to avoid dividing by zero. With 3 banners
            // the index goes 0, 1, 2, 0.
            int count = bannerCount;
            if (count > 0) {
                bannerIndex = (bannerIndex + 1) % count;
            }
            // This runs on the scheduler thread, so the pager is moved only through message 1 on
            // the handler.
            handler.sendEmptyMessage(1);
            handler.obtainMessage().sendToTarget();
        }
    }

    public void loadNewsData() {
        updateProgress(true, true);
        // Same pattern as loadBannerData: success stores the list and posts message 4, and failure
        // clears the news at once.
        dataControl.queryContentByMenuId(categoryId, pageIndex, pageSize, new ModuleLifecycle.ModuleResultCallback() {
            @Override
            public void onResult(int errCode, String errMessage, Object result1, Object result2) {
                showProgress(false);
                if (errCode != 0) {
                    newsList = null;
                    showNews(newsList);
                    return;
                }
                newsList = (List<NewsInfo>) result1;
                handler.sendEmptyMessage(4);
            }

            @Override
            public boolean isCancelled() {
                return isDestroyedFlag();
            }
        });
    }

    public void showNews(List<NewsInfo> list) {
        newsList = list;
        auditoriumAdapter.setNews(newsList);
    }

    public void updateEmptyState() {
        // The empty layout shows only when both banners and news are null or empty.
        if ((bannerList == null || bannerList.isEmpty()) && (newsList == null || newsList.isEmpty())) {
            dataLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            dataLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        }

    }

    private class AuditoriumHandler extends Handler {
        private WeakReference<CourseFragment> fragmentRef;

        public AuditoriumHandler(CourseFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            // Message codes: 1 shows the current banner, 2 and 4 redraw banners and news from the
            // fields, and 3 and 5 start the callback loads; other codes are ignored.
            switch (msg.what) {
                case 1:
                    showCurrentBanner();
                    break;
                case 2:
                    showBanners(bannerList);
                    break;
                case 3:
                    loadBannerData();
                    break;
                case 4:
                    showNews(newsList);
                    break;
                case 5:
                    loadNewsData();
                    break;
            }
        }
    }
}
