/*
 * Robolectric tests that drive the app from login through the main screen: its tabs, the home
 * tab's server content, the daily sign-in prompt, the new-user guide overlays and the
 * menu-customising page. Each test gets a fresh job number in newAgent, registers that account and
 * its power codes on the stub backend with agent(), seeds BackendState, logs in with loginToMain,
 * then polls with AppRun.waitFor, because server replies and UI updates arrive later. nextStarted
 * and guidePage drop other started intents until the wanted one is at the head of the queue. The
 * last test checks the power-tree lookup directly.
 */
package com.dallelix.insurance.run;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.dallelix.insurance.R;
import com.dallelix.insurance.appbase.HQAppManager;
import com.dallelix.insurance.modules.appmain.AppUpdateChecker;
import com.dallelix.insurance.modules.appmain.activity.AllFeatureActivity;
import com.dallelix.insurance.modules.appmain.activity.MainActivity;
import com.dallelix.insurance.modules.appmain.activity.webview.WebViewActivity;
import com.dallelix.insurance.modules.appmain.activity.home.HomeFragment;
import com.dallelix.insurance.modules.appmain.jsonbean.MainSignInfo;
import com.dallelix.insurance.modules.appmain.jsonbean.MenuEntry;
import com.dallelix.insurance.modules.mydata.activity.MainSignActivity;
import com.dallelix.insurance.modules.study.activity.fragment.StudyFragment;
import com.dallelix.insurance.modules.usercenter.activity.LoginActivity;
import com.dallelix.insurance.modules.usercenter.jsonbean.PowerEntry;
import com.dallelix.insurance.widget.DragConstraintLayout;
import com.dallelix.insurance.widget.MenuView;
import com.dallelix.insurance.widget.MenuViewWapper;
import com.dallelix.insurance.widget.TabViewPager;
import com.jxccp.ui.view.JXInitActivity;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutorService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.BackendState;

