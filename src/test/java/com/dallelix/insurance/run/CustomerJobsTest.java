/*
 * Robolectric tests that drive the customer centre end to end, from the home menu through list,
 * search, details, add and edit forms, campaigns, birthdays, contacts import and relations. Each
 * test gets a fresh agent and seeded customers in @Before, so tests don't share data. The helpers
 * chain the screens in the order a user reaches them: openCentre, then details, addForm or a
 * tapped entry. The stub server's BackendState is read, and in one test changed, to check what the
 * app sent. Each step that waits on a server answer goes through AppRun.waitFor with a time limit,
 * since the server works on its own thread.
 */
package com.dallelix.insurance.run;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.provider.ContactsContract;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dallelix.insurance.R;
import com.dallelix.insurance.modules.customercenter.activity.ActiveDetailListActivity;
import com.dallelix.insurance.modules.customercenter.activity.AddRelationShipActivity;
import com.dallelix.insurance.modules.customercenter.activity.BirthdayManagerActivity;
import com.dallelix.insurance.modules.customercenter.activity.CustomerCenterActivity;
import com.dallelix.insurance.modules.customercenter.activity.CustomerDetailsActivity;
import com.dallelix.insurance.modules.customercenter.activity.CustomerRelationActivity;
import com.dallelix.insurance.modules.customercenter.activity.CustomerSearchActivity;
import com.dallelix.insurance.modules.customercenter.activity.CustomerSearchResultActivity;
import com.dallelix.insurance.modules.customercenter.activity.ImportContactsActivity;
import com.dallelix.insurance.modules.appmain.activity.webview.WebViewActivity;
import com.dallelix.insurance.modules.customercenter.activity.views.AddCustomersActivity;
import com.dallelix.insurance.webview.ZAJSInterface;
import com.dallelix.insurance.modules.customercenter.jsonbean.AreaInfo;
import com.dallelix.insurance.modules.customercenter.jsonbean.CustomerInfo;
import com.dallelix.insurance.util.CustomerFormValidator;
import com.minofen.appbasemodule.datadictionary.HQDataDictList;
import com.dallelix.insurance.widget.ActiveCustomerView;
import com.dallelix.insurance.modules.customercenter.jsonbean.RelationCustomer;
import com.dallelix.insurance.widget.RelationDraweeView;
import com.dallelix.insurance.widget.RelationNetworkLayout;
import com.dallelix.insurance.widget.RelationItemView;
import com.dallelix.insurance.widget.dialog.RelationShipDialog;
import com.dallelix.insurance.widget.dialog.UpdateDialog;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubserver.BackendState;

/** The customer centre, reached from the home menu's 客户 entry, against the stubs/ server. */
@RunWith(RobolectricTestRunner.class)
public class CustomerJobsTest {

    /**
     * Counts agents made in this JVM, so each test gets its own job number; it is static because
     * JUnit builds a new instance of the class for every test.
     */
    private static int agents = 0;
    /**
     * The stub server's state, shared with the server thread; the seeding and onServer lock on it
     * while they read or change it.
     */
    private final BackendState state = Backend.server().state;
    /**
     * This test's agent, set anew before each test; also the key of the agent's customers and
     * relations in state.
     */
    private String jobNo;

    /** A new agent with the demo customers (张伟, 李娜, 王芳, 陈静, 刘洋), who signed in today. */
    @Before
    public void newAgent() {
        // The first test gets K1000, the next K1001, and so on; agents++ yields the old value
        // before it rises.
        jobNo = "K" + (1000 + agents++);
        Backend.agent(jobNo, "APP_ATTENDANCE", "APP_STUDY");
        // The lock keeps the seeding from interleaving with a server thread that locks the same
        // object.
        synchronized (state) {
            state.seedCustomers(jobNo);
        }
    }

    /** Logs in and taps the home menu's 客户; the customer centre once its list is there. */
    private Activity openCentre() throws Exception {
        // Signs in the agent made in newAgent.
        FragmentActivity main = AppRun.logIn(jobNo, "abc12345");
        // The home menu may fill in after login, so the tap waits until a view with the text 客户
        // exists, up to 10000 ms.
        assertTrue(AppRun.waitFor(() -> AppRun.text(main, "客户") != null, 10000));
        Activity centre = AppRun.tapAndOpen(main, "客户", CustomerCenterActivity.class);
        // The centre is handed back only once its list has an adapter with at least one row, so
        // callers can read names from it at once.
        assertTrue(AppRun.waitFor(() -> list(centre).getAdapter() != null && list(centre).getAdapter().getItemCount() > 0, 10000));
        return centre;
    }

