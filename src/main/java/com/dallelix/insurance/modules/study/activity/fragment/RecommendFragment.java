/*
 * Shows a study page with a rotating banner carousel, a new-curriculum entry and a news list, all
 * fetched for the current menuId. A TabChangeEvent on the RxBus sets menuId and calls reloadData,
 * which posts load messages to MessageHandler. The load methods query StudyDataSource, whose
 * callbacks store bannerList or newsList and post show messages that refresh the views. A separate
 * timer thread advances bannerIndex every three seconds and posts a scroll message. The views must
 * exist before any handler message runs, and onDestroy unsubscribes and stops the timer.
 */
package com.dallelix.insurance.modules.study.activity.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dallelix.insurance.R;
import com.dallelix.insurance.appbase.HQAppManager;
import com.dallelix.insurance.modulebase.BaseFragment;
import com.dallelix.insurance.modulebase.ModuleLifecycle.ModuleResultCallback;
import com.dallelix.insurance.modules.appmain.activity.MainActivity;
import com.dallelix.insurance.modules.study.StudyUtil;
import com.dallelix.insurance.modules.study.activity.CommonActivity;
import com.dallelix.insurance.modules.study.activity.adapter.BannerAdapter;
import com.dallelix.insurance.modules.study.activity.adapter.StudyNewsListAdapter;
import com.dallelix.insurance.modules.study.activity.fragment.StudyFragment.TabChangeEvent;
import com.dallelix.insurance.modules.study.data.StudyDataSource;
import com.dallelix.insurance.modules.study.jsonbean.BannerInfo;
import com.dallelix.insurance.modules.study.jsonbean.NewsInfo;
import com.dallelix.insurance.util.RxBus;
import com.dallelix.insurance.widget.BannerViewPager;
import com.dallelix.insurance.widget.CirclePageIndicator;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import rx.Subscription;
import rx.functions.Action1;

public class RecommendFragment extends BaseFragment implements OnClickListener {

	private Activity activity;
	private Context context;
	
	StudyDataSource moduleData;
	private StudyUtil studyUtil;
	
	/*************header  banner *****************/
	private volatile int bannerIndex = 0;
	/**
	 * bannerIndex is written on the timer thread and bannerCount in the load callback, and both
	 * are read on the handler's thread, which is why both are volatile.
	 */
	private volatile int bannerCount = 0;
	private BannerViewPager bannerPager;
	private CirclePageIndicator bannerIndicator;
	/**
	 * Drives banner rotation. It is created once in initBanner, then shut down and cleared in
	 * onDestroy.
	 */
	private ScheduledExecutorService bannerTimer;
	private BannerAdapter bannerAdapter;
	private List<BannerInfo> bannerList;
	
	/*************header new curriculum *****************/
	private LinearLayout newCurriculumLayout;
	
	/*************News List *****************/
	private int pageIndex = 0;
	/**
	 * pageIndex is never changed here, so every news query asks for page 0 with up to 100 items.
	 */
	private int pageSize = 100;
	/**
	 * Stays empty until a TabChangeEvent supplies it, and onViewCreated skips the first load while
	 * it is empty.
	 */
	private String menuId = "";
	private int currentPage = 0;
	private List<NewsInfo> newsList;
	private ListView newsListView;
	private StudyNewsListAdapter newsAdapter;
	
	/*************Data count *****************/
	private LinearLayout noneLayout;
	private LinearLayout dataLayout;
	
	/*************Others *****************/
	private View rootView;
	/**
	 * Created in onViewCreated on the calling thread, so its messages run on the thread that built
	 * the views. All load and show work goes through it.
	 */
	private Handler handler;
	private Subscription subscription;
	
	/**
	 * Subscribing in the constructor means a tab event can arrive before the view exists. menuId
	 * is still stored then, and the load happens later in onViewCreated.
	 */
	public RecommendFragment() {
		subscribeEvents();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayoutResId(R.layout.fragmentstudy_recommend);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The cast requires the host to be MainActivity; any other host throws ClassCastException
		// here.
		activity = (MainActivity) getActivity();
		rootView = view;
		context = activity.getApplicationContext();
		handler = new MessageHandler(this);
		moduleData = (StudyDataSource) HQAppManager.getModuleDataControl("study");
		studyUtil = new StudyUtil(activity);
		
		// Views must be looked up before initBanner uses bannerPager, and both must run before
		// reloadData, whose messages touch the views.
		initViews();
		initBanner();
		// Handles a TabChangeEvent that arrived before the view existed. Without this check that
		// menu would not load until the next event.
		if (!TextUtils.isEmpty(menuId)) {
			reloadData();
		}
	}
	
