/*
 * Drives the login, captcha, token auto-login, logout and password flows through the app's screens
 * under Robolectric, against the stub backend. Each test checks the toast shown, the next started
 * intent, and the server's sessions, SMS codes, captchas and accounts. Setup grants the startup
 * permissions and clears the stored token each time, because the profile outlives a single test.
 * The tests read the codes the app was sent from the server state and type them back into the
 * forms. Helpers open the login screen, fill and submit it, and walk the Mine tab. Two further
 * tests call TextUtil's password and mobile checks directly.
 */
package com.dallelix.insurance.run;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallelix.insurance.R;
import com.dallelix.insurance.appbase.HQAppManager;
import com.dallelix.insurance.modules.appmain.activity.MainActivity;
import com.dallelix.insurance.modules.mydata.activity.MyDetailActivity;
import com.dallelix.insurance.modules.mydata.activity.mine.MineFragment;
import com.dallelix.insurance.modules.usercenter.activity.FindPwdActivity;
import com.dallelix.insurance.modules.usercenter.activity.LoginActivity;
import com.dallelix.insurance.modules.usercenter.activity.ResetPwdActivity;
import com.dallelix.insurance.modules.usercenter.activity.RevisePwdActivity;
import com.dallelix.insurance.modules.usercenter.jsonbean.UserProfile;
import com.dallelix.insurance.util.TextUtil;
import com.dallelix.insurance.widget.WheelView;
import com.jxccp.im.chat.manager.JXImManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.BackendState;

/** The user jobs: logins, captchas, auto-login and logout, password reset and change. */
@RunWith(RobolectricTestRunner.class)
public class UserJobsTest {

    /**
     * The stub server's state, shared with the backend thread that answers the app's requests.
     */
    private final BackendState server = Backend.server().state;

    @Before
    public void loggedOut() {
        // Grants the permissions AppRun lists for startup; the last test denies one of them again
        // after this.
        shadowOf(AppRun.app()).grantPermissions(AppRun.STARTUP_PERMISSIONS);
        // the profile is held in a static between tests of one JVM
        UserProfile.get().setUserToken(null);
        // Saved as well as cleared, so a token stored by an earlier test does not auto-login this
        // test's login screen.
        UserProfile.get().save();
        HQAppManager.setPowerEntryList(null);
    }

    @Test
    public void wrongPasswordsThenImageCaptchaThenLogin() throws Exception {
        Activity login = loginScreen();
        type(login, R.id.etjobnumber, "E500000001");
        type(login, R.id.etPassWord, "000000");
        login.findViewById(R.id.tv_login).performClick();
        // Each wrong password counts down the tries left: 2, then 1, and the third failure asks
        // for the image captcha.
        assertTrue(AppRun.waitFor(() -> "工号或密码错误，还可尝试2次".equals(toast()), 10000));
        // The captcha row stays hidden while tries are left.
        assertFalse(login.findViewById(R.id.ll_imgCode).isShown());
        login.findViewById(R.id.tv_login).performClick();
        assertTrue(AppRun.waitFor(() -> "工号或密码错误，还可尝试1次".equals(toast()), 10000));
        login.findViewById(R.id.tv_login).performClick();
        assertTrue(AppRun.waitFor(() -> "密码错误次数过多，请输入图片验证码".equals(toast()), 10000));

        // the captcha row shows the server's image; a tap brings a new one
        ImageView image = login.findViewById(R.id.sdv_imgCode);
        assertTrue(AppRun.waitFor(() -> image.isShown() && bitmap(image) != null, 10000));
        Bitmap first = bitmap(image);
        image.performClick();
        // A tap fetches a fresh image, seen as a different Bitmap instance rather than changed
        // pixels.
        assertTrue(AppRun.waitFor(() -> bitmap(image) != null && bitmap(image) != first, 10000));
        assertEquals(first.getWidth(), bitmap(image).getWidth());

        // Uses the code of the first captcha held by the server, which this flow assumes is the
        // one on screen.
        type(login, R.id.et_imgCodevalue, server.imageCaptchas.values().iterator().next());
        // The account's real password; the wrong-code test later asserts it is still 864209.
        type(login, R.id.etPassWord, "864209");
        login.findViewById(R.id.tv_login).performClick();
        assertTrue(AppRun.waitFor(() -> started() != null, 10000));
        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
        // The stored token maps to this job number in the server's sessions, which proves the
        // login went through the server.
        assertEquals("E500000001", server.sessions.get(UserProfile.get().getUserToken()));
    }