/** The main screen and its home tab, from login on, against the stubs/ server. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    /**
     * Counter that gives each test its own job number, so accounts seeded on the shared backend by
     * one test don't carry over to the next.
     */
    private static int accounts = 0;
    /**
     * The backend's state, which tests seed before login (chosen menus, sign-in days, missions)
     * and later read to see what the app sent.
     */
    private final BackendState state = Backend.server().state;
    private String jobNo;

    @Before
    public void newAgent() {
        // The first call gives "H1000" and the next "H1001", and so on.
        jobNo = "H" + (1000 + accounts++);
        // Grants the permissions AppRun lists for startup before any screen of the app is started.
        shadowOf(AppRun.app()).grantPermissions(AppRun.STARTUP_PERMISSIONS);
        // a new process holds no powers yet (the app clears them at logout)
        HQAppManager.setPowerEntryList(null);
    }

    /**
     * Each test calls this before logging in, so the account and its power codes exist when the
     * login request reaches the server.
     */
    private void agent(String... powerCodes) {
        Backend.agent(jobNo, powerCodes);
    }

    /**
     * Logs in with the fixed password and waits up to 10 s for the home tab to be attached; the
     * tab's content is fetched after that, so callers poll for it separately.
     */
    private FragmentActivity loginToMain() throws Exception {
        FragmentActivity main = AppRun.logIn(jobNo, "abc12345");
        assertTrue(AppRun.waitFor(() -> home(main) != null, 10000));
        return main;
    }

    /**
     * Returns null until the home fragment is added, which is why loginToMain can use it as its
     * readiness check.
     */
    private static HomeFragment home(FragmentActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeFragment) {
                return (HomeFragment) f;
            }
        }
        return null;
    }

    /**
     * Gives an empty list while the grid has no entries yet, so polling predicates can compare
     * without a null check.
     */
    private static List<MenuEntry> homeMenus(FragmentActivity main) {
        TabViewPager grid = main.findViewById(R.id.tabViewPager);
        return grid.getMenuEntries() == null ? new ArrayList<>() : grid.getMenuEntries();
    }

    /**
     * Keeps the grid's order, so the equals checks below test order as well as membership.
     */
    private static List<String> ids(List<MenuEntry> entries) {
        List<String> ids = new ArrayList<>();
        for (MenuEntry e : entries) {
            ids.add(e.menuBtnId);
        }
        return ids;
    }

    private static String today() {
        return day(0);
    }

    /** The day that many days from today, as the server keeps it. */
    private static String day(int fromToday) {
        // The long multiplier keeps the day offset from overflowing int, and the date is formatted
        // in the default time zone; for example, day(-1) gives yesterday's yyyy-MM-dd.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + fromToday * 86400000L));
    }

    /**
     * Peeks at the next started intent each poll; one for another activity is removed so the
     * following one reaches the head. For example, with a queue of [a LoginActivity intent, a
     * WebViewActivity intent], the first poll drops the first intent and the next poll matches.
     */
    private static Intent nextStarted(Class<?> cls) throws Exception {
        assertTrue(AppRun.waitFor(() -> {
            Intent i = shadowOf(AppRun.app()).peekNextStartedActivity();
            if (i != null && (i.getComponent() == null || !i.getComponent().getClassName().equals(cls.getName()))) {
                shadowOf(AppRun.app()).getNextStartedActivity();
            }
            return i != null && i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName());
        }, 10000));
        // Only peeks, leaving the matching intent queued so AppRun.next or AppRun.start can still
        // take it.
        return shadowOf(AppRun.app()).peekNextStartedActivity();
    }

    // job 6: the tabs the agent's codes allow, switching tabs, back twice to quit
    @Test
    public void mainShowsPermittedTabsSwitchesAndQuitsOnDoubleBack() throws Exception {
        // Only the study code, so the attendance tab must end up hidden.
        agent("APP_STUDY");
        FragmentActivity main = loginToMain();
        // Waits because tab visibility is set only after the agent's powers arrive.
        assertTrue(AppRun.waitFor(() -> main.findViewById(R.id.tab_attendance).getVisibility() == View.GONE, 10000));
        assertEquals(View.VISIBLE, main.findViewById(R.id.tab_study).getVisibility());

        main.findViewById(R.id.tab_study).performClick();
        AppRun.idle();
        Fragment study = main.getSupportFragmentManager().findFragmentByTag(StudyFragment.class.getName());
        assertTrue(study != null && study.isVisible());
        assertTrue(home(main).isHidden());

        // The first back press keeps the activity and shows the quit toast; the second press
        // straight after finishes it.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(main.isFinishing());
        assertEquals(main.getString(R.string.onkeydown_quit), ShadowToast.getTextOfLatestToast());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
    }

    // job 6: the main screen opened again (to the study tab) while its splash still shows; the start goes on to that tab
    @Test
    public void mainOpenedAgainDuringItsSplashStillStarts() throws Exception {
        agent("APP_STUDY");
        Activity login = AppRun.start(new Intent(AppRun.app(), LoginActivity.class).putExtra("type", 1));
        ((EditText) login.findViewById(R.id.etjobnumber)).setText(jobNo);
        ((EditText) login.findViewById(R.id.etPassWord)).setText("abc12345");
        login.findViewById(R.id.tv_login).performClick();
        // Taken before the splash ends, which the empty fragment list confirms.
        FragmentActivity main = (FragmentActivity) AppRun.next(MainActivity.class);
        assertTrue(main.getSupportFragmentManager().getFragments().isEmpty());

        // Starting MainActivity again is delivered to the running instance, which assertSame
        // confirms; the study tab is still expected once the start completes.
        assertSame(main, AppRun.start(new Intent(AppRun.app(), MainActivity.class).putExtra(MainActivity.KEY_TARGET_PAGE, MainActivity.TAB_STUDY)));
        assertTrue(AppRun.waitFor(() -> {
            Fragment study = main.getSupportFragmentManager().findFragmentByTag(StudyFragment.class.getName());
            return study != null && study.isVisible();
        }, 10000));

        // the update check, asked with no callback, takes its splash away too when there is no update
        ViewGroup content = main.findViewById(android.R.id.content);
        // checkAndUpdate with a null callback adds one view (its splash) to the content view and,
        // once the server reports no update, removes it again.
        int views = content.getChildCount();
        AppUpdateChecker.checkAndUpdate(main, null);
        assertEquals(views + 1, content.getChildCount());
        assertTrue(AppRun.waitFor(() -> content.getChildCount() == views, 10000));
    }

    // job 7: menu grid, banner, notice ticker and recommended products each from the server; the chat entry
    @Test
    public void homeShowsServerMenusBannerNoticesProductsAndOpensChat() throws Exception {
        agent("APP_ATTENDANCE", "APP_STUDY");
        // The seeded choice comes back first in the grid, with ALL_FEATURES always appended last.
        state.chosenMenuIds.put(jobNo, new ArrayList<>(Arrays.asList("M_CARD", "M_INCOME")));
        FragmentActivity main = loginToMain();

        assertTrue(AppRun.waitFor(() -> ids(homeMenus(main)).equals(Arrays.asList("M_CARD", "M_INCOME", "ALL_FEATURES")), 10000));
        ViewPager banner = main.findViewById(R.id.viewpager);
        assertTrue(AppRun.waitFor(() -> banner.getAdapter().getCount() == state.bannerProducts.size(), 10000));
        ListView products = main.findViewById(R.id.productlist);
        assertTrue(AppRun.waitFor(() -> products.getAdapter().getCount() == state.recommendedProducts.size(), 10000));
        // Notices cycle through a switcher, so any TextView under it that shows a server notice
        // counts.
        assertTrue(AppRun.waitFor(() -> hasNoticeShown(main), 15000));
        assertEquals(View.VISIBLE, main.findViewById(R.id.ad).getVisibility());

        // a banner opens its product's page of the web site
        banner.getChildAt(0).findViewById(R.id.image).performClick();
        String page = AppRun.webPage(nextStarted(WebViewActivity.class));
        // The first child may hold either banner product, so the page of either one is accepted.
        assertTrue(page, page.contains("<title>安心百万医疗</title>") || page.contains("<title>少儿重疾</title>"));

        main.findViewById(R.id.home_cusService_img).performClick();
        assertEquals(JXInitActivity.class.getName(), nextStarted(JXInitActivity.class).getComponent().getClassName());

        // the banner's turning thread ends with the home tab
        HomeFragment home = home(main);
        // bannerExecutor is private and read by reflection; commitNow removes the fragment
        // synchronously, so the shutdown can be checked right after.
        Field turning = HomeFragment.class.getDeclaredField("bannerExecutor");
        turning.setAccessible(true);
        main.getSupportFragmentManager().beginTransaction().remove(home).commitNow();
        assertTrue(((ExecutorService) turning.get(home)).isShutdown());
    }

    private boolean hasNoticeShown(FragmentActivity main) {
        for (TextView tv : AppRun.find(main.findViewById(R.id.id_main_switcher), TextView.class)) {
            if (state.notices.contains(String.valueOf(tv.getText()))) {
                return true;
            }
        }
        return false;
    }

    // job 7: the daily sign-in prompt when today's sign-in is due (once, over the one home tab); signing is recorded by the server
    @Test
    public void dueSignInOpensThePromptAndSigns() throws Exception {
        agent("APP_ATTENDANCE", "APP_STUDY");
        // Only yesterday is signed, so today's sign-in is due, with a streak of one that becomes
        // two after signing.
        state.signInDays.put(jobNo, new HashSet<>(Collections.singletonList(day(-1))));
        FragmentActivity main = loginToMain();

        Intent prompt = nextStarted(MainSignActivity.class);
        // isHasNeedSign returns the string "true", not a boolean.
        assertEquals("true", ((MainSignInfo) prompt.getSerializableExtra("data")).isHasNeedSign());
        Activity sign = AppRun.next();
        assertEquals("已连续签到1天", ((TextView) sign.findViewById(R.id.main_sign_reminder)).getText().toString());
        assertEquals(7, ((ViewGroup) sign.findViewById(R.id.continuous_days)).getChildCount());
        // The close button stays hidden until the agent has signed.
        assertFalse(sign.findViewById(R.id.close_m).isShown());
        sign.findViewById(R.id.sign_m).performClick();
        assertTrue(AppRun.waitFor(() -> state.signInDays.get(jobNo).contains(today()), 10000));
        assertTrue(AppRun.waitFor(() -> sign.findViewById(R.id.signed_m).getVisibility() == View.VISIBLE, 10000));
        assertEquals("已连续签到2天", ((TextView) sign.findViewById(R.id.main_sign_reminder)).getText().toString());
        assertTrue(sign.findViewById(R.id.close_m).isShown());

        // The prompt must not have added a second home tab.
        long homes = main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof HomeFragment).count();
        assertEquals(1, homes);
    }

    // job 7: the main screen left before the sign-in prompt's half second is up: the prompt's timer finds the home tab gone and does not crash
    @Test
    public void dueSignInAfterTheMainScreenIsLeftOpensNothing() throws Exception {
        agent("APP_ATTENDANCE", "APP_STUDY");
        state.signInDays.put(jobNo, new HashSet<>(Collections.singletonList(day(-1))));
        List<Throwable> crashes = new ArrayList<>();
        // Every uncaught exception from any thread is collected instead of ending the run; the
        // device handler is restored in finally.
        Thread.UncaughtExceptionHandler device = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            FragmentActivity main = loginToMain();
            HomeFragment home = home(main);
            Field signed = HomeFragment.class.getDeclaredField("signed");
            signed.setAccessible(true);
            // Waits for the private flag to turn true before the screen is left.
            assertTrue(AppRun.waitFor(() -> {
                try {
                    return signed.getBoolean(home);
                } catch (IllegalAccessException e) {
                    throw new AssertionError(e);
                }
            }, 10000));
            main.finish();
            // Destroys the main screen directly, so the home tab is gone before the prompt's timer
            // fires.
            InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(main);
            // A predicate that never holds, so this simply waits 1.5 s, past the half second,
            // letting the timer run.
            AppRun.waitFor(() -> false, 1500);
            assertTrue(crashes.toString(), crashes.isEmpty());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(device);
        }
    }

    // job 7: an unfinished new-user guide shows its pages as overlays on the running main screen; a tap leads to the next
    @Test
    public void unfinishedGuideShowsItsPagesOverTheRunningMain() throws Exception {
        agent("APP_ATTENDANCE", "APP_STUDY");
        // Seeds while holding the state object's monitor, so the seeding isn't interleaved with
        // other code that locks it.
        synchronized (state) {
            state.seedMissions(jobNo); // the guide among them, unfinished
        }
        FragmentActivity main = loginToMain();

        assertSame(main, AppRun.start(guidePage("PAGE_XINRENZHIYIN_0")));
        ViewGroup root = main.findViewById(R.id.activity_root_view);
        int views = root.getChildCount();
        assertTrue(AppRun.waitFor(() -> root.getChildCount() == views + 1, 10000));
        // The overlay is added as the root's last child.
        View overlay = root.getChildAt(views);
        assertEquals(R.mipmap.xinren1, shadowOf(overlay.getBackground()).getCreatedFromResId());

        // A tap removes the overlay at once; the app then starts the next guide page as a new
        // intent.
        overlay.performClick();
        assertEquals(views, root.getChildCount());
        assertSame(main, AppRun.start(guidePage("PAGE_XINRENZHIYIN_1")));
        assertTrue(AppRun.waitFor(() -> root.getChildCount() == views + 1, 10000));
        assertEquals(R.mipmap.xinren2, shadowOf(root.getChildAt(views).getBackground()).getCreatedFromResId());
    }

    /** The guide's next page, as the app starts it (PageRegistrar's overrideview action). */
    private static Intent guidePage(String pageId) throws Exception {
        // Like nextStarted, but matches on the overrideview action rather than on a component.
        assertTrue(AppRun.waitFor(() -> {
            Intent i = shadowOf(AppRun.app()).peekNextStartedActivity();
            if (i != null && !"com.dallelix.insurance.main.overrideview".equals(i.getAction())) {
                shadowOf(AppRun.app()).getNextStartedActivity();
            }
            return i != null && "com.dallelix.insurance.main.overrideview".equals(i.getAction());
        }, 15000));
        // Unlike nextStarted, this consumes the intent, then checks which guide page it asks for.
        Intent guide = shadowOf(AppRun.app()).getNextStartedActivity();
        assertEquals(pageId, guide.getBundleExtra("pagebundle").getString("pageid"));
        // AppRun.resolved turns the action intent into one that AppRun.start can deliver to the
        // running main screen.
        return AppRun.resolved(guide);
    }

    // job 8: add a button in AllFeatureActivity, save, and the home grid shows it
    @Test
    public void customizedMenuIsSavedAndShownOnHome() throws Exception {
        agent("APP_ATTENDANCE", "APP_STUDY");
        FragmentActivity main = loginToMain();
        // The server's default menus plus the ALL_FEATURES entry.
        assertTrue(AppRun.waitFor(() -> homeMenus(main).size() == state.defaultMenuIds.size() + 1, 10000));

        for (MenuView mv : AppRun.find(main.findViewById(R.id.tabViewPager), MenuView.class)) {
            if (mv.getMenuEntry() != null && "ALL_FEATURES".equals(mv.getMenuEntry().menuBtnId)) {
                mv.performClick();
            }
        }
        // The grid's click only queues the intent, so the page is started from it here.
        Activity all = AppRun.start(nextStarted(AllFeatureActivity.class));
        assertTrue(AppRun.waitFor(() -> !AppRun.find(all.findViewById(R.id.recyclerView), MenuViewWapper.class).isEmpty(), 10000));
        // Edit mode shows the add marks that addMenu taps.
        all.findViewById(R.id.common_tools_edit).performClick();
        AppRun.idle();
        addMenu(all, "M_POSTER");
        AppRun.tapText(all, "完成");

        List<String> expected = new ArrayList<>(state.defaultMenuIds);
        expected.add("M_POSTER");
        // The server must receive the defaults with M_POSTER appended, in that order, before the
        // home grid is checked.
        assertTrue(AppRun.waitFor(() -> expected.equals(state.chosenMenuIds.get(jobNo)), 10000));
        expected.add("ALL_FEATURES");
        assertTrue(AppRun.waitFor(() -> ids(homeMenus(main)).equals(expected), 10000));
    }

    /** Taps the add mark of a menu in the list of all, scrolling down to it as a user would. */
    private static void addMenu(Activity all, String id) throws Exception {
        RecyclerView list = all.findViewById(R.id.recyclerView);
        // At most ten scrolls of half the list's height each, so no row is skipped between
        // searches.
        for (int scrolls = 0; scrolls < 10; scrolls++) {
            for (MenuViewWapper w : AppRun.find(list, MenuViewWapper.class)) {
                if (id.equals(w.getMenuEntry().menuBtnId)) {
                    View add = w.findViewById(R.id.menu_add);
                    assertEquals(View.VISIBLE, add.getVisibility());
                    add.performClick();
                    AppRun.idle();
                    return;
                }
            }
            list.scrollBy(0, list.getHeight() / 2);
            AppRun.idle();
        }
        throw new AssertionError("no menu " + id);
    }

    // the rule of job 8: at most 7 buttons on the home grid
    @Test
    public void anEighthMenuIsRefused() throws Exception {
        agent("APP_ATTENDANCE", "APP_STUDY");
        List<String> seven = new ArrayList<>();
        // Takes the first seven of the server's menus; state.menus must hold at least eight for
        // the eighth to exist.
        for (BackendState.Menu m : state.menus) {
            if (seven.size() < 7) {
                seven.add(m.id);
            }
        }
        state.chosenMenuIds.put(jobNo, seven);
        String eighth = state.menus.get(7).id;
        loginToMain();

        Activity all = AppRun.start(new Intent(AppRun.app(), AllFeatureActivity.class));
        assertTrue(AppRun.waitFor(() -> !AppRun.find(all.findViewById(R.id.recyclerView), MenuViewWapper.class).isEmpty(), 10000));
        all.findViewById(R.id.common_tools_edit).performClick();
        AppRun.idle();
        addMenu(all, eighth);
        // The toast uses a custom view, so its text is read from the first TextView inside that
        // view.
        assertEquals("最多添加7个菜单", String.valueOf(AppRun.find(ShadowToast.getLatestToast().getView(), TextView.class).get(0).getText()));
        DragConstraintLayout grid = all.findViewById(R.id.common_tools_layout);
        assertEquals(7, AppRun.find(grid, MenuViewWapper.class).size());

        // a press on a button that the page takes over (a cancel) starts no drag once the long-press time is past
        View first = AppRun.find(grid, MenuViewWapper.class).get(0);
        int[] at = new int[2];
        first.getLocationOnScreen(at);
        float x = at[0] + first.getWidth() / 2f;
        float y = at[1] + first.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A down press cancelled 50 ms later, then a wait past the long-press time; the button
        // stays visible because no drag took it.
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_CANCEL, x, y, 0));
        AppRun.waitFor(() -> false, 1000);
        assertEquals(View.VISIBLE, first.getVisibility());

        // a button added again moves to the end of the grid
        grid.addView(first);
        List<MenuViewWapper> buttons = AppRun.find(grid, MenuViewWapper.class);
        assertEquals(7, buttons.size());
        assertSame(first, buttons.get(6));

        // buttons taken away by their place in the grid, one or a run, leave its order too
        grid.removeViewAt(6);
        assertEquals(6, grid.getChildCount());
        grid.removeViews(0, 2);
        assertEquals(4, grid.getChildCount());

        // the grid lays its buttons out again for another column count, and for another padding
        assertTrue(AppRun.waitFor(() -> !grid.isLayoutRequested(), 1000));
        View third = grid.getChildAt(2);
        int top = third.getTop();
        // With two columns, the third button wraps to a lower row.
        grid.setColumnCount(2);
        assertTrue(AppRun.waitFor(() -> third.getTop() > top, 1000));
        int left = grid.getChildAt(0).getLeft();
        // Extra left padding must push the first button to the right.
        grid.setPadding(left + 40, 0, 0, 0);
        assertTrue(AppRun.waitFor(() -> grid.getChildAt(0).getLeft() > left, 1000));
    }

    // the rule of job 6: a tab shows when its code is anywhere in the agent's power tree
    @Test
    public void tabCodesAreFoundAtAnyDepthOfThePowerTree() {
        PowerEntry parent = new PowerEntry();
        parent.powerCode = "APP_MAIN";
        PowerEntry child = new PowerEntry();
        child.powerCode = "APP_STUDY";
        // The study code sits one level below the root, so it is found only if the lookup descends
        // into children; an empty tree finds nothing.
        parent.child = new ArrayList<>(Collections.singletonList(child));
        List<PowerEntry> tree = Collections.singletonList(parent);
        assertTrue(HQAppManager.hasPowerCode(tree, "APP_STUDY"));
        assertFalse(HQAppManager.hasPowerCode(tree, "APP_ATTENDANCE"));
        assertFalse(HQAppManager.hasPowerCode(new ArrayList<>(), "APP_STUDY"));
    }
}
