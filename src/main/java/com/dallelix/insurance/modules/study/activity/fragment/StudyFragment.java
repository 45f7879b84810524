/*
 * Hosts the study screen, which has four tabs keyed by the type strings "1" to "4", each shown as
 * a child fragment inside study_layoutCotent. After the activity is created, one StudyHandler
 * message loads the label menu from StudyDataSource and a second renders it into the tab titles.
 * renderMenu then re-runs selectTab, which shows or creates the matching child fragment and posts
 * a TabChangeEvent on RxBus. An RxBus subscription, opened in the constructor and closed in
 * onDestroy, receives the app config, and the action bar is then rebuilt so that the message icon
 * reflects unread messages.
 */
package com.dallelix.insurance.modules.study.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallelix.insurance.R;
import com.dallelix.insurance.appbase.AppConfig;
import com.dallelix.insurance.appbase.HQAppManager;
import com.dallelix.insurance.modulebase.BaseFragment;
import com.dallelix.insurance.modulebase.ModuleLifecycle;
import com.dallelix.insurance.modules.appmain.activity.MainActivity;
import com.dallelix.insurance.modules.appmain.activity.MessageActivity;
import com.dallelix.insurance.modules.appmain.activity.home.WebViewFragment;
import com.dallelix.insurance.modules.appmain.jsonbean.AppConfigData;
import com.dallelix.insurance.modules.study.StudyUtil;
import com.dallelix.insurance.modules.study.activity.CollectionActivity;
import com.dallelix.insurance.modules.study.activity.SearchEngineActivity;
import com.dallelix.insurance.modules.study.data.StudyDataSource;
import com.dallelix.insurance.modules.study.jsonbean.LableDto;
import com.dallelix.insurance.modules.study.jsonbean.LableInfo;
import com.dallelix.insurance.modules.usercenter.jsonbean.UserProfile;
import com.dallelix.insurance.util.ResourceHelper;
import com.dallelix.insurance.util.RxBus;
import com.minofen.appbasemodule.ui.ActionBarPanel;
import com.minofen.appbasemodule.ui.ModuleFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscription;
import rx.functions.Action1;

/**
 * @Description 学习主页面
 */
