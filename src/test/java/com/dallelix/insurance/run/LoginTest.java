/*
 * Logs in as the demo agent and checks that the main screen shows its four tabs, with the home
 * fragment first.
 */
package com.dallelix.insurance.run;

import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;

import com.dallelix.insurance.R;
import com.dallelix.insurance.modules.appmain.activity.home.HomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** From the login screen to the main screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void loginOpensMainWithItsTabs() throws Exception {
        FragmentActivity main = AppRun.logIn("A1001", "abc12345");
        for (int tab : new int[]{R.id.tab_home, R.id.tab_attendance, R.id.tab_study, R.id.tab_mine}) {
            assertTrue(main.findViewById(tab).isShown());
        }
        // Index 0 is the first fragment in the support manager's list, and it must be the home
        // tab's fragment.
        assertTrue(main.getSupportFragmentManager().getFragments().get(0) instanceof HomeFragment);
    }
}
