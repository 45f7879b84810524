package com.dallelix.insurance.run;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.dallelix.insurance.R;
import com.dallelix.insurance.modules.appmain.jsonbean.Product;
import com.dallelix.insurance.modules.study.StudyUtil;
import com.dallelix.insurance.util.ContentOpener;
import com.dallelix.insurance.modules.appmain.BannerDetailActivity;
import com.dallelix.insurance.modules.appmain.activity.PDFActivity;
import com.dallelix.insurance.modules.appmain.activity.StudyArticleDetailActivity;
import com.dallelix.insurance.modules.appmain.activity.webview.WebViewActivity;
import com.dallelix.insurance.modules.study.activity.ChannelActivity;
import com.dallelix.insurance.modules.study.activity.CollectionActivity;
import com.dallelix.insurance.modules.study.activity.CommonActivity;
import com.dallelix.insurance.modules.study.activity.SearchCollectionActivity;
import com.dallelix.insurance.modules.study.activity.SearchEngineActivity;
import com.dallelix.insurance.modules.study.activity.SearchEngineResultActivity;
import com.dallelix.insurance.modules.study.activity.StudyAudioActivity;
import com.dallelix.insurance.modules.study.activity.StudyPDFActivity;
import com.dallelix.insurance.modules.study.activity.StudyVideoActivity;
import com.dallelix.insurance.webview.ZAJSInterface;
import com.dallelix.insurance.webview.ZAWebView;
import com.joanzapata.pdfview.PDFView;
import com.shuyu.gsyvideoplayer.GSYVideoManager;

import java.io.File;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import stubserver.BackendState;