    /**
     * The search results, add-relation and picking screens use the same R.id.recyclerView, so
     * names works on them as well.
     */
    private static RecyclerView list(Activity activity) {
        return activity.findViewById(R.id.recyclerView);
    }


    /** The names the list shows, top down. */
    private static String names(Activity activity) {
        // Joins the text of every customer_name view under the list with a space; other text
        // views, such as letter headers, are skipped.
        StringBuilder names = new StringBuilder();
        for (TextView tv : AppRun.find(list(activity), TextView.class)) {
            if (tv.getId() == R.id.customer_name) {
                names.append(tv.getText()).append(' ');
            }
        }
        // trim drops the space after the last name; a list with no names gives an empty string.
        return names.toString().trim();
    }

    // J1: grouped by initial letter, the letter bar jumps, the count, the birthday and campaign-guest rows
    @Test
    public void listGroupsByLetterWithTheCounts() throws Exception {
        Activity centre = openCentre();
        // The order follows the pinyin initials, not the seed order: C, L, L, W, Z, with 李娜 (Li)
        // before 刘洋 (Liu) within L.
        assertEquals("陈静 李娜 刘洋 王芳 张伟", names(centre));
        // The header's figures: five customers, two birthdays near and three campaign guests, all
        // from the seeded data.
        assertNotNull(AppRun.text(centre, "客户(5)"));
        assertNotNull(AppRun.text(centre, "2位客户近期生日"));
        assertNotNull(AppRun.text(centre, "3位活跃客户"));
        // one header a letter: C, L (李娜 and 刘洋 under one), W, Z
        StringBuilder headers = new StringBuilder();
        for (TextView tv : AppRun.find(list(centre), TextView.class)) {
            // Only shown headers count, so a row that shares its letter with the row above adds
            // nothing to the string.
            if (tv.getId() == R.id.headerChar && tv.isShown()) {
                headers.append(tv.getText());
            }
        }
        assertEquals("CLWZ", headers.toString());

        // a touch on the bar's last letter (Z) scrolls 张伟's row, below the screen, into sight
        View zhang = list(centre).getLayoutManager().findViewByPosition(4);
        assertFalse(wholeInSight(zhang));
        View bar = centre.findViewById(R.id.quickSideBarView);
        // y = height - 1 keeps the point inside the bar at its bottom, where the last letter is;
        // the UP ends the gesture the DOWN began.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, bar.getHeight() - 1, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, bar.getWidth() / 2f, bar.getHeight() - 1, 0));
        assertTrue(wholeInSight(zhang));
    }

    private static boolean wholeInSight(View view) {
        Rect shown = new Rect();
        // True only when the view is drawn and its visible part is as tall as the view, so a row
        // cut off at the screen's edge counts as out of sight.
        return view.getGlobalVisibleRect(shown) && shown.height() == view.getHeight();
    }

    // J12: birthdays coming within the window, with age, days left and "today"
    @Test
    public void birthdaysShowAgeAndDaysLeft() throws Exception {
        Activity birthdays = AppRun.tapAndOpen(openCentre(), "近期生日", BirthdayManagerActivity.class);
        // The birthdays load from the server, so the first check waits for the 今天生日 label; the
        // others then read the same loaded screen.
        assertTrue(AppRun.waitFor(() -> AppRun.text(birthdays, "今天生日") != null, 10000));
        assertNotNull(AppRun.text(birthdays, "王芳"));
        assertNotNull(AppRun.text(birthdays, "48岁"));
        assertNotNull(AppRun.text(birthdays, "5天后生日"));
        // 李娜 is a customer, yet she must not be listed, her birthday lying outside the window.
        assertNull(AppRun.text(birthdays, "李娜"));
    }

