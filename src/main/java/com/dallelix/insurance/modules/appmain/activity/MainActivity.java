/*
 * Runs the app's main screen, where a bottom tab bar switches between four module fragments in one
 * container. The screen is set up only after the update or splash check ends. onCreate starts
 * AppUpdateChecker, whose onFinished runs setUpAfterSplash. That method fetches module services
 * from HQAppManager. If the user is logged in, it requests permissions, loads the app config,
 * starts crash checks and selects the starting tab; otherwise it opens LoginActivity. Every tab
 * change goes through setSelect, which shows an existing fragment and hides the rest, or adds a
 * new one, and reports the change to PageTracker. The service fields stay null until setup runs,
 * so onNewIntent and onResume check them first.
 */
package com.dallelix.insurance.modules.appmain.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanrinix.core.StorageConfig;
import com.lanrinix.core.SuperDogManager;
import com.dallelix.insurance.R;
import com.dallelix.insurance.appbase.ActivityBase;
import com.dallelix.insurance.appbase.AppConfig;
import com.dallelix.insurance.appbase.ErrorLogService;
import com.dallelix.insurance.appbase.HQAppManager;
import com.dallelix.insurance.modulebase.ModuleLifecycle.ModuleResultCallback;
import com.dallelix.insurance.modules.appmain.AppUpdateChecker;
import com.dallelix.insurance.modules.appmain.activity.home.HomeFragment;
import com.dallelix.insurance.modules.appmain.api.AppMainService;
import com.dallelix.insurance.modules.appmain.jsonbean.AppConfigData;
import com.dallelix.insurance.modules.kaoqin.activity.fragment.AttendanceFragment;
import com.dallelix.insurance.modules.mydata.activity.mine.MineFragment;
import com.dallelix.insurance.modules.study.activity.fragment.StudyFragment;
import com.dallelix.insurance.modules.taskcenter.data.TaskDataControl;
import com.dallelix.insurance.modules.usercenter.activity.LoginActivity;
import com.dallelix.insurance.modules.usercenter.data.UserCenterService;
import com.dallelix.insurance.modules.usercenter.jsonbean.PowerEntry;
import com.dallelix.insurance.util.ActivityManagerApplication;
import com.dallelix.insurance.util.RxBus;
import com.dallelix.insurance.widget.SingleSeleactLinearLayout;
import com.za.res.PageTracker;
import com.minofen.appbasemodule.core.storage.StorageManager;
import com.minofen.appbasemodule.ui.ModuleFragment;
import com.minofen.appbasemodule.utils.StringUtils;
import com.minofen.appbasemodule.utils.ZALog;

import java.util.Iterator;
import java.util.List;

import rx.Subscriber;

