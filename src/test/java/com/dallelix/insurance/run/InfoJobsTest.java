/*
 * Drives the logged-in app under Robolectric against the shared stub backend, checking both the
 * screens and what the backend recorded. Each test seeds BackendState under its lock, logs in as
 * A1001 and moves through screens by tapping views. It then polls with AppRun.waitFor until the
 * server records (messages, feedbacks, uploads, push bindings, crash logs) and the UI agree. The
 * helpers share one pattern: clear the pending started intents, act, then fetch or lay out what
 * resulted. The last two tests call the appmain module service directly through a callback
 * adapter, and the @After hook empties the shared collections so later tests start from the same
 * data.
 */
package com.dallelix.insurance.run;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallelix.insurance.R;
import com.dallelix.insurance.appbase.AppConfig;
import com.dallelix.insurance.appbase.HQAppManager;
import com.dallelix.insurance.modulebase.ModuleLifecycle;
import com.dallelix.insurance.modules.appmain.activity.MainActivity;
import com.dallelix.insurance.modules.appmain.api.AppMainService;
import com.dallelix.insurance.modules.appmain.jsonbean.MessagesData;
import com.dallelix.insurance.modules.mydata.activity.mine.MineFragment;
import com.alibaba.sdk.android.push.MessageReceiver;
import com.dallelix.insurance.modules.appmain.activity.FeedbackActivity;
import com.dallelix.insurance.modules.appmain.activity.MessageActivity;
import com.dallelix.insurance.modules.appmain.activity.VersionActivity;
import com.dallelix.insurance.modules.appmain.activity.adapter.BaseRecyclerAdapter;
import com.dallelix.insurance.modules.appmain.activity.webview.WebViewActivity;
import com.dallelix.insurance.modules.usercenter.activity.LoginActivity;
import com.dallelix.insurance.modules.usercenter.activity.VersionDetailActivity;
import com.dallelix.insurance.modules.usercenter.activity.VersionHistoryActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.BackendState;

/** Messages, feedback, version history, push binding and crash reports, as a logged-in agent uses them. */
@RunWith(RobolectricTestRunner.class)
public class InfoJobsTest {

    /**
     * Every call reads Backend.server().state again; the synchronized blocks in this class all
     * lock on the object it returns.
     */
    private static BackendState state() {
        return Backend.server().state;
    }

    @After
    public void clearInfoState() {
        // Clearing under the same lock keeps it from interleaving with seeding done under that
        // lock.
        synchronized (state()) {
            state().messages.clear();
            state().feedbacks.clear();
            state().uploads.clear();
            state().crashLogs.clear();
            state().pushBindings.clear();
            // Versions are trimmed rather than cleared: only the entry whose version equals
            // "1.0.0" stays, so the 0.9.0 entry added by aboutShowsVersionHistoryAndDetail is
            // removed while the 1.0.0 entry remains.
            state().versions.removeIf(v -> !v.version.equals("1.0.0"));
        }
    }

    private static FragmentActivity loginToMain() throws Exception {
        // Every test here runs as this agent, so the server keys such as messages.get("A1001") and
        // pushBindings.get("A1001") refer to this login.
        return AppRun.logIn("A1001", "abc12345");
    }

    /** Taps a view and brings up the activity it started (skipping any other screens started meanwhile). */
    private static Activity tapAndOpen(View view, Class<? extends Activity> expected) throws Exception {
        // Intents left from earlier steps, such as those started during login, are dropped, so
        // AppRun.next only sees what this click starts.
        shadowOf(AppRun.app()).clearNextStartedActivities();
        view.performClick();
        return AppRun.next(expected);
    }

    /** Shows the main screen's Mine tab and taps one of its rows. */
    private static Activity openFromMine(FragmentActivity main, int row, Class<? extends Activity> screen) throws Exception {
        // Idling after the tab click lets the tab switch run, so the fragment looked up by its
        // class-name tag has a view to search for the row.
        main.findViewById(R.id.tab_mine).performClick();
        AppRun.idle();
        return tapAndOpen(main.getSupportFragmentManager().findFragmentByTag(MineFragment.class.getName()).getView().findViewById(row), screen);
    }