    // J16: each campaign with its guests; a campaign's figures; a guest who is a customer opens the details
    @Test
    public void campaignGuestsAndACampaignsFigures() throws Exception {
        Activity guests = AppRun.tapAndOpen(openCentre(), "活跃客户", ActiveDetailListActivity.class);
        assertTrue(AppRun.waitFor(() -> AppRun.text(guests, "新春客户答谢会") != null, 10000));
        // The guest count in the title matches the centre's 3位活跃客户.
        assertNotNull(AppRun.text(guests, "活跃客户(3)"));
        assertNotNull(AppRun.text(guests, "赵强"));
        AppRun.tapText(guests, "活动详情");
        assertTrue(AppRun.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000));
        String figures = String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // The campaign's figures: 3 visitors, 3 present, 2 signed in, 1 signed policy, and the
        // rate 1 ÷ 3 shown as a whole percent, 33%; figures is also the failure message.
        assertTrue(figures, figures.contains("访客: 3") && figures.contains("出席: 3") && figures.contains("签到: 2") && figures.contains("签单: 1")
                && figures.contains("签单率: 33%"));
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        // Keeps the last guest row whose first TextView reads 张伟; with no match zhang stays null
        // and the click below throws.
        ActiveCustomerView zhang = null;
        for (ActiveCustomerView guest : AppRun.find(guests.findViewById(R.id.recyclerView), ActiveCustomerView.class)) {
            zhang = AppRun.find(guest, TextView.class).get(0).getText().toString().equals("张伟") ? guest : zhang;
        }
        // Empties Robolectric's record of started activities, so the one found next is the one
        // this click starts.
        shadowOf(AppRun.app()).clearNextStartedActivities();
        // The click goes to the guest's date view, which opens the customer's details.
        zhang.findViewById(R.id.active_guest_date).performClick();
        Activity details = AppRun.next(CustomerDetailsActivity.class);
        // 13811112222 is 张伟's number, the same one the details test dials.
        assertTrue(AppRun.waitFor(() -> AppRun.text(details, "13811112222") != null, 10000));
    }



    private static EditText edit(Activity on, int row) {
        // Rows wrap their edit field, so callers pass the row's id and this takes the first
        // EditText inside it.
        return AppRun.find(on.findViewById(row), EditText.class).get(0);
    }

    /** Types into the form row's edit field. */
    private static void type(Activity on, int row, String text) {
        // setText stands in for typing; it fires the field's text watchers but sends no key
        // events.
        edit(on, row).setText(text);
    }

    /** Opens a customer's details from the list, as a user taps the name. */
    private Activity details(Activity centre, String name) throws Exception {
        Activity details = AppRun.tapAndOpen(centre, name, CustomerDetailsActivity.class);
        // The details count as ready once the 活跃记录 tab label is there; callers read the header's
        // phone and email after this wait.
        assertTrue(AppRun.waitFor(() -> AppRun.text(details, "活跃记录") != null, 10000));
        return details;
    }

    // J2: the search form (name and gender here) finds the customer, whose row opens the details; no match shows the empty state
    @Test
    public void searchFormFindsAndOpensACustomer() throws Exception {
        Activity centre = openCentre();
        Activity form = AppRun.tapAndOpen(centre, "搜索", CustomerSearchActivity.class);
        // The fragment 李 with the female button matches only 李娜 of the five seeded names.
        type(form, R.id.cs_name, "李");
        form.findViewById(R.id.gender_f).performClick();
        // The form's own 搜索 button opens the results screen.
        Activity results = AppRun.tapAndOpen(form, "搜索", CustomerSearchResultActivity.class);
        assertTrue(AppRun.waitFor(() -> list(results).getAdapter() != null && list(results).getAdapter().getItemCount() > 0, 10000));
        assertEquals("李娜", names(results));
        Activity details = details(results, "李娜");
        assertNotNull(AppRun.text(details, "13922223333"));

        // a second tap on the search bar, a while after the first (the app drops taps within a second)
        AppRun.waitFor(() -> false, 1000);
        // The centre's search bar is tapped again, not the old form.
        Activity again = AppRun.tapAndOpen(centre, "搜索", CustomerSearchActivity.class);
        // 赵 is in no seeded name, so the results screen shows its empty-state text 暂无客户.
        type(again, R.id.cs_name, "赵");
        Activity none = AppRun.tapAndOpen(again, "搜索", CustomerSearchResultActivity.class);
        assertTrue(AppRun.waitFor(() -> AppRun.text(none, "暂无客户") != null, 10000));
    }

    // J6, J8: the details' header, info tab and campaign tab with its count; call and text the customer
    @Test
    public void detailsShowTheCustomerAndItsCampaignsAndCallOrText() throws Exception {
        Activity details = details(openCentre(), "张伟");
        assertNotNull(AppRun.text(details, "13811112222"));
        assertNotNull(AppRun.text(details, "zhangwei@example.com"));
        // The tab's label carries the campaign count, 1 for 张伟, and is filled in after the details
        // load, hence the wait.
        assertTrue(AppRun.waitFor(() -> AppRun.text(details, "活跃记录(1)") != null, 10000));
        AppRun.tapText(details, "活跃记录(1)");
        assertTrue(AppRun.waitFor(() -> AppRun.text(details, "新春客户答谢会") != null, 10000));

        AppRun.tapText(details, "打电话");
        Intent dial = AppRun.started();
        // ACTION_DIAL only fills in the dialer with the number, so the check needs no call
        // permission.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13811112222", dial.getDataString());
        AppRun.tapText(details, "发短信");
        Intent sms = AppRun.started();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:13811112222", sms.getDataString());
    }

    // J7: delete after the confirm; the customer is gone from the server and the list
    @Test
    public void deleteAfterConfirmRemovesTheCustomer() throws Exception {
        Activity centre = openCentre();
        Activity details = details(centre, "陈静");
        // Item 0 of the details' right action panel is the delete button.
        AppRun.tapActionBarItem(details, R.id.action_panel_right, 0);
        assertTrue(AppRun.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定删除该客户吗？", String.valueOf(shadowOf(confirm).getMessage()));
        // The confirm's delete choice sits on the neutral button, not the positive one.
        confirm.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // The details finish once the delete is done; the centre must then drop 陈静, the only C,
        // leaving four names.
        assertTrue(AppRun.waitFor(details::isFinishing, 10000));
        assertTrue(AppRun.waitFor(() -> names(centre).equals("李娜 刘洋 王芳 张伟"), 10000));
        assertNotNull(AppRun.text(centre, "客户(4)"));
    }

    /** The agent's customers of that name on the server. */
    private List<JsonObject> onServer(String name) {
        // The JsonObjects added are the ones held in state, so changing one, as the edit test
        // does, changes the server's record.
        List<JsonObject> found = new ArrayList<>();
        synchronized (state) {
            for (JsonObject c : state.customers.get(jobNo)) {
                if (name.equals(c.get("name").getAsString())) {
                    found.add(c);
                }
            }
        }
        return found;
    }

    // J4: the form's own checks, then saved on the server and listed; the same person again asks, and saves on confirm
    @Test
    public void addCustomerChecksSavesAndConfirmsADuplicate() throws Exception {
        Activity centre = openCentre();
        // 1381234 has 7 digits and is refused with 手机号码输入有误; the 11-digit 13812345678 then saves.
        refusedThenSaved(addForm(centre, "赵敏"), "赵敏", R.id.customer_add_tel, "1381234", "手机号码输入有误", "13812345678");
        // F comes from the woman button that addForm pressed.
        assertEquals("F", onServer("赵敏").get(0).get("genderCode").getAsString());
        assertEquals("13812345678", onServer("赵敏").get(0).get("mobile").getAsString());
        // 赵 (Zhao) sorts after 张 (Zhang) under Z, so the new name ends the list.
        assertTrue(AppRun.waitFor(() -> names(centre).endsWith("张伟 赵敏"), 10000));

        // A pause before tapping the bar again, as in the search test; waitFor's result is
        // ignored.
        AppRun.waitFor(() -> false, 1000);
        // Item 1 of the centre's right panel opens the add form; item 0 opens the contacts import.
        AppRun.tapActionBarItem(centre, R.id.action_panel_right, 1);
        Activity again = AppRun.next(AddCustomersActivity.class);
        type(again, R.id.customer_add_name, "赵敏");
        type(again, R.id.customer_add_tel, "13812345678");
        AppRun.tapActionBarItem(again, R.id.action_panel_right, 0);
        // The same name and mobile as the saved customer make the app ask through an UpdateDialog
        // instead of saving.
        assertTrue(AppRun.waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog, 10000));
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("已存在相同客户，是否继续保存？", ((TextView) ask.findViewById(R.id.update_remind)).getText().toString());
        // update_ok confirms; a second record of the same name is then on the server, hence size
        // 2.
        ask.findViewById(R.id.update_ok).performClick();
        assertTrue(AppRun.waitFor(again::isFinishing, 10000));
        assertEquals(2, onServer("赵敏").size());
    }

    // J4: a Chinese customer with an ID card: the number is checked against its check digit, the birthday and the gender picked
    @Test
    public void addIdCardCustomerChecksTheNumber() throws Exception {
        Activity form = addForm(openCentre(), "孙丽");
        type(form, R.id.customer_add_tel, "13812345679");
        // cais_select_1 inside the birth row opens a DatePickerDialog.
        form.findViewById(R.id.customer_add_birth).findViewById(R.id.cais_select_1).performClick();
        DatePickerDialog birth = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so 2 is March: 7 March 1990, the date held in the ID
        // numbers below as 19900307.
        birth.updateDate(1990, 2, 7);
        birth.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The first entries of the two wheel pickers are the ID card and China, which the server
        // gets as certType 0 and citizenship CHN.
        assertEquals("居民身份证", pickFirst(form, R.id.customer_add_cert_type));
        assertEquals("中国", pickFirst(form, R.id.customer_add_nationality));

        // The two numbers differ only in the last, check digit: 0 is refused, 7 accepted; the 17th
        // digit, 4, is even, as a woman's is.
        refusedThenSaved(form, "孙丽", R.id.customer_add_cert_id, "110105199003071240", "身份证号码格式不正确", "110105199003071247");
        JsonObject saved = onServer("孙丽").get(0);
        assertEquals("0", saved.get("certType").getAsString());
        assertEquals("110105199003071247", saved.get("certNo").getAsString());
        assertEquals("CHN", saved.get("citizenship").getAsString());
    }

    /** Opens the add form from the centre's bar and types a woman's name. */
    private static Activity addForm(Activity centre, String name) throws Exception {
        // Item 1 of the centre's right panel; cs_woman_btn sets the gender the server later holds
        // as F.
        AppRun.tapActionBarItem(centre, R.id.action_panel_right, 1);
        Activity form = AppRun.next(AddCustomersActivity.class);
        type(form, R.id.customer_add_name, name);
        form.findViewById(R.id.cs_woman_btn).performClick();
        return form;
    }

    /** Saves the form with the field's bad value (refused with the message, nothing on the server), then with the good one. */
    private void refusedThenSaved(Activity form, String name, int field, String bad, String message, String good) throws Exception {
        type(form, field, bad);
        // Item 0 of the form's right panel is save.
        AppRun.tapActionBarItem(form, R.id.action_panel_right, 0);
        // The refusal comes as a toast, and no customer of that name may be on the server yet.
        assertTrue(AppRun.waitFor(() -> message.equals(AppRun.toast()), 5000));
        assertTrue(onServer(name).isEmpty());
        type(form, field, good);
        // A pause between the two saves, like the other second taps; its result is ignored.
        AppRun.waitFor(() -> false, 1000);
        AppRun.tapActionBarItem(form, R.id.action_panel_right, 0);
        // On failure the latest toast becomes the assertion message, showing why the form didn't
        // finish.
        assertTrue(AppRun.toast(), AppRun.waitFor(form::isFinishing, 10000));
    }

    /** Opens the row's wheel picker and takes its first entry; the row's text after. */
    private static String pickFirst(Activity form, int row) {
        View select = form.findViewById(row).findViewById(R.id.cais_select_1);
        select.performClick();
        // AppRun.idle is called after each click so the picker is there before it is looked up and
        // the row's text is set before it is read.
        AppRun.idle();
        // The picker is found by the empty tag it was shown under; the cast takes the form to be a
        // FragmentActivity.
        DialogFragment picker = (DialogFragment) ((FragmentActivity) form).getSupportFragmentManager().findFragmentByTag("");
        picker.getDialog().findViewById(R.id.css_ok).performClick();
        AppRun.idle();
        return ((TextView) select.findViewById(R.id.cais_select_1_value)).getText().toString();
    }

    // J5: edit from the details; the change shows in the details and the list
    @Test
    public void editFromDetailsShowsTheChange() throws Exception {
        Activity centre = openCentre();
        Activity details = details(centre, "刘洋");
        Activity form = AppRun.tapAndOpen(details, "详细资料", AddCustomersActivity.class);
        // The form fills in from the server after it opens; waiting for the seeded 13655556666
        // keeps the new number from being typed before the old one arrives.
        assertTrue(AppRun.waitFor(() -> "13655556666".equals(edit(form, R.id.customer_add_tel).getText().toString()), 10000));
        type(form, R.id.customer_add_tel, "13655557777");
        AppRun.tapActionBarItem(form, R.id.action_panel_right, 0);
        assertTrue(AppRun.toast(), AppRun.waitFor(form::isFinishing, 10000));
        assertEquals("13655557777", onServer("刘洋").get(0).get("mobile").getAsString());
        // The details left open beneath the form and the centre must both show the new number
        // without being reopened.
        assertTrue(AppRun.waitFor(() -> AppRun.text(details, "13655557777") != null, 10000));
        assertTrue(AppRun.waitFor(() -> AppRun.text(centre, "13655557777") != null, 10000));
    }

    // J5: the form shows the customer as the server has it when it opens, and saving keeps what changed there meanwhile
    @Test
    public void editFormShowsAndKeepsTheServersLatestDetails() throws Exception {
        Activity details = details(openCentre(), "刘洋");
        // The email goes straight into the server's record after the details loaded, so only a
        // fetch as the form opens can bring it in.
        synchronized (state) {
            onServer("刘洋").get(0).addProperty("email", "liuyang@example.com");
        }
        Activity form = AppRun.tapAndOpen(details, "详细资料", AddCustomersActivity.class);
        assertTrue(AppRun.waitFor(() -> "liuyang@example.com".equals(edit(form, R.id.customer_add_email).getText().toString()), 10000));
        // Saved with nothing touched; a save built from the details' older copy would drop the
        // email checked below.
        AppRun.tapActionBarItem(form, R.id.action_panel_right, 0);
        assertTrue(AppRun.toast(), AppRun.waitFor(form::isFinishing, 10000));
        assertEquals("liuyang@example.com", onServer("刘洋").get(0).get("email").getAsString());
    }

    // J9, J3, J10: a proposal for the customer opens its web form with the server's ids; the form picks a
    // customer from the centre and gets it back; the customer's policy search and progress pages
    @Test
    public void proposalFormPicksACustomerAndTheCustomersPagesOpen() throws Exception {
        Activity details = details(openCentre(), "王芳");
        shadowOf(AppRun.app()).clearNextStartedActivities();
        AppRun.tapText(details, "制作计划书");
        Activity form = AppRun.next(WebViewActivity.class);
        // The stub records each proposal made; the last is this tap's, and its ids must end the
        // page's URL.
        BackendState.Proposal made = state.proposals.get(state.proposals.size() - 1);
        assertEquals("王芳", made.applicantName);
        assertTrue(AppRun.shownPage(form).contains("<title>客户信息</title>"));
        assertTrue(AppRun.webView(form).getUrl().endsWith("proposalId=" + made.proposalId + "&planId=" + made.planId));

        // the page asks the app for a customer, as its script calls the bridge
        ZAJSInterface bridge = (ZAJSInterface) shadowOf(AppRun.webView(form)).getJavascriptInterface("HQAppJSInterface");
        bridge.requestImportCustomerItem();
        // Opened by the bridge, the centre acts as a picker: a tap on a name finishes it instead
        // of opening details.
        Activity picker = AppRun.next(CustomerCenterActivity.class);
        assertTrue(AppRun.waitFor(() -> names(picker).contains("张伟"), 10000));
        AppRun.tapText(picker, "张伟");
        assertTrue(AppRun.waitFor(picker::isFinishing, 5000));
        // Hands the picker's result to the web form, as the framework would when the picker
        // finishes.
        AppRun.returnResult(picker, form);
        String js = shadowOf(AppRun.webView(form)).getLastLoadedUrl();
        // The customer goes back to the page as a javascript: URL calling app2js_onDataResult with
        // the request's name and a JSON object holding 张伟's name and number.
        assertTrue(js, js.startsWith("javascript:app2js_onDataResult('requestImportCustomerItem','{") && js.contains("张伟") && js.contains("13811112222"));

        AppRun.waitFor(() -> false, 1000);
        // The details, still open under the form, open each page in a new WebViewActivity.
        AppRun.tapText(details, "保单查询");
        assertTrue(AppRun.shownPage(AppRun.next(WebViewActivity.class)).contains("<title>保单查询</title>"));
        AppRun.tapText(details, "投保进度");
        assertTrue(AppRun.shownPage(AppRun.next(WebViewActivity.class)).contains("<title>投保进度</title>"));
    }

    // J11: the phone's contacts with their letters and search; all chosen and imported as customers
    @Test
    public void importPhoneContactsAsCustomers() throws Exception {
        // The provider's list is static and lives across tests, so it is emptied before filling.
        DeviceContacts.CONTACTS.clear();
        // The sort key interleaves pinyin and characters; the number carries spaces, which the
        // import drops, giving 13912340001 on the server.
        DeviceContacts.CONTACTS.add(new String[]{"孙悟空", "SUN 孙 WU 悟 KONG 空", "139 1234 0001"});
        DeviceContacts.CONTACTS.add(new String[]{"Amy", "Amy", "13912340002"});
        // Registers DeviceContacts under the contacts authority, so the app's contact queries
        // reach it.
        Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
        // Granted before the import screen opens, so it can read contacts without asking.
        shadowOf(AppRun.app()).grantPermissions(android.Manifest.permission.READ_CONTACTS);
        Activity centre = openCentre();
        // Item 0 of the centre's right panel opens the import screen.
        AppRun.tapActionBarItem(centre, R.id.action_panel_right, 0);
        Activity contacts = AppRun.next(ImportContactsActivity.class);
        assertTrue(AppRun.waitFor(() -> AppRun.text(contacts, "孙悟空") != null, 10000));
        assertNotNull(AppRun.text(contacts, "Amy"));

        ((EditText) contacts.findViewById(R.id.search_edit)).setText("孙");
        // Searching 孙 hides Amy; clearing the box must bring her back.
        assertTrue(AppRun.waitFor(() -> AppRun.text(contacts, "Amy") == null, 5000));
        ((EditText) contacts.findViewById(R.id.search_edit)).setText("");
        assertTrue(AppRun.waitFor(() -> AppRun.text(contacts, "Amy") != null, 5000));
        AppRun.tapText(contacts, "全选");
        AppRun.tapActionBarItem(contacts, R.id.action_panel_right, 0);
        assertTrue(AppRun.waitFor(contacts::isFinishing, 10000));
        assertEquals("13912340001", onServer("孙悟空").get(0).get("mobile").getAsString());
        // Exactly one Amy, so each chosen contact was imported once.
        assertEquals(1, onServer("Amy").size());
    }

    /** A finger on the view: down at one x, moved to another, lifted. */
    private static void drag(View view, float fromX, float toX) {
        // All three events sit on the view's middle line, at times 0, 10 and 20 ms; equal x values
        // make a tap.
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, toX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, toX, y, 0));
    }

    // J13, J15: the network and the list of a customer's relations, opening one; a swipe and the confirm delete one
    @Test
    public void relationsNetworkAndListOpenAndSwipeToDelete() throws Exception {
        Activity details = details(openCentre(), "张伟");
        Activity relations = AppRun.tapAndOpen(details, "关系网", CustomerRelationActivity.class);
        // the network: 李娜 drawn as his spouse, a relative; a tap on her opens her details
        assertTrue(AppRun.waitFor(() -> AppRun.frame(relations) != null && AppRun.find(relations.findViewById(R.id.reationNetworkLayout), RelationDraweeView.class).stream()
                .anyMatch(v -> v.getRelation() != null && "李娜".equals(v.getRelation().label)), 10000));
        RelationDraweeView spouse = AppRun.find(relations.findViewById(R.id.reationNetworkLayout), RelationDraweeView.class).stream()
                .filter(v -> v.getRelation() != null && "李娜".equals(v.getRelation().label)).findFirst().get();
        assertEquals("配偶", spouse.getRelation().info.name);
        assertEquals(RelationDraweeView.RelationTypeEnum.RELATIVE, spouse.getRelation().info.type);
        // more relations than the ring has room for still draw, those without a free place overlapping
        RelationNetworkLayout ring = relations.findViewById(R.id.reationNetworkLayout);
        List<RelationDraweeView.RelationItem> many = new ArrayList<>();
        // Starts at child 1, child 0 not being taken as a relation; the count check below adds it
        // back as many.size() + 1.
        for (int i = 1; i < ring.getChildCount(); i++) {
            many.add(((RelationDraweeView) ring.getChildAt(i)).getRelation());
        }
        // 40 more items sharing the spouse's info, labelled 亲友0 to 亲友39, more than the ring has
        // places for.
        for (int i = 0; i < 40; i++) {
            RelationDraweeView.RelationItem more = new RelationDraweeView.RelationItem();
            more.info = spouse.getRelation().info;
            more.label = "亲友" + i;
            many.add(more);
        }
        ring.setItems(many);
        AppRun.frame(relations);
        // Every item still gets a child view, plus the one at index 0.
        assertEquals(many.size() + 1, ring.getChildCount());
        shadowOf(AppRun.app()).clearNextStartedActivities();
        spouse.performClick();
        // The relation's tag carries the related customer; 13922223333 is 李娜's number, as the
        // search test shows.
        assertEquals("13922223333", ((RelationCustomer) spouse.getRelation().tag).mobile);
        AppRun.next(CustomerDetailsActivity.class);

        // transform switches the screen from the network to the list.
        relations.findViewById(R.id.transform).performClick();
        assertTrue(AppRun.waitFor(() -> !AppRun.find(relations.getWindow().getDecorView(), RelationItemView.class).isEmpty(), 10000));
        RelationItemView li = AppRun.find(relations.getWindow().getDecorView(), RelationItemView.class).get(0);
        assertEquals("李娜", ((TextView) li.findViewById(R.id.nameTextView)).getText().toString());
        assertEquals("配偶", ((TextView) li.findViewById(R.id.relationTextView)).getText().toString());
        shadowOf(AppRun.app()).clearNextStartedActivities();
        // A drag that doesn't move, at x = 100, acts as a tap on the row and opens her details.
        drag(li, 100, 100);
        Activity her = AppRun.next(CustomerDetailsActivity.class);
        assertTrue(AppRun.waitFor(() -> AppRun.text(her, "13922223333") != null, 10000));

        // From near the right edge to x = 10 swipes left, sliding the row to bare its delete
        // button; getScrollX > 0 shows it slid.
        drag(li, li.getWidth() - 10, 10);
        assertTrue(li.getScrollX() > 0);
        li.findViewById(R.id.deleteTextView).performClick();
        assertTrue(AppRun.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000));
        // As with customers, the delete choice is the neutral button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        assertTrue(AppRun.waitFor(() -> {
            synchronized (state) { // the server changes it on its own thread
                // Done once no relation of the agent has her customer_id as slaveId.
                return state.relations.get(jobNo).stream().noneMatch(r -> r.slaveId.equals(her.getIntent().getStringExtra("customer_id")));
            }
        }, 10000));
        // noneMatch also holds when no row is left, so this passes whether the row is removed or
        // only hidden.
        assertTrue(AppRun.waitFor(() -> AppRun.find(relations.getWindow().getDecorView(), RelationItemView.class).stream().noneMatch(View::isShown), 10000));
    }

    // J14: a relation added from the details: another customer picked, then what they are to each other
    @Test
    public void addRelationPicksACustomerAndTheRelation() throws Exception {
        Activity details = details(openCentre(), "王芳");
        Activity add = AppRun.tapAndOpen(details, "添加关系", AddRelationShipActivity.class);
        // The pick list leaves out 王芳 herself: the other four, in letter order.
        assertTrue(AppRun.waitFor(() -> names(add).equals("陈静 李娜 刘洋 张伟"), 10000));
        AppRun.tapText(add, "陈静");
        assertTrue(AppRun.waitFor(() -> ShadowDialog.getLatestDialog() instanceof RelationShipDialog, 10000));
        Dialog pick = ShadowDialog.getLatestDialog();
        assertNotNull(AppRun.find(pick.getWindow().getDecorView(), TextView.class).stream()
                .filter(t -> t.getText().toString().equals("陈静是王芳的：")).findFirst().orElse(null));
        ListView relationsOffered = AppRun.find(pick.getWindow().getDecorView(), ListView.class).get(0);
        int colleague = -1;
        // Keeps the index of the last entry labelled 朋友 · 同事; -1 stays if none is.
        for (int i = 0; i < relationsOffered.getCount(); i++) {
            colleague = "朋友 · 同事".equals(relationsOffered.getItemAtPosition(i)) ? i : colleague;
        }
        relationsOffered.performItemClick(null, colleague, colleague);
        assertTrue(AppRun.waitFor(() -> "添加成功".equals(AppRun.toast()), 10000));
        String wang = onServer("王芳").get(0).get("id").getAsString();
        String chen = onServer("陈静").get(0).get("id").getAsString();
        // 王芳, whose details added the relation, is masterId and the picked 陈静 slaveId, matching
        // the dialog's 陈静是王芳的.
        assertTrue(state.relations.get(jobNo).stream().anyMatch(r -> r.masterId.equals(wang) && r.slaveId.equals(chen) && r.relationCode.equals("22")));
    }

    // the form's field rules (CustomerFormValidator) the add and edit jobs rest on
    @Test
    public void formFieldRules() {
        CustomerFormValidator rules = new CustomerFormValidator(AppRun.app(), HQDataDictList.instance);
        // validateField gives the message for a bad value and an empty string for a good one;
        // digits and lowercase letters are both refused.
        assertEquals("只能为中文/大写英文字母/半角中文点号", rules.validateField("12", CustomerFormValidator.NAME_FIELD));
        assertEquals("只能为中文/大写英文字母/半角中文点号", rules.validateField("Li", CustomerFormValidator.NAME_FIELD));
        // One character is too short; two, as in 张三, passes.
        assertEquals("名字过短", rules.validateField("张", CustomerFormValidator.NAME_FIELD));
        assertEquals("", rules.validateField("张三", CustomerFormValidator.NAME_FIELD));
        assertEquals("手机号码输入有误", rules.validateField("1381234", CustomerFormValidator.MOBILE_FIELD));
        assertEquals("", rules.validateField("13812345678", CustomerFormValidator.MOBILE_FIELD));
        // A landline needs the dash: 020-12345678 passes.
        assertEquals("工作电话座机必须包括字符“-”", rules.validateField("02012345678", CustomerFormValidator.WORK_PHONE_FIELD));
        assertEquals("", rules.validateField("020-12345678", CustomerFormValidator.WORK_PHONE_FIELD));
        // 1000 has 4 digits; the rule wants exactly 6.
        assertEquals("邮政编码仅限录入6位数字", rules.validateField("1000", CustomerFormValidator.POSTCODE_FIELD));
        assertEquals("电子邮箱录入不正确", rules.validateField("a@b", CustomerFormValidator.EMAIL_FIELD));
        // 一号 is two characters, too short for an address.
        assertEquals("地址过长或者过短", rules.validateField("一号", CustomerFormValidator.ADDRESS_FIELD));

        CustomerInfo customer = new CustomerInfo();
        customer.addr = new AreaInfo();
        customer.name = "张三";
        // validateCustomer reports its first failing check as a toast and returns false: the
        // missing mobile first, then an address with no province; once the province is set, it
        // passes.
        assertFalse(rules.validateCustomer(customer));
        assertEquals("请录入客户手机号", AppRun.toast());
        customer.mobile = "13812345678";
        customer.addr.detail = "人民路一号";
        assertFalse(rules.validateCustomer(customer));
        assertEquals("请完善地址信息", AppRun.toast());
        customer.addr.province = "310000";
        assertTrue(rules.validateCustomer(customer));
    }
}