/** The Study tab and what it opens (articles, video and audio lessons, collections, search, the exam), against the stubs/ server. */
// NATIVE: the windows are shown and drawn as on a device, so PDF pages render and pictures load
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StudyJobsTest {

    private static int agents = 0;
    private final BackendState state = Backend.server().state;
    private String jobNo;
    private FragmentActivity main;

    /** A new agent with the study permissions and the demo agent's collections and history. */
    @Before
    public void newAgent() {
        jobNo = "Y" + (1000 + agents++);
        Backend.agent(jobNo, "APP_STUDY", "APP_STUDY_EXAM");
        synchronized (state) {
            state.seedStudy(jobNo);
        }
        // each test is a new start of the app: no player of an earlier one holds the shared player
        GSYVideoManager.instance().setListener(null);
        GSYVideoManager.instance().setLastListener(null);
    }

    /** Logs in and shows the Study tab once its tabs came from the server. */
    private FragmentActivity studyTab() throws Exception {
        main = AppRun.logIn(jobNo, "abc12345");
        main.findViewById(R.id.tab_study).performClick();
        assertTrue(AppRun.waitFor(() -> AppRun.text(main, "保险基础知识") != null, 10000));
        return main;
    }

    private BackendState.StudyContent content(String id) {
        for (BackendState.StudyContent c : state.studyContents) {
            if (c.id.equals(id)) {
                return c;
            }
        }
        throw new AssertionError(id);
    }

    private Map<String, Long> collections() {
        return state.studyCollections.get(jobNo);
    }

    private static String text(Activity on, int id) {
        return ((TextView) on.findViewById(id)).getText().toString();
    }

    /** Swipes across the view from right to left, as a finger turning a page. */
    private static void swipeLeft(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, view.getWidth() * 0.9f, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, view.getWidth() * 0.5f, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, view.getWidth() * 0.1f, 100, 0));
    }

    /** Taps play, and (the phone is on mobile data, not Wi-Fi) goes on playing when the player asks. */
    private static void play(Activity player) {
        player.findViewById(R.id.start_play).performClick();
        // ButterKnife takes one tap a frame
        AppRun.idle();
        assertTrue(player.findViewById(R.id.no_wifi_layout).isShown());
        player.findViewById(R.id.play_goon).performClick();
    }

    /** The player plays (or played to its end) that file. */
    private static void assertPlays(String url) throws InterruptedException {
        assertTrue(AppRun.waitFor(() -> {
            MediaPlayer player = GSYVideoManager.instance().getMediaPlayer();
            ShadowMediaPlayer.State state = player == null ? null : shadowOf(player).getState();
            return player != null && DataSource.toDataSource(url).equals(shadowOf(player).getDataSource())
                    && (state == ShadowMediaPlayer.State.STARTED || state == ShadowMediaPlayer.State.PLAYBACK_COMPLETED);
        }, 10000));
    }

    // J1: the tabs from /study/menu; the recommend tab's banners and list; the lecture hall's sections, a channel section's
    // "all" (its channels) and another's (its list); the new agents' courses
    @Test
    public void studyTabShowsMenusBannersSectionsAndChannels() throws Exception {
        studyTab();
        for (String title : new String[] {"推荐", "讲堂", "课程", "考试"}) {
            assertNotNull(title, AppRun.text(main, title));
        }
        ViewPager banners = main.findViewById(R.id.viewpager_study);
        assertEquals(2, banners.getAdapter().getCount());
        assertNotNull(AppRun.text(main, "每日一听：客户沟通"));
        assertEquals(content("A1").reading + "次阅读", ((TextView) ((View) AppRun.text(main, "保险基础知识").getParent()).findViewById(R.id.num)).getText().toString());

        Activity newcomers = AppRun.tapAndOpen(main, "0-1 月新人课程", CommonActivity.class);
        assertTrue(AppRun.waitFor(() -> AppRun.text(newcomers, "新人第一个月") != null, 10000));
        newcomers.finish();

        AppRun.tapText(main, "讲堂");
        assertTrue(AppRun.waitFor(() -> AppRun.text(main, "名师讲堂") != null, 10000));
        assertNotNull(AppRun.text(main, "新人入司须知"));
        // the training section shows two of its three items and leads to its channels
        assertNull(AppRun.text(main, "团队管理入门"));
        View training = (View) AppRun.text(main, "制式培训").getParent();
        shadowOf(AppRun.app()).clearNextStartedActivities();
        training.findViewById(R.id.btn_allView).performClick();
        Activity channels = AppRun.next(ChannelActivity.class);
        TabLayout channelTabs = channels.findViewById(R.id.tabLayout);
        assertTrue(AppRun.waitFor(() -> channelTabs.getTabCount() == 2, 10000));
        assertEquals("新人培训", channelTabs.getTabAt(0).getText().toString());
        assertEquals("主管培训", channelTabs.getTabAt(1).getText().toString());
        assertTrue(AppRun.waitFor(() -> AppRun.text(channels, "展业礼仪") != null, 10000));
        channels.finish();

        AppRun.tapText(main, "课程");
        assertTrue(AppRun.waitFor(() -> AppRun.text(main, "产品课程") != null && AppRun.text(main, "重疾险产品解读") != null, 10000));
        assertNotNull(AppRun.text(main, "电话约访技巧"));
        AppRun.screenshot(main, new File("target/screens/study-courses.png"));
    }

    // J1: a course list shows an article's new read count on coming back from it
    @Test
    public void courseListShowsTheNewReadCountOnComingBack() throws Exception {
        studyTab();
        Activity newcomers = AppRun.tapAndOpen(main, "0-1 月新人课程", CommonActivity.class);
        int before = content("A8").reading;
        assertTrue(AppRun.waitFor(() -> AppRun.text(newcomers, before + "次阅读") != null, 10000));
        Activity pdf = AppRun.tapAndOpen(newcomers, "新人第一个月", StudyPDFActivity.class);
        // the list's screen stops under the article and starts again when the article closes, as on a device
        Instrumentation device = InstrumentationRegistry.getInstrumentation();
        device.callActivityOnStop(newcomers);
        pdf.finish();
        device.callActivityOnStart(newcomers);
        assertTrue(AppRun.waitFor(() -> AppRun.text(newcomers, (before + 1) + "次阅读") != null, 10000));
    }

    // J2: an article: the read counted (and in the history), its PDF downloaded and shown page by page
    @Test
    public void readingAnArticleCountsItAndShowsItsPdfPages() throws Exception {
        studyTab();
        int before = content("A1").reading;
        Activity pdf = AppRun.tapAndOpen(main, "保险基础知识", StudyPDFActivity.class);
        assertEquals(before + 1, content("A1").reading);
        assertTrue(new File(pdf.getIntent().getStringExtra("path")).length() > 0);
        PDFView view = pdf.findViewById(R.id.pdfview);
        assertTrue(AppRun.waitFor(() -> view.getPageCount() == 3 && view.getWidth() > 0, 10000));
        AppRun.frame(pdf);
        assertEquals(0, view.getCurrentPage());
        swipeLeft(view);
        assertEquals(1, view.getCurrentPage());
        AppRun.screenshot(pdf, new File("target/screens/study-pdf.png"));
    }

    // J3: a video lesson and an audio lesson: the details, the server's file played, the play counted
    @Test
    public void videoAndAudioLessonsPlayTheServersFileAndCountThePlay() throws Exception {
        studyTab();
        int before = content("V1").reading;
        Activity video = AppRun.tapAndOpen(main, "产品说明会实录", StudyVideoActivity.class);
        assertTrue(AppRun.waitFor(() -> "李经理".equals(text(video, R.id.name)), 10000));
        assertEquals(before + "次播放", text(video, R.id.reading));
        play(video);
        AppRun.waitFor(() -> false, 3000);
        assertTrue(AppRun.waitFor(() -> ((before + 1) + "次播放").equals(text(video, R.id.reading)), 10000));
        assertPlays(Backend.address() + "/study/files/lesson.mp4");
        assertFalse(video.findViewById(R.id.loadding_text).isShown());
        AppRun.screenshot(video, new File("target/screens/study-video.png"));
        video.finish();

        int heard = content("M1").reading;
        Activity audio = AppRun.tapAndOpen(main, "每日一听：客户沟通", StudyAudioActivity.class);
        assertTrue(AppRun.waitFor(() -> "陈老师".equals(text(audio, R.id.name)), 10000));
        play(audio);
        assertTrue(AppRun.waitFor(() -> ((heard + 1) + "次播放").equals(text(audio, R.id.reading)), 10000));
        assertEquals(heard + 1, content("M1").reading);
        assertPlays(Backend.address() + "/study/files/lesson.mp3");
        assertFalse(audio.findViewById(R.id.loadding_text).isShown());
    }

    // J4: collecting and uncollecting from the PDF page and from a player
    @Test
    public void collectAndUncollectFromThePdfPageAndThePlayer() throws Exception {
        studyTab();
        // the demo agent collected this article two days ago
        Activity pdf = AppRun.tapAndOpen(main, "保险基础知识", StudyPDFActivity.class);
        AppRun.tapActionBarItem(pdf, R.id.action_panel_right, 0);
        assertTrue(AppRun.waitFor(() -> !collections().containsKey("A1"), 10000));
        assertTrue(AppRun.waitFor(() -> "取消收藏成功~".equals(AppRun.toast()), 10000));
        AppRun.waitFor(() -> false, 1000);
        AppRun.tapActionBarItem(pdf, R.id.action_panel_right, 0);
        assertTrue(AppRun.waitFor(() -> collections().containsKey("A1"), 10000));
        assertTrue(AppRun.waitFor(() -> "成功添加至“我的收藏”".equals(AppRun.toast()), 10000));
        pdf.finish();

        Activity audio = AppRun.tapAndOpen(main, "每日一听：客户沟通", StudyAudioActivity.class);
        assertTrue(AppRun.waitFor(() -> "陈老师".equals(text(audio, R.id.name)), 10000));
        audio.findViewById(R.id.video_collection).performClick();
        assertTrue(AppRun.waitFor(() -> collections().containsKey("M1"), 10000));
        assertTrue(AppRun.waitFor(() -> "成功添加至“我的收藏”".equals(AppRun.toast()), 10000));
        // the reloaded detail says it is collected: the next tap uncollects
        AppRun.waitFor(() -> false, 1000);
        audio.findViewById(R.id.video_collection).performClick();
        assertTrue(AppRun.waitFor(() -> !collections().containsKey("M1"), 10000));
    }

    /** The confirm dialog's OK (the collection pages' or the search history's). */
    private static void confirm() throws InterruptedException {
        assertTrue(AppRun.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 10000));
        Dialog shown = ShadowDialog.getLatestDialog();
        (shown instanceof AlertDialog ? ((AlertDialog) shown).getButton(AlertDialog.BUTTON_POSITIVE) : shown.findViewById(R.id.btn_ok)).performClick();
    }

    /** Taps the shown view of that id (the collection and history pages have the same ids). */
    private static void tapShown(Activity on, int id) {
        for (View v : AppRun.find(on.getWindow().getDecorView(), View.class)) {
            if (v.getId() == id && v.isShown()) {
                v.performClick();
                return;
            }
        }
        throw new AssertionError("not shown: " + id);
    }

    /** Ticks the row of that title in an edited list. */
    private static void tick(Activity on, String title) {
        ((View) AppRun.text(on, title).getParent().getParent().getParent()).findViewById(R.id.select).performClick();
    }

    // J4: my collections by period, edit mode and deleting the ticked ones; the history and clearing it; searching my collections
    @Test
    public void myCollectionsByPeriodHistoryAndSearch() throws Exception {
        studyTab();
        shadowOf(AppRun.app()).clearNextStartedActivities();
        AppRun.tapActionBarItem(main, R.id.action_panel_left, 0);
        Activity mine = AppRun.next(CollectionActivity.class);
        assertTrue(AppRun.waitFor(() -> AppRun.text(mine, "收藏（3）") != null, 10000));
        AppRun.frame(mine);
        for (String shown : new String[] {"最近一周收藏", "保险基础知识", "近3个月收藏", "名师讲堂：异议处理", "3个月以前收藏", "重疾险产品解读"}) {
            assertNotNull(shown, AppRun.text(mine, shown));
        }
        AppRun.tapText(mine, "编辑");
        assertTrue(mine.findViewById(R.id.collection_footer).isShown());
        // the rows show their tick boxes at the next frame
        AppRun.waitFor(() -> false, 200);
        tick(mine, "重疾险产品解读");
        tapShown(mine, R.id.del_collection);
        confirm();
        assertTrue(AppRun.waitFor(() -> AppRun.text(mine, "收藏（2）") != null, 10000));
        assertEquals(2, collections().size());
        assertFalse(collections().containsKey("A6"));

        AppRun.tapText(mine, "历史");
        assertTrue(AppRun.waitFor(() -> AppRun.text(mine, "电话约访技巧") != null, 10000));
        assertNotNull(AppRun.text(mine, "最近一周浏览"));
        assertNotNull(AppRun.text(mine, "最近两个月浏览"));
        AppRun.tapText(mine, "编辑");
        AppRun.tapText(mine, "全选");
        tapShown(mine, R.id.del_collection);
        confirm();
        assertTrue(AppRun.waitFor(() -> state.studyHistory.get(jobNo).isEmpty(), 10000));
        assertTrue(AppRun.waitFor(() -> AppRun.text(mine, "暂无数据") != null, 10000));

        AppRun.tapText(mine, "收藏");
        shadowOf(AppRun.app()).clearNextStartedActivities();
        mine.findViewById(R.id.collection_search).performClick();
        Activity search = AppRun.next(SearchCollectionActivity.class);
        EditText box = search.findViewById(R.id.search_value);
        box.setText("名师");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(AppRun.waitFor(() -> AppRun.text(search, "名师讲堂：异议处理") != null, 10000));
        assertNull(AppRun.text(search, "保险基础知识"));
    }

    // J5: searching study content by keyword; the keyword is kept as a history label that searches again
    @Test
    public void searchByKeywordWithHistoryLabels() throws Exception {
        studyTab();
        shadowOf(AppRun.app()).clearNextStartedActivities();
        AppRun.tapActionBarItem(main, R.id.action_panel_right, 0);
        Activity search = AppRun.next(SearchEngineActivity.class);
        EditText box = search.findViewById(R.id.search_value);
        box.setText("名师讲堂");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Activity result = AppRun.next(SearchEngineResultActivity.class);
        assertTrue(AppRun.waitFor(() -> AppRun.text(result, "名师讲堂：促成技巧") != null, 10000));
        assertNotNull(AppRun.text(result, "名师讲堂：需求分析"));
        assertNull(AppRun.text(result, "保险基础知识"));
        result.finish();

        AppRun.waitFor(() -> false, 1000);
        shadowOf(AppRun.app()).clearNextStartedActivities();
        AppRun.tapActionBarItem(main, R.id.action_panel_right, 0);
        Activity again = AppRun.next(SearchEngineActivity.class);
        Activity byLabel = AppRun.tapAndOpen(again, "名师讲堂", SearchEngineResultActivity.class);
        assertTrue(AppRun.waitFor(() -> AppRun.text(byLabel, "名师讲堂：异议处理") != null, 10000));
        byLabel.finish();
        AppRun.waitFor(() -> false, 1000);

        // cleared, the labels stay gone
        shadowOf(AppRun.app()).clearNextStartedActivities();
        AppRun.tapActionBarItem(main, R.id.action_panel_right, 0);
        Activity cleared = AppRun.next(SearchEngineActivity.class);
        cleared.findViewById(R.id.btn_clear).performClick();
        confirm();
        assertNotNull(AppRun.text(cleared, "暂无搜索历史"));
        cleared.finish();
        AppRun.waitFor(() -> false, 1000);
        shadowOf(AppRun.app()).clearNextStartedActivities();
        AppRun.tapActionBarItem(main, R.id.action_panel_right, 0);
        Activity empty = AppRun.next(SearchEngineActivity.class);
        assertNull(AppRun.text(empty, "名师讲堂"));
    }

    // J6: the exam tab shows the exam site's page, for an agent who may take exams
    @Test
    public void examTabShowsTheExamPage() throws Exception {
        studyTab();
        AppRun.tapText(main, "考试");
        assertTrue(AppRun.waitFor(() -> main.findViewById(R.id.webview) != null, 10000));
        String page = AppRun.shownPage(main);
        assertTrue(page, page.contains("<title>考试</title>"));
        assertTrue(((ZAWebView) main.findViewById(R.id.webview)).getUrl().contains("type=exam-home"));
    }

    // J6: an agent who may not take exams has no exam tab
    @Test
    public void noExamTabWithoutTheExamPower() throws Exception {
        jobNo = "Y" + (1000 + agents++);
        Backend.agent(jobNo, "APP_STUDY");
        studyTab();
        assertNotNull(AppRun.text(main, "讲堂"));
        assertNull(AppRun.text(main, "考试"));
    }

    // J7: the content opener from a page's studyArticleDetail: a picture, a PDF (downloaded) and a web page; a banner's video
    @Test
    public void contentOpenerOpensEachFileTypeInItsScreen() throws Exception {
        studyTab();
        shadowOf(AppRun.app()).clearNextStartedActivities();
        AppRun.find(main.findViewById(R.id.viewpager_study), View.class).stream()
                .filter(v -> v.getId() == R.id.image && v.isShown()).findFirst().get().performClick();
        Activity banner = AppRun.next(BannerDetailActivity.class);
        play(banner);
        assertPlays(Backend.address() + "/study/files/lesson.mp4");
        banner.finish();

        AppRun.tapText(main, "考试");
        assertTrue(AppRun.waitFor(() -> main.findViewById(R.id.webview) != null, 10000));
        ZAJSInterface bridge = (ZAJSInterface) shadowOf(AppRun.webView(main)).getJavascriptInterface("HQAppJSInterface");
        shadowOf(AppRun.app()).clearNextStartedActivities();
        bridge.studyArticleDetail("/study/pic/A1.png", "图片", "");
        assertEquals(Backend.address() + "/study/pic/A1.png", AppRun.next(StudyArticleDetailActivity.class).getIntent().getStringExtra("STUDY_DETAIL_URL"));
        bridge.studyArticleDetail("/study/files/A5.pdf", "需求分析", "");
        Activity pdf = AppRun.next(PDFActivity.class);
        PDFView view = pdf.findViewById(R.id.pdfview);
        assertTrue(AppRun.waitFor(() -> view.getPageCount() == 3, 10000));
        pdf.finish();
        bridge.studyArticleDetail("/hqlife-webapp/hqlife-single.html?type=hqcoin-desc", "", "");
        assertTrue(AppRun.shownPage(AppRun.next(WebViewActivity.class)).contains("<title>HQ币说明</title>"));
    }

    /** Where the host's next start goes: the screen's class name, or its action. */
    private static String started(Activity host) {
        Intent sent = shadowOf(host).getNextStartedActivity();
        return sent == null ? null : sent.getComponent() != null ? sent.getComponent().getClassName() : sent.getAction();
    }

    // rule: the content type picks the screen (StudyUtil: 3 video, any other but 1 audio); the file type picks the opener's
    // (its extension in any case, a query after it leaves none; video and audio only with the banner's product)
    @Test
    public void contentAndFileTypesPickTheirScreens() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        String[][] types = {{"3", StudyVideoActivity.class.getName()}, {"2", StudyAudioActivity.class.getName()}, {"9", StudyAudioActivity.class.getName()}};
        for (String[] type : types) {
            new StudyUtil(host).startActivityForDetail("V1", type[0]);
            assertEquals(type[0], type[1], started(host));
        }
        String[][] files = {{"/a/B.PNG", StudyArticleDetailActivity.class.getName()}, {"/a/b.pdf?x=1", WebViewActivity.class.getName()},
                {"/a/b.mp4", null}};
        for (String[] file : files) {
            ContentOpener.openUrl(host, "http://h" + file[0], null, null, null);
            assertEquals(file[0], file[1], started(host));
        }
        ContentOpener.openUrl(host, "http://h/a/b.mp3", null, null, new Product());
        Intent audio = shadowOf(host).getNextStartedActivity();
        assertEquals(BannerDetailActivity.class.getName(), audio.getComponent().getClassName());
        assertEquals("audio", audio.getStringExtra("type"));
    }

    // rule: collections are listed by period: under 7 days, under 90 days, earlier; newest first within each
    @Test
    public void collectionsAreListedByPeriod() throws Exception {
        long now = System.currentTimeMillis();
        long day = 24 * 3600 * 1000L;
        synchronized (state) {
            collections().clear();
            collections().put("A2", now - 7 * day + 3600000);
            collections().put("A4", now - 90 * day + 3600000);
            collections().put("A3", now - 7 * day - 3600000);
            collections().put("A5", now - 90 * day - 3600000);
        }
        studyTab();
        shadowOf(AppRun.app()).clearNextStartedActivities();
        AppRun.tapActionBarItem(main, R.id.action_panel_left, 0);
        Activity mine = AppRun.next(CollectionActivity.class);
        assertTrue(AppRun.waitFor(() -> AppRun.text(mine, "收藏（4）") != null, 10000));
        StringBuilder shown = new StringBuilder();
        for (TextView text : AppRun.find(mine.findViewById(R.id.list), TextView.class)) {
            shown.append(text.getText().toString().matches(".*(收藏|须知|礼仪|入门|分析)$") ? text.getText() + "," : "");
        }
        assertEquals("最近一周收藏,新人入司须知,近3个月收藏,展业礼仪,团队管理入门,3个月以前收藏,名师讲堂：需求分析,", shown.toString());
    }
}
