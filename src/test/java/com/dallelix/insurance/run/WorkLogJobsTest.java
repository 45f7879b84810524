/*
 * Runs the work log screens end to end under Robolectric against the shared BackendState. Each
 * test makes a fresh agent with seeded attendance data and no sign-in for today; openWorkLog logs
 * in, passes the daily sign-in prompt and reaches WorkLogActivity through the task center's
 * JavaScript bridge. Helpers find today's row in the timeline by scrolling and read note titles
 * and times from it, and addNote writes notes straight into the backend's store in the form the
 * app sends. The last two tests leave the screens out and drive WorkLogSchedulePresenter through
 * the Timeline class, which records what the presenter pushes so the test can poll for it.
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
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.dallelix.insurance.R;
import com.dallelix.insurance.appbase.HQAppManager;
import com.dallelix.insurance.modules.appmain.activity.StudyArticleDetailActivity;
import com.dallelix.insurance.modules.mydata.activity.MainSignActivity;
import com.dallelix.insurance.modules.taskcenter.activity.TaskMainActivity;
import com.dallelix.insurance.modules.worklog.WorkLogContract;
import com.dallelix.insurance.modules.worklog.activity.ImportCustomerActivity;
import com.dallelix.insurance.modules.worklog.activity.LocationActivity;
import com.dallelix.insurance.modules.worklog.activity.WorkLogActivity;
import com.dallelix.insurance.modules.worklog.activity.WorkLogAddActivity;
import com.dallelix.insurance.modules.worklog.bean.TeamMember;
import com.dallelix.insurance.modules.worklog.bean.WorkLogProfile;
import com.dallelix.insurance.modules.worklog.presenter.WorkLogSchedulePresenter;
import com.dallelix.insurance.webview.ZAJSTaskCenterInterface_native;
import com.dallelix.insurance.widget.ImageItem;
import com.dallelix.insurance.widget.WorkLogDetailItem;
import com.dallelix.insurance.widget.WorkLogListItem;
import com.dallelix.insurance.widget.fragment.contacts.Contacts;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.BackendState;

/**
 * The work log, reached as the task center's page opens it (after the day's sign-in prompt): the
 * timeline of the agent's notes, a leader's team and a member's schedule, writing, editing and
 * deleting a note (its place from the phone's position, its customer from the contacts, a
 * photo), and searching the notes, against the stubs/ server.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkLogJobsTest {

    /**
     * Static, so each test instance takes the next job number (L1000, L1001, and so on); team
     * members made by agent() draw from the same counter.
     */
    private static int agents = 0;
    /**
     * One backend state for the whole run; the tests add their own agents and notes to it under
     * its lock.
     */
    private final BackendState state = Backend.server().state;
    private String jobNo;

    /** A new agent with the demo notes (three today), who has not signed in today yet. */
    @Before
    public void newAgent() {
        // Resets the power entry list held app-wide by HQAppManager before each test creates its
        // agent.
        HQAppManager.setPowerEntryList(null);
        // The test's own agent gets APP_ATTENDANCE and TEAM_SIGN; other agents get only the powers
        // each test passes.
        jobNo = agent("APP_ATTENDANCE", "TEAM_SIGN");
    }

    private String agent(String... powers) {
        String no = "L" + (1000 + agents++);
        Backend.agent(no, powers);
        synchronized (state) {
            // seedAttendance gives the agent the demo notes that openWorkLog waits for, and
            // removing its sign-in days is what makes MainSignActivity appear after login.
            state.seedAttendance(no);
            state.signInDays.remove(no);
        }
        return no;
    }

    /** Logs in, signs in on the day's prompt, goes to the task center and lets its page open a task of the work log. */
    private WorkLogActivity openWorkLog() throws Exception {
        AppRun.logIn(jobNo, "abc12345");
        // The sign-in prompt must appear; openWorkLog fails here if the agent has already signed
        // in today.
        Activity prompt = AppRun.next(MainSignActivity.class);
        prompt.findViewById(R.id.sign_m).performClick();
        // sign_m signs in, and the immediately button appears after the backend has answered, so
        // the test waits for it.
        assertTrue(AppRun.waitFor(() -> prompt.findViewById(R.id.immediately).isShown(), 10000));
        Activity tasks = AppRun.tapAndOpen(prompt, "去任务中心", TaskMainActivity.class);
        assertTrue(AppRun.shownPage(tasks).contains("<title>任务中心</title>"));
        // Clears the queued started activities so that AppRun.next below finds the work log and
        // not screens left from login.
        shadowOf(AppRun.app()).clearNextStartedActivities();
        ((ZAJSTaskCenterInterface_native) shadowOf(AppRun.webView(tasks)).getJavascriptInterface("ZAJSTaskCenterInterface_native"))
                .gotoTaskEntry("{\"entrySchema\":\"task.ibaotianxia.baifangzhiwang\"}");
        // The entry schema handed to gotoTaskEntry makes the task center open WorkLogActivity.
        WorkLogActivity log = (WorkLogActivity) AppRun.next(WorkLogActivity.class);
        // The timeline loads asynchronously; the 10:00 demo note on today's row shows that it has
        // loaded.
        assertTrue(AppRun.waitFor(() -> titles(today(log)).contains("拜访张伟 10:00"), 10000));
        return log;
    }

    /** The timeline's row of today; the timeline opens at the week's start, so the list is swiped on while its rows end before today. */
    private static WorkLogListItem today(Activity log) {
        ViewGroup list = log.findViewById(R.id.work_log_recycler);
        String today = day(System.currentTimeMillis());
        // At most seven swipes, each half the list's height; a RecyclerView binds only rows near
        // the screen, so later days appear only after scrolling.
        for (int swipe = 0; swipe < 7; swipe++) {
            List<WorkLogListItem> rows = AppRun.find(list, WorkLogListItem.class);
            for (WorkLogListItem day : rows) {
                // Days are compared as yyyy-MM-dd strings, so only the date counts and the time of
                // day does not.
                if (day.getCalendar() != null && day(day.getCalendar().getTimeInMillis()).equals(today)) {
                    return day;
                }
            }
            // yyyy-MM-dd strings sort like the dates they stand for; if the last bound row is
            // already after today, today is not in the list, and an empty list also ends the
            // search.
            Calendar last = rows.isEmpty() ? null : rows.get(rows.size() - 1).getCalendar();
            if (last == null || day(last.getTimeInMillis()).compareTo(today) > 0) {
                return null;
            }
            // Half the height per swipe moves less than a screen, so each row passes through view.
            list.scrollBy(0, list.getHeight() / 2);
        }
        // If seven swipes do not reach today, the result is null too, which callers treat as no
        // notes yet.
        return null;
    }

    /** The notes of a day's row, title and time each, top down. */
    private static List<String> titles(View day) {
        List<String> titles = new ArrayList<>();
        // A missing row gives an empty list, so polling titles(today(...)) keeps waiting until the
        // row is bound.
        for (WorkLogDetailItem note : day == null ? new ArrayList<WorkLogDetailItem>() : AppRun.find(day, WorkLogDetailItem.class)) {
            // Each entry reads "title HH:mm" as shown, for example "拜访张伟 10:00".
            titles.add(((TextView) note.findViewById(R.id.item_work_log_detail_text)).getText() + " "
                    + ((TextView) note.findViewById(R.id.item_work_log_detail_time)).getText());
        }
        return titles;
    }

    private static WorkLogDetailItem note(View within, String title) {
        for (WorkLogDetailItem note : AppRun.find(within, WorkLogDetailItem.class)) {
            // Matches the exact title in the row's profile, not the shown text.
            if (note.getProfile().title.equals(title)) {
                return note;
            }
        }
        // If no note has the title, the test fails at once.
        throw new AssertionError("no note " + title);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Today's date in the default time zone at the given hour and minute, with seconds and
     * milliseconds zeroed; todayAt(9, 0) is 09:00:00.000 today.
     */
    private static long todayAt(int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** A note of the agent's on the server, as the app sends one. */
    private JsonObject addNote(String owner, String title, long start, String... images) {
        JsonObject note = new JsonObject();
        synchronized (state) {
            // Ids are T followed by a counter kept in the backend state, so they stay unique
            // across tests.
            note.addProperty("id", "T" + state.nextNoteId++);
            note.addProperty("title", title);
            // Type "1" is the value a note saved as 拜访 carries, as the write test checks.
            note.addProperty("noteType", "1");
            note.addProperty("isFullDay", "N");
            note.addProperty("startDate", String.valueOf(start));
            // Every note added this way lasts one hour, 3,600,000 ms.
            note.addProperty("endDate", String.valueOf(start + 3600000L));
            // The image URLs become a JSON array, which is empty when none are given.
            note.add("imageUrl", new com.google.gson.Gson().toJsonTree(images));
            // Notes are kept per owner's job number, and the owner's first note creates the list.
            state.notes.computeIfAbsent(owner, k -> new ArrayList<>()).add(note);
        }
        return note;
    }

    /** 25 notes of the agent, "培训新人第n课" at 09:00 n days ago. */
    private void trainingNotes() {
        for (int i = 1; i <= 25; i++) {
            // Note i starts i times 86,400,000 ms before today's 09:00, so note 1 is yesterday and
            // note 25 is 25 days back.
            addNote(jobNo, "培训新人第" + i + "课", todayAt(9, 0) - i * 86400000L);
        }
    }

    private List<JsonObject> notes(String owner) {
        synchronized (state) {
            // Returns a copy taken under the lock, so callers can stream it without holding the
            // lock.
            return new ArrayList<>(state.notes.getOrDefault(owner, new ArrayList<>()));
        }
    }

    private static byte[] png() {
        // A 40 by 30 PNG in one colour, used both as a photo stored on the server and as picked
        // files.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    // job 6: today's notes in time order on today's row; the team tab of a leader (direct members, then juniors); a
    // member's schedule read-only, a note of it reviewed and its photo opened in the image viewer
    @Test
    public void timelineListsTodaysNotesAndTheTeamOpensAMembersScheduleReadOnly() throws Exception {
        String member = agent("APP_ATTENDANCE");
        String junior = agent("APP_ATTENDANCE");
        // The member's photo is stored under this path in uploads below, and the note refers to it
        // by full URL.
        String photo = "/upload/" + member + "/1-visit.png";
        synchronized (state) {
            state.accounts.get(member).name = "王五";
            state.accounts.get(junior).name = "赵六";
            state.profiles.put(jobNo, new BackendState.Profile());
            // Job level 4 on the agent's profile makes the agent a leader, whose team tab the test
            // opens.
            state.profiles.get(jobNo).jobLevel = "4";
            // Team tree: the agent leads member, and member leads junior.
            state.directMembers.put(jobNo, new ArrayList<>(Arrays.asList(member)));
            state.directMembers.put(member, new ArrayList<>(Arrays.asList(junior)));
            state.uploads.put(photo, png());
        }
        // A 15:00 note with one photo, kept under member and not under the agent.
        addNote(member, "陪同客户体检", todayAt(15, 0), Backend.address() + photo);
        WorkLogActivity log = openWorkLog();
        // Today's row lists the three demo notes in start order; the member's note is not among
        // them.
        assertEquals(Arrays.asList("早会 08:00", "拜访张伟 10:00", "电话回访李娜 14:00"), titles(today(log)));
        assertTrue(log.findViewById(R.id.add_work_log).isShown());

        // The team tab loads names from the backend; 赵六 is the member's member, so once he is
        // shown the whole tree has loaded.
        AppRun.tapText(log, "我的团队");
        assertTrue(AppRun.waitFor(() -> AppRun.text(log, "赵六") != null, 5000));
        for (String words : new String[]{"我的直属", "王五", "总监的下属"}) {
            assertNotNull(words, AppRun.text(log, words));
        }
        // Tapping a member opens another WorkLogActivity holding that member's schedule.
        Activity schedule = AppRun.tapAndOpen(log, "王五", WorkLogActivity.class);
        assertTrue(AppRun.waitFor(() -> titles(today(schedule)).contains("陪同客户体检 15:00"), 10000));
        assertNotNull(AppRun.text(schedule, "王五的工作日程"));
        // Someone else's schedule has no add button and no title layout.
        assertFalse(schedule.findViewById(R.id.add_work_log).isShown());
        assertFalse(schedule.findViewById(R.id.title_layout).isShown());

        shadowOf(AppRun.app()).clearNextStartedActivities();
        // A note in another's schedule opens WorkLogAddActivity for review, headed 查看日程 and with
        // the title field disabled.
        note(today(schedule), "陪同客户体检").performClick();
        Activity review = AppRun.next(WorkLogAddActivity.class);
        assertTrue(AppRun.waitFor(() -> text(review, R.id.work_log_add_title).equals("陪同客户体检"), 10000));
        assertNotNull(AppRun.text(review, "查看日程"));
        assertFalse(review.findViewById(R.id.work_log_add_title).isEnabled());
        ViewGroup photos = review.findViewById(R.id.work_log_add_image_layout);
        shadowOf(AppRun.app()).clearNextStartedActivities();
        // The first slot holds the note's photo; tapping it opens StudyArticleDetailActivity with
        // the photo's full URL as its data.
        photos.getChildAt(0).findViewById(R.id.imageview).performClick();
        Activity viewer = AppRun.next(StudyArticleDetailActivity.class);
        assertEquals(Backend.address() + photo, viewer.getIntent().getDataString());
    }

    private static void pickTime(View field, int hour, int minute) {
        // Tapping a time field shows a TimePickerDialog, which is taken to be the latest dialog.
        field.performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        // The positive button applies the time that updateTime set.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.idle();
    }

    /** Confirms the question the app asks (taps reach the app a moment later). */
    private static void confirm() throws InterruptedException {
        // The dialog appears only after the tap is handled, so the test waits until the latest
        // dialog is a shown AlertDialog.
        assertTrue(AppRun.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing(), 5000));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.idle();
    }

    // job 6: the work log rebuilt from its saved state (the phone turned) shows today's notes again
    @Test
    public void rebuiltWorkLogShowsTodaysNotesAgain() throws Exception {
        WorkLogActivity log = openWorkLog();
        Bundle saved = new Bundle();
        // Saves the state as a rotation would, then finishes the old screen before the new one is
        // built.
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(log, saved);
        log.finish();
        // setup(saved) creates the new screen with the same intent and the saved bundle and takes
        // it through start and resume.
        Activity turned = Robolectric.buildActivity(WorkLogActivity.class, log.getIntent()).setup(saved).get();
        assertTrue(AppRun.waitFor(() -> titles(today(turned)).contains("拜访张伟 10:00"), 10000));
    }

    // job 7: a note written with its type, time, place (a POI near the phone's position), customer (from the phone's
    // contacts) and a photo (uploaded when saved): kept by the server and listed on its day; edited; deleted
    @Test
    public void noteWrittenWithPlaceCustomerAndPhotoThenEditedAndDeleted() throws Exception {
        // Contacts are given as string arrays; the third field is the phone number checked later.
        DeviceContacts.CONTACTS.clear();
        DeviceContacts.CONTACTS.add(new String[]{"王小二", "wang xiao er", "13612345678"});
        // Registers DeviceContacts for the ContactsContract authority, so the app's contact
        // queries read the list above.
        Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
        shadowOf(AppRun.app()).grantPermissions(android.Manifest.permission.READ_CONTACTS);
        WorkLogActivity log = openWorkLog();
        shadowOf(AppRun.app()).clearNextStartedActivities();
        log.findViewById(R.id.add_work_log).performClick();
        WorkLogAddActivity add = (WorkLogAddActivity) AppRun.next(WorkLogAddActivity.class);
        assertNotNull(AppRun.text(add, "新增日程"));
        ((EditText) add.findViewById(R.id.work_log_add_title)).setText("客户答谢会");
        add.findViewById(R.id.work_log_add_type).performClick();
        AppRun.idle();
        ((DialogFragment) add.getSupportFragmentManager().findFragmentByTag("选择日志类型")).getDialog().findViewById(R.id.css_ok).performClick();
        // Pressing the type dialog's OK without a change keeps its first choice, 拜访.
        assertEquals("拜访", text(add, R.id.work_log_add_type));
        // Start at 10:00 and end at 11:30 today.
        pickTime(add.findViewById(R.id.work_log_add_start_time), 10, 0);
        pickTime(add.findViewById(R.id.work_log_add_end_time), 11, 30);

        shadowOf(AppRun.app()).clearNextStartedActivities();
        add.findViewById(R.id.work_log_add_location).performClick();
        Activity place = AppRun.next(LocationActivity.class);
        // The position is set after the place screen has opened; that screen then lists POIs near
        // it, each label ending in a distance in 米.
        DeviceLocation.moveTo(22.54, 113.95);
        assertTrue(AppRun.waitFor(() -> AppRun.text(place, "米）") != null, 10000));
        View current = place.findViewById(R.id.work_log_location_current);
        // The current-position block shows its divider line once the POIs are listed.
        assertEquals(View.VISIBLE, current.findViewById(R.id.divider_line).getVisibility());
        String poi = AppRun.text(place, "米）").getText().toString();
        AppRun.tapText(place, poi);
        // Confirming the place asks a question first.
        AppRun.tapActionBarItem(place, R.id.action_panel_right, 0);
        confirm();
        assertTrue(place.isFinishing());
        // The chosen POI's text comes back to the add screen as the place.
        AppRun.returnResult(place, add);
        assertEquals(poi, text(add, R.id.work_log_add_location));
        // closed, the place screen hears nothing more of the app's location service, which locates on for others
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(place);
        // Clears the tag of the current-position view, so any update reaching the destroyed screen
        // would set it again.
        current.setTag(null);
        HQAppManager.instance.locationService.startLocation();
        // Waits up to 3 s for an update that should not come; the result of the wait is ignored
        // and the tag is checked afterwards.
        AppRun.waitFor(() -> current.getTag() != null, 3000);
        HQAppManager.instance.locationService.stopLocation();
        assertNull(current.getTag());

        shadowOf(AppRun.app()).clearNextStartedActivities();
        add.findViewById(R.id.work_log_add_contacts).performClick();
        Activity contacts = AppRun.next(ImportCustomerActivity.class);
        // Contacts load asynchronously from the provider.
        assertTrue(AppRun.waitFor(() -> AppRun.text(contacts, "王小二") != null, 5000));
        AppRun.tapText(contacts, "王小二");
        AppRun.tapActionBarItem(contacts, R.id.action_panel_right, 0);
        assertTrue(AppRun.waitFor(contacts::isFinishing, 5000));
        // The picked contact comes back to the add screen and fills the phone field.
        AppRun.returnResult(contacts, add);
        assertEquals("13612345678", text(add, R.id.work_log_add_phone));

        shadowOf(AppRun.app()).clearNextStartedActivities();
        ViewGroup photos = add.findViewById(R.id.work_log_add_image_layout);
        // The first slot is empty, and tapping it starts the image selector.
        photos.getChildAt(0).findViewById(R.id.imageview).performClick();
        Intent picker = AppRun.started();
        assertEquals("com.dallelix.insurance.imageselect.all", picker.getAction());
        File photo = new File(AppRun.app().getCacheDir(), "party.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(png());
        }
        shadowOf(add).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("file", new ArrayList<>(Arrays.asList(photo.getPath()))));
        // A filled slot adds an empty slot after it, so one photo makes two children.
        assertEquals(2, photos.getChildCount());

        // Index 1 of the right panel saves, and index 0 deletes, as the delete step below uses.
        AppRun.tapActionBarItem(add, R.id.action_panel_right, 1);
        assertTrue(AppRun.waitFor(add::isFinishing, 10000));
        assertEquals("保存成功", AppRun.toast());
        JsonObject saved = notes(jobNo).stream().filter(n -> n.get("title").getAsString().equals("客户答谢会")).findFirst().get();
        assertEquals("1", saved.get("noteType").getAsString());
        // The start is checked as a date and time, today at 10:00; the end only as a time.
        assertEquals(day(todayAt(0, 0)) + " 10:00", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(Long.parseLong(saved.get("startDate").getAsString())));
        assertEquals("11:30", new SimpleDateFormat("HH:mm").format(Long.parseLong(saved.get("endDate").getAsString())));
        assertEquals(poi, saved.get("locationDesc1").getAsString());
        // The location is stored as longitude;latitude; the pattern accepts 113.95 followed by
        // digits, then a latitude beginning 22.53.
        assertTrue(saved.get("location").getAsString().matches("113\\.95\\d*;22\\.53\\d*"));
        assertEquals("王小二", saved.get("customer").getAsString());
        assertEquals("13612345678", saved.get("customerPhone").getAsString());
        String image = saved.getAsJsonArray("imageUrl").get(0).getAsString();
        synchronized (state) {
            // The note's image URL is absolute; removing the scheme and host leaves the path under
            // which the upload is kept.
            assertTrue(state.uploads.containsKey(image.replaceFirst("^http://[^/]+", "")));
        }
        AppRun.returnResult(add, log);
        // The work log reloads after the result and shows the new note at 10:00 on today's row.
        assertTrue(AppRun.waitFor(() -> titles(today(log)).contains("客户答谢会 10:00"), 10000));

        shadowOf(AppRun.app()).clearNextStartedActivities();
        note(today(log), "客户答谢会").performClick();
        Activity edit = AppRun.next(WorkLogAddActivity.class);
        assertTrue(AppRun.waitFor(() -> text(edit, R.id.work_log_add_title).equals("客户答谢会"), 10000));
        // The agent's own note opens for editing, headed 编辑日程 and with its customer filled in.
        assertNotNull(AppRun.text(edit, "编辑日程"));
        assertEquals("王小二", text(edit, R.id.work_log_add_customer_name));
        ((EditText) edit.findViewById(R.id.work_log_add_title)).setText("年终客户答谢会");
        AppRun.tapActionBarItem(edit, R.id.action_panel_right, 1);
        assertTrue(AppRun.waitFor(edit::isFinishing, 10000));
        // The change is looked up by the note's id, so the same note was updated and no new note
        // was made.
        assertEquals("年终客户答谢会", notes(jobNo).stream().filter(n -> n.get("id").equals(saved.get("id"))).findFirst().get().get("title").getAsString());
        AppRun.returnResult(edit, log);
        assertTrue(AppRun.waitFor(() -> titles(today(log)).contains("年终客户答谢会 10:00"), 10000));

        shadowOf(AppRun.app()).clearNextStartedActivities();
        note(today(log), "年终客户答谢会").performClick();
        Activity delete = AppRun.next(WorkLogAddActivity.class);
        assertTrue(AppRun.waitFor(() -> text(delete, R.id.work_log_add_title).equals("年终客户答谢会"), 10000));
        // Index 0 of the right panel asks whether to delete the note.
        AppRun.tapActionBarItem(delete, R.id.action_panel_right, 0);
        confirm();
        assertTrue(AppRun.waitFor(delete::isFinishing, 10000));
        assertEquals("删除成功", AppRun.toast());
        assertTrue(notes(jobNo).stream().noneMatch(n -> n.get("id").equals(saved.get("id"))));
        AppRun.returnResult(delete, log);
        // Only the three demo notes remain on today's row.
        assertTrue(AppRun.waitFor(() -> titles(today(log)).size() == 3, 10000));
    }

    // job 7's customer from the contacts: one picked, then another found by a search and picked; with the search
    // cleared, the note gets the one picked last (single choice)
    @Test
    public void customerPickedAfterASearchReplacesTheFirstPick() throws Exception {
        DeviceContacts.CONTACTS.clear();
        DeviceContacts.CONTACTS.add(new String[]{"王小二", "wang xiao er", "13612345678"});
        DeviceContacts.CONTACTS.add(new String[]{"张三", "zhang san", "13687654321"});
        Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
        shadowOf(AppRun.app()).grantPermissions(android.Manifest.permission.READ_CONTACTS);
        // The contact screen is started directly, not from a note.
        Activity contacts = AppRun.start(new Intent(AppRun.app(), ImportCustomerActivity.class));
        assertTrue(AppRun.waitFor(() -> AppRun.text(contacts, "王小二") != null, 5000));
        AppRun.tapText(contacts, "王小二");
        EditText search = contacts.findViewById(R.id.search_edit);
        // Typing 张 filters the list, so 王小二 disappears.
        search.setText("张");
        assertTrue(AppRun.waitFor(() -> AppRun.text(contacts, "王小二") == null, 5000));
        AppRun.tapText(contacts, "张三");
        // Clearing the search brings 王小二 back, and the last choice, 张三, must remain the selection.
        search.setText("");
        assertTrue(AppRun.waitFor(() -> AppRun.text(contacts, "王小二") != null, 5000));
        AppRun.tapActionBarItem(contacts, R.id.action_panel_right, 0);
        assertTrue(AppRun.waitFor(contacts::isFinishing, 5000));
        // The result intent carries the chosen contact as a Serializable extra named customer, and
        // its phone must be 张三's.
        assertEquals("13687654321", ((Contacts) shadowOf(contacts).getResultIntent().getSerializableExtra("customer")).getPhone());
    }

    // job 8: a title searched: all 25 notes that hold it, 20 and then 5, under their year, none without it; then another title
    @Test
    public void searchFindsTheNotesByTitleAPageAtATime() throws Exception {
        trainingNotes();
        WorkLogActivity log = openWorkLog();
        // Index 0 of the right panel opens the search dialog, a DialogFragment tagged
        // search_dialog.
        AppRun.tapActionBarItem(log, R.id.action_panel_right, 0);
        AppRun.idle();
        Dialog search = ((DialogFragment) log.getSupportFragmentManager().findFragmentByTag("search_dialog")).getDialog();
        EditText box = search.findViewById(R.id.search_edit);
        box.setText("培训新人");
        // The search runs on the keyboard's search action, not while typing.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        View results = search.findViewById(R.id.recyclerView);
        // Results come in pages of 20, so seeing all 25 means the second page has loaded too.
        assertTrue(AppRun.waitFor(() -> AppRun.find(results, WorkLogDetailItem.class).size() == 25, 10000));
        assertTrue(AppRun.find(results, WorkLogDetailItem.class).stream().allMatch(n -> n.getProfile().title.startsWith("培训新人第")));
        // The first group label is the current year followed by 年.
        assertEquals(Calendar.getInstance().get(Calendar.YEAR) + "年",
                ((TextView) AppRun.find(results, WorkLogListItem.class).get(0).findViewById(R.id.item_work_log_title_label)).getText().toString());

        // a second search lists only the notes of its own title, none of the first search's
        box.setText("拜访张伟");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The new search replaces the list, so fewer than 25 items shows that it took effect.
        assertTrue(AppRun.waitFor(() -> AppRun.find(results, WorkLogDetailItem.class).size() < 25, 10000));
        // One more second lets any late page from the first search arrive before the list is
        // checked.
        AppRun.waitFor(() -> false, 1000);
        List<WorkLogDetailItem> found = AppRun.find(results, WorkLogDetailItem.class);
        assertFalse(found.isEmpty());
        assertTrue(found.stream().allMatch(n -> n.getProfile().title.contains("拜访张伟")));
    }

    // job 7: of two photos, the second replaced by picking the first again: the first is kept once, the slot freed
    @Test
    public void secondPhotoReplacedByTheFirstKeepsItOnce() throws Exception {
        WorkLogActivity log = openWorkLog();
        shadowOf(AppRun.app()).clearNextStartedActivities();
        log.findViewById(R.id.add_work_log).performClick();
        WorkLogAddActivity add = (WorkLogAddActivity) AppRun.next(WorkLogAddActivity.class);
        ViewGroup photos = add.findViewById(R.id.work_log_add_image_layout);
        String[] paths = new String[2];
        // photo0.png and photo1.png are written and picked into slots 0 and 1; each filled slot
        // adds the next empty one.
        for (int i = 0; i < 2; i++) {
            File photo = new File(AppRun.app().getCacheDir(), "photo" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(photo)) {
                out.write(png());
            }
            paths[i] = photo.getPath();
            pickPhoto(add, photos.getChildAt(i), paths[i]);
        }
        assertEquals(android.net.Uri.fromFile(new File(paths[1])), ((ImageItem) photos.getChildAt(1)).getImageUri());
        // Picking photo0 again into slot 1 replaces photo1 with a photo the layout already holds;
        // two slots remain, photo0 in the first and the second empty.
        pickPhoto(add, photos.getChildAt(1), paths[0]);
        assertEquals(2, photos.getChildCount());
        assertEquals(android.net.Uri.fromFile(new File(paths[0])), ((ImageItem) photos.getChildAt(0)).getImageUri());
        assertNull(((ImageItem) photos.getChildAt(1)).getImageUri());
    }

    /** Taps a photo slot and picks the file in the picker it opens. */
    private static void pickPhoto(Activity add, View slot, String path) throws Exception {
        // Clears the queue so that started() returns the picker this tap opens.
        shadowOf(AppRun.app()).clearNextStartedActivities();
        slot.findViewById(R.id.imageview).performClick();
        AppRun.idle();
        Intent picker = AppRun.started();
        // The picked path goes back to the add screen as the picker's result.
        shadowOf(add).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("file", new ArrayList<>(Arrays.asList(path))));
    }

    /** The views of the timeline, as the presenter fills them. */
    static class Timeline implements WorkLogContract.WorkLogBaseView, WorkLogContract.TeamListView, WorkLogContract.TeamMemberView,
            WorkLogContract.WorkLogListView {
        /**
         * Each grouped map the presenter shows, in order. Copy-on-write lists and a volatile
         * presenter let the presenter's callbacks and the test's polling see each other's writes
         * without a lock.
         */
        final List<Map<String, List<WorkLogProfile>>> shown = new CopyOnWriteArrayList<>();
        /**
         * Search output in order: "more" or "last" from setRefreshing, each page's map, and
         * "nothing" for a search that finds nothing.
         */
        final List<Object> pages = new CopyOnWriteArrayList<>();
        volatile WorkLogContract.WorkLogEditPresenter presenter;

        /**
         * The tests read the presenter right after constructing WorkLogSchedulePresenter, so its
         * constructor has to hand itself in here.
         */
        @Override public void setPresenter(WorkLogContract.WorkLogEditPresenter presenter) {
            this.presenter = presenter;
        }
        @Override public void showGroupedLogs(Map<String, List<WorkLogProfile>> logs) {
            shown.add(logs);
        }
        @Override public void showWorkLogs(Map<String, List<WorkLogProfile>> logs) {
            pages.add(logs);
        }
        @Override public void showNothingFound() {
            pages.add("nothing");
        }
        /**
         * True marks the last page and becomes "last"; false asks for more.
         */
        @Override public void setRefreshing(boolean last) {
            pages.add(last ? "last" : "more");
        }
        /**
         * The remaining view methods are not needed by these tests and do nothing.
         */
        @Override public void setEmptyState(boolean empty) { }
        @Override public void showDialog(boolean show) { }
        @Override public void setTitle(String title) { }
        @Override public void showMessage(String message) { }
        @Override public void setPremission(int permission) { }
        @Override public void setActionBarPanel(boolean visible) { }
        @Override public void showMembers(List<TeamMember> members) { }
        @Override public void clearMembers() { }
        @Override public void appendMembers(List<TeamMember> members) { }
        @Override public void showError(String message) { }
        @Override public void hideProgress() { }
        @Override public void showMember(TeamMember member) { }
        @Override public void refreshMembers() { }
        @Override public void notifyDataChanged() { }
    }

    private static String day(long time) {
        // Date only, as yyyy-MM-dd in the default zone; the tests look days up in the presenter's
        // grouped maps by this key.
        return new SimpleDateFormat("yyyy-MM-dd").format(time);
    }

    // the rules job 6 rests on: notes grouped by their day (yyyy-MM-dd) in time order; a note four months ahead
    // comes in once the timeline reaches past the range loaded (two months either side), and one four months back
    @Test
    public void timelineGroupsByDayAndExtendsPastItsRange() throws Exception {
        // 122 days either way lies beyond the two months loaded at first.
        long ahead = todayAt(9, 0) + 122 * 86400000L;
        long back = todayAt(9, 0) - 122 * 86400000L;
        addNote(jobNo, "季度回顾", ahead);
        addNote(jobNo, "年中总结", back);
        // Only the login runs; the presenter is then driven without the work log screen.
        AppRun.logIn(jobNo, "abc12345");
        Timeline views = new Timeline();
        // One Timeline object serves as every view the presenter needs.
        new WorkLogSchedulePresenter(views, views, views, null);
        // start loads the first range and shows one grouped map.
        views.presenter.start();
        assertTrue(AppRun.waitFor(() -> views.shown.size() == 1, 10000));
        Map<String, List<WorkLogProfile>> days = views.shown.get(0);
        // Today's key holds the demo notes in start order.
        assertEquals(Arrays.asList("早会", "拜访张伟", "电话回访李娜"), days.get(day(todayAt(0, 0))).stream().map(p -> p.title).collect(java.util.stream.Collectors.toList()));
        assertNull(days.get(day(ahead)));
        assertNull(days.get(day(back)));

        Calendar past = Calendar.getInstance();
        past.setTimeInMillis(ahead);
        // Moving the timeline to the far date makes the presenter load a range that reaches it and
        // show a new map.
        views.presenter.setDate(past, 77);
        assertTrue(AppRun.waitFor(() -> views.shown.size() == 2 && views.shown.get(1).containsKey(day(ahead)), 10000));
        past.setTimeInMillis(back);
        views.presenter.setDate(past, 77);
        assertTrue(AppRun.waitFor(() -> views.shown.size() == 3 && views.shown.get(2).containsKey(day(back)), 10000));
        // The map after the backward load still holds today's three notes.
        assertEquals(3, views.shown.get(2).get(day(todayAt(0, 0))).size());
    }

    // the paging job 8 rests on: a full page of 20 asks for more, a short one is the last; nothing found says so
    @Test
    public void searchPagesByTwentyUntilAShortPage() throws Exception {
        trainingNotes();
        AppRun.logIn(jobNo, "abc12345");
        Timeline views = new Timeline();
        // Unlike the grouping test, bindView is called here before submitRecord is used.
        new WorkLogSchedulePresenter(views, views, views, null).bindView(views);
        // Searching for the title with 20 per page, page 1: all 25 notes match, so the page is
        // full.
        views.presenter.submitRecord("培训新人", 20, 1);
        assertTrue(AppRun.waitFor(() -> views.pages.size() == 2, 10000));
        // setRefreshing comes first and the page's map second; a full page of 20 reports "more".
        assertEquals("more", views.pages.get(0));
        assertEquals(20, ((Map<?, ?>) views.pages.get(1)).size());
        views.presenter.submitRecord("培训新人", 20, 2);
        assertTrue(AppRun.waitFor(() -> views.pages.size() == 4, 10000));
        // Page 2 holds the remaining 5 of the 25, a short page, which is reported as "last".
        assertEquals("last", views.pages.get(2));
        assertEquals(5, ((Map<?, ?>) views.pages.get(3)).size());
        // A title that no note has ends in showNothingFound.
        views.presenter.submitRecord("没有这个标题", 20, 1);
        assertTrue(AppRun.waitFor(() -> views.pages.contains("nothing"), 10000));
    }
}
