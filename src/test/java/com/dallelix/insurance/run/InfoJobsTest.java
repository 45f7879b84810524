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

    private static BackendState state() {
        return Backend.server().state;
    }

    @After
    public void clearInfoState() {
        synchronized (state()) {
            state().messages.clear();
            state().feedbacks.clear();
            state().uploads.clear();
            state().crashLogs.clear();
            state().pushBindings.clear();
            state().versions.removeIf(v -> !v.version.equals("1.0.0"));
        }
    }

    /** Logs A1001 in through the login screen, as LoginTest does, and brings up the main screen. */
    private static FragmentActivity loginToMain() throws Exception {
        shadowOf(AppRun.app()).grantPermissions(AppRun.STARTUP_PERMISSIONS);
        Activity login = AppRun.start(new Intent(AppRun.app(), LoginActivity.class).putExtra("type", 1));
        ((EditText) login.findViewById(R.id.etjobnumber)).setText("A1001");
        ((EditText) login.findViewById(R.id.etPassWord)).setText("abc12345");
        login.findViewById(R.id.tv_login).performClick();
        assertTrue(AppRun.waitFor(() -> shadowOf(AppRun.app()).peekNextStartedActivity() != null, 10000));
        FragmentActivity main = (FragmentActivity) AppRun.next();
        assertTrue(AppRun.waitFor(() -> !main.getSupportFragmentManager().getFragments().isEmpty(), 10000));
        return main;
    }

    /** Taps a view and brings up the activity it started (skipping any other screens started meanwhile). */
    private static Activity tapAndOpen(View view, Class<? extends Activity> expected) throws Exception {
        while (shadowOf(AppRun.app()).getNextStartedActivity() != null) {
            // drop what was started before the tap
        }
        view.performClick();
        AppRun.idle();
        Intent started;
        while ((started = shadowOf(AppRun.app()).getNextStartedActivity()) != null) {
            if (started.getComponent() != null && started.getComponent().getClassName().equals(expected.getName())) {
                return AppRun.start(started);
            }
        }
        throw new AssertionError("not started: " + expected.getName());
    }

    private static View mineEntry(FragmentActivity main, int id) throws Exception {
        main.findViewById(R.id.tab_mine).performClick();
        assertTrue(AppRun.waitFor(() -> main.findViewById(id) != null && main.findViewById(id).isShown(), 10000));
        return main.findViewById(id);
    }

    private static RecyclerView shownList(Activity activity, int id) throws InterruptedException {
        RecyclerView list = activity.findViewById(id);
        assertTrue(AppRun.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0, 10000));
        layOut(list);
        return list;
    }

    private static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    @Test
    public void messagesListMarkReadAndOpenDetail() throws Exception {
        long now = System.currentTimeMillis();
        synchronized (state()) {
            state().addMessage("A1001", "1", "保单已生效", now - 3 * 86400000L, "notice");
            state().addMessage("A1001", "2", "活动通知", now, "activity");
        }
        FragmentActivity main = loginToMain();
        Activity messages = tapAndOpen(main.findViewById(R.id.home_title_img), MessageActivity.class);
        RecyclerView list = shownList(messages, R.id.item_remove_recyclerview);
        assertEquals(2, ((BaseRecyclerAdapter<?>) list.getAdapter()).getItems().size());
        View first = list.getChildAt(0);
        assertEquals("活动通知", ((TextView) first.findViewById(R.id.tv_msgDesc)).getText().toString());
        assertTrue(first.findViewById(R.id.iv_doc).getVisibility() == View.VISIBLE);

        first.performClick();
        assertTrue(AppRun.waitFor(() -> state().unreadCount("A1001") == 1, 10000));
        Intent web = shadowOf(AppRun.app()).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        String id = state().messages.get("A1001").get(0).id;
        assertEquals(AppConfig.getWebUrl() + "/activity?id=" + id, web.getStringExtra("url"));
        assertTrue(state().messages.get("A1001").get(0).read);
        assertTrue(AppRun.waitFor(() -> {
            layOut(list);
            return list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_doc).getVisibility() == View.GONE;
        }, 5000));
    }
}
