package com.dallelix.insurance.run;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.dallelix.insurance.R;
import com.dallelix.insurance.appbase.HQAppManager;
import com.dallelix.insurance.modules.appmain.activity.webview.WebViewActivity;
import com.dallelix.insurance.modules.dict.DictContract;
import com.dallelix.insurance.modules.dict.DictModule;
import com.dallelix.insurance.modules.dict.activity.DictSelectActivity;
import com.dallelix.insurance.modules.dict.presenter.DictSelectPresenter;
import com.dallelix.insurance.modules.folder.activity.PosterDetailActivity;
import com.dallelix.insurance.modules.folder.activity.ProductPosterActivity;
import com.dallelix.insurance.modules.proposal.ProposalContract;
import com.dallelix.insurance.modules.proposal.activity.ProposalListActivity;
import com.dallelix.insurance.modules.proposal.activity.SearchActivity;
import com.dallelix.insurance.modules.proposal.data.ProposalDataSource;
import com.dallelix.insurance.modules.proposal.entry.ProposalEntry;
import com.dallelix.insurance.modules.proposal.entry.SearchHistory;
import com.dallelix.insurance.modules.proposal.presenter.ProposalPresenter;
import com.dallelix.insurance.webview.ZAJSInterface;
import com.dallelix.insurance.widget.ProposalListItemView;
import com.dallelix.insurance.widget.ZoomDraweeView;
import com.dallelix.insurance.widget.dialog.NoticeDialog;
import com.facebook.drawee.view.SimpleDraweeView;
import com.minofen.appbasemodule.datadictionary.HQDataDicItem;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.BackendState;

/**
 * Proposals (from the home grid's 我的计划书), their search and its history, the dictionary picker
 * (the grid's 地区) and the posters (the 海报 page's calls), against the stubs/ server.
 */
@RunWith(RobolectricTestRunner.class)
public class ProposalJobsTest {

    private static int agents = 0;
    private final BackendState state = Backend.server().state;
    private String jobNo;

    /** A new agent with the demo proposals, who put 我的计划书, 地区 and 海报 on the home grid. */
    @Before
    public void newAgent() {
        jobNo = "Q" + (1000 + agents++);
        Backend.agent(jobNo, "APP_ATTENDANCE", "APP_STUDY");
        synchronized (state) {
            state.seedProposals(jobNo);
            state.chosenMenuIds.put(jobNo, new ArrayList<>(Arrays.asList("M_PROPOSAL_LIST", "M_AREA", "M_POSTER")));
        }
    }

    /** Logs in and taps the home grid's button with these words: the screen it opens. */
    private Activity fromHome(String words, Class<? extends Activity> screen) throws Exception {
        Activity main = AppRun.logIn(jobNo, "abc12345");
        assertTrue(AppRun.waitFor(() -> AppRun.text(main, words) != null, 10000));
        return AppRun.tapAndOpen(main, words, screen);
    }

    /** The proposal list once its first page is there. */
    private Activity openList() throws Exception {
        Activity list = fromHome("我的计划书", ProposalListActivity.class);
        assertTrue(AppRun.waitFor(() -> rows(list.findViewById(R.id.activity_base)).size() == 20, 10000));
        return list;
    }

