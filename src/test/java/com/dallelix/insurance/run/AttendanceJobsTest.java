package com.dallelix.insurance.run;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dallelix.insurance.R;
import com.dallelix.insurance.appbase.HQAppManager;
import com.dallelix.insurance.modulebase.ModuleLifecycle;
import com.dallelix.insurance.modules.kaoqin.activity.RecordActivity;
import com.dallelix.insurance.modules.kaoqin.activity.SignRecordActivity;
import com.dallelix.insurance.modules.kaoqin.activity.SubordinateKaoqinActivity;
import com.dallelix.insurance.modules.kaoqin.activity.TotalWorkdayActivity;
import com.dallelix.insurance.modules.kaoqin.data.KaoqinDataService;
import com.dallelix.insurance.widget.dialog.ReminderDialog;
import com.dallelix.insurance.widget.dialog.SignDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Clock;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.BackendState;

/**
 * The Attendance tab (today, signing in where the phone is, re-locating, the remark) and what it
 * opens (the month's statistics, the sign-in calendar, remedy sign-in with a photo, the remedy
 * records, a leader's team), against the stubs/ server, with the phone's position from its GPS.
 */
@RunWith(RobolectricTestRunner.class)
// the AMap SDK keeps its last fix for the process (as on a device), so the test of the phone without one comes first
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AttendanceJobsTest {

    /** The office, as AMap places it, and the phone at it and some 1.1 km north, as the GPS reports them (AMap shifts a GPS fix some 500 m into its own coordinates). */
    private static final double OFFICE_LNG = 113.9549, OFFICE_LAT = 22.5370;
    private static final double[] AT_OFFICE = {22.54, 113.95}, AWAY = {22.55, 113.95};

    private static int agents = 0;
    private final BackendState state = Backend.server().state;
    private String jobNo;

    /** A new agent with the demo office, open every day, at 08:30 by the server's clock (sign-in hours 07:00 to 09:00). */
    @Before
    public void newAgent() {
        // a new process holds no powers until the login answers them
        HQAppManager.setPowerEntryList(null);
        jobNo = agent("APP_ATTENDANCE");
        clock(LocalTime.of(8, 30));
    }

    @After
    public void realClock() {
        synchronized (state) {
            state.clock = Clock.systemDefaultZone();
        }
    }

    private String agent(String... powers) {
        String no = "K" + (1000 + agents++);
        Backend.agent(no, powers);
        synchronized (state) {
            state.seedAttendance(no);
            state.offices.get(no).restWeekdays.clear();
        }
        return no;
    }

    private void clock(LocalTime time) {
        synchronized (state) {
            state.clock = Clock.fixed(LocalDate.now().atTime(time).atZone(ZoneId.systemDefault()).toInstant(), ZoneId.systemDefault());
        }
    }

    /** Logs in and opens the Attendance tab. */
    private FragmentActivity attendanceTab() throws Exception {
        FragmentActivity main = AppRun.logIn(jobNo, "abc12345");
        assertTrue(AppRun.waitFor(() -> main.findViewById(R.id.tab_attendance).isShown(), 10000));
        main.findViewById(R.id.tab_attendance).performClick();
        assertTrue(AppRun.waitFor(() -> AppRun.text(main, "深圳市南山区科技园科苑路8号") != null, 10000));
        return main;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** The words of the dialog shown last. */
    private static String dialogWords() {
        StringBuilder words = new StringBuilder();
        for (TextView t : AppRun.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class)) {
            words.append(t.getText()).append(' ');
        }
        return words.toString().trim();
    }

    private List<BackendState.SignIn> signIns(String agent) {
        List<BackendState.SignIn> found = new ArrayList<>();
        synchronized (state) {
            for (BackendState.SignIn s : state.signIns) {
                if (s.jobNo.equals(agent) && s.time >= LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()) {
                    found.add(s);
                }
            }
        }
        return found;
    }

    // job 1: today by the server's clock, the office's address; without a position out of range and the sign-in
    // refused (the app's words); in range once the GPS places the phone at the office
    @Test
    public void atFirstTheTabShowsTodayAndRefusesWithoutAPosition() throws Exception {
        FragmentActivity main = attendanceTab();
        assertEquals(LocalDate.now().toString().replace('-', '/'), text(main, R.id.kq_date));
        assertTrue(AppRun.waitFor(() -> text(main, R.id.s_time).equals("08:30"), 2000));
        assertEquals("您不在考勤范围内", text(main, R.id.area_kaoqin));
        assertTrue(main.findViewById(R.id.reposition).isShown());
        assertFalse(main.findViewById(R.id.kaoqin_test).isShown());
        main.findViewById(R.id.sign).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ReminderDialog);
        assertEquals("您不在考勤范围内", dialogWords());

        DeviceLocation.moveTo(AT_OFFICE[0], AT_OFFICE[1]);
        assertTrue(AppRun.waitFor(() -> text(main, R.id.area_kaoqin).equals("您已进入考勤范围"), 5000));
        assertFalse(main.findViewById(R.id.reposition).isShown());
    }

    // job 2: refused out of range (the app's words), re-located, signed at the office with a remark: normal at
    // 08:30, kept by the server with the remark and the position, shown signed; the remark read in full
    @Test
    public void signInRefusedOutOfRangeThenSignedAtTheOfficeWithARemark() throws Exception {
        FragmentActivity main = attendanceTab();
        DeviceLocation.moveTo(AWAY[0], AWAY[1]);
        assertTrue(AppRun.waitFor(() -> main.findViewById(R.id.reposition).isShown(), 5000));
        main.findViewById(R.id.sign).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ReminderDialog);
        assertEquals("您不在考勤范围内", dialogWords());

        main.findViewById(R.id.reposition).performClick();
        assertEquals("正在为您重新定位！", AppRun.toast());
        DeviceLocation.moveTo(AT_OFFICE[0], AT_OFFICE[1]);
        assertTrue(AppRun.waitFor(() -> text(main, R.id.area_kaoqin).equals("您已进入考勤范围"), 5000));
        assertTrue(signIns(jobNo).isEmpty());

        main.findViewById(R.id.sign).performClick();
        Dialog sign = ShadowDialog.getLatestDialog();
        assertTrue(sign instanceof SignDialog);
        AppRun.idle();
        assertEquals("正常", text(sign.getWindow().getDecorView(), R.id.sign_in_status));
        ((EditText) sign.findViewById(R.id.sign_comments)).setText("上午先拜访客户，再回公司");
        sign.findViewById(R.id.sign_ok).performClick();
        assertTrue(AppRun.waitFor(() -> main.findViewById(R.id.sign_ok_layout).isShown(), 10000));
        assertEquals("签到成功", AppRun.toast());
        BackendState.SignIn signed = signIns(jobNo).get(0);
        assertFalse(signed.late);
        assertEquals("上午先拜访客户，再回公司", signed.comments);
        assertEquals(OFFICE_LNG, signed.longitude, 0.001);
        assertEquals("08:30", text(main, R.id.sign_ok_time));
        assertEquals("正常", text(main, R.id.sign_ok_state));
        assertFalse(main.findViewById(R.id.sign).isShown());

        main.findViewById(R.id.sign_ok_remark).performClick();
        assertEquals("上午先拜访客户，再回公司", dialogWords());
    }

    /** Picks a month (0-based) of this year or the last in the month picker shown. */
    private static void pickMonth(Calendar month) {
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(month.get(Calendar.YEAR), month.get(Calendar.MONTH), 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static Calendar lastMonth() {
        Calendar month = Calendar.getInstance();
        month.set(Calendar.DAY_OF_MONTH, 1);
        month.add(Calendar.MONTH, -1);
        return month;
    }

    /** Last month's day at that time. */
    private static long lastMonthAt(int day, int hour, int minute) {
        Calendar c = lastMonth();
        c.set(Calendar.DAY_OF_MONTH, day);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** The agent signed last month on the 1st to 3rd at 08:40 and the 4th at 09:20 (late), on no other day. */
    private void lastMonthSignedFourDays(String agent) {
        synchronized (state) {
            long from = lastMonthAt(1, 0, 0);
            long to = from + 31 * 86400000L;
            state.signIns.removeIf(s -> s.jobNo.equals(agent) && s.time >= from && s.time < to);
            for (long time : new long[]{lastMonthAt(1, 8, 40), lastMonthAt(2, 8, 40), lastMonthAt(3, 8, 40), lastMonthAt(4, 9, 20)}) {
                state.signIns.add(new BackendState.SignIn(agent, time, OFFICE_LNG, OFFICE_LAT, "深圳市南山区科技园科苑路8号", "", time == lastMonthAt(4, 9, 20)));
            }
        }
    }

    /** From the tab to the month's statistics (their first answer there). */
    private TotalWorkdayActivity statistics(FragmentActivity main) throws Exception {
        TotalWorkdayActivity total = (TotalWorkdayActivity) AppRun.tapAndOpen(main, "考勤统计", TotalWorkdayActivity.class);
        assertTrue(AppRun.waitFor(() -> text(total.findViewById(R.id.p_total), R.id.p_value).endsWith("天"), 10000));
        return total;
    }

    private static String days(Activity total, int panel) {
        return text(total.findViewById(panel), R.id.p_value);
    }

    /** The texts of that view in the calendar's rows. */
    private static List<String> rows(Activity calendar, int id) {
        ListView list = calendar.findViewById(R.id.sign_list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(text(list.getAdapter().getView(i, null, list), id));
        }
        return rows;
    }

    // job 3: last month picked: its days counted; no team entry for an agent who leads none; the calendar of that
    // month: unsigned days with remedy buttons, the late day, the normal days with time and address
    @Test
    public void monthStatisticsAndTheSignCalendarWithItsFilters() throws Exception {
        lastMonthSignedFourDays(jobNo);
        int days = lastMonth().getActualMaximum(Calendar.DAY_OF_MONTH);
        TotalWorkdayActivity total = statistics(attendanceTab());
        total.findViewById(R.id.total_workday_month).performClick();
        pickMonth(lastMonth());
        String month = lastMonth().get(Calendar.YEAR) + "年" + (lastMonth().get(Calendar.MONTH) + 1) + "月";
        assertTrue(AppRun.waitFor(() -> days(total, R.id.p_total).equals("4天"), 10000));
        assertEquals(month, text(total, R.id.t_date));
        assertEquals("3天", days(total, R.id.p_normal));
        assertEquals("1天", days(total, R.id.p_late));
        assertEquals((days - 4) + "天", days(total, R.id.p_absence));
        assertFalse(total.findViewById(R.id.check_staff_attendance).isShown());

        Activity calendar = AppRun.tapAndOpen(total, "查看签到月历", SignRecordActivity.class);
        calendar.findViewById(R.id.sign_calendar).performClick();
        pickMonth(lastMonth());
        String mm = String.format("%02d/", lastMonth().get(Calendar.MONTH) + 1);
        ListView list = calendar.findViewById(R.id.sign_list);
        assertTrue(AppRun.waitFor(() -> list.getAdapter().getCount() == days - 4 && rows(calendar, R.id.not_date).get(0).equals(mm + "05"), 10000));
        assertTrue(list.getChildAt(0).findViewById(R.id.sign_bt).isShown());
        AppRun.tapText(calendar, "迟到");
        assertEquals(Arrays.asList(mm + "04 09:20"), rows(calendar, R.id.sn_date));
        assertEquals("深圳市南山区科技园科苑路8号", rows(calendar, R.id.sn_address).get(0));
        AppRun.tapText(calendar, "正常");
        assertEquals(Arrays.asList(mm + "01 08:40", mm + "02 08:40", mm + "03 08:40"), rows(calendar, R.id.sn_date));
    }

    // job 4: remedy for last month's 5th with a reason and a photo: the photo uploaded first, the request kept with
    // both, the day off the unsigned list; the records show it pending
    @Test
    public void remedyWithAPhotoUploadedFirstThenListedPending() throws Exception {
        lastMonthSignedFourDays(jobNo);
        TotalWorkdayActivity total = statistics(attendanceTab());
        Activity calendar = AppRun.tapAndOpen(total, "查看签到月历", SignRecordActivity.class);
        calendar.findViewById(R.id.sign_calendar).performClick();
        pickMonth(lastMonth());
        String mm = String.format("%02d/", lastMonth().get(Calendar.MONTH) + 1);
        assertTrue(AppRun.waitFor(() -> !rows(calendar, R.id.not_date).isEmpty() && rows(calendar, R.id.not_date).get(0).equals(mm + "05"), 10000));

        AppRun.tapText(calendar, "补签");
        Dialog repair = ShadowDialog.getLatestDialog();
        assertEquals(mm.substring(0, 3) + "05", text(repair.getWindow().getDecorView(), R.id.repair_sign_date));
        ((EditText) repair.findViewById(R.id.repair_comments)).setText("外出拜访客户，忘记签到");
        attachPhoto(calendar, repair, "visit.png", 1);
        BackendState.Remedy remedy = confirm(repair, "外出拜访客户，忘记签到");
        assertEquals(lastMonthAt(5, 7, 0), remedy.time);
        assertEquals(1, remedy.images.size());
        synchronized (state) {
            assertTrue(state.uploads.containsKey(remedy.images.get(0).replaceFirst("^http://[^/]+", "")));
        }
        assertTrue(AppRun.waitFor(() -> !rows(calendar, R.id.not_date).contains(mm + "05"), 5000));

        // two more days on the same screen: the next one's photos alone go with it, less the tile deleted (the
        // second of two), and one without a photo sends none
        AppRun.tapText(calendar, "补签");
        assertEquals("照片（0）", text(repair.getWindow().getDecorView(), R.id.photosStr));
        ((EditText) repair.findViewById(R.id.repair_comments)).setText("在客户处开会");
        attachPhoto(calendar, repair, "meeting.png", 1);
        attachPhoto(calendar, repair, "hall.png", 2);
        ((ViewGroup) ((ViewGroup) repair.findViewById(R.id.takePhoto)).getChildAt(1)).getChildAt(1).performClick();
        assertEquals("照片（1）", text(repair.getWindow().getDecorView(), R.id.photosStr));
        BackendState.Remedy second = confirm(repair, "在客户处开会");
        assertEquals(1, second.images.size());
        assertTrue(second.images.get(0), second.images.get(0).endsWith("-meeting.png"));
        AppRun.tapText(calendar, "补签");
        ((EditText) repair.findViewById(R.id.repair_comments)).setText("培训");
        assertTrue(confirm(repair, "培训").images.isEmpty());

        Activity records = AppRun.tapAndOpen(total, "补签记录", RecordActivity.class);
        assertTrue(AppRun.waitFor(() -> AppRun.text(records, "审批中") != null, 10000));
        assertNotNull(AppRun.text(records, mm + "05 07:00"));
        assertNotNull(AppRun.text(records, (lastMonth().get(Calendar.MONTH) + 1) + "月"));
    }

    /** Adds a picture of the phone through the remedy dialog's upload tile, as the image picker returns it; the dialog then counts that many. */
    private static void attachPhoto(Activity calendar, Dialog repair, String name, int photos) throws Exception {
        shadowOf(AppRun.app()).clearNextStartedActivities();
        ViewGroup tiles = repair.findViewById(R.id.takePhoto);
        tiles.getChildAt(tiles.getChildCount() - 1).performClick();
        Intent picker = AppRun.started();
        assertEquals("com.dallelix.insurance.imageselect.all", picker.getAction());
        File photo = new File(AppRun.app().getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(calendar).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("file", new ArrayList<>(Arrays.asList(photo.getPath()))));
        assertEquals("照片（" + photos + "）", text(repair.getWindow().getDecorView(), R.id.photosStr));
    }

    /** Confirms the remedy dialog; the request the server kept with that reason. */
    private BackendState.Remedy confirm(Dialog repair, String reason) throws Exception {
        repair.findViewById(R.id.repair_sign_ok).performClick();
        assertTrue(AppRun.waitFor(() -> !repair.isShowing(), 10000));
        synchronized (state) {
            BackendState.Remedy remedy = state.remedies.stream().filter(r -> r.jobNo.equals(jobNo) && r.comments.equals(reason)).findFirst().orElse(null);
            assertNotNull(remedy);
            return remedy;
        }
    }

    // job 5: a leader with WORK_D_MYDIR sees the team entry; last month's days of each direct member, then of the juniors
    @Test
    public void leaderSeesTheMonthOfEachTeamMember() throws Exception {
        jobNo = agent("APP_ATTENDANCE", "WORK_D_MYDIR");
        String direct = agent("APP_ATTENDANCE");
        String junior = agent("APP_ATTENDANCE");
        lastMonthSignedFourDays(direct);
        synchronized (state) {
            state.accounts.get(direct).name = "王五";
            state.accounts.get(junior).name = "赵六";
            state.directMembers.put(jobNo, new ArrayList<>(Arrays.asList(direct)));
            state.directMembers.put(direct, new ArrayList<>(Arrays.asList(junior)));
        }
        int days = lastMonth().getActualMaximum(Calendar.DAY_OF_MONTH);
        TotalWorkdayActivity total = statistics(attendanceTab());
        assertTrue(total.findViewById(R.id.check_staff_attendance).isShown());
        Activity team = AppRun.tapAndOpen(total, "查看下属考勤", SubordinateKaoqinActivity.class);
        assertTrue(AppRun.waitFor(() -> AppRun.text(team, "王五") != null, 10000));
        team.findViewById(R.id.kaoqin_subordinate_date).performClick();
        pickMonth(lastMonth());
        View directRow = ((ViewGroup) team.findViewById(R.id.kaoqin_my_group_list)).getChildAt(0);
        assertTrue(AppRun.waitFor(() -> text(directRow, R.id.kq_signdays).equals("4"), 10000));
        assertEquals("王五", text(directRow, R.id.kq_name));
        assertEquals("3", text(directRow, R.id.kq_normal));
        assertEquals("1", text(directRow, R.id.kq_late));
        assertEquals(String.valueOf(days - 4), text(directRow, R.id.kq_absence));
        View juniorRow = ((ViewGroup) team.findViewById(R.id.kaoqin_subordinate_group_list)).getChildAt(0);
        assertEquals("赵六", text(juniorRow, R.id.kq_name));
        assertTrue(team.findViewById(R.id.juniors_title).isShown());
    }

    /** Signs in through the app's data service at "longitude,latitude": the error code (0 signed). */
    private static int signAt(double lng, double lat) throws InterruptedException {
        int[] result = {Integer.MIN_VALUE};
        ((KaoqinDataService) HQAppManager.getModuleDataControl("kaoqin")).submitRemedy(lng + "," + lat, "", new ModuleLifecycle.ModuleResultCallback() {
            @Override
            public boolean isCancelled() {
                return false;
            }

            @Override
            public void onResult(int code, String msg, Object data, Object attachment) {
                result[0] = code;
            }
        });
        assertTrue(AppRun.waitFor(() -> result[0] != Integer.MIN_VALUE, 10000));
        return result[0];
    }

    // the rules jobs 1 and 2 rest on: the server refuses a sign-in beyond the radius (300 m); one at the end of the
    // hours is late, as the sign dialog judges it (normal only strictly within), and kept late; once a day
    @Test
    public void outOfRangeRefusedAndLateAtTheEndOfTheHours() throws Exception {
        clock(LocalTime.of(9, 0));
        FragmentActivity main = attendanceTab();
        assertEquals(20004, signAt(OFFICE_LNG, OFFICE_LAT + 310 / 111195.0));
        assertTrue(signIns(jobNo).isEmpty());

        DeviceLocation.moveTo(AT_OFFICE[0], AT_OFFICE[1]);
        assertTrue(AppRun.waitFor(() -> text(main, R.id.area_kaoqin).equals("您已进入考勤范围"), 5000));
        main.findViewById(R.id.sign).performClick();
        Dialog sign = ShadowDialog.getLatestDialog();
        AppRun.idle();
        assertEquals("迟到", text(sign.getWindow().getDecorView(), R.id.sign_in_status));
        sign.findViewById(R.id.sign_ok).performClick();
        assertTrue(AppRun.waitFor(() -> main.findViewById(R.id.sign_ok_layout).isShown(), 10000));
        assertTrue(signIns(jobNo).get(0).late);
        assertEquals("迟到", text(main, R.id.sign_ok_state));
        assertEquals(20003, signAt(OFFICE_LNG, OFFICE_LAT));
        assertEquals(1, signIns(jobNo).size());
    }

    // the rule of job 1: office hours "0" is a day off: the day-off view instead of the sign button; the server takes no sign-in
    @Test
    public void officeHoursZeroIsADayOff() throws Exception {
        synchronized (state) {
            state.offices.get(jobNo).holidays.add(LocalDate.now().toString());
        }
        FragmentActivity main = AppRun.logIn(jobNo, "abc12345");
        main.findViewById(R.id.tab_attendance).performClick();
        assertTrue(AppRun.waitFor(() -> AppRun.text(main, "今日休息") != null, 10000));
        assertFalse(main.findViewById(R.id.sign).isShown());
        assertEquals(20002, signAt(OFFICE_LNG, OFFICE_LAT));
        assertTrue(signIns(jobNo).isEmpty());
    }
}
