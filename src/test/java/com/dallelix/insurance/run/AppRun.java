package com.dallelix.insurance.run;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dallelix.insurance.R;
import com.dallelix.insurance.modules.appmain.activity.MainActivity;
import com.dallelix.insurance.modules.usercenter.activity.LoginActivity;
import com.dallelix.insurance.webview.ZAWebView;

import com.tbruyelle.rxpermissions.PermissionRequestActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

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

    /** The activities brought up and still running, oldest first, as one task's back stack. */
    private static final List<ActivityController<? extends Activity>> TASK = new ArrayList<>();

    /** The intents the app sent, by the activity each brought up. */
    private static final Map<Activity, Intent> SENT = new WeakHashMap<>();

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

    /**
     * Brings up the activity the intent names. As Android does, a singleTask activity that is
     * running (or a singleTop one at the top, or under CLEAR_TOP) is reused: the activities above
     * it close and it gets the intent through onNewIntent.
     */
    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        int mode = app().getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode;
        TASK.removeIf(c -> c.get().getApplication() != app() || c.get().isFinishing() || c.get().isDestroyed());
        for (int i = TASK.size() - 1; i >= 0; i--) {
            boolean top = i == TASK.size() - 1 || (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0;
            if (TASK.get(i).get().getClass() == cls && (mode == ActivityInfo.LAUNCH_SINGLE_TASK
                    || mode == ActivityInfo.LAUNCH_SINGLE_TOP && top)) {
                while (TASK.size() > i + 1) {
                    TASK.remove(TASK.size() - 1).get().finish();
                }
                return TASK.get(i).newIntent(intent).get();
            }
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        TASK.add(controller);
        return controller.get();
    }

    /** The next activity the app started, brought up; null if none was started. */
    public static Activity next() throws Exception {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        return intent == null || resolved(intent).getComponent() == null ? null : started(intent);
    }

    /** The intent, an implicit one as a copy given the activity of this app that takes it, as Android resolves it. */
    public static Intent resolved(Intent intent) {
        ResolveInfo target = intent.getComponent() != null ? null : app().getPackageManager().resolveActivity(intent, 0);
        return target == null ? intent : new Intent(intent).setClassName(target.activityInfo.packageName, target.activityInfo.name);
    }

    /** Brings up the next started activity of that class, passing over others started meanwhile. */
    public static Activity next(Class<? extends Activity> screen) throws Exception {
        Intent[] found = {null};
        if (!waitFor(() -> {
            Intent intent;
            while (found[0] == null && (intent = shadowOf(app()).getNextStartedActivity()) != null) {
                Intent target = resolved(intent);
                found[0] = target.getComponent() != null && target.getComponent().getClassName().equals(screen.getName()) ? intent : null;
            }
            return found[0] != null;
        }, 10000)) {
            throw new AssertionError("not started: " + screen.getName());
        }
        return started(found[0]);
    }

    /**
     * Brings up what the app's intent starts, remembering the intent as the app sent it (for its
     * result); one sent with FLAG_ACTIVITY_FORWARD_RESULT answers the screen its starter would have.
     */
    private static Activity started(Intent sent) throws Exception {
        Activity starter = TASK.isEmpty() ? null : TASK.get(TASK.size() - 1).get();
        Activity activity = start(resolved(sent));
        SENT.put(activity, (sent.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0 && starter != null
                ? SENT.getOrDefault(starter, starter.getIntent()) : sent);
        return activity;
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

    /**
     * Brings up the web screen the intent opens and answers the page its web view loads, as the
     * server sends it (Robolectric's WebView itself fetches nothing).
     */
    public static String webPage(Intent web) throws Exception {
        return shownPage(start(web));
    }

    /** The page the web screen's web view loaded, as the server sends it. */
    public static String shownPage(Activity web) throws Exception {
        ZAWebView view = web.findViewById(R.id.webview);
        if (!waitFor(() -> view.getUrl() != null, 10000)) {
            throw new AssertionError("the web view loads no page");
        }
        // sent as a browser sends it, with non-ASCII characters percent-encoded
        URL url = new URL(view.getUrl());
        URL ascii = new URL(new URI(url.getProtocol(), url.getAuthority(), url.getPath(), url.getQuery(), null).toASCIIString());
        HttpURLConnection page = (HttpURLConnection) ascii.openConnection();
        if (page.getResponseCode() != 200) {
            throw new AssertionError(view.getUrl() + " answered " + page.getResponseCode());
        }
        try (InputStream in = page.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The result of a screen that finished goes back to the screen that started it for a result, as Android hands it. */
    public static void returnResult(Activity finished, Activity caller) {
        shadowOf(caller).receiveResult(SENT.getOrDefault(finished, finished.getIntent()), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        idle();
    }

    /** The web view (the system one inside the app's X5 view) of a web screen. */
    public static android.webkit.WebView webView(Activity web) {
        return (android.webkit.WebView) ((ZAWebView) web.findViewById(R.id.webview)).getView();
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

    /** The views of that class under root, root included, in layout order. */
    public static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    /** The first shown text on the screen that holds these words; null if none. */
    public static TextView text(Activity activity, String words) {
        for (TextView tv : find(activity.getWindow().getDecorView(), TextView.class)) {
            if (tv.isShown() && tv.getText().toString().contains(words)) {
                return tv;
            }
        }
        return null;
    }

    /** Taps the shown text with these words as a user would: on it, or on what around it takes the tap. */
    public static void tapText(Activity activity, String words) {
        View v = text(activity, words);
        if (v == null) {
            throw new AssertionError("no " + words + " on " + activity.getClass().getSimpleName());
        }
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    /** The words of the last toast the app showed; null if none. */
    public static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : toast.getView() instanceof TextView ? ((TextView) toast.getView()).getText().toString()
                : ShadowToast.getTextOfLatestToast();
    }

    /** Taps the words and brings up the screen of that class the tap starts. */
    public static Activity tapAndOpen(Activity on, String words, Class<? extends Activity> screen) throws Exception {
        shadowOf(app()).clearNextStartedActivities();
        tapText(on, words);
        return next(screen);
    }

    /** Taps an item (an icon or a word) of the action bar's left or right panel (R.id.action_panel_left/right). */
    public static void tapActionBarItem(Activity on, int panel, int index) {
        ((ViewGroup) on.findViewById(panel)).getChildAt(index).findViewById(R.id.panel_item).performClick();
    }

    /** The next screen the app started (taps reach the app a moment later: most go through a 1 s throttle); null if none in 5 s. */
    public static Intent started() throws InterruptedException {
        waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null, 5000);
        return shadowOf(app()).getNextStartedActivity();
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

    /** Draws a frame of the screen, as a device does (Robolectric draws none); views that lay out while drawing do so. */
    public static Bitmap frame(Activity activity) {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static void screenshot(Activity activity, File file) throws Exception {
        // a first frame starts the images' fade-in, which a frame half a second later shows done
        frame(activity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Bitmap bitmap = frame(activity);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