    /** The proposal rows under the view (the list fragment's copy of the list covers the screen's own). */
    private static List<ProposalListItemView> rows(View within) {
        return AppRun.find(within, ProposalListItemView.class);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The applicants of the rows, top down. */
    private static String applicants(View within) {
        StringBuilder names = new StringBuilder();
        for (ProposalListItemView row : rows(within)) {
            names.append(text(row, R.id.policy_name)).append(' ');
        }
        return names.toString().trim();
    }

    /** The agent's proposals on the server, newest first. */
    private List<BackendState.Proposal> plans() {
        List<BackendState.Proposal> plans = new ArrayList<>();
        synchronized (state) {
            for (BackendState.Proposal p : state.proposals) {
                if (p.jobNo.equals(jobNo)) {
                    plans.add(p);
                }
            }
        }
        plans.sort((a, b) -> Long.compare(b.time, a.time));
        return plans;
    }

    /** Taps a proposal row: the page of the proposal it opens. */
    private static Activity openRow(ProposalListItemView row) throws Exception {
        shadowOf(AppRun.app()).clearNextStartedActivities();
        row.performClick();
        return AppRun.next(WebViewActivity.class);
    }

    // J17: a page of 20 rows with applicant, insured, premium, time and appointments; scrolled to the end, the
    // rest; a row opens its proposal's page
    @Test
    public void listPagesTwentyAtATimeAndARowOpensItsPage() throws Exception {
        Activity list = openList();
        View shown = list.findViewById(R.id.activity_base);
        BackendState.Proposal newest = plans().get(0);
        ProposalListItemView first = rows(shown).get(0);
        assertEquals("张伟", text(first, R.id.policy_name));
        assertEquals("张小明", text(first, R.id.insured_name));
        assertEquals("1200", text(first, R.id.amount));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(newest.time)), text(first, R.id.edit_tiem));
        assertNotNull(AppRun.find(first, TextView.class).stream().filter(t -> t.getText().toString().equals("13922223333")).findFirst().orElse(null));
        assertEquals("1550.5", text(rows(shown).get(1), R.id.amount));

        NestedScrollView scroll = shown.findViewById(R.id.proposal_layout);
        scroll.scrollTo(0, shown.findViewById(R.id.recyclerView).getHeight());
        assertTrue(AppRun.waitFor(() -> rows(shown).size() == 23, 10000));
        assertEquals(plans().get(22).applicantName, text(rows(shown).get(22), R.id.policy_name));

