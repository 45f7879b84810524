package com.dallelix.insurance.run;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;

import com.dallelix.insurance.R;
import com.dallelix.insurance.modules.appmain.activity.MainActivity;
import com.dallelix.insurance.modules.appmain.activity.home.HomeFragment;
import com.dallelix.insurance.modules.usercenter.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** From the login screen to the main screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void loginOpensMainWithItsTabs() throws Exception {
        // granted at the splash, as in StartTest
        shadowOf(AppRun.app()).grantPermissions(AppRun.STARTUP_PERMISSIONS);
        Activity login = AppRun.start(new Intent(AppRun.app(), LoginActivity.class).putExtra("type", 1));
        ((EditText) login.findViewById(R.id.etjobnumber)).setText("A1001");
        ((EditText) login.findViewById(R.id.etPassWord)).setText("abc12345");
        login.findViewById(R.id.tv_login).performClick();
        assertTrue(AppRun.waitFor(() -> shadowOf(AppRun.app()).peekNextStartedActivity() != null, 10000));
        assertEquals(MainActivity.class.getName(), shadowOf(AppRun.app()).peekNextStartedActivity().getComponent().getClassName());

        FragmentActivity main = (FragmentActivity) AppRun.next();
        assertTrue(AppRun.waitFor(() -> !main.getSupportFragmentManager().getFragments().isEmpty(), 10000));
        for (int tab : new int[]{R.id.tab_home, R.id.tab_attendance, R.id.tab_study, R.id.tab_mine}) {
            assertTrue(main.findViewById(tab).isShown());
        }
        assertTrue(main.getSupportFragmentManager().getFragments().get(0) instanceof HomeFragment);
    }
}
