/*
 * Drives the task center through the real app screens under Robolectric, against a stub backend
 * whose shared state the tests read and change directly. Each test gets a new agent job number,
 * seeds that agent's missions and marks the guide mission finished and drawn. It then logs in
 * through AppRun and checks the prompt screens, the coin wallet and the JavaScript bridge the task
 * page registers. Award prompts come in a fixed order: the treasure box screen starts first, and
 * only its tap starts the award screen, so the tests read the prompts in that order.
 */
package com.dallelix.insurance.run;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallelix.insurance.R;
import com.dallelix.insurance.modules.customercenter.activity.CustomerCenterActivity;
import com.dallelix.insurance.modules.appmain.activity.webview.WebViewActivity;
import com.dallelix.insurance.modules.mydata.activity.MainSignActivity;
import com.dallelix.insurance.modules.study.activity.StudyPDFActivity;
import com.dallelix.insurance.modules.taskcenter.activity.TaskCenterPromptActivity;
import com.dallelix.insurance.modules.taskcenter.activity.TaskMainActivity;
import com.dallelix.insurance.modules.worklog.activity.WorkLogActivity;
import com.dallelix.insurance.webview.ZAJSTaskCenterInterface_native;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.BackendState;

/** The task center (its prompts, its page's bridge, the new-user guide) against the stubs/ server. */
@RunWith(RobolectricTestRunner.class)
public class TaskCenterJobsTest {

    /**
     * Static, so the count carries across the tests of one JVM and each test gets a job number no
     * earlier test used.
     */
    private static int agents = 0;
    /**
     * The stub server's live state: missions and wallets are read from it, and mission flags are
     * set on it, to steer what the app is shown.
     */
    private final BackendState state = Backend.server().state;
    private String jobNo;

    /** A new agent with the demo missions (sign-in, a study, a name-card share, the guide: done, its award drawn). */
    @Before
    public void newAgent() {
        // The first test run gets Z1000 and the next gets Z1001; the counter is bumped after it is
        // read.
        jobNo = "Z" + (1000 + agents++);
        Backend.agent(jobNo, "APP_STUDY");
        // Seeding and flag changes happen under the state's lock, so any code that synchronizes on
        // the same object sees the mission list only once it is complete.
        synchronized (state) {
            state.seedMissions(jobNo);
            mission("NEW").finished = true;
            mission("NEW").drawn = true;
        }
    }

    private BackendState.Mission mission(String code) {
        // The get() throws NoSuchElementException when the agent has no mission with that code, so
        // seedMissions must have run for this job number first.
        return state.agentMissions.get(jobNo).stream().filter(m -> m.code.equals(code)).findFirst().get();
    }

    private int coins() {
        // Adds the amounts of every coin entry in the agent's wallet, or gives 0 when no wallet
        // exists yet; after a 5-coin sign-in award and a 10-coin level award this is 15.
        return state.wallets.containsKey(jobNo) ? state.wallets.get(jobNo).coins.stream().mapToInt(c -> c.amount).sum() : 0;
    }

    /** The task center's page and its bridge, as the app opens it from a prompt's 查看更多任务. */
    private static ZAJSTaskCenterInterface_native bridge(Activity tasks) throws Exception {
        // Fails the test unless the web view shows the task center page, checked by its title.
        assertTrue(AppRun.shownPage(tasks).contains("<title>任务中心</title>"));
        // The bridge object is the one the app registered on the web view under this name, so
        // calls on it run the app's own handlers.
        return (ZAJSTaskCenterInterface_native) shadowOf(AppRun.webView(tasks)).getJavascriptInterface("ZAJSTaskCenterInterface_native");
    }

    // J8: a study read finishes its mission: the next screen's treasure box draws the award, then the task center
    @Test
    public void finishedMissionShowsTheTreasureBoxThatDrawsItsAward() throws Exception {
        // Each test logs in the same way with the password this test class uses for every agent it
        // creates.
        FragmentActivity main = AppRun.logIn(jobNo, "abc12345");
        main.findViewById(R.id.tab_study).performClick();
        assertTrue(AppRun.waitFor(() -> AppRun.text(main, "保险基础知识") != null, 10000));
        AppRun.tapAndOpen(main, "保险基础知识", StudyPDFActivity.class);
        Activity box = AppRun.next(TaskCenterPromptActivity.class);
        assertEquals("恭喜完成任务：学习一门课程", ((TextView) box.findViewById(R.id.treasurebox_finish_taskname)).getText().toString());
        // Tapping the box starts the award screen as a second prompt activity and draws the award
        // on the server.
        box.findViewById(R.id.treasurebox_image).performClick();
        Activity award = AppRun.next(TaskCenterPromptActivity.class);
        assertEquals("奖励 10 HQ币", ((TextView) award.findViewById(R.id.taskaward_hqcoin)).getText().toString());
        assertTrue(mission("STUDY").drawn);
        assertEquals(10, coins());

        // Drops the prompts already started, so the next started activity read is the one the
        // see-more tap starts.
        shadowOf(AppRun.app()).clearNextStartedActivities();
        award.findViewById(R.id.see_more_task).performClick();
        Activity tasks = AppRun.next(TaskMainActivity.class);
        // The task center is opened with its daily list selected, carried at the end of the url
        // extra.
        assertTrue(((String) tasks.getIntent().getStringExtra("url")).endsWith("&code=DAILY"));
        bridge(tasks);
    }

