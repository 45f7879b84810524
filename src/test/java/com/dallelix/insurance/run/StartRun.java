package com.dallelix.insurance.run;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.dallelix.insurance.R;
import com.dallelix.insurance.modules.appmain.activity.MainActivity;
import com.dallelix.insurance.modules.mydata.activity.MainSignActivity;
import com.dallelix.insurance.modules.usercenter.activity.LoginActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command's run (see Launcher): the app from its launcher against the stubs/ server,
 * allowing the permissions it asks for, logging in and signing in for the day; each screen it reaches is printed and saved as a PNG in
 * target/screens (or -Dscreens.dir).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRun {

    private int shot;

    private void show(Activity activity) throws Exception {
        File file = new File(System.getProperty("screens.dir", "target/screens"),
                String.format("%02d-%s.png", ++shot, activity.getClass().getSimpleName()));
        AppRun.screenshot(activity, file);
        System.out.println("screen: " + activity.getClass().getName() + " -> " + file.getPath());
    }

    @Test
    public void run() throws Exception {
        System.out.println("stub server: " + Backend.address());
        Activity activity = AppRun.launch();
        Activity main = null;
        show(activity);
        AppRun.answerPermissions(true);
        for (int screens = 0; screens < 10; screens++) {
            boolean moved = AppRun.waitFor(() -> shadowOf(AppRun.app()).peekNextStartedActivity() != null
                    || ShadowDialog.getLatestDialog() != null, 15000);
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("dialog: " + dialog.getClass().getName() + " over " + activity.getClass().getName());
                show(activity);
                return;
            }
            if (!moved) {
                return;
            }
            activity = AppRun.next();
            AppRun.waitFor(() -> false, 4000);
            show(activity);
            if (activity instanceof MainActivity) {
                main = activity;
            } else if (activity instanceof MainSignActivity) {
                // signs in for today and closes the prompt, whose result goes back to the main screen
                activity.findViewById(R.id.sign_m).performClick();
                View close = activity.findViewById(R.id.close_m);
                AppRun.waitFor(close::isShown, 10000);
                show(activity);
                close.performClick();
                AppRun.returnResult(activity, main);
            } else if (activity instanceof LoginActivity) {
                // logs in as an agent the server knows (-Dlogin.user, -Dlogin.password)
                ((EditText) activity.findViewById(R.id.etjobnumber)).setText(System.getProperty("login.user", "A1001"));
                ((EditText) activity.findViewById(R.id.etPassWord)).setText(System.getProperty("login.password", "abc12345"));
                activity.findViewById(R.id.tv_login).performClick();
            }
        }
    }
}