        Activity page = openRow(first);
        assertTrue(AppRun.shownPage(page).contains("<title>制作计划书</title>"));
        assertTrue(AppRun.webView(page).getUrl().endsWith("planId=" + newest.planId));
    }

    // the screen made again (e.g. turned) shows its list once
    @Test
    public void listMadeAgainIsThereOnce() throws Exception {
        Activity list = openList();
        ActivityController<ProposalListActivity> again = Robolectric.buildActivity(ProposalListActivity.class, list.getIntent()).setup();
        again.recreate();
        View shown = again.get().findViewById(R.id.activity_base);
        assertTrue(AppRun.waitFor(() -> rows(shown).size() >= 20, 10000));
        AppRun.waitFor(() -> false, 1000);
        assertEquals(20, rows(shown).size());
        assertEquals(1, again.get().getSupportFragmentManager().getFragments().size());
    }

    private static Activity openSearch(Activity list) throws Exception {
        AppRun.waitFor(() -> false, 1000);
        shadowOf(AppRun.app()).clearNextStartedActivities();
        AppRun.tapActionBarItem(list, R.id.action_panel_right, 0);
        return AppRun.next(SearchActivity.class);
    }

    /** Types the words into the search box and presses the keyboard's search key. */
    private static void search(Activity search, String words) {
        EditText box = search.findViewById(R.id.search_edit);
        box.setText(words);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private static String history(String type) {
        StringBuilder kept = new StringBuilder();
        for (SearchHistory h : ((ProposalDataSource) HQAppManager.getModuleDataControl("proposal_module")).queryEntries(type)) {
            kept.append(h.keyword).append('/').append(h.type).append(' ');
        }
        return kept.toString().trim();
    }

    // J18: a name searched on the server and kept as history (keyword and type), a chip on the next open that
    // searches again; the web page's search gets its keyword back; clearing asks, then empties the history
    @Test
    public void searchKeepsHistoryAndAnswersTheWebPage() throws Exception {
        Activity list = openList();
        Activity search = openSearch(list);
        assertTrue(AppRun.waitFor(() -> AppRun.text(search, "输入投保人或被保人姓名(模糊查询)查询") != null, 5000));
        search(search, "王芳");
        View results = search.findViewById(R.id.result_layout);
        assertTrue(AppRun.waitFor(() -> applicants(results).equals("王芳 王芳 王芳 王芳 王芳"), 10000));
        assertTrue(AppRun.waitFor(() -> history("proposal").equals("王芳/proposal"), 5000));
        search.findViewById(R.id.search_cancle).performClick();
        assertTrue(search.isFinishing());
        AppRun.returnResult(search, list);

        Activity again = openSearch(list);
        assertTrue(AppRun.waitFor(() -> AppRun.text(again, "王芳") != null, 5000));
        AppRun.tapText(again, "王芳");
        View found = again.findViewById(R.id.result_layout);
        assertTrue(AppRun.waitFor(() -> applicants(found).equals("王芳 王芳 王芳 王芳 王芳"), 10000));

        // the page a row opens searches customers through the app
        Activity page = openRow(rows(list.findViewById(R.id.activity_base)).get(0));
        ZAJSInterface bridge = (ZAJSInterface) shadowOf(AppRun.webView(page)).getJavascriptInterface("HQAppJSInterface");
        bridge.openSearch("customer", "客户姓名", "输入客户姓名查询");
        Activity customers = AppRun.next(SearchActivity.class);
        search(customers, "张伟");
        assertTrue(AppRun.waitFor(customers::isFinishing, 5000));
        assertTrue(AppRun.waitFor(() -> String.valueOf(shadowOf(AppRun.webView(page)).getLastLoadedUrl()).startsWith(
                "javascript:app2js_onDataResult('search','") && shadowOf(AppRun.webView(page)).getLastLoadedUrl().contains("张伟"), 5000));
        assertTrue(AppRun.waitFor(() -> history("customer").equals("张伟/customer"), 5000));

        bridge.openSearch("customer", "客户姓名", "输入客户姓名查询");
        Activity clear = AppRun.next(SearchActivity.class);
        assertTrue(AppRun.waitFor(() -> AppRun.text(clear, "张伟") != null, 5000));
        AppRun.tapText(clear, "清空");
        assertTrue(AppRun.waitFor(() -> ShadowDialog.getLatestDialog() instanceof NoticeDialog, 5000));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertTrue(AppRun.waitFor(() -> AppRun.text(clear, "输入客户姓名查询") != null, 5000));
        assertNull(AppRun.text(clear, "张伟"));
        assertEquals("", history("customer"));
        assertEquals("王芳/proposal", history("proposal"));
    }

    // J19: a copy gets the server's new plan and comes first; its row opens the copy's page
    @Test
    public void copyComesFirstWithTheServersNewPlan() throws Exception {
        Activity list = openList();
        View shown = list.findViewById(R.id.activity_base);
        BackendState.Proposal original = plans().get(0);
        rows(shown).get(0).findViewById(R.id.copy).performClick();
        assertTrue(AppRun.waitFor(() -> rows(shown).size() == 21, 10000));
        BackendState.Proposal copy = plans().get(0);
        assertNotEquals(original.planId, copy.planId);
        assertEquals(original.proposalId, copy.proposalId);
        assertEquals(2, copy.appointments.size());
        assertEquals("张伟", text(rows(shown).get(0), R.id.policy_name));
        Activity page = openRow(rows(shown).get(0));
        assertTrue(AppRun.waitFor(() -> AppRun.webView(page).getUrl() != null, 10000));
        assertTrue(AppRun.webView(page).getUrl().endsWith("planId=" + copy.planId));
    }

    // J20: a deleted proposal is gone from the server and the list
    @Test
    public void deleteRemovesFromServerAndList() throws Exception {
        Activity list = openList();
        View shown = list.findViewById(R.id.activity_base);
        String gone = plans().get(0).planId;
        rows(shown).get(0).findViewById(R.id.disable).performClick();
        assertTrue(AppRun.waitFor(() -> rows(shown).size() == 19, 10000));
        assertEquals(22, plans().size());
        assertTrue(plans().stream().noneMatch(p -> p.planId.equals(gone)));
        assertEquals("李娜", text(rows(shown).get(0), R.id.policy_name));
    }

    // J21: an appointment's number dialled; when the call ends the server keeps it as called and the row says so
    @Test
    public void callingAnAppointmentMarksItCalled() throws Exception {
        Activity list = openList();
        shadowOf(AppRun.app()).clearNextStartedActivities();
        AppRun.tapText(list, "13922223333");
        DeviceDialer dialer = (DeviceDialer) AppRun.next(DeviceDialer.class);
        assertEquals(Intent.ACTION_DIAL, dialer.getIntent().getAction());
        assertEquals("tel:13922223333", dialer.getIntent().getDataString());
        dialer.callAndHangUp();
        AppRun.returnResult(dialer, list);
        BackendState.Proposal called = plans().get(0);
        assertTrue(AppRun.waitFor(() -> called.appointments.get(1).dialed, 5000));
        assertFalse(called.appointments.get(0).dialed);
        assertTrue(AppRun.waitFor(() -> AppRun.text(list, "已拨") != null, 5000));
    }

    // J22: the area dictionary from the server, filtered, through its three levels; the district chosen goes back
    @Test
    public void areaPickedThroughItsLevels() throws Exception {
        Activity picker = fromHome("地区", DictSelectActivity.class);
        assertTrue(AppRun.waitFor(() -> AppRun.text(picker, "北京市") != null, 10000));
        assertNotNull(AppRun.text(picker, "选择地区"));
        AppRun.find(picker.getWindow().getDecorView(), EditText.class).get(0).setText("广");
        AppRun.idle();
        assertNull(AppRun.text(picker, "北京市"));
        assertNotNull(AppRun.text(picker, "广西壮族自治区"));
        AppRun.tapText(picker, "广东省");
        assertTrue(AppRun.waitFor(() -> AppRun.text(picker, "深圳市") != null, 5000));
        AppRun.tapText(picker, "深圳市");
        assertTrue(AppRun.waitFor(() -> AppRun.text(picker, "南山区") != null, 5000));
        AppRun.tapText(picker, "南山区");
        assertTrue(AppRun.waitFor(picker::isFinishing, 5000));
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        HQDataDicItem chosen = (HQDataDicItem) shadowOf(picker).getResultIntent().getSerializableExtra("data");
        assertEquals("440305", chosen.getKey());
        assertEquals("南山区", chosen.getValue());
    }

    /** Opens the 海报 page: its bridge, as the page's script calls it. */
    private ZAJSInterface posterPage() throws Exception {
        Activity page = fromHome("海报", WebViewActivity.class);
        assertTrue(AppRun.shownPage(page).contains("<title>海报</title>"));
        shadowOf(AppRun.app()).clearNextStartedActivities();
        return (ZAJSInterface) shadowOf(AppRun.webView(page)).getJavascriptInterface("HQAppJSInterface");
    }

    // J23: the page's posters from the second; the bar hides after 5 s and a tap brings it back; the next one;
    // saved into the phone's pictures and recorded on the server; WeChat (not on this phone) says the share failed
    @Test
    public void postersPageHideTheBarSaveAndShare() throws Exception {
        ZAJSInterface bridge = posterPage();
        List<String> urls = new ArrayList<>();
        for (String poster : state.posters) {
            urls.add(Backend.address() + poster);
        }
        bridge.showProductPoster(new com.google.gson.Gson().toJson(urls), 1);
        Activity posters = AppRun.next(ProductPosterActivity.class);
        ViewPager pager = posters.findViewById(R.id.viewPager);
        assertEquals(1, pager.getCurrentItem());
        View bar = posters.findViewById(R.id.buttonLayout);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertTrue(AppRun.waitFor(() -> bar.getVisibility() == View.GONE, 7000));
        AppRun.find(pager, ZoomDraweeView.class).get(0).performClick();
        assertTrue(AppRun.waitFor(() -> bar.getVisibility() == View.VISIBLE, 1000));

        posters.findViewById(R.id.nextImage).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(View.GONE, posters.findViewById(R.id.nextImage).getVisibility());
        posters.findViewById(R.id.shareTypeFour).performClick();
        assertTrue(AppRun.waitFor(() -> "保存成功".equals(AppRun.toast()), 10000));
        File saved = DevicePictures.SAVED.values().iterator().next();
        assertTrue(saved.getParentFile().getName().equals("Pictures") && saved.length() > 0);
        assertTrue(AppRun.waitFor(() -> {
            synchronized (state) { // the server adds to it on its own thread
                return state.shareRecords.stream().anyMatch(r -> r.jobNo.equals(jobNo) && r.type.equals("4"));
            }
        }, 5000));

        ShadowToast.reset();
        posters.findViewById(R.id.shareTypeOne).performClick();
        assertTrue(AppRun.waitFor(() -> "分享失败".equals(AppRun.toast()), 10000));
        assertEquals(1, state.shareRecords.stream().filter(r -> r.jobNo.equals(jobNo)).count());
    }

    // J24: the page's posters in detail, from the one tapped, over the page's screenshot (started after them); a tap closes it
    @Test
    public void posterDetailShowsThePostersAndClosesOnATap() throws Exception {
        ZAJSInterface bridge = posterPage();
        String base = Backend.address();
        bridge.showPosterDetail("[{\"url\":\"" + base + state.posters.get(0) + "\",\"adId\":\"AD1\"},{\"url\":\"" + base
                + state.posters.get(1) + "\",\"adId\":\"AD2\"}]", 1);
        Activity detail = AppRun.next(PosterDetailActivity.class);
        ViewPager pager = detail.findViewById(R.id.poster_pager);
        assertSame(detail, AppRun.next(PosterDetailActivity.class));
        SimpleDraweeView backdrop = detail.findViewById(R.id.poster_background);
        assertTrue(backdrop.getController() != null && backdrop.getController().toString().contains("file:"));
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        pager.getChildAt(0).performClick();
        assertTrue(detail.isFinishing());
    }

    // the history J18 rests on: kept by type, newest first, a keyword once (searched again it moves up); cleared by type
    @Test
    public void historyIsKeptByTypeNewestFirstOnceEach() throws Exception {
        ProposalDataSource history = (ProposalDataSource) HQAppManager.getModuleDataControl("proposal_module");
        for (String[] saved : new String[][]{{"proposal", "王芳"}, {"proposal", "李娜"}, {"customer", "王芳"}, {"proposal", "王芳"}}) {
            history.saveEntry(saved[0], saved[1]);
            Thread.sleep(5);
        }
        assertEquals("王芳/proposal 李娜/proposal", history("proposal"));
        assertEquals("王芳/customer", history("customer"));
        history.deleteEntry("proposal");
        assertEquals("", history("proposal"));
        assertEquals("王芳/customer", history("customer"));
    }

    // the paging J17 rests on: a full page asks for the next, a short one is the last and nothing is asked past it
    @Test
    public void aShortPageIsTheLast() throws Exception {
        AppRun.logIn(jobNo, "abc12345");
        List<Integer> shown = new ArrayList<>();
        ProposalContract.ProposalListPresenter[] paging = {null};
        new ProposalPresenter(new ProposalContract.ProposalListView() {
            @Override
            public void setPresenter(ProposalContract.ProposalListPresenter presenter) {
                paging[0] = presenter;
            }

            @Override
            public void showMessage(String message) {
            }

            @Override
            public void showLoading(boolean loading) {
            }

            @Override
            public void showProposalList(List<ProposalEntry> data) {
                shown.add(data.size());
            }
        }, null);
        paging[0].loadProposals();
        assertTrue(AppRun.waitFor(() -> shown.size() == 1, 10000));
        paging[0].loadProposals();
        assertTrue(AppRun.waitFor(() -> shown.size() == 2, 10000));
        // more on the server now, which a list past its last page does not ask for
        synchronized (state) {
            state.seedProposals(jobNo);
        }
        paging[0].loadProposals();
        AppRun.waitFor(() -> false, 1000);
        assertEquals(Arrays.asList(20, 23), shown);
    }

    private static HQDataDicItem item(String name, HQDataDicItem... items) {
        HQDataDicItem item = new HQDataDicItem();
        item.setValue(name);
        item.setItem(new ArrayList<>(Arrays.asList(items)));
        return item;
    }

    // a dictionary the server doesn't have: its message, and back closes the picker that shows no level
    @Test
    public void dictionaryTheServerLacksClosesOnBack() throws Exception {
        AppRun.logIn(jobNo, "abc12345");
        Activity picker = AppRun.start(new Intent(AppRun.app(), DictSelectActivity.class).putExtra("title", "职务").putExtra("type", "HEAD_SHIP"));
        assertTrue(AppRun.waitFor(() -> "字典不存在".equals(AppRun.toast()), 5000));
        AppRun.tapActionBarItem(picker, R.id.action_panel_left, 0);
        assertTrue(AppRun.waitFor(picker::isFinishing, 5000));
    }

    // the picker J22 rests on: gender read on the phone (no company); the filter widens again as words are
    // deleted; each level chosen stacks on the last and back steps up one
    @Test
    public void dictionaryGenderFilterAndLevels() throws Exception {
        Activity gender = AppRun.start(new Intent(AppRun.app(), DictSelectActivity.class).putExtra("title", "性别").putExtra("type", "GENDER"));
        assertTrue(AppRun.waitFor(() -> AppRun.text(gender, "男") != null && AppRun.text(gender, "女") != null, 5000));
        EditText filter = AppRun.find(gender.getWindow().getDecorView(), EditText.class).get(0);
        filter.setText("女");
        AppRun.idle();
        assertNull(AppRun.text(gender, "男"));
        filter.setText("");
        AppRun.idle();
        assertNotNull(AppRun.text(gender, "男"));

        List<List<HQDataDicItem>> levels = new ArrayList<>();
        List<HQDataDicItem> chosen = new ArrayList<>();
        DictSelectPresenter picker = new DictSelectPresenter(new DictContract.DictView() {
            @Override
            public void setPresenter(DictContract.DictPresenter presenter) {
            }

            @Override
            public void showDialog(boolean show) {
            }

            @Override
            public void showMessage(String msg) {
            }

            @Override
            public void setDictItemList(List<HQDataDicItem> items) {
                levels.add(items);
            }

            @Override
            public void setSelectResult(HQDataDicItem item) {
                chosen.add(item);
            }
        }, DictModule.DictType.AREA, null);
        HQDataDicItem guangzhou = item("广州市", item("天河区"));
        HQDataDicItem nanshan = item("南山区");
        HQDataDicItem shenzhen = item("深圳市", nanshan);
        HQDataDicItem guangdong = item("广东省", guangzhou, shenzhen);
        picker.selectItem(guangdong);
        picker.selectItem(guangzhou);
        assertEquals(Arrays.asList(guangdong.getItemList(), guangzhou.getItemList()), levels);
        picker.goBack();
        picker.selectItem(shenzhen);
        picker.selectItem(nanshan);
        assertEquals(Arrays.asList(nanshan), chosen);
        assertSame(shenzhen, nanshan.parent);
        assertSame(guangdong, shenzhen.parent);
        assertNull(guangdong.parent);
    }
}