    // J8: the page's bridge: a mission's award taken (the treasure box), a growth level's award changed
    @Test
    public void taskCenterPageTakesAwardsAndChangesTheGrowthAward() throws Exception {
        AppRun.logIn(jobNo, "abc12345");
        // Set on the server after login, so the page sees SIGN as finished but not yet drawn.
        mission("SIGN").finished = true;
        Activity tasks = AppRun.start(new Intent(AppRun.app(), TaskMainActivity.class));
        ZAJSTaskCenterInterface_native bridge = bridge(tasks);
        bridge.takeTaskAward("{\"code\":\"SIGN\",\"name\":\"每日签到\",\"finishAward\":\"5\",\"finishAwardType\":\"HQ币\"}");
        // Taking an award first shows the treasure box; its tap brings the award prompt read on
        // the next line.
        AppRun.next(TaskCenterPromptActivity.class).findViewById(R.id.treasurebox_image).performClick();
        assertEquals("奖励 5 HQ币", ((TextView) AppRun.next(TaskCenterPromptActivity.class).findViewById(R.id.taskaward_hqcoin)).getText().toString());
        assertEquals(5, coins());

        // Level 1 is reported as finished, so its 10 coins are drawn at once and the wallet goes
        // from 5 to 15.
        bridge.changeMissionAward("{\"level\":1,\"awards\":10,\"awardsType\":\"HQ币\",\"finishState\":true}");
        Activity level = AppRun.next(TaskCenterPromptActivity.class);
        assertEquals("奖励 10 HQ币", ((TextView) level.findViewById(R.id.taskaward_hqcoin)).getText().toString());
        assertEquals(15, coins());
        // level 2 needs three missions drawn
        bridge.changeMissionAward("{\"level\":2,\"awards\":30,\"awardsType\":\"HQ币\"}");
        assertTrue(AppRun.waitFor(() -> "完成3个任务后可领取".equals(AppRun.toast()), 10000));
    }

    // J8: the beginner mission from the home tab walks the new-user guide's pages, each tapped on; its end reports NEW_ACTION
    @Test
    public void beginnerMissionWalksTheGuideToTheTaskCenter() throws Exception {
        // Undoes the setup's flags so the guide runs after this login.
        mission("NEW").finished = false;
        mission("NEW").drawn = false;
        AppRun.logIn(jobNo, "abc12345");
        // The guide has 13 pages, and each one is opened and tapped through in turn.
        for (int page = 0; page < 13; page++) {
            // One-slot array so the lambda can hand back the intent it took.
            Intent[] sent = {null};
            // passes over what else the app starts meanwhile (the guide's pages carry their page id)
            assertTrue(AppRun.waitFor(() -> (sent[0] = shadowOf(AppRun.app()).getNextStartedActivity()) != null
                    && sent[0].getBundleExtra("pagebundle") != null, 10000));
            // Starts the intent as the system would, resolved to its activity, because Robolectric
            // only records starts.
            Activity shown = AppRun.start(AppRun.resolved(sent[0]));
            ViewGroup root = shown.findViewById(R.id.activity_root_view);
            View[] overlay = {null};
            // The guide's overlay is the last child added to the page's root view; it counts as
            // ready once it has a background and a click listener.
            assertTrue("page " + page, AppRun.waitFor(() -> (overlay[0] = root.getChildAt(root.getChildCount() - 1)).getBackground() != null
                    && overlay[0].hasOnClickListeners(), 10000));
            // Clears the queue so the next loop turn sees only what this page's tap starts.
            shadowOf(AppRun.app()).clearNextStartedActivities();
            overlay[0].performClick();
        }
        Activity tasks = AppRun.next(TaskMainActivity.class);
        // The server marks the guide mission finished once the app reports the guide's end, which
        // can come after the screen change.
        assertTrue(AppRun.waitFor(() -> mission("NEW").finished, 10000));
        bridge(tasks);
    }

    // rule: the mission routes of TaskCenterRouter, as the page's gotoTaskEntry takes them
    @Test
    public void missionEntriesRouteToTheScreenTheyName() throws Exception {
        AppRun.logIn(jobNo, "abc12345");
        ZAJSTaskCenterInterface_native bridge = bridge(AppRun.start(new Intent(AppRun.app(), TaskMainActivity.class)));
        // Each entry pairs a schema suffix with where it must lead: an activity class, a web page
        // path opened in the web view activity, or an intent action string.
        Object[][] routes = {{"tiantianyouwo", MainSignActivity.class}, {"woyaozhaodaoni", CustomerCenterActivity.class},
                {"woyaojiandaoni", WorkLogActivity.class}, {"woyaorangnizhi", "/web/busscard"}, {"heniyouyue", "/web/recordCustomerInfor"},
                {"hutongyouwu", "/web/extendBizTools/index"}, {"woyaoxuexi", "com.dallelix.insurance.main.overrideview"}};
        for (Object[] route : routes) {
            shadowOf(AppRun.app()).clearNextStartedActivities();
            bridge.gotoTaskEntry("{\"entrySchema\":\"task.ibaotianxia." + route[0] + "\"}");
            Intent sent = shadowOf(AppRun.app()).getNextStartedActivity();
            String where = route[1] instanceof Class ? ((Class<?>) route[1]).getName() : (String) route[1];
            // Passes when the intent's action is the expected string, when its component is the
            // expected class, or when it opens WebViewActivity with a url that contains the
            // expected path.
            assertTrue(route[0] + " -> " + sent, where.equals(sent.getAction()) || sent.getComponent() != null && (where.equals(sent.getComponent().getClassName())
                    || sent.getComponent().getClassName().equals(WebViewActivity.class.getName()) && sent.getStringExtra("url").contains(where)));
        }
    }
}
