/*
 * Robolectric tests that launch the app through AppRun against the shared Backend stub server,
 * answer the splash screen's permission request, then check the toast, the next started activity
 * or the dialog it leads to. The server state is shared by all tests, so a version one test adds
 * is removed again after each test while holding the state's lock.
 */
package com.dallelix.insurance.run;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dallelix.insurance.R;
import com.dallelix.insurance.modules.appmain.activity.AppStartScreenActivity;
import com.dallelix.insurance.modules.usercenter.activity.LoginActivity;
import com.dallelix.insurance.widget.dialog.VersionUpdateDialog;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.BackendState;

/** The start: splash, its permissions and version check, then the login screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Runs after every test, so a newer version added by one test cannot trigger the update dialog
     * in a later one; only "1.0.0" entries survive.
     */
    @After
    public void dropAddedVersions() {
        BackendState state = Backend.server().state;
        // Locks the shared state, as the other writes to it in these tests do, so the list is not
        // changed while another thread uses it.
        synchronized (state) {
            state.versions.removeIf(v -> !v.version.equals("1.0.0"));
        }
    }

    @Test
    public void deniedPermissionsCloseTheSplash() throws Exception {
        Activity splash = AppRun.launch();
        assertTrue(splash instanceof AppStartScreenActivity);
        // With permissions denied, the splash shows the read-permission toast and finishes instead
        // of moving on.
        AppRun.answerPermissions(false);
        assertEquals(splash.getString(R.string.read_permission_failed),
                ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void grantedPermissionsLeadToLoginAfterThreeSeconds() throws Exception {
        Activity splash = AppRun.launch();
        AppRun.answerPermissions(true);
        // Idling 2800 ms of the main looper must start nothing, so the move to login cannot come
        // before about three seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2800));
        assertNull(shadowOf(AppRun.app()).peekNextStartedActivity());

        assertTrue(AppRun.waitFor(() -> shadowOf(AppRun.app()).peekNextStartedActivity() != null, 10000));
        Intent next = shadowOf(AppRun.app()).peekNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The login screen gets the "type" extra 1; -1 is only the fallback used when the extra is
        // missing.
        assertEquals(1, next.getIntExtra("type", -1));
        assertTrue(splash.isFinishing());

        Activity login = AppRun.next();
        assertEquals(View.VISIBLE, login.findViewById(R.id.etjobnumber).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.etPassWord).getVisibility());
        assertTrue(login.findViewById(R.id.tv_switch).isShown());
    }

    @Test
    public void newerVersionOnTheServerForcesTheUpdate() throws Exception {
        BackendState state = Backend.server().state;
        synchronized (state) {
            // Adds a version above the seeded "1.0.0", which the start's version check reads.
            state.versions.add(new BackendState.Version("1.2.0", "修复了签到问题", "/download/app-1.2.0.apk"));
        }
        AppRun.launch();
        AppRun.answerPermissions(true);
        assertTrue(AppRun.waitFor(() -> ShadowDialog.getLatestDialog() instanceof VersionUpdateDialog, 10000));

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("修复了签到问题", ((TextView) dialog.findViewById(R.id.explains)).getText().toString());
        assertTrue(((TextView) dialog.findViewById(R.id.version_name)).getText().toString().contains("1.2.0"));
        // Back does not close the update dialog, and no screen starts within a second, so the
        // update blocks the way to login.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        assertFalse(AppRun.waitFor(() -> shadowOf(AppRun.app()).peekNextStartedActivity() != null, 1000));
    }
}