public class StudyFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "a";
    /**
     * Posted by selectTab each time a tab is shown. key is the label key from the tab's LableDto,
     * and className is the full name of the child fragment class displayed.
     */
    public static class TabChangeEvent implements RxBus.BusEvent {
        public String key;
        public String className;

        public TabChangeEvent(String key, String className) {
            this.key = key;
            this.className = className;
        }
    }
    private Subscription busSubscription;
    private View rootView;
    private Activity activity;
    private AppConfigData appConfig;
    private Map<String, String> menuKeys = new HashMap<>();
    private Map<String, TextView> titleViews = new HashMap<>();
    private LableInfo labelInfo;
    private String selectedType;
    private Handler handler;
    private View recommendView;

    private View auditoriumView;
    private View courseView;
    private View examView;
    private View recommendLine;
    private View auditoriumLine;
    private View courseLine;
    private View examLine;
    StudyDataSource dataControl;
    private ActionBarPanel.PanelAdapter leftPanel;
    private ActionBarPanel.PanelAdapter rightPanel;
    // tab标签
    private TextView recommendTitle;
    private TextView auditoriumTitle;
    private TextView courseTitle;
    private TextView examTitle;

    /**
     * Subscribing here means the subscription exists from construction, before any view, and stays
     * open until onDestroy.
     */
    public StudyFragment(){
        subscribeBus();
    }

    private void subscribeBus() {
        busSubscription = RxBus.getInstance()
                .toObservable()
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object busEvent) {
                        // Each posted object is treated as an RxBus.BusEvent; only
                        // MainActivity.AppConfigEvent is acted on, and any other event is ignored.
                        onBusEvent((RxBus.BusEvent) busEvent);
                    }

                    public void onBusEvent(RxBus.BusEvent busEvent) {
                        if (busEvent instanceof MainActivity.AppConfigEvent) {
                            setAppConfig(((MainActivity.AppConfigEvent)busEvent).config);
                        }
                    }
                });
    }

    private void unsubscribeBus() {
        if (null != busSubscription && !busSubscription.isUnsubscribed()) {
            busSubscription.unsubscribe();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unsubscribeBus();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutResId(R.layout.fragmentstudy);
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = (MainActivity) getActivity();
        // The handler must exist before requestLabels runs. bindViews must run first because
        // rendering the labels reads titleViews and the title fields.
        handler = new StudyHandler(this);
        dataControl = (StudyDataSource) HQAppManager.getModuleDataControl("study");
        bindViews();
        requestLabels();
        // The exam tab's title is hidden without the APP_STUDY_EXAM power code; renderMenu applies
        // the same check before showing it.
        examTitle.setVisibility(HQAppManager.hasPowerCode("APP_STUDY_EXAM")? View.VISIBLE : View.GONE);
        // This runs selectTab("1") now, usually before the labels arrive. The tab has no LableDto
        // tag yet, so selectTab only records "1" as the selected type and clears the highlights,
        // and renderMenu completes the selection later.
        clearActionBarPanel();
    }

    @Override
    public void clearActionBarPanel() {
        super.clearActionBarPanel();
        // activityCreated is a superclass flag. Before onActivityCreated the views and activity
        // this needs are not set, so only the superclass work happens.
        if (!activityCreated) return;
        setActionBarVisible(true);
        setTitleRes(R.string.study);
        setupActionBar();
        selectTab("1");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each time the fragment is shown again, the labels are reloaded through message 3.
        if (!hidden) {
            handler.sendEmptyMessage(3);
        }
    }

    public void setAppConfig(AppConfigData config) {
        this.appConfig = config;
        // Rebuilds the action bar only while visible; otherwise the stored config is used by the
        // next setupActionBar call.
        if (this.isVisible()) handler.sendEmptyMessage(4);
    }

    public void refreshChildFragments() {
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        if (null == fragments) return;
        // Each child type is refreshed with its own method, and a WebViewFragment child is not
        // refreshed here.
        for (Fragment fragment : fragments) {
            if (fragment instanceof RecommendFragment) {
                ((RecommendFragment)fragment).reloadData();
            }
            if (fragment instanceof AuditoriumFragment) {
                ((AuditoriumFragment)fragment).refreshData();
            }
            if (fragment instanceof CourseFragment) {
                ((CourseFragment)fragment).loadPageData();
            }
        }
    }
    /**
     * Each tab container holds a child with id title and one with id line. titleViews maps types
     * "1" to "4" to those titles, and selectTab and renderMenu find tabs through it.
     */
    public void bindViews() {
        recommendView = rootView.findViewById(R.id.study_recommend);
        auditoriumView = rootView.findViewById(R.id.study_auditorium);
        courseView = rootView.findViewById(R.id.study_course);
        examView = rootView.findViewById(R.id.study_exam);

        recommendTitle = recommendView.findViewById(R.id.title);
        auditoriumTitle = auditoriumView.findViewById(R.id.title);
        courseTitle = courseView.findViewById(R.id.title);
        examTitle = examView.findViewById(R.id.title);


        recommendLine = recommendView.findViewById(R.id.line);
        auditoriumLine = auditoriumView.findViewById(R.id.line);
        courseLine = courseView.findViewById(R.id.line);
        examLine = examView.findViewById(R.id.line);

        recommendView.setOnClickListener(this);
        auditoriumView.setOnClickListener(this);
        courseView.setOnClickListener(this);
        examView.setOnClickListener(this);

        titleViews.put("1", recommendTitle);
        titleViews.put("2", auditoriumTitle);
        titleViews.put("3", courseTitle);
        titleViews.put("4", examTitle);
    }
    public void requestLabels() {
        handler.sendEmptyMessage(3);
    }
    /**
     * Puts every tab into its unselected look (colorBlock text, no underline) so that selectTab
     * can then highlight at most one.
     */
    public void resetTabColors() {
      recommendTitle.setTextColor(ResourceHelper.getColorById(R.color.colorBlock));
      auditoriumTitle.setTextColor(ResourceHelper.getColorById(R.color.colorBlock));
      courseTitle.setTextColor(ResourceHelper.getColorById(R.color.colorBlock));
      examTitle.setTextColor(ResourceHelper.getColorById(R.color.colorBlock));
      recommendLine.setVisibility(View.GONE);
      auditoriumLine.setVisibility(View.GONE);
      courseLine.setVisibility(View.GONE);
      examLine.setVisibility(View.GONE);
    }

    @SuppressWarnings("unchecked")
    private <T extends ModuleFragment> T showFragment(Class<? extends ModuleFragment> classType) {
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        List<Fragment> fragments = fm.getFragments();
        Fragment foundFragment = null;
        if (null != fragments && !fragments.isEmpty()) {
            for (Fragment frg : fragments) {
                if (classType.isInstance(frg)) {
                    ft.show(frg);
                    foundFragment = frg;
                }
                else {
                    ft.hide(frg);
                }
            }
        }
        ft.commit();
        return (T) foundFragment;
    }

    /**
     * Creates the fragment through its no-argument constructor and adds it tagged with the class
     * name. If instantiation throws, the stack trace is printed and null is returned.
     */
    private <T extends ModuleFragment> T addFragment(Class<? extends ModuleFragment> classType) {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        Fragment frg = null;
        try {
            frg = classType.newInstance();
            ft.add(R.id.study_layoutCotent, frg, classType.getName());
            ft.commit();
        } catch (java.lang.InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return (T) frg;
    }
    public void selectTab(String type) {
        // Stored before the checks below, so that a call made before the labels are rendered is
        // replayed by renderMenu. Both early returns leave every tab unhighlighted.
        this.selectedType = type;
        resetTabColors();
        TextView view = titleViews.get(type);
        if (null == view) return;
        LableDto lableDto = (LableDto) view.getTag();
        if (null == lableDto) return;
        String key = lableDto.getKey();
        Class<? extends ModuleFragment> classType = null;
        // Types outside "1" to "4" cannot reach here, because only those keys are in titleViews
        // and only renderMenu sets the tags.
        switch (type) {
            case "1":
                recommendTitle.setTextColor(ResourceHelper.getColorById(R.color.blue_2));
                recommendLine.setVisibility(View.VISIBLE);
                classType = RecommendFragment.class;
                break;
            case "2":
                auditoriumTitle.setTextColor(ResourceHelper.getColorById(R.color.blue_2));
                auditoriumLine.setVisibility(View.VISIBLE);
                classType = AuditoriumFragment.class;
                break;
            case "3":
                courseTitle.setTextColor(ResourceHelper.getColorById(R.color.blue_2));
                courseLine.setVisibility(View.VISIBLE);
                classType = CourseFragment.class;
                break;
            case "4":
                examTitle.setTextColor(ResourceHelper.getColorById(R.color.blue_2));
                examLine.setVisibility(View.VISIBLE);
                classType = WebViewFragment.class;
                break;
        }
        // An existing child is reused, so only the first selection of a tab creates its fragment.
        ModuleFragment frg = showFragment(classType);
        if (null == frg) {
            frg = addFragment(classType);
        }
        // The exam page is pointed at a URL built from the current user token and reloaded on
        // every selection of its tab.
        if (frg instanceof WebViewFragment) {
            WebViewFragment webViewFragment = (WebViewFragment) frg;
            webViewFragment.setUrl(AppConfig.getStudyExamUrl(UserProfile.get().getUserToken()));
            webViewFragment.reload();
        }
        // Posted after the fragment is shown, carrying the tab's label key and the class name of
        // its fragment.
        RxBus.getInstance().post(new TabChangeEvent(key, classType.getName()));

    }
    /**
     * Builds new panels on each call. Left item 0 is the collection icon; on the right, item 0 is
     * search and item 1 is messages. The message icon switches on the unread count: 3 unread picks
     * icon_me_mes_news, while 0 or no config picks icon_home_message.
     */
    public void setupActionBar() {
        leftPanel = new ActionBarPanel.PanelAdapter(activity, ActionBarPanel.PanelType.LEFT);
        Drawable collectionIcon = getResources().getDrawable(R.mipmap.icon_collect);
        leftPanel.addItem(collectionIcon, "");
        leftPanel.setItemVisible(0, true);

        rightPanel = new ActionBarPanel.PanelAdapter(activity, ActionBarPanel.PanelType.RIGHT);
        Drawable searchIcon = getResources().getDrawable(R.mipmap.icon_search);
        rightPanel.addItem(searchIcon, "");
        Drawable messageIcon = appConfig== null || appConfig.getUnReadMsg() <= 0 ?
                getResources().getDrawable(R.mipmap.icon_home_message) : getResources().getDrawable(R.mipmap.icon_me_mes_news);
        rightPanel.addItem(messageIcon, "");
        rightPanel.setItemVisible(1, true);
        setActionBarPanel2(leftPanel, rightPanel, new ActionBarPanel.PanelAdapter.ItemClickListener() {
            @Override
            public void onItemClick(ActionBarPanel.PanelType panel, ActionBarPanel.PanelAdapter panelAdapter, View view, int position) {
                if (panel == ActionBarPanel.PanelType.LEFT) {
                    if (position == 0) {
                        Intent intent = new Intent(StudyFragment.this.activity, CollectionActivity.class);
                        StudyFragment.this.activity.startActivity(intent);
                    }
                }
                else {
                    // Right-panel position 1 opens messages, and any other right position, which
                    // here can only be 0, opens search.
                    if (position == 1) {
                        Intent intent = new Intent(StudyFragment.this.activity, MessageActivity.class);
                        StudyFragment.this.activity.startActivity(intent);
                    }
                    else {
                        Intent intent = new Intent(StudyFragment.this.activity, SearchEngineActivity.class);
                        StudyFragment.this.activity.startActivity(intent);
                    }
                }
            }
        });
    }
    @Override
    public void onClick(View view) {
        // Each tab container's id maps to its type string; no other view here registers this
        // listener.
        switch (view.getId()) {
            case  R.id.study_recommend:
                selectTab("1");
                break;
            case  R.id.study_auditorium:
                selectTab("2");
                break;
            case  R.id.study_course:
                selectTab("3");
                break;
            case R.id.study_exam:
                selectTab("4");
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the first WebViewFragment found is reloaded, so the exam page refreshes whenever
        // this fragment resumes.
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        if (null == fragments) return;
        for (Fragment fragment : fragments) {
            if (fragment instanceof WebViewFragment) {
                WebViewFragment web = (WebViewFragment) fragment;
                web.reload();
                break;
            }
        }
    }

    public void loadLabels() {
        updateProgress(true, true);
        // Requests the menu with the fixed arguments "1" and "". isCancelled lets the data source
        // drop the result once this fragment is destroyed.
        dataControl.loadMenus("1" ,"", new ModuleLifecycle.ModuleResultCallback() {
            @Override
            public boolean isCancelled() {
                return isDestroyedFlag();
            }

            @Override
            public void onResult(int code, String message, Object data, Object extra) {
                showProgress(false);
                // On any non-zero code the progress is hidden and the previous labelInfo is kept.
                if (code != 0) {
                    return;
                }
                labelInfo = (LableInfo) data;
                // Rendering is posted to the handler rather than run here, so it happens on the
                // handler's thread, the one that ran onActivityCreated.
                handler.sendEmptyMessage(2);
            }
        });
    }
    /**
     * Fills the tab titles from labelInfo. Each LableDto whose type matches a tab sets that tab's
     * text and tag, except the exam tab when the APP_STUDY_EXAM power code is missing. Every tab
     * whose title was not filled then has its parent view hidden. For example, a menu with types
     * "1" and "3" and no exam permission leaves recommend and course visible and hides auditorium
     * and exam.
     */
    public void renderMenu() {
        if (null == labelInfo || null == labelInfo.getMenu()) return;
        List<LableDto> menu = labelInfo.getMenu();
        List<TextView> visibleTitles = new ArrayList<>();
        for (LableDto dto : menu) {
            // menuKeys is keyed by the LableDto's string form, not by its type.
            menuKeys.put("" + dto, dto.getKey());
            TextView textView = titleViews.get(dto.type);
            if (null != textView && (textView != examTitle || HQAppManager.hasPowerCode("APP_STUDY_EXAM"))) {
                textView.setText(dto.getValue());
                visibleTitles.add(textView);
                textView.setTag(dto);
                textView.setVisibility(View.VISIBLE);
            }
        }
        for (String type : titleViews.keySet()) {
            TextView textView = titleViews.get(type);
            ViewGroup parent = (ViewGroup) textView.getParent();
            parent.setVisibility(visibleTitles.contains(textView)? View.VISIBLE : View.GONE);
        }
        // Replays the type last requested, so a selection that returned early, such as the one
        // from clearActionBarPanel, now shows its fragment.
        selectTab(selectedType);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(TAG, "onActivityResult");
        // Children are reloaded only after returning from a read request or a PDF request.
        if (requestCode == StudyUtil.ACTION_READ || requestCode == StudyUtil.PDF_REQUEST_CODE) {
            refreshChildFragments();
        }
    }

    /**
     * Dispatches by message code: 2 renders the menu, 3 loads the labels and 4 rebuilds the action
     * bar. It is created in onActivityCreated without a looper argument, so messages run on that
     * thread's looper, and it calls the enclosing fragment's methods directly.
     */
    private class StudyHandler extends Handler {

        private WeakReference<StudyFragment> activityRef;

        public StudyHandler(StudyFragment activity) {
            activityRef = new WeakReference<StudyFragment>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    renderMenu();
                    break;
                case 3:
                    loadLabels();
                    break;
                case 4:
                    setupActionBar();
                    break;
            }
        }
    }
}