	private void subscribeEvents() {
		subscription = RxBus.getInstance().toObservable().subscribe(new Action1<Object>() {
			@Override
			public void call(Object rxEvent) {
				handleEvent((RxBus.BusEvent) rxEvent);
			}
			public void handleEvent(RxBus.BusEvent rxEvent) {
				if(rxEvent instanceof TabChangeEvent) {
					// Each event names its target fragment class, so only events addressed to this
					// class change menuId.
					if(RecommendFragment.class.getName().equals(((TabChangeEvent) rxEvent).className)) {
						menuId = ((TabChangeEvent) rxEvent).key;
						// Before onViewCreated the handler and views are null, so only the id is
						// kept here.
						if(null != rootView) {
							reloadData();
						}
					}
				}
			}
		});
	}

	private void unsubscribeEvents() {
		if(subscription != null && !subscription.isUnsubscribed()) {
			subscription.unsubscribe();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		unsubscribeEvents();
		// shutdownNow stops the rotation thread, and clearing the field lets a later initBanner
		// start a fresh one.
		if (bannerTimer != null) {
			bannerTimer.shutdownNow();
			bannerTimer = null;
		}
	}
	

	@Override
	public void clearActionBarPanel() {
		super.clearActionBarPanel();
		// activityCreated comes from the base class; until it is set the action bar is left
		// untouched.
		if (!activityCreated) return;

		setActionBarVisible(false);
	}
	
	/********************************* Data load logic ****************************************/

	public void reloadData() {
		currentPage = 0;	//清空当前加载到的页号
		// Banner and news loads are queued as separate messages, so they start one after the other
		// on the handler thread and complete independently.
		handler.sendEmptyMessage(MessageHandler.MSG_LOAD_BANNER);
		handler.sendEmptyMessage(MessageHandler.MSG_LOAD_NEWS);
	}

	/********************************* UI operations ****************************************/

	public void initViews() {

		noneLayout = rootView.findViewById(R.id.none);
		dataLayout = rootView.findViewById(R.id.data);
		
		newCurriculumLayout = rootView.findViewById(R.id.new_curriculum);
		
		bannerPager = rootView.findViewById(R.id.viewpager_study);
		bannerIndicator = rootView.findViewById(R.id.indicator_study);
		newsListView = rootView.findViewById(R.id.newslist);

		newsListView.setFocusable(false);
		newsAdapter = new StudyNewsListAdapter(rootView.getContext());
		newsAdapter.setItemClickListener(new StudyNewsListAdapter.OnItemClickListener() {
			
			@Override
			public void onItemClick(String contentId, String contentUrl) {
				studyUtil.startActivityForDetail(contentId, contentUrl);
			}
		});
		newsListView.setAdapter(newsAdapter);
		
		newCurriculumLayout.setOnClickListener(this);
	}

	public void initBanner() {
		bannerAdapter = new BannerAdapter(activity);
		bannerPager.setAdapter(bannerAdapter);
		bannerIndicator.setViewPager(bannerPager);

		// The null check stops a second initBanner call from starting another rotation thread. The
		// first switch comes 3 seconds after start, and each later one 3 seconds after the
		// previous run ends.
		if (bannerTimer == null) {
			bannerTimer = Executors.newSingleThreadScheduledExecutor();
			bannerTimer.scheduleWithFixedDelay(new BannerSwitchTask(), 3, 3, TimeUnit.SECONDS);
		}

		bannerPager.postInvalidate();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.new_curriculum) {
			Intent intent = new Intent(activity, CommonActivity.class);
			intent.putExtra("title", "0-1 月新人课程");
			intent.putExtra("id", "");
			startActivity(intent);
		}
	}

	/**
	 * Runs on the timer thread and only advances the index and posts a message, leaving the pager
	 * change to the handler. With 3 banners the index goes 1, 2, 0, 1, and so on. With no banners
	 * the index stays the same, but a scroll message is still posted.
	 */
	private class BannerSwitchTask implements Runnable {
		@Override
		public void run() {
			int count = bannerCount;
			if (count > 0) {
				bannerIndex = (bannerIndex + 1) % count;
			}
			handler.sendEmptyMessage(MessageHandler.MSG_BANNER_SCROLL_TO);
			handler.obtainMessage().sendToTarget();
		}
	}

	/**
	 * Positions 1 to count-1 animate, while position 0 (the wrap-around) and any out-of-range
	 * index jump without animation. For example, with a count of 3, index 2 animates and index 0
	 * jumps. With no banners, limit is -1 and the else branch runs.
	 */
	public void scrollToBanner() {
		int limit = bannerCount - 1;
		int current = bannerIndex;

		if (current >= 1 && current <= limit) {
			bannerPager.setCurrentItem(current);
		} else {
			bannerPager.setCurrentItem(bannerIndex, false);
		}
	}