    @Test
    public void phoneLoginThroughTheChosenChannel() throws Exception {
        Activity login = codeSentToAPhoneWithChannels();
        type(login, R.id.etVerificationCode, server.smsCodes.get("15800158000"));
        // A phone with channels cannot log in until a channel is picked, even with the code typed.
        assertFalse(login.findViewById(R.id.tv_login).isEnabled());

        login.findViewById(R.id.channel).performClick();
        AppRun.idle();
        // The channel picker is a dialog fragment found by its tag.
        DialogFragment picker = (DialogFragment) ((FragmentActivity) login).getSupportFragmentManager().findFragmentByTag("选择渠道");
        View sheet = picker.getDialog().getWindow().getDecorView();
        WheelView wheel = sheet.findViewById(R.id.wheel_view_wv);
        // Scrolls the wheel down by a third of its height and releases it, to land on a channel
        // other than the first.
        wheel.scrollTo(0, wheel.getHeight() / 3);
        wheel.onTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 0, 0, 0));
        // A condition that is never true, used only to let the wheel settle for 300 ms.
        AppRun.waitFor(() -> false, 300);
        sheet.findViewById(R.id.css_ok).performClick();
        assertEquals("银保渠道", ((TextView) login.findViewById(R.id.channel)).getText().toString());

        login.findViewById(R.id.tv_login).performClick();
        assertTrue(AppRun.waitFor(() -> started() != null, 10000));
        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
        // The session belongs to the agent behind the chosen channel, not to the phone number.
        assertEquals("D400000002", server.sessions.get(UserProfile.get().getUserToken()));
    }

    @Test
    public void phoneChangedToOneWithoutChannelsOpensTheLogin() throws Exception {
        Activity login = codeSentToAPhoneWithChannels();
        type(login, R.id.etVerificationCode, "123456");
        type(login, R.id.etPhoneNo, "13912345678");
        // Changing to a phone with no channels hides the channel field and lets login go ahead
        // without one.
        assertFalse(login.findViewById(R.id.channel).isShown());
        assertTrue(login.findViewById(R.id.tv_login).isEnabled());
    }

    @Test
    public void storedTokenLogsInUntilLogout() throws Exception {
        Activity login = loginScreen();
        type(login, R.id.etjobnumber, "A1001");
        type(login, R.id.etPassWord, "abc12345");
        login.findViewById(R.id.tv_login).performClick();
        assertTrue(AppRun.waitFor(() -> started() != null, 10000));
        // Clears the main screen start so the next started() shows only what the second login
        // screen does.
        shadowOf(AppRun.app()).clearNextStartedActivities();
        String token = UserProfile.get().getUserToken();

        // next start: the login screen goes straight on to the main screen
        Activity again = loginScreen();
        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
        // With a stored token the login screen starts the main screen and finishes itself.
        assertTrue(again.isFinishing());

        // logout from the Mine tab's profile screen
        Activity detail = fromMine(AppRun.next(), R.id.my_detail, MyDetailActivity.class);
        detail.findViewById(R.id.exit_btn).performClick();
        assertTrue(AppRun.waitFor(detail::isFinishing, 10000));
        assertNull(UserProfile.get().getUserToken());
        // Logout clears the token locally and ends the session on the server.
        assertFalse(server.sessions.containsKey(token));
        // the login screen shows the form again and stays
        Activity form = AppRun.next(LoginActivity.class);
        assertFalse(form.isFinishing());
        // The job number field is prefilled with the last account.
        assertEquals("A1001", ((TextView) form.findViewById(R.id.etjobnumber)).getText().toString());

        // another agent logs in there (the main screen comes back): the home tab's customer-service identity is his, not the last agent's
        Backend.agent("U3001");
        assertLogsIn(form, "U3001", "abc12345").findViewById(R.id.tab_home).performClick();
        assertTrue(AppRun.waitFor(() -> JXImManager.Config.getInstance().getCustomerConfig() != null, 10000));
        // The customer-service config carries the new agent's mobile, set when the home tab opens.
        assertEquals("13900139000", JXImManager.Config.getInstance().getCustomerConfig().getMobile());
    }

    @Test
    public void forgotPasswordResetBySms() throws Exception {
        Activity login = loginScreen();
        login.findViewById(R.id.tv_forgetPwd).performClick();
        Activity find = AppRun.next();
        assertTrue(find instanceof FindPwdActivity);
        type(find.findViewById(R.id.jobnumber), R.id.et_value, "B200000001");
        // Typing the job number fetches the account's phone, shown masked.
        assertTrue(AppRun.waitFor(() -> "139****5678".equals(text(find.findViewById(R.id.phone), R.id.et_value)), 10000));
        find.findViewById(R.id.tv_identifyingCode).performClick();
        // The code send is checked on the server, where the SMS code is stored under the full
        // number.
        assertTrue(AppRun.waitFor(() -> server.smsCodes.containsKey("13912345678"), 10000));
        type(find, R.id.et_msgCodevalue, server.smsCodes.get("13912345678"));
        type(find.findViewById(R.id.newPwd), R.id.et_value, "802468");
        find.findViewById(R.id.tv_confirm).performClick();
        // With the confirm field empty the form is refused at once, before any request.
        assertEquals("确认密码不能为空", toast());
        type(find.findViewById(R.id.confirmPwd), R.id.et_value, "802468");
        find.findViewById(R.id.tv_confirm).performClick();
        assertTrue(AppRun.waitFor(() -> started() != null, 10000));
        assertEquals("密码重置成功", toast());
        assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());

        // The new password works on the login screen the reset went back to.
        assertLogsIn(AppRun.next(), "B200000001", "802468");
    }

    @Test
    public void code109ForcesPasswordChange() throws Exception {
        Activity login = loginScreen();
        type(login, R.id.etjobnumber, "C300000001");
        type(login, R.id.etPassWord, "135790");
        login.findViewById(R.id.tv_login).performClick();
        assertTrue(AppRun.waitFor(() -> started() != null, 10000));
        // The server's code 109 sends the agent to the reset screen, with this toast.
        assertEquals("首次登录请修改密码", toast());
        Activity reset = AppRun.next();
        assertTrue(reset instanceof ResetPwdActivity);
        type(reset.findViewById(R.id.newPwd), R.id.et_value, "531086");
        type(reset.findViewById(R.id.confirmPwd), R.id.et_value, "531086");
        reset.findViewById(R.id.tv_confirm).performClick();
        assertTrue(AppRun.waitFor(() -> started() != null, 10000));
        assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());

        assertLogsIn(AppRun.next(), "C300000001", "531086");
    }

    @Test
    public void passwordChangedLater() throws Exception {
        Activity revise = fromMine(assertLogsIn(loginScreen(), "F600000001", "975310"), R.id.my_password, RevisePwdActivity.class);
        assertEquals("F600000001", ((TextView) revise.findViewById(R.id.tv_jobNo)).getText().toString());
        type(revise.findViewById(R.id.oldPwd), R.id.et_value, "975310");
        type(revise.findViewById(R.id.newPwd), R.id.et_value, "197531");
        type(revise.findViewById(R.id.confirmPwd), R.id.et_value, "197531");
        revise.findViewById(R.id.tv_revisePwd).performClick();
        // A successful change finishes the revise screen.
        assertTrue(AppRun.waitFor(revise::isFinishing, 10000));
        assertEquals("密码修改成功", toast());

        // the next login, on a device without the stored token
        UserProfile.get().setUserToken(null);
        assertLogsIn(loginScreen(), "F600000001", "197531");
    }

    // --- the rules the jobs rest on ---

    @Test
    public void passwordRules() {
        // Five, six (with letters) and thirteen characters all get the length message; an empty
        // result means the password is accepted.
        assertEquals(AppRun.app().getString(R.string.PwdLengthRule), TextUtil.checkPasswordRule("12345"));
        assertEquals(AppRun.app().getString(R.string.PwdLengthRule), TextUtil.checkPasswordRule("abc123"));
        assertEquals(AppRun.app().getString(R.string.PwdLengthRule), TextUtil.checkPasswordRule("1234567890123"));
        // Seven digits get the general rule message, and pairs of repeated digits get the number
        // rule message.
        assertEquals(AppRun.app().getString(R.string.PwdRule), TextUtil.checkPasswordRule("9345678"));
        assertEquals(AppRun.app().getString(R.string.PwdNumRule), TextUtil.checkPasswordRule("112233"));
        assertEquals("", TextUtil.checkPasswordRule("901234"));
        assertEquals("", TextUtil.checkPasswordRule("802468"));
    }

    @Test
    public void mobileRules() {
        // Eleven digits starting 13 or 15 pass; a 12 prefix, ten or twelve digits, or an empty
        // string fail.
        assertTrue(TextUtil.isValidMobile("13812345678"));
        assertTrue(TextUtil.isValidMobile("15800158000"));
        assertFalse(TextUtil.isValidMobile("12812345678"));
        assertFalse(TextUtil.isValidMobile("1381234567"));
        assertFalse(TextUtil.isValidMobile("138123456789"));
        assertFalse(TextUtil.isValidMobile(""));
    }

    @Test
    public void wrongCodesShowTheServersMessageAndStay() throws Exception {
        // SMS login with a code the server never sent
        Activity login = loginScreen();
        // Switches the form from job number and password to phone and SMS code.
        login.findViewById(R.id.tv_switch).performClick();
        type(login, R.id.etPhoneNo, "13800138000");
        type(login, R.id.etVerificationCode, "000000");
        login.findViewById(R.id.tv_login).performClick();
        assertTrue(AppRun.waitFor(() -> "短信验证码错误".equals(toast()), 10000));
        // A refused code starts nothing and leaves the login screen open.
        assertNull(started());
        assertFalse(login.isFinishing());

        // a reset with a wrong SMS code keeps the old password
        Activity find = AppRun.start(new Intent(AppRun.app(), FindPwdActivity.class));
        type(find.findViewById(R.id.jobnumber), R.id.et_value, "E500000001");
        assertTrue(AppRun.waitFor(() -> "136****6000".equals(text(find.findViewById(R.id.phone), R.id.et_value)), 10000));
        type(find, R.id.et_msgCodevalue, "000000");
        type(find.findViewById(R.id.newPwd), R.id.et_value, "802468");
        type(find.findViewById(R.id.confirmPwd), R.id.et_value, "802468");
        find.findViewById(R.id.tv_confirm).performClick();
        assertTrue(AppRun.waitFor(() -> "短信验证码错误".equals(toast()), 10000));
        assertNull(started());
        // The failed reset left the server's stored password unchanged.
        assertEquals("864209", server.accounts.get("E500000001").password);
    }

    @Test
    public void unknownTokenAnswered112GoesBackToLogin() throws Exception {
        // A token the server does not know, so the password change request is answered with 112.
        UserProfile.get().setUserAccount("A1001");
        UserProfile.get().setUserToken("expired-token");
        Activity revise = AppRun.start(new Intent(AppRun.app(), RevisePwdActivity.class));
        type(revise.findViewById(R.id.oldPwd), R.id.et_value, "975310");
        type(revise.findViewById(R.id.newPwd), R.id.et_value, "197531");
        type(revise.findViewById(R.id.confirmPwd), R.id.et_value, "197531");
        revise.findViewById(R.id.tv_revisePwd).performClick();
        assertTrue(AppRun.waitFor(() -> started() != null, 10000));
        assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
        assertEquals("登录已失效，请重新登录", toast());
        // the request and its module each start the login screen; each start clears down to it, so one stays
        for (Intent login; (login = shadowOf(AppRun.app()).getNextStartedActivity()) != null; ) {
            assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
            // Every queued login start carries CLEAR_TOP.
            assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        }
    }

    @Test
    public void loginBroughtBackAfterThePhonePermissionWasTakenBack() throws Exception {
        // taken back in the settings while the app was away: the system brings it back on its
        // login screen, past the splash that asks for it
        shadowOf(AppRun.app()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        // The telephony shadow must be told separately, since denying the app permission alone
        // does not change what it reports.
        shadowOf((TelephonyManager) AppRun.app().getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        assertLogsIn(loginScreen(), "A1001", "abc12345");
    }

    // --- helpers ---

    private static Activity loginScreen() throws Exception {
        // Opened with type 1, the same extra each test's login screen uses.
        return AppRun.start(new Intent(AppRun.app(), LoginActivity.class).putExtra("type", 1));
    }

    /** Switches the login screen to the phone, has a code sent to 15800158000 and waits for its channel field. */
    private static Activity codeSentToAPhoneWithChannels() throws Exception {
        Activity login = loginScreen();
        login.findViewById(R.id.tv_switch).performClick();
        type(login, R.id.etPhoneNo, "15800158000");
        login.findViewById(R.id.accpet_msg).performClick();
        // The channel field appears only once the server has answered for this phone.
        assertTrue(AppRun.waitFor(() -> "验证码已发送".equals(toast()) && login.findViewById(R.id.channel).isShown(), 10000));
        return login;
    }

    /** Logs in with the form and returns the main screen it opens. */
    private Activity assertLogsIn(Activity login, String jobNo, String password) throws Exception {
        // Clears earlier starts so the main screen awaited is the one this login starts.
        shadowOf(AppRun.app()).clearNextStartedActivities();
        type(login, R.id.etjobnumber, jobNo);
        type(login, R.id.etPassWord, password);
        login.findViewById(R.id.tv_login).performClick();
        Activity main = AppRun.next(MainActivity.class);
        // Fails unless the session the app holds belongs to this job number on the server.
        assertEquals(jobNo, server.sessions.get(UserProfile.get().getUserToken()));
        return main;
    }

    /** Shows the main screen's Mine tab, taps one of its rows and brings up the screen it opens. */
    private static Activity fromMine(Activity main, int row, Class<? extends Activity> screen) throws Exception {
        FragmentManager fragments = ((FragmentActivity) main).getSupportFragmentManager();
        // Waits until the main screen has attached its fragments, because the Mine fragment is
        // looked up by tag after the tab tap.
        assertTrue(AppRun.waitFor(() -> !fragments.getFragments().isEmpty(), 10000));
        main.findViewById(R.id.tab_mine).performClick();
        AppRun.idle();
        shadowOf(AppRun.app()).clearNextStartedActivities();
        // The Mine fragment is tagged with its class name; its row is tapped inside the fragment's
        // own view.
        fragments.findFragmentByTag(MineFragment.class.getName()).getView().findViewById(row).performClick();
        return AppRun.next(screen);
    }

    private static Intent started() {
        // Peeks without removing, so repeated calls return the same intent until the queue is
        // cleared or read with getNextStartedActivity.
        return shadowOf(AppRun.app()).peekNextStartedActivity();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void type(View row, int id, String text) {
        ((EditText) row.findViewById(id)).setText(text);
    }

    /**
     * Reads a text field inside a compound row such as the phone row.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static String toast() {
        return AppRun.toast();
    }

    private static Bitmap bitmap(ImageView view) {
        // Null until a bitmap has loaded, or when the view holds any other kind of drawable.
        return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
    }
}
