package com.dallelix.insurance.run;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;

import com.dallelix.insurance.R;
import com.dallelix.insurance.modules.appmain.activity.MainActivity;
import com.dallelix.insurance.modules.usercenter.activity.LoginActivity;

import com.tbruyelle.rxpermissions.PermissionRequestActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * Drives the app as Android would under Robolectric: starts the manifest's launcher activity,
 * answers permission prompts as a user would, lets time pass on the main looper while requests
 * to the stubs/ server finish, and follows the activities the app starts.
 */
public final class AppRun {

    /** What the splash asks for. */
    public static final String[] STARTUP_PERMISSIONS = {
            android.Manifest.permission.READ_PHONE_STATE,
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            android.Manifest.permission.ACCESS_FINE_LOCATION,
            android.Manifest.permission.CAMERA};

    private AppRun() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The activity the manifest names as launcher, created, started and resumed. */
    public static Activity launch() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
        String name = app().getPackageManager().queryIntentActivities(main, 0).get(0).activityInfo.name;
        main.setClassName(app(), name);
        return start(main);
    }

    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The next activity the app started, brought up; null if none was started. */
    public static Activity next() throws Exception {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        return intent == null || intent.getComponent() == null ? null : start(intent);
    }

    /** Brings up the next started activity of that class, passing over others started meanwhile. */
    public static Activity next(Class<? extends Activity> screen) throws Exception {
        Intent[] found = {null};
        if (!waitFor(() -> {
            Intent intent;
            while (found[0] == null && (intent = shadowOf(app()).getNextStartedActivity()) != null) {
                found[0] = intent.getComponent() != null && intent.getComponent().getClassName().equals(screen.getName()) ? intent : null;
            }
            return found[0] != null;
        }, 10000)) {
            throw new AssertionError("not started: " + screen.getName());
        }
        return start(found[0]);
    }

    /**
     * Logs in on a new login screen with the form, as a user whose permissions were granted at the
     * splash, and brings up the main screen once its first tab is there.
     */
    public static FragmentActivity logIn(String jobNo, String password) throws Exception {
        shadowOf(app()).grantPermissions(STARTUP_PERMISSIONS);
        Activity login = start(new Intent(app(), LoginActivity.class).putExtra("type", 1));
        ((EditText) login.findViewById(R.id.etjobnumber)).setText(jobNo);
        ((EditText) login.findViewById(R.id.etPassWord)).setText(password);
        login.findViewById(R.id.tv_login).performClick();
        FragmentActivity main = (FragmentActivity) next(MainActivity.class);
        if (!waitFor(() -> !main.getSupportFragmentManager().getFragments().isEmpty(), 10000)) {
            throw new AssertionError("the main screen shows no tab");
        }
        return main;
    }

    /** Answers the permission prompt the app raised, as a user tapping allow or deny. */
    public static void answerPermissions(boolean allow) throws Exception {
        Activity prompt = next();
        if (!(prompt instanceof PermissionRequestActivity)) {
            throw new AssertionError("no permission prompt, got " + prompt);
        }
        // the platform's own permission screen, which Robolectric records as started
        Intent platform = shadowOf(app()).peekNextStartedActivity();
        if (platform != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(platform.getAction())) {
            shadowOf(app()).getNextStartedActivity();
        }
        ShadowActivity.PermissionsRequest request = shadowOf(prompt).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        if (allow) {
            shadowOf(app()).grantPermissions(request.requestedPermissions);
        }
        prompt.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        idle();
    }

    /** Runs what is due on the main looper now. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets time pass, on the main looper and (for timers and requests on other threads) in real time, until the condition holds; false on timeout. */
    public static boolean waitFor(BooleanSupplier condition, long maxMillis) throws InterruptedException {
        long waited = 0;
        while (!condition.getAsBoolean()) {
            if (waited >= maxMillis) {
                return false;
            }
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            waited += 100;
        }
        return true;
    }

    public static void screenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