	public void loadBanners() {
		updateProgress(true, true);
		moduleData.loadBanners(menuId, new ModuleResultCallback() {
			@Override
			public void onResult(int resultCode, String reason, Object resultData, Object requestData) {
				showProgress(false);
				
				// A non-zero code is a failure: the list is cleared and the views are redrawn at
				// once, while bannerCount keeps its old value.
				if (resultCode != 0) {
					bannerList = null;
					showBanners();
					return;
				}

				bannerList = (List<BannerInfo>) resultData;
				StudyUtil.filter(bannerList);
				// bannerCount follows the size after filtering and is updated only when the list
				// is non-null.
				if(null != bannerList) {
					bannerCount = bannerList.size();
				}
				handler.sendEmptyMessage(MessageHandler.MSG_SHOW_BANNER);
			}

			@Override
			public boolean isCancelled() {
				return isDestroyedFlag();
			}
		});
	}

	public void showBanners() {
		updateVisibility();
		// The indicator is hidden when the list is missing or holds a single banner, since there
		// is nothing to page through.
		if (bannerList == null || bannerList.size() == 1) {
			bannerIndicator.setVisibility(View.GONE);
		} else {
			bannerIndicator.setVisibility(View.VISIBLE);
		}
		
		bannerAdapter.setBanners(bannerList);
		
		if(null == bannerList || bannerList.size() == 0){
			bannerPager.setVisibility(View.GONE);
		} else {
			bannerPager.setVisibility(View.VISIBLE);
		}
	}
	
	public void loadNews() {
		updateProgress(true, true);
		moduleData.queryContentByMenuId(menuId, pageIndex, pageSize, new ModuleResultCallback() {
			@Override
			public void onResult(int resultCode, String reason, Object resultData, Object requestData) {
				showProgress(false);
				
				if (resultCode != 0) {
					newsList = null;
					showNews();
					return;
				}

				newsList = (List<NewsInfo>) resultData;
				StudyUtil.filter(newsList);
				handler.sendEmptyMessage(MessageHandler.MSG_SHOW_NEWS);
			}

			@Override
			public boolean isCancelled() {
				return isDestroyedFlag();
			}
		});
	}
	
	public void showNews() {
		updateVisibility();
		
		// Only the first NewsInfo is used, and its getValue() result fills the adapter. A missing
		// or empty list hides the list view and clears the adapter.
		if(null != newsList && newsList.size() > 0) {
			newsListView.setVisibility(View.VISIBLE);
			newsAdapter.replaceItems(newsList.get(0).getValue());
		} else {
			newsListView.setVisibility(View.GONE);
			newsAdapter.replaceItems(null);
		}
	}

	public void updateVisibility() {
		dataLayout.setVisibility(View.GONE);
		noneLayout.setVisibility(View.GONE);
		
		// Both show methods call this, so it checks whatever each list holds at that moment. The
		// empty layout appears only when both lists are missing or empty. If banners loaded but
		// news failed, the data layout is shown.
		if((null == bannerList || bannerList.size() == 0) && 
				(null == newsList || newsList.size() == 0) ) {
			noneLayout.setVisibility(View.VISIBLE);
		} else {
			dataLayout.setVisibility(View.VISIBLE);
		}
	}

	/********************************* Handler defines ****************************************/

	private class MessageHandler extends Handler {

		/**
		 * Each code is sent to the matching fragment method in handleMessage.
		 */
		private static final int MSG_BANNER_SCROLL_TO = 1;
		private static final int MSG_SHOW_BANNER = 2;
		private static final int MSG_LOAD_BANNER = 3;
		private static final int MSG_SHOW_NEWS = 4;
		private static final int MSG_LOAD_NEWS = 5;
		
		private WeakReference<RecommendFragment> fragmentRef;

		public MessageHandler(RecommendFragment fragment) {
			fragmentRef = new WeakReference<RecommendFragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			int msgId = msg.what;
			// Codes without a case, such as the default 0 from obtainMessage, are ignored.
			switch (msgId) {
			case MSG_BANNER_SCROLL_TO:
				scrollToBanner();
				break;
			case MSG_SHOW_BANNER:
				showBanners();
				break;
			case MSG_LOAD_BANNER:
				loadBanners();
				break;
			case MSG_SHOW_NEWS:
				showNews();
				break;
			case MSG_LOAD_NEWS:
				loadNews();
				break;
			}
		}
	}
}