    private static RecyclerView shownList(Activity activity, int id) throws InterruptedException {
        RecyclerView list = activity.findViewById(id);
        // List data arrives asynchronously from the stub server, so this waits up to 10 s for an
        // adapter holding at least one item before laying the list out.
        assertTrue(AppRun.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0, 10000));
        // Without an explicit layout no rows would be attached, and getChildAt or
        // findViewHolderForAdapterPosition would find nothing.
        layOut(list);
        return list;
    }

    private static void layOut(View view) {
        // Measuring and laying out at exactly 1080×1920 makes the RecyclerView bind and attach the
        // rows that fit in that area.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    @Test
    public void messagesListMarkReadAndOpenDetail() throws Exception {
        long now = System.currentTimeMillis();
        synchronized (state()) {
            // This message is three days old (3 × 86,400,000 ms before now) and the next one is
            // current, so the newest-first list puts "活动通知" at child 0.
            state().addMessage("A1001", "1", "保单已生效", now - 3 * 86400000L, "notice");
            state().addMessage("A1001", "2", "活动通知", now, "activity");
        }
        FragmentActivity main = loginToMain();
        Activity messages = tapAndOpen(main.findViewById(R.id.home_title_img), MessageActivity.class);
        RecyclerView list = shownList(messages, R.id.item_remove_recyclerview);
        assertEquals(2, ((BaseRecyclerAdapter<?>) list.getAdapter()).getItems().size());
        View first = list.getChildAt(0);
        assertEquals("活动通知", ((TextView) first.findViewById(R.id.tv_msgDesc)).getText().toString());
        // A visible iv_doc marks the row as unread; once the message is read it turns GONE.
        assertTrue(first.findViewById(R.id.iv_doc).getVisibility() == View.VISIBLE);

        first.performClick();
        // The click marks the message read on the server, so the unread count drops from 2 to 1.
        assertTrue(AppRun.waitFor(() -> state().unreadCount("A1001") == 1, 10000));
        Intent web = shadowOf(AppRun.app()).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        String id = state().messages.get("A1001").get(0).id;
        // The URL path follows the message's type, "activity" here, and carries the message id as
        // a query parameter.
        assertEquals(AppConfig.getWebUrl() + "/activity?id=" + id, web.getStringExtra("url"));
        assertTrue(AppRun.webPage(web).contains("<title>活动通知</title>"));
        // The message at index 0 of the server list is the one that was tapped, and its read flag
        // is now set.
        assertTrue(state().messages.get("A1001").get(0).read);
        assertTrue(AppRun.waitFor(() -> {
            // Laying out again on each poll makes the list rebind, so the row can show the updated
            // read state.
            layOut(list);
            return list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_doc).getVisibility() == View.GONE;
        }, 5000));
    }

    @Test
    public void feedbackUploadsImagesAndSendsTheirUrls() throws Exception {
        FragmentActivity main = loginToMain();
        Activity feedback = openFromMine(main, R.id.my_idea, FeedbackActivity.class);
        ((EditText) feedback.findViewById(R.id.feedback_value)).setText("希望增加夜间模式");
        LinearLayout slots = feedback.findViewById(R.id.feedbackStr);
        slots.getChildAt(0).findViewById(R.id.imageview).performClick();
        // Tapping the first slot starts the image picker for a result, and that intent is answered
        // below.
        Intent picker = shadowOf(feedback).getNextStartedActivityForResult().intent;
        assertEquals("com.dallelix.insurance.imageselect.all", picker.getAction());
        // The picker is asked for up to 5 images, which matches the "/5" in the counter text.
        assertEquals(5, picker.getIntExtra("image_max_count", 0));
        ArrayList<String> files = new ArrayList<>();
        for (String name : new String[]{"a.png", "b.png"}) {
            File file = new File(AppRun.app().getCacheDir(), name);
            // Each file gets distinct content, so each upload can be matched to its source file.
            Files.write(file.toPath(), ("image " + name).getBytes("UTF-8"));
            files.add(file.getPath());
        }
        // The picker's reply carries the chosen file paths in the "file" string list.
        shadowOf(feedback).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("file", files));
        assertEquals("上传图片(2/5)", ((TextView) feedback.findViewById(R.id.imageText)).getText().toString());
        AppRun.idle();

        feedback.findViewById(R.id.feedback_submit).performClick();
        // This waits up to 15 s, because the images are uploaded before the feedback is stored and
        // the form is reset to 0/5 afterwards.
        assertTrue(AppRun.waitFor(() -> !state().feedbacks.isEmpty()
                && ((TextView) feedback.findViewById(R.id.imageText)).getText().toString().equals("上传图片(0/5)"), 15000));
        BackendState.Feedback sent = state().feedbacks.get(0);
        assertEquals("希望增加夜间模式", sent.detail);
        assertEquals(2, sent.images.size());
        ArrayList<String> contents = new ArrayList<>();
        for (String url : sent.images) {
            // Each image URL in the stored feedback is a key into uploads, which holds the bytes
            // the server received.
            contents.add(new String(state().uploads.get(url), "UTF-8"));
        }
        // Sorting removes any dependence on the order in which the URLs were sent.
        contents.sort(null);
        assertEquals("[image a.png, image b.png]", contents.toString());
        // the form is emptied for the next feedback
        assertEquals("", ((EditText) feedback.findViewById(R.id.feedback_value)).getText().toString());
        assertEquals("上传图片(0/5)", ((TextView) feedback.findViewById(R.id.imageText)).getText().toString());
    }

    @Test
    public void aboutShowsVersionHistoryAndDetail() throws Exception {
        synchronized (state()) {
            // older than the installed 1.0.0, so no forced update stands in the way
            BackendState.Version v = new BackendState.Version("0.9.0", "试运行版本", "/download/app-0.9.0.apk");
            // Set in ISO form here, the date is shown as "2024年03月05日" on the history row.
            v.date = "2024-03-05";
            // This single file is the one image the detail screen lists below.
            v.files.add("/files/0.9.0-intro.png");
            state().versions.add(v);
        }
        FragmentActivity main = loginToMain();
        Activity about = openFromMine(main, R.id.my_version, VersionActivity.class);
        TextView version = about.findViewById(R.id.my_app_version);
        // The About screen shows the installed package's versionName.
        assertEquals(AppRun.app().getPackageManager().getPackageInfo(AppRun.app().getPackageName(), 0).versionName, version.getText().toString());

        Activity history = tapAndOpen(version, VersionHistoryActivity.class);
        RecyclerView list = shownList(history, R.id.recyclerView);
        // Two items are listed: the remaining 1.0.0 entry and the 0.9.0 entry added above, newest
        // first.
        assertEquals(2, list.getAdapter().getItemCount());
        View newest = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("首个版本", ((TextView) newest.findViewById(R.id.version_message)).getText().toString());
        // The newest row hides its detail link, while the older row's link is tapped below.
        assertEquals(View.GONE, newest.findViewById(R.id.detail).getVisibility());
        View older = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("2024年03月05日", ((TextView) older.findViewById(R.id.version_date)).getText().toString());

        Activity detail = tapAndOpen(older.findViewById(R.id.detail), VersionDetailActivity.class);
        RecyclerView images = shownList(detail, R.id.recyclerView);
        assertEquals(1, images.getAdapter().getItemCount());
    }

    @Test
    public void pushBindsTheAccountAndOpensTheNotifiedPage() throws Exception {
        BackendState.Message message;
        synchronized (state()) {
            // Type "policy" selects the /policy page used for the notification target below.
            message = state().addMessage("A1001", "1", "新保单待确认", System.currentTimeMillis(), "policy");
        }
        loginToMain();
        // Push binding happens asynchronously after login and is keyed by job number.
        assertTrue(AppRun.waitFor(() -> state().pushBindings.containsKey("A1001"), 10000));
        // the phone's IMEI (TestAppBaseApplication)
        assertEquals("865123040012345", state().pushBindings.get("A1001"));

        String page = AppConfig.getWebUrl() + "/policy?id=" + message.id;
        // The broadcast imitates the push SDK's notification-opened intent; extraMap is JSON
        // holding the message ids, the webview action and the page URL to open.
        Intent opened = new Intent(MessageReceiver.ACTION_NOTIFICATION_OPENED)
                .putExtra("title", "新保单待确认").putExtra("summary", "")
                .putExtra("extraMap", "{\"ids\":\"" + message.id + "\",\"action\":\"com.dallelix.insurance.webview\",\"value\":\"" + page + "\"}");
        // All already-started intents are drained, so the next one read is the one the broadcast
        // causes.
        while (shadowOf(AppRun.app()).getNextStartedActivity() != null) {
            // drop the screens started before the notification
        }
        AppRun.app().sendBroadcast(opened);
        AppRun.idle();
        Intent web = shadowOf(AppRun.app()).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(page, web.getStringExtra("url"));
        assertTrue(AppRun.webPage(web).contains("<title>新保单待确认</title>"));
        // Opening the notification marks the message read using the ids in extraMap.
        assertTrue(AppRun.waitFor(() -> message.read, 10000));
    }

    @Test
    public void crashFoundAtStartIsSentToTheServer() throws Exception {
        FragmentActivity main = loginToMain();
        // the app's crash handler, installed by the main screen, records a crash on any thread
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("boom in worker");
        });
        // join waits until the thread has died, so the uncaught exception has reached the handler
        // before the screen restarts.
        crashing.start();
        crashing.join();
        // the next start of the main screen (the crashed one is gone) finds the report and sends it
        main.finish();
        // A fresh start of MainActivity is what finds the stored report and uploads it.
        AppRun.start(new Intent(AppRun.app(), MainActivity.class));
        assertTrue(AppRun.waitFor(() -> !state().crashLogs.isEmpty(), 10000));
        assertTrue(state().crashLogs.get(0).text.contains("boom in worker"));
        // The report is stored with the logged-in agent's job number.
        assertEquals("A1001", state().crashLogs.get(0).jobNo);
    }

    @Test
    public void messagePagesFollowTheServerPaging() throws Exception {
        synchronized (state()) {
            for (int i = 0; i < 25; i++) {
                // The 25 messages get timestamps 0 to 24,000 ms and titles 第0条 to 第24条.
                state().addMessage("A1001", "1", "第" + i + "条", 1000L * i, "notice");
            }
        }
        loginToMain();
        AppMainService service = (AppMainService) HQAppManager.getModuleDataControl("appmain");
        MessagesData[] pages = new MessagesData[3];
        for (int page = 0; page < 3; page++) {
            final int p = page;
            // The page size is 10 and the page index is zero-based; each fetch is awaited before
            // the next starts, and the final copy p lets the lambda store into its own slot.
            service.fetchMessages(10, page, callback((data, code) -> pages[p] = (MessagesData) data));
            assertTrue(AppRun.waitFor(() -> pages[p] != null, 10000));
        }
        // 25 messages in pages of 10 give 10, 10 and 5 items, with 3 pages in total and only the
        // third marked as the last.
        assertEquals(10, pages[0].getMessageData().size());
        assertFalse(pages[0].isLastPage());
        assertEquals(1, pages[1].getPageIndex());
        assertFalse(pages[1].isLastPage());
        assertEquals(5, pages[2].getMessageData().size());
        assertTrue(pages[2].isLastPage());
        assertEquals(3, pages[2].getPageTotal());
        // The newest message (timestamp 24,000) comes first on page 0.
        assertEquals("第24条", pages[0].getMessageData().get(0).getTitle());
    }

    @Test
    public void markingReadSendsEveryIdGiven() throws Exception {
        BackendState.Message a;
        BackendState.Message b;
        synchronized (state()) {
            a = state().addMessage("A1001", "1", "一", 1L, "notice");
            b = state().addMessage("A1001", "1", "二", 2L, "notice");
        }
        loginToMain();
        AppMainService service = (AppMainService) HQAppManager.getModuleDataControl("appmain");
        // -100 is a sentinel the wait loop watches for; the callback overwrites it with the real
        // result code.
        int[] codes = {-100};
        // Message ids are joined with ":" into a single argument.
        service.markMessagesRead(a.id + ":" + b.id, callback((data, code) -> codes[0] = code));
        assertTrue(AppRun.waitFor(() -> codes[0] != -100, 10000));
        // A code of 0 reports success, and both messages are then read on the server.
        assertEquals(0, codes[0]);
        assertTrue(a.read && b.read);
        assertEquals(0, state().unreadCount("A1001"));
    }

    /**
     * Adapts a module callback to a lambda: isCancelled always answers false, and onResult passes
     * on only data and errorCode, dropping errorMsg and param.
     */
    private static ModuleLifecycle.ModuleResultCallback callback(java.util.function.ObjIntConsumer<Object> onResult) {
        return new ModuleLifecycle.ModuleResultCallback() {
            @Override
            public boolean isCancelled() {
                return false;
            }

            @Override
            public void onResult(int errorCode, String errorMsg, Object data, Object param) {
                onResult.accept(data, errorCode);
            }
        };
    }
}