public class MainActivity extends ActivityBase
    implements SingleSeleactLinearLayout.OnItemSelectListener {
  /**
   * Intent extra naming the tab to open, read by setup and by every new intent.
   */
  public final static String KEY_TARGET_PAGE = "target_page";
  /**
   * Tab positions, as reported by the bottom bar and passed in KEY_TARGET_PAGE; setSelect maps
   * each one to a fragment class.
   */
  public final static int TAB_HOME = 0;
  public final static int TAB_ATTENDANCE = 1;
  public final static int TAB_STUDY = 2;
  public final static int TAB_SPACE = 3;
  private static final String TAG = "MainActivity";
  /**
   * Time in ms of the last back press that showed the quit toast; starting at zero makes the first
   * press always show it.
   */
  long lastBackPressTime = 0;
  @BindView(R.id.tab_home)
  View tabViewHome;
  @BindView(R.id.tab_attendance)
  View tabViewAttendance;
  @BindView(R.id.tab_study)
  View tabViewStudy;
  @BindView(R.id.tab_mine)
  View tabViewMine;
  @BindView(R.id.tab_bottom_layout)
  SingleSeleactLinearLayout bottomLayout;
  /**
   * Module services looked up in setUpAfterSplash; they are null until the splash ends.
   */
  UserCenterService userCenterDataControl;
  TaskDataControl taskCenterDataControl;
  AppMainService appMainDataControl;
  /**
   * Tab that should be shown; setSelect writes it, and the permission answer selects it again.
   */
  private int currentPage;
  private AppConfigData appConfigData;
  // 标记闪屏页是否已结束
  private boolean splashFinished = false;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);
    ButterKnife.bind(this);

    PageTracker.getInstance().setCurrentActivity(this);

    AppUpdateChecker.checkAndUpdate(this, new AppUpdateChecker.UpdateCallback() {
      @Override
      public void onFinished() {
        Log.i(TAG, "onSplashHide");
        // Marks the splash as ended before setUpAfterSplash runs.
        HQAppManager.setSplashFinish(true);
        setUpAfterSplash();
        // Set after the action bar setup, so shouldQueryTask stays false until that setup has run.
        splashFinished = true;
        queryTask();
      }

      @Override
      public void onStart() {
        Log.i(TAG, "onSplashShow");
        HQAppManager.setSplashFinish(false);
      }
    });
  }

  private void setUpAfterSplash() {
    ZALog.i(TAG, "init");

    // Each cast must match the object HQAppManager returns for that key, or a ClassCastException
    // is thrown here.
    userCenterDataControl =
        (UserCenterService) HQAppManager.getModuleDataControl("usercenter");
    taskCenterDataControl =
        (TaskDataControl) HQAppManager.getModuleDataControl("taskcenter");
    appMainDataControl =
        (AppMainService) HQAppManager.getModuleDataControl("appmain");

    // Set true first, then switched back to false below when nobody is logged in.
    HQAppManager.setLoginFlag(true);

    showActionBar(false);

    // 调试代码
    View container = (View) bottomLayout.getParent();
    ViewGroup vg = (ViewGroup) container;
    int count = vg.getChildCount();
    Log.i(TAG, "count\t" + count);
    for (int i = 0; i < count; i++) {
      View child = vg.getChildAt(i);
      Log.i(TAG, "child\tview:" + child);
    }
    Log.i(TAG, "bottomLayout:" + bottomLayout);
    // 调试代码结束

    currentPage = getIntent().getIntExtra(KEY_TARGET_PAGE, TAB_HOME);

    // Registered before the first selectItem call below.
    bottomLayout.setItemSelectListener(this);
    ActivityManagerApplication.addActivity(this);

    if (userCenterDataControl.isLoggedIn()) {
      // The answer arrives asynchronously, selects currentPage again, and shows or hides the
      // attendance and study tabs.
      requestPower();
      getAppConfigData();
      // 初始化超级狗
      initLanriNix();
      HQAppManager.instance.initAliyunPush();

      bottomLayout.selectItem(currentPage);
      // 调试代码
      Log.i(TAG, "bottomLayout\titemListener:" + bottomLayout.getItemSelectListener());
      // 调试代码结束
    } else {
      HQAppManager.setLoginFlag(false);
      // Only starts the login screen; this activity is not finished and stays underneath it.
      startActivity(new Intent(MainActivity.this, LoginActivity.class));
    }
  }

  /**
   * Shows every fragment of the given class, hides all other fragments in one commit, and returns
   * the last match, or null if there is none yet. For example, with Home and Study added, asking
   * for StudyFragment shows Study, hides Home and returns Study. The hide still commits when
   * nothing matches.
   */
  private <T extends ModuleFragment> T showFragment(Class<? extends ModuleFragment> fragClz) {
    FragmentManager fm = getSupportFragmentManager();
    // An add still waiting for its commit counts too: a power answer that comes before it must not add a second tab.
    fm.executePendingTransactions();
    FragmentTransaction ft = fm.beginTransaction();
    List<Fragment> al = fm.getFragments();
    Fragment fragment = null;
    if (al != null && !al.isEmpty()) {
      Iterator<Fragment> iterator = al.iterator();
      while (iterator.hasNext()) {
        Fragment f = iterator.next();
        if (fragClz.isInstance(f)) {
          ft.show(f);
          fragment = f;
        } else {
          ft.hide(f);
        }
      }
    }
    // The commit is queued, not run at once; the next call's executePendingTransactions flushes it
    // before the list is read again.
    ft.commit();
    return (T) fragment;
  }

  /**
   * Builds the fragment with its no-argument constructor and adds it to the content container,
   * tagged with its class name. If construction fails, the exception is only printed and null is
   * returned.
   */
  private <T extends ModuleFragment> T addFragment(Class<? extends ModuleFragment> fragClz) {
    FragmentManager fm = getSupportFragmentManager();
    FragmentTransaction ft = fm.beginTransaction();
    Fragment fragment = null;
    try {
      fragment = fragClz.newInstance();
      ft.add(R.id.main_layoutCotent, fragment, fragClz.getName());
      ft.commit();
    } catch (InstantiationException e) {
      e.printStackTrace();
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    }
    return (T) fragment;
  }

  /**
   * Fetches the permission entries and stores them in HQAppManager. The attendance tab is shown
   * only for APP_ATTENDANCE and the study tab only for APP_STUDY. Errors are only logged, so the
   * tabs stay as they were.
   */
  private void requestPower() {
    ZALog.i(TAG, "initPower");
    userCenterDataControl.getPowerEntries("").subscribe(new Subscriber<List<PowerEntry>>() {
      public void applyPowerEntries(List<PowerEntry> result) {
        HQAppManager.setPowerEntryList(result);
        // Selects the tab before visibility is toggled, so the current fragment is shown even when
        // its tab button is about to be hidden.
        setSelect(currentPage);
        tabViewAttendance.setVisibility(HQAppManager.hasPowerCode("APP_ATTENDANCE")
            ? View.VISIBLE : View.GONE);
        tabViewStudy
            .setVisibility(HQAppManager.hasPowerCode("APP_STUDY") ? View.VISIBLE
                : View.GONE);
      }

      @Override
      public void onCompleted() {

      }

      @Override
      public void onError(Throwable error) {
        Log.e(TAG, "request power error", error);
      }

      @Override
      public void onNext(List<PowerEntry> entryList) {
        applyPowerEntries(entryList);
      }
    });
  }

  /**
   * Does nothing once state is saved, because a fragment commit then throws IllegalStateException;
   * currentPage keeps its old value in that case.
   */
  public void setSelect(int pos) {
    if (getSupportFragmentManager().isStateSaved())
      return;
    currentPage = pos;
    // This default also covers positions outside the four tabs: for example, pos 7 opens
    // HomeFragment while currentPage still holds 7.
    Class<? extends ModuleFragment> fraClazz = HomeFragment.class;
    switch (pos) {
      case TAB_HOME:
        fraClazz = HomeFragment.class;
        break;
      case TAB_ATTENDANCE:
        fraClazz = AttendanceFragment.class;
        break;
      case TAB_STUDY:
        fraClazz = StudyFragment.class;
        break;
      case TAB_SPACE:
        fraClazz = MineFragment.class;
        break;
    }
    // Read before showFragment changes visibility, so it names the tab being left.
    Fragment preFragment = getVisibleFragment();
    ModuleFragment currentFragment = showFragment(fraClazz);
    if (currentFragment == null) {
      currentFragment = addFragment(fraClazz);
    }

    currentFragment.clearActionBarPanel();

    //页面打点切换
    if (preFragment != null) {
      PageTracker.getInstance().onPageTabEnd(preFragment);
    }
    PageTracker.getInstance().onPageTabStart(currentFragment);
  }

  private Fragment getVisibleFragment() {
    FragmentManager fragmentManager = getSupportFragmentManager();
    List<Fragment> allFragments = fragmentManager.getFragments();

    for (Fragment fragment : allFragments) {
      if (fragment.isHidden()) {
        continue;
      }
      return fragment;
    }
    return null;
  }

  /**
   * Configures SuperDogManager with the app's storage path and then checks for crashes. Dev builds
   * only start its performance monitor. Other builds pass each reported result to ErrorLogService
   * on a new thread. Any exception during this setup is printed and swallowed, so the screen still
   * starts.
   */
  private void initLanriNix() {
    ZALog.i(TAG, "initLanriNix");
    // 超级狗初始化
    try {
      StorageConfig sc = SuperDogManager.createConfig();
      sc.path = StorageManager.getStorePath();
      SuperDogManager.instance.init(getApplicationContext(), sc);
      if (AppConfig.isDevBuild()) {
        SuperDogManager.instance.startPerformanceMonitor();
      }
      if (!AppConfig.isDevBuild()) {
        SuperDogManager.instance.setCallback(new SuperDogManager.ResultCallback() {
          @Override
          public void onResult(final String result) {
            // A new thread is started for each result, and nothing waits for it or limits how many
            // run.
            new Thread(new Runnable() {
              @Override
              public void run() {
                ErrorLogService crashLogService = new ErrorLogService();
                crashLogService.errorLog = result;
                crashLogService.run();
              }
            }).start();
          }
        });
      }
      SuperDogManager.instance.checkCrashes(MainActivity.this);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Maps named page events to tab switches; events it doesn't know reach only the base handler.
   * The _3 guide event switches to TAB_SPACE before showing its overlay, while _0 to _2 only show
   * the overlay.
   */
  @Override
  protected void handlePageEvent(String event, Bundle bundle) {
    Log.i(TAG, "handleTaskPageEvent");
    super.handlePageEvent(event, bundle);

    if (event.equals("PAGE_XINRENZHIYIN_3")) {
      setSelect(TAB_SPACE);
      showOverlayDrawable(bundle);
    } else if (event.equals("PAGE_XINRENZHIYIN_0")
        || event.equals("PAGE_XINRENZHIYIN_1")
        || event.equals("PAGE_XINRENZHIYIN_2")) {
      showOverlayDrawable(bundle);
    } else if (event.equals("task.ibaotianxia.woyaohuaquanquan")) {
      // "我要画圈圈"
      setSelect(TAB_ATTENDANCE);
    } else if (event.equals("task.ibaotianxia.woyaoxuexi")
        || event.equals("task.ibaotianxia.woaixuexi")
        || event.equals("task.ibaotianxia.woyaoyibaifen")) {
      setSelect(TAB_STUDY);
    } else if (event.equals("task.ibaotianxia.tiantianyouwo")) {
      setSelect(TAB_HOME);
      // Posted after the home tab has been selected.
      RxBus.getInstance().post(new SelectHomeEvent());
    }
  }

  private void exitApp() {
    finish();
  }

  @Override
  protected void onDestroy() {
    Log.i(TAG, "onDestroy");
    HQAppManager.setSplashFinish(false);
    super.onDestroy();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // For example, presses at 10000 ms and 11500 ms exit. Presses at 10000 ms and 12500 ms show
    // the toast again and make 12500 the new start. A gap of exactly 2000 ms exits.
    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
      long secondBackPressTime = System.currentTimeMillis();
      if (secondBackPressTime - lastBackPressTime > 2000) {
        Toast.makeText(this, R.string.onkeydown_quit, Toast.LENGTH_SHORT).show();
        lastBackPressTime = secondBackPressTime;
      } else {
        exitApp();
      }
      // The back key is consumed either way, so the base class never handles it here.
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  /**
   * Clears the old config, then fetches a new one. Only status 0 stores the result and posts an
   * AppConfigEvent; any other status leaves appConfigData null. isCancelled stops the callback
   * once this activity is destroyed.
   */
  public void getAppConfigData() {
    appConfigData = null;
    appMainDataControl.fetchAppConfig(new ModuleResultCallback() {
      @Override
      public boolean isCancelled() {
        return MainActivity.this.isActivityDestroyed();
      }

      @Override
      public void onResult(int resultStatus, String obtainDataType, Object result, Object msg) {
        switch (resultStatus) {
          case 0:
            appConfigData = (AppConfigData) result;
            RxBus.getInstance().post(new AppConfigEvent(appConfigData));
            break;
        }
      }
    });
  }

  @Override
  public void onItemSelected(int pos) {
    setSelect(pos);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Every fragment gets each result, whatever its requestCode, before the ids handling below.
    dispatchActivityResult(requestCode, resultCode, data);
    if (data == null) {
      return;
    }

    // markMessagesRead runs only for a non-empty "ids" extra. A non-zero status shows obtainDataType as
    // the error.
    String ids = data.getStringExtra("ids");
    if (StringUtils.isEmpty(ids)) {
      return;
    }

    appMainDataControl.markMessagesRead(ids, new ModuleResultCallback() {

      @Override
      public boolean isCancelled() {
        return MainActivity.this.isActivityDestroyed();
      }

      @Override
      public void onResult(int resultStatus, String obtainDataType, Object result, Object msg) {
        if (resultStatus != 0) {
          showErrorMessage(obtainDataType);
        }
      }
    });
  }

  /**
   * Forwards to each fragment the manager holds, hidden ones included.
   */
  private void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
    List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
    if (fragmentList == null)
      return;
    Iterator<Fragment> iterator = fragmentList.iterator();
    while (iterator.hasNext()) {
      Fragment f = iterator.next();
      f.onActivityResult(requestCode, resultCode, data);
    }
  }

  @Override
  protected void onNewIntent(Intent intent) {
    ZALog.i("onNewIntent:" + this);
    super.onNewIntent(intent);
    // An isExit extra finishes this instance instead of switching tabs.
    if (intent.getBooleanExtra("isExit", false)) {
      finish();
    } else {
      // Keeps the current tab when the intent names none.
      currentPage = intent.getIntExtra(KEY_TARGET_PAGE, currentPage);
      ZALog.d("harish", "on new intent " + currentPage);
      // Before the splash setup has run there is nothing to reselect yet; the setup does it.
      if (userCenterDataControl != null) {
        setSelect(currentPage);
        // Permissions are requested again, and their answer selects currentPage once more.
        requestPower();
      }
    }
  }

  @Override
  protected void onResume() {
    Log.i(TAG, "onResume");
    super.onResume();
    // Once setup has run, the config is fetched again on every resume.
    if (appMainDataControl != null) {
      getAppConfigData();
    }
  }

  @Override
  protected void onStop() {
    Log.i(TAG, "onStop");
    super.onStop();
  }

  @Override
  protected void onPause() {
    Log.i(TAG, "onPause");
    super.onPause();
  }

  @Override
  protected void onStart() {
    Log.i(TAG, "onStart");
    super.onStart();
  }

  // 返回闪屏页是否已结束
  @Override
  protected boolean shouldQueryTask() {
    return splashFinished;
  }

  /**
   * Carries the config that getAppConfigData just received to RxBus subscribers.
   */
  public static class AppConfigEvent implements RxBus.BusEvent {
    public AppConfigData config;

    public AppConfigEvent(AppConfigData config) {
      this.config = config;
    }
  }

  /**
   * Marker event without data, posted when a task event returns to the home tab.
   */
  public static class SelectHomeEvent implements RxBus.BusEvent {
  }
}
