package com.dallelix.insurance.run;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dallelix.insurance.R;
import com.dallelix.insurance.appbase.HQAppManager;
import com.dallelix.insurance.modules.appmain.activity.webview.WebViewActivity;
import com.dallelix.insurance.modules.customercenter.activity.CustomerCenterActivity;
import com.dallelix.insurance.modules.customercenter.activity.views.AddCustomersActivity;
import com.dallelix.insurance.modules.income.activity.AnnualCommissionDetailActivity;
import com.dallelix.insurance.modules.income.activity.GroupIncomeActivity;
import com.dallelix.insurance.modules.income.activity.MonthlyIncomDetailActivity;
import com.dallelix.insurance.modules.income.activity.MyIncomeActivity;
import com.dallelix.insurance.modules.income.activity.YearIncomeActivity;
import com.dallelix.insurance.modules.mydata.activity.AffirmPasswordActivity;
import com.dallelix.insurance.modules.mydata.activity.ComissionDetailActivity;
import com.dallelix.insurance.modules.mydata.activity.CommonOccActivity;
import com.dallelix.insurance.modules.mydata.activity.IncomeActivity;
import com.dallelix.insurance.modules.mydata.activity.MainSignActivity;
import com.dallelix.insurance.modules.mydata.activity.MyBankInformationActivity;
import com.dallelix.insurance.modules.mydata.activity.MyDetailActivity;
import com.dallelix.insurance.modules.mydata.activity.MyHqcionActivity;
import com.dallelix.insurance.modules.mydata.activity.MyListActivity;
import com.dallelix.insurance.modules.mydata.activity.OccpationQueryResultActivity;
import com.dallelix.insurance.modules.mydata.activity.OccupationDetailActivity;
import com.dallelix.insurance.modules.mydata.activity.OccupationQueryActivity;
import com.dallelix.insurance.modules.mydata.activity.PasswordActivity;
import com.dallelix.insurance.modules.mydata.activity.VerificationActivity;
import com.dallelix.insurance.modules.usercenter.jsonbean.UserProfile;
import com.dallelix.insurance.modules.mydata.activity.WalletActivity;
import com.dallelix.insurance.modules.mydata.activity.WithdrawActivity;
import com.dallelix.insurance.modules.mydata.activity.WithdrawResultActivity;
import com.dallelix.insurance.modules.mydata.activity.YueDetailActivity;
import com.dallelix.insurance.modules.mydata.activity.YueItemDetailActivity;
import com.dallelix.insurance.modules.mydata.activity.mine.MineFragment;
import com.dallelix.insurance.modules.mydata.jsonbean.AccountInfo;
import com.dallelix.insurance.modules.taskcenter.activity.TaskMainActivity;
import com.dallelix.insurance.webview.ZAJSInterface;
import com.dallelix.insurance.widget.dialog.PasswordDialog;
import com.dallelix.insurance.widget.dialog.SelectDialog;
import com.dallelix.insurance.widget.dialog.WalletMsgDialog;
import com.facebook.drawee.view.SimpleDraweeView;
import com.minofen.appbasemodule.storage.prefs.PreferenceStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import stubserver.BackendState;

/** The Mine tab and the screens its rows open (wallet, ranking, occupations, income), against the stubs/ server. */
// NATIVE: the windows are shown (as on a device), so the pictures on them load
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MineJobsTest {

    private static int agents = 0;
    private final BackendState state = Backend.server().state;
    private String jobNo;
    private FragmentActivity main;

    /** A new agent with the demo agent's Mine data and the Mine rows' permission codes. */
    @Before
    public void newAgent() {
        jobNo = "M" + (1000 + agents++);
        Backend.agent(jobNo, "MYWALLET", "APP_MY_EARING", "MY_BASE", "APP_MY_RECOMMEND", "APP_MY_AUDIT", "PREMIUMS_RECEIVED");
        synchronized (state) {
            state.seedMine(jobNo);
        }
    }

    /** Logs in and shows the Mine tab once its account and wallet are there. */
    private View mineTab() throws Exception {
        main = AppRun.logIn(jobNo, "abc12345");
        main.findViewById(R.id.tab_mine).performClick();
        AppRun.idle();
        View tab = mine().getView();
        assertTrue(AppRun.waitFor(() -> "经理".equals(text(tab, R.id.job_level)) && !"0.00".equals(text(tab, R.id.money)), 10000));
        return tab;
    }

    private MineFragment mine() {
        return (MineFragment) main.getSupportFragmentManager().findFragmentByTag(MineFragment.class.getName());
    }

    /** Taps the view and brings up the screen of that class it starts. */
    private static Activity open(View view, Class<? extends Activity> screen) throws Exception {
        shadowOf(AppRun.app()).clearNextStartedActivities();
        view.performClick();
        return AppRun.next(screen);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity on, int id) {
        return text(on.getWindow().getDecorView(), id);
    }

    /** The value a name/value row shows. */
    private static String value(Activity on, int row) {
        return text(on.findViewById(row), R.id.item_right);
    }

    private BackendState.Wallet wallet() {
        return state.wallets.get(jobNo);
    }

    private BackendState.Profile profile() {
        return state.profiles.get(jobNo);
    }

    private Activity openWallet() throws Exception {
        Activity wallet = open(mineTab().findViewById(R.id.my_wallet), WalletActivity.class);
        assertTrue(AppRun.waitFor(() -> "26,330.00".equals(text(wallet, R.id.yue_value)), 10000));
        return wallet;
    }

    /** Types the digits into a password grid, one key at a time. */
    private static void typePassword(View grid, String digits) {
        EditText input = grid.findViewById(R.id.inputView);
        input.setText(digits.substring(0, 1));
        for (int i = 1; i < digits.length(); i++) {
            input.append(digits.substring(i, i + 1));
        }
    }

    private static Dialog latestDialog(Class<? extends Dialog> type) throws InterruptedException {
        assertTrue(AppRun.waitFor(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing(), 10000));
        return ShadowDialog.getLatestDialog();
    }

    // J1: the profile header, the wallet and HQ-coin figures, the rows the permission codes allow; the eye's state is kept
    @Test
    public void mineTabShowsProfileWalletAndThePermittedRows() throws Exception {
        View tab = mineTab();
        assertEquals("李四", text(tab, R.id.my_name));
        assertEquals(jobNo, text(tab, R.id.job_id));
        assertEquals("200", text(tab, R.id.hqCoin));
        assertEquals("26,330.00", text(tab, R.id.money));
        // the wallet card stands for the HQ row; the audit row is titled by the account's right (03)
        assertEquals(View.VISIBLE, tab.findViewById(R.id.wallet).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.my_hq).getVisibility());
        assertEquals("我的收入", text(tab.findViewById(R.id.my_income), R.id.my_title));
        assertTrue(tab.findViewById(R.id.my_income).isShown());
        assertEquals("入职审批", text(tab.findViewById(R.id.entry_approval), R.id.my_title));

        tab.findViewById(R.id.eye).performClick();
        assertEquals("*****", text(tab, R.id.money));
        // back on the tab the account and wallet are asked for again; the amount stays hidden
        synchronized (state) {
            wallet().coins.add(new BackendState.CoinEntry("任务奖励", 30, System.currentTimeMillis()));
        }
        mine().onResume();
        assertTrue(AppRun.waitFor(() -> "230".equals(text(tab, R.id.hqCoin)), 10000));
        assertEquals("*****", text(tab, R.id.money));
        assertEquals("false", PreferenceStore.getString("eye"));
        tab.findViewById(R.id.eye).performClick();
        assertEquals("26,330.00", text(tab, R.id.money));
    }

    // J2: my details; a new avatar picked, uploaded and set shows there and on the tab, served by the server; the name card
    @Test
    public void detailsChangeTheAvatarAndShowTheNameCard() throws Exception {
        View tab = mineTab();
        Activity detail = open(tab.findViewById(R.id.my_detail), MyDetailActivity.class);
        assertEquals("李四", value(detail, R.id.my_name));
        assertEquals("经理", value(detail, R.id.my_job_level));
        assertEquals(jobNo.toLowerCase() + "@example.com", value(detail, R.id.my_email));
        assertEquals("13900139000", value(detail, R.id.my_tel));

        detail.findViewById(R.id.takephoto_my_avatar).performClick();
        Intent picker = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals("com.dallelix.insurance.imageselect.all", picker.getAction());
        File photo = new File(AppRun.app().getCacheDir(), "me.png");
        Bitmap red = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        red.eraseColor(0xFFFF0000);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(detail).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("file", new ArrayList<>(Collections.singletonList(photo.getPath()))));
        assertTrue(AppRun.waitFor(() -> !profile().avatar.isEmpty(), 15000));
        String path = profile().avatar;
        assertTrue(path, path.startsWith("/upload/" + jobNo + "/"));
        try (InputStream served = new URL(Backend.address() + path).openStream()) {
            assertTrue(java.util.Arrays.equals(Files.readAllBytes(photo.toPath()), served.readAllBytes()));
        }
        assertTrue(AppRun.waitFor(() -> (Backend.address() + path).equals(AccountInfo.get().getImgHeader()), 10000));
        SimpleDraweeView avatar = detail.findViewById(R.id.my_icon);
        assertTrue(AppRun.waitFor(() -> shows(detail, avatar, path), 10000));
        // the tab asks for the account again when it shows, and shows the new avatar
        mine().onResume();
        SimpleDraweeView header = tab.findViewById(R.id.user_image);
        assertTrue(AppRun.waitFor(() -> shows(main, header, path), 10000));

        assertTrue(AppRun.webPage(AppRun.resolved(started(() -> detail.findViewById(R.id.erweima).performClick())))
                .contains("<title>我的名片</title>"));

        // the session ran out meanwhile: the next avatar's upload fails, and the page is not left behind its spinner
        UserProfile.get().setUserToken("expired-token");
        detail.findViewById(R.id.takephoto_my_avatar).performClick();
        shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("file", new ArrayList<>(Collections.singletonList(photo.getPath()))));
        AppRun.idle();
        View spinner = detail.findViewById(R.id.progress_container);
        assertTrue(AppRun.waitFor(() -> spinner.getVisibility() != View.VISIBLE, 10000));
    }

    /** Whether the picture shows the image at that path of the server (a frame drawn, as the screen is shown). */
    private static boolean shows(Activity on, SimpleDraweeView picture, String path) {
        AppRun.frame(on);
        return picture.getController() != null && picture.getController().toString().contains(Backend.address() + path)
                && picture.getHierarchy().hasImage();
    }

    /** Does the tap and answers the screen it started (most taps arrive a moment later). */
    private static Intent started(Runnable tap) throws InterruptedException {
        shadowOf(AppRun.app()).clearNextStartedActivities();
        tap.run();
        Intent intent = AppRun.started();
        assertNotNull(intent);
        return intent;
    }

    // J3: the basic law, entry recommend and (by the right code) entry approval rows open their pages; a page asks for an occupation
    @Test
    public void webRowsOpenTheirPagesInTheWebView() throws Exception {
        View tab = mineTab();
        assertTrue(AppRun.webPage(started(() -> tab.findViewById(R.id.my_base).performClick())).contains("<title>基本法</title>"));
        assertTrue(AppRun.webPage(started(() -> tab.findViewById(R.id.entry_approval).performClick())).contains("<title>入职审批</title>"));
        Intent recommend = started(() -> tab.findViewById(R.id.entry_recommend).performClick());
        assertEquals(WebViewActivity.class.getName(), recommend.getComponent().getClassName());
        Activity page = AppRun.start(recommend);
        assertTrue(AppRun.shownPage(page).contains("<title>入职推荐</title>"));

        // the page's script asks the app for an occupation: the common list in picker mode gives it back
        ZAJSInterface bridge = (ZAJSInterface) shadowOf(AppRun.webView(page)).getJavascriptInterface("HQAppJSInterface");
        shadowOf(AppRun.app()).clearNextStartedActivities();
        bridge.requestOccupationDicItem();
        Activity occupations = AppRun.next(CommonOccActivity.class);
        assertTrue(AppRun.waitFor(() -> AppRun.text(occupations, "出租车司机") != null, 10000));
        AppRun.tapText(occupations, "出租车司机");
        assertTrue(occupations.isFinishing());
        AppRun.returnResult(occupations, page);
        String js = shadowOf(AppRun.webView(page)).getLastLoadedUrl();
        assertTrue(js, js.startsWith("javascript:app2js_onDataResult('requestOccupationDicItem'") && js.contains("0701001"));
    }

    // J4: the wallet's balance, month figures and HQ coins; the bank card masked, shown with the eye
    @Test
    public void walletShowsBalanceMonthsCoinsAndTheBankCard() throws Exception {
        Activity wallet = openWallet();
        assertEquals("21,780.00", text(wallet, R.id.before_month));
        assertEquals("0.00", text(wallet, R.id.the_month));
        assertEquals("200个", text(wallet.findViewById(R.id.wallet_HQ), R.id.detail));
        shadowOf(AppRun.app()).clearNextStartedActivities();
        assertTrue(AppRun.waitFor(() -> { // the bank card arrives apart from the wallet's figures
            wallet.findViewById(R.id.wallet_bank).performClick();
            return shadowOf(AppRun.app()).peekNextStartedActivityForResult() != null;
        }, 10000));
        Activity bank = AppRun.next(MyBankInformationActivity.class);
        assertEquals("建设银行", text(bank, R.id.card_name));
        assertEquals("李四", text(bank, R.id.name));
        String masked = text(bank, R.id.card_code);
        assertTrue(masked, masked.endsWith("4567") && !masked.contains("62170000"));
        assertEquals("设置交易密码", text(bank, R.id.password));
        bank.findViewById(R.id.eye_btn).performClick();
        assertEquals("6217000010001234567", text(bank, R.id.card_code));
        bank.findViewById(R.id.eye_btn).performClick();
        assertEquals(masked, text(bank, R.id.card_code));
    }

    // J5: the transaction password: SMS code (a wrong one says so), six digits, the same six again (a mismatch says so);
    // the wallet knows it is set and withdraws
    @Test
    public void transactionPasswordIsSetWithTheSmsCode() throws Exception {
        Activity wallet = openWallet();
        // the tap asks once the bank card is there too
        assertTrue(AppRun.waitFor(() -> {
            wallet.findViewById(R.id.withdraw_btn).performClick();
            return ShadowDialog.getLatestDialog() instanceof WalletMsgDialog;
        }, 10000));
        Dialog ask = latestDialog(WalletMsgDialog.class);
        assertEquals("您还未设置交易密码，请先设置交易密码", text(ask.getWindow().getDecorView(), R.id.content));
        // the phone was changed at the office meanwhile: the code is refused, the screen says so and offers resend at once
        synchronized (state) {
            state.accounts.get(jobNo).phone = "13700137000";
        }
        Activity verify = open(ask.findViewById(R.id.righbtn), VerificationActivity.class);
        assertTrue(AppRun.waitFor(() -> "手机号与账号不匹配".equals(AppRun.toast()), 10000));
        View resend = verify.findViewById(R.id.countdown);
        assertTrue(resend.isEnabled());
        synchronized (state) {
            state.accounts.get(jobNo).phone = "13900139000";
        }
        resend.performClick();
        assertTrue(AppRun.waitFor(() -> state.smsCodes.containsKey("13900139000"), 10000));
        // the code sent, resend waits for its countdown again
        assertTrue(AppRun.waitFor(() -> !resend.isEnabled(), 10000));
        assertEquals("139****9000", text(verify, R.id.phone_no));
        ((EditText) verify.findViewById(R.id.et)).setText("000000".equals(state.smsCodes.get("13900139000")) ? "111111" : "000000");
        verify.findViewById(R.id.tv_next).performClick();
        assertTrue(AppRun.waitFor(() -> "短信验证码错误".equals(AppRun.toast()), 10000));
        ((EditText) verify.findViewById(R.id.et)).setText(state.smsCodes.get("13900139000"));
        verify.findViewById(R.id.tv_next).performClick();
        Activity first = AppRun.next(PasswordActivity.class);
        typePassword(first.findViewById(R.id.gpv_view), "135790");
        Activity confirm = AppRun.next(AffirmPasswordActivity.class);
        typePassword(confirm.findViewById(R.id.gpv_view), "135791");
        confirm.findViewById(R.id.tv_next).performClick();
        assertEquals("两次密码不一致，请重输", AppRun.toast());
        typePassword(confirm.findViewById(R.id.gpv_view), "135790");
        confirm.findViewById(R.id.tv_next).performClick();
        assertTrue(AppRun.waitFor(confirm::isFinishing, 10000));
        assertEquals("设置成功", AppRun.toast());
        assertEquals("135790", wallet().transPwd);

        // the password screens answered the wallet, which asked again and now withdraws
        AppRun.returnResult(confirm, wallet);
        AppRun.waitFor(() -> false, 1500);
        assertNotNull(open(wallet.findViewById(R.id.withdraw_btn), WithdrawActivity.class));
    }

    private Activity walletScreen;

    private Activity openWithdraw() throws Exception {
        synchronized (state) {
            wallet().transPwd = "135790";
        }
        Activity wallet = walletScreen = openWallet();
        AppRun.waitFor(() -> false, 1000);
        Activity withdraw = open(wallet.findViewById(R.id.withdraw_btn), WithdrawActivity.class);
        assertTrue(AppRun.waitFor(() -> text(withdraw, R.id.bank_name).startsWith("建设银行"), 10000));
        return withdraw;
    }

    // J6: a free withdrawal: the limits and free count shown, a wrong password says the attempts left, the right one pays
    // out; the result page, the lower balance and the withdrawal listed
    @Test
    public void withdrawShowsResultAndLowersTheBalance() throws Exception {
        Activity withdraw = openWithdraw();
        assertEquals("建设银行 尾号4567", text(withdraw, R.id.bank_name));
        assertEquals("建设银行单笔限额5万元，单日限额10万元", text(withdraw, R.id.bank_point));
        assertEquals("可用余额26330.00元", text(withdraw, R.id.yue_piont));
        assertEquals("每月前3笔免手续费，已用0 笔", text(withdraw, R.id.commission_tv));
        ((EditText) withdraw.findViewById(R.id.rmb_value)).setText("1000");
        withdraw.findViewById(R.id.tv_ensure).performClick();
        PasswordDialog password = (PasswordDialog) latestDialog(PasswordDialog.class);
        assertEquals("¥1000", text(password.getWindow().getDecorView(), R.id.money));

        typePassword(password.findViewById(R.id.gpv_normal), "111111");
        Dialog wrong = latestDialog(WalletMsgDialog.class);
        assertEquals("交易密码错误，您还可以输入4次", text(wrong.getWindow().getDecorView(), R.id.content));
        assertEquals(1, wallet().wrongPasswords);
        wrong.findViewById(R.id.leftbtn).performClick();
        assertTrue(password.isShowing());
        typePassword(password.findViewById(R.id.gpv_normal), "135790");
        Activity result = AppRun.next(WithdrawResultActivity.class);
        assertEquals("1000.00元", value(result, R.id.money));
        assertEquals("0.00元", value(result, R.id.commission));
        assertEquals("建设银行 尾号4567", value(result, R.id.bank_no));
        assertTrue(text(result, R.id.arriveTime).startsWith("预计"));

        // the withdrawal screen's finish answers the wallet, which asks again
        AppRun.returnResult(withdraw, walletScreen);
        assertTrue(AppRun.waitFor(() -> "25,330.00".equals(text(walletScreen, R.id.yue_value)), 10000));
        BackendState.BalanceEntry paid = wallet().balance.get(wallet().balance.size() - 1);
        assertEquals("提现", paid.content);
        assertEquals(5, paid.state);
        assertEquals(0, wallet().wrongPasswords);
    }

    // J7: the balance detail by month (newest first) and type, one month asked for, an entry's policies; pending commission
    @Test
    public void balanceDetailByMonthAndTypeWithPolicies() throws Exception {
        Activity wallet = openWallet();
        shadowOf(AppRun.app()).clearNextStartedActivities();
        AppRun.tapActionBarItem(wallet, R.id.action_panel_right, 0);
        Activity detail = AppRun.next(YueDetailActivity.class);
        ListView rows = detail.findViewById(R.id.detail);
        assertTrue(AppRun.waitFor(() -> rows.getAdapter().getCount() == 7, 10000));
        Calendar last = Calendar.getInstance();
        last.add(Calendar.MONTH, -1);
        Calendar lastYear = Calendar.getInstance();
        lastYear.add(Calendar.YEAR, -1);
        String lastMonth = last.get(Calendar.YEAR) == lastYear.get(Calendar.YEAR) + 1 ? (last.get(Calendar.MONTH) + 1) + "月"
                : new SimpleDateFormat("yyyy年MM月").format(last.getTime());
        assertEquals(lastMonth, monthTitle(rows, 0));
        assertEquals(lastYear.get(Calendar.YEAR) + "年10月", monthTitle(rows, 4));

        // of one type: the financial-service income alone
        detail.findViewById(R.id.all_type).performClick();
        ListView types = detail.findViewById(R.id.select_type);
        types.performItemClick(null, 2, 2);
        assertEquals("金融服务收益", text(detail, R.id.all_type_tv));
        assertTrue(AppRun.waitFor(() -> rows.getAdapter().getCount() == 2, 10000));
        types.performItemClick(null, 0, 0);
        // of one month: last year's October
        detail.findViewById(R.id.all_month).performClick();
        ((ListView) detail.findViewById(R.id.select_year)).performItemClick(null, 2, 2);
        ListView months = detail.findViewById(R.id.select_month);
        assertEquals("10月", months.getAdapter().getItem(2).toString());
        months.performItemClick(null, 2, 2);
        assertEquals(lastYear.get(Calendar.YEAR) + "年10月", text(detail, R.id.all_month_tv));
        assertTrue(AppRun.waitFor(() -> rows.getAdapter().getCount() == 3 && monthTitle(rows, 0).endsWith("10月"), 10000));

        // all months again; an effective commission's policies
        detail.findViewById(R.id.all_month).performClick();
        ((ListView) detail.findViewById(R.id.select_year)).performItemClick(null, 0, 0);
        ((ListView) detail.findViewById(R.id.select_month)).performItemClick(null, 0, 0);
        assertTrue(AppRun.waitFor(() -> rows.getAdapter().getCount() == 7, 10000));
        Activity policies = open(rows.getAdapter().getView(1, null, rows).findViewById(R.id.check_detail), YueItemDetailActivity.class);
        ListView list = policies.findViewById(R.id.detail);
        assertTrue(AppRun.waitFor(() -> list.getAdapter().getCount() == 22, 10000));
        assertEquals("+21,780.00元", text(policies, R.id.total));

        // the first-year commission not yet effective: this month's two policies
        Activity pending = open(wallet.findViewById(R.id.wallet_executory), ComissionDetailActivity.class);
        ListView pendingRows = pending.findViewById(R.id.content);
        assertTrue(AppRun.waitFor(() -> pendingRows.getAdapter().getCount() == 6, 10000));
        assertNotNull(AppRun.text(pending, new SimpleDateFormat("yyyyMM").format(new Date()) + "002"));
    }

    /** The month a title row of the balance detail shows. */
    private static String monthTitle(ListView rows, int position) {
        return rowText(rows, position, R.id.month);
    }

    // J8: the HQ coins and their months; the points shop, the task centre and the coins' help
    @Test
    public void hqCoinsWithTheirMonthsAndEntries() throws Exception {
        Activity wallet = openWallet();
        Activity coins = open(wallet.findViewById(R.id.wallet_HQ), MyHqcionActivity.class);
        assertTrue(AppRun.waitFor(() -> "200".equals(text(coins, R.id.hqb_tv)), 10000));
        assertNotNull(AppRun.text(coins, "积分商城兑换"));
        assertNotNull(AppRun.text(coins, "-30"));
        assertNotNull(AppRun.text(coins, "支出：30"));
        assertTrue(AppRun.webPage(started(() -> coins.findViewById(R.id.hq_shop).performClick())).contains("<title>积分商城</title>"));
        assertNotNull(open(coins.findViewById(R.id.earn_hq), TaskMainActivity.class));
        AppRun.waitFor(() -> false, 1000);
        assertTrue(AppRun.webPage(started(() -> AppRun.tapActionBarItem(coins, R.id.action_panel_right, 0))).contains("<title>HQ币说明</title>"));
    }

    // J9: the premium ranking of the city with my own row; the nation's; the HQ-coin ranking
    @Test
    public void rankingsByKindAndRange() throws Exception {
        Activity ranking = open(mineTab().findViewById(R.id.my_list), MyListActivity.class);
        ListView rows = ranking.findViewById(R.id.mylist_list);
        assertTrue(AppRun.waitFor(() -> rows.getAdapter().getCount() == 3, 10000));
        assertEquals("全市", text(ranking, R.id.tv_localtion));
        assertEquals("1 ", text(ranking, R.id.mylist_ranking));
        assertEquals(" 224,500.00", text(ranking, R.id.mylist_pre_premium));

        ranking.findViewById(R.id.tv_localtion).performClick();
        Dialog ranges = latestDialog(SelectDialog.class);
        ranges.findViewById(R.id.sd_nationwide).performClick();
        assertEquals("全国", text(ranking, R.id.tv_localtion));
        assertTrue(AppRun.waitFor(() -> rows.getAdapter().getCount() == 7, 10000));
        assertEquals("3 ", text(ranking, R.id.mylist_ranking));
        assertEquals("马骏", rowText(rows, 0, R.id.name));

        ranking.findViewById(R.id.tv_hqb).performClick();
        assertTrue(AppRun.waitFor(() -> "HQ币".equals(text(ranking, R.id.mylist_pre_premium_title)), 10000));
        assertEquals(" 200", text(ranking, R.id.mylist_pre_premium));
        assertEquals("5 ", text(ranking, R.id.mylist_ranking));
        assertEquals("陈明", rowText(rows, 2, R.id.name));
    }

    /** A text of a list's row. */
    private static String rowText(ListView rows, int position, int id) {
        return text(rows.getAdapter().getView(position, null, rows), id);
    }

    // J10: the daily sign-in from the Mine tab: the week's strip, then signed for today
    @Test
    public void dailySignInFromTheMineTab() throws Exception {
        synchronized (state) {
            state.signInDays.put(jobNo, new HashSet<>());
        }
        View tab = mineTab();
        Activity sign = open(tab.findViewById(R.id.my_sign), MainSignActivity.class);
        assertEquals(7, ((android.view.ViewGroup) sign.findViewById(R.id.continuous_days)).getChildCount());
        sign.findViewById(R.id.sign_m).performClick();
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        assertTrue(AppRun.waitFor(() -> state.signInDays.get(jobNo).contains(today), 10000));
        assertTrue(AppRun.waitFor(() -> sign.findViewById(R.id.signed_m).isShown(), 10000));
    }

    // J11: the common occupations and one's detail; the category drill-down and the keyword search; the customer form
    // picks an occupation found by keyword, handed back through the screens it passed
    @Test
    public void occupationLookupAndPickForTheCustomerForm() throws Exception {
        main = AppRun.logIn(jobNo, "abc12345");
        assertTrue(AppRun.waitFor(() -> AppRun.text(main, "客户") != null, 10000));
        Activity centre = AppRun.tapAndOpen(main, "客户", CustomerCenterActivity.class);
        shadowOf(AppRun.app()).clearNextStartedActivities();
        AppRun.tapActionBarItem(centre, R.id.action_panel_right, 1);
        Activity form = AppRun.next(AddCustomersActivity.class);
        Activity common = open(form.findViewById(R.id.customer_add_occupation).findViewById(R.id.cais_select_1), CommonOccActivity.class);
        Activity query = open(common, () -> AppRun.tapActionBarItem(common, R.id.action_panel_right, 0), OccupationQueryActivity.class);
        Activity found = keywordSearch(query, "建筑");
        assertEquals(2, occupations(found).getAdapter().getCount());
        AppRun.tapText(found, "建筑工人");
        AppRun.returnResult(found, query);
        AppRun.returnResult(query, common);
        AppRun.returnResult(common, form);
        assertNotNull(AppRun.text(form, "建筑工人"));

        // from the Mine tab: the common list and a detail
        main.findViewById(R.id.tab_mine).performClick();
        AppRun.idle();
        Activity list = open(mine().getView().findViewById(R.id.my_occu), CommonOccActivity.class);
        ListView rows = list.findViewById(R.id.common_occ_list);
        assertTrue(AppRun.waitFor(() -> rows.getAdapter().getCount() == 4, 10000));
        Activity detail = open(rows.getAdapter().getView(2, null, rows).findViewById(R.id.occu_next_group), OccupationDetailActivity.class);
        assertEquals("出租车司机", text(detail, R.id.tv_name));
        assertEquals("0701001", text(detail, R.id.tv_code));
        assertEquals("4", text(detail, R.id.tv_life_level));
        assertEquals("营运出租车驾驶员", text(detail, R.id.tv_desc));

        // by category: the first big, middle and small class, then the occupations under it
        Activity byClass = open(list, () -> AppRun.tapActionBarItem(list, R.id.action_panel_right, 0), OccupationQueryActivity.class);
        for (String level : new String[]{"职业大类", "职业中类", "职业小类"}) {
            AppRun.tapText(byClass, level);
            pickFirst(byClass);
        }
        assertNotNull(AppRun.text(byClass, "一般职业"));
        assertNotNull(AppRun.text(byClass, "办公室人员"));
        Activity inClass = open(byClass, () -> byClass.findViewById(R.id.occ_category_search).performClick(), OccpationQueryResultActivity.class);
        assertTrue(AppRun.waitFor(() -> occupations(inClass).getAdapter() != null && occupations(inClass).getAdapter().getCount() == 2, 10000));
        assertNotNull(AppRun.text(inClass, "外勤人员"));
        ListView results = occupations(inClass);
        Activity second = open(results.getAdapter().getView(1, null, results).findViewById(R.id.occu_next_group), OccupationDetailActivity.class);
        assertEquals("外勤人员", text(second, R.id.tv_name));
    }

    /** Does the action and brings up the screen of that class it starts. */
    private static Activity open(Activity on, Runnable action, Class<? extends Activity> screen) throws Exception {
        shadowOf(AppRun.app()).clearNextStartedActivities();
        action.run();
        return AppRun.next(screen);
    }

    /** Searches the query screen's keyword tab by name; the result screen once it lists what it found. */
    private static Activity keywordSearch(Activity query, String name) throws Exception {
        ((android.support.v4.view.ViewPager) query.findViewById(R.id.id_viewpager)).setCurrentItem(1);
        AppRun.idle();
        ((EditText) query.findViewById(R.id.etname)).setText(name);
        Activity found = open(query, () -> query.findViewById(R.id.cs_search).performClick(), OccpationQueryResultActivity.class);
        assertTrue(AppRun.waitFor(() -> occupations(found).getAdapter() != null, 10000));
        return found;
    }

    private static ListView occupations(Activity found) {
        return found.findViewById(R.id.query_occ_list);
    }

    /** Confirms the class wheel the category tab shows, on its first entry. */
    private static void pickFirst(Activity query) throws InterruptedException {
        FragmentActivity host = (FragmentActivity) query;
        DialogFragment[] wheel = {null};
        assertTrue(AppRun.waitFor(() -> {
            for (Fragment f : host.getSupportFragmentManager().getFragments()) {
                wheel[0] = f instanceof DialogFragment && f.getView() != null ? (DialogFragment) f : wheel[0];
            }
            return wheel[0] != null;
        }, 10000));
        wheel[0].getView().findViewById(R.id.css_ok).performClick();
        AppRun.idle();
    }

    // J12: the income overview; last month's detail, distribution and rankings; its first-year commission policies
    // a page of 20 then the rest; the team with a drill-down; this year by month opening a month
    @Test
    public void incomeOverviewMonthPoliciesTeamAndYear() throws Exception {
        Activity income = open(mineTab().findViewById(R.id.my_income), MyIncomeActivity.class);
        assertTrue(AppRun.waitFor(() -> "38,340.00".equals(text(income, R.id.my_income_month_income)), 10000));
        assertEquals("36,300.00", text(income, R.id.my_income_annual_commission));
        Calendar last = Calendar.getInstance();
        last.add(Calendar.MONTH, -1);
        assertEquals((last.get(Calendar.MONTH) + 1) + "月收入", text(income, R.id.my_income_month));

        Activity month = open(income.findViewById(R.id.my_income_month_layout), MonthlyIncomDetailActivity.class);
        assertTrue(AppRun.waitFor(() -> "38,340.00".equals(text(month, R.id.pretax_text)), 10000));
        assertEquals("30,832.00", text(month, R.id.real_amount_text));
        assertEquals("¥36,300.00", text(month, R.id.annual_commission_amount));
        assertNotNull(AppRun.text(month, "续年度佣金"));
        // the first-year commission has its own row, not among the detail's
        assertTrue(AppRun.find(month.findViewById(R.id.income_detail_layout), TextView.class).stream()
                .noneMatch(t -> t.getText().toString().equals(FIRST_YEAR)));
        assertNotNull(AppRun.text(month, "个人业务"));
        assertEquals("超过全市100%的伙伴", text(month, R.id.city_rankings_text));

        Activity policies = open(month.findViewById(R.id.detail_layout), AnnualCommissionDetailActivity.class);
        RecyclerView list = policies.findViewById(R.id.recyclerView);
        // the first page has 20; laid out to its end, the list asks for the next, which is the last
        assertTrue(AppRun.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 22, 10000));

        Activity team = open(income.findViewById(R.id.my_income_group), GroupIncomeActivity.class);
        assertTrue(AppRun.waitFor(() -> AppRun.text(team, "珠海二部") != null, 10000));
        assertEquals("49,460.00", text(team.findViewById(R.id.current_item), R.id.item_team_income_month_income_text));
        assertEquals("育成部(1)", text(team, R.id.sub_group_label));
        // the group itself lists its teams; a team its agents
        Activity teams = open(team.findViewById(R.id.current_item), GroupIncomeActivity.class);
        assertTrue(AppRun.waitFor(() -> AppRun.text(teams, "先锋组") != null, 10000));
        RecyclerView teamRows = teams.findViewById(R.id.recyclerView);
        Activity agents = open(teamRows.getChildAt(0), GroupIncomeActivity.class);
        assertTrue(AppRun.waitFor(() -> AppRun.text(agents, "赵敏") != null && AppRun.text(agents, "李四") != null, 10000));
        // back leads to the group the team is under
        assertEquals("我的营业部", text(agents, R.id.backTextView));

        Activity year = open(income.findViewById(R.id.my_income_year_layout), YearIncomeActivity.class);
        ListView months = year.findViewById(R.id.year_income_months);
        assertTrue(AppRun.waitFor(() -> months.getAdapter().getCount() > 0, 10000));
        int thisMonth = Calendar.getInstance().get(Calendar.MONTH) + 1;
        assertEquals(String.format("%02d月", thisMonth), rowText(months, 0, R.id.year_income_month));
        assertEquals(thisMonth, months.getAdapter().getCount());
        shadowOf(AppRun.app()).clearNextStartedActivities();
        months.performItemClick(null, 0, 0);
        Activity shown = AppRun.next(MonthlyIncomDetailActivity.class);
        assertEquals(new SimpleDateFormat("yyyy年M月").format(new Date()), text(shown, R.id.right_menu_text));
    }

    // a month picked on the month's detail that has fewer days than the one shown is the month shown
    @Test
    public void monthPickedFromTheThirtyFirst() throws Exception {
        main = AppRun.logIn(jobNo, "abc12345");
        Calendar shown = Calendar.getInstance();
        shown.set(2025, Calendar.JANUARY, 31);
        Activity month = AppRun.start(new Intent(AppRun.app(), MonthlyIncomDetailActivity.class).putExtra("calendar", shown));
        month.findViewById(R.id.right_menu_text).performClick();
        android.app.DatePickerDialog picker = (android.app.DatePickerDialog) latestDialog(android.app.DatePickerDialog.class);
        picker.updateDate(2025, Calendar.FEBRUARY, 1);
        picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.idle();
        assertEquals("2025年2月", text(month, R.id.right_menu_text));
    }

    private static final String FIRST_YEAR = "初年度佣金";

    // J13: the new-user guide's income page (mydata IncomeActivity): this month's figures and detail rows; another month
    @Test
    public void guideIncomePageWithItsMonthPicker() throws Exception {
        main = AppRun.logIn(jobNo, "abc12345");
        Bundle page = new Bundle();
        page.putString("pageid", "PAGE_XINRENZHIYIN_9");
        Activity income = open(main, () -> HQAppManager.instance.routeModulePage(main, "PAGE_XINRENZHIYIN_9", page, null), IncomeActivity.class);
        assertTrue(AppRun.waitFor(() -> "3,900.00".equals(text(income, R.id.month_earning)), 10000));
        assertEquals("¥3280.00", text(income.findViewById(R.id.net_v), R.id.income_m));
        ListView rows = income.findViewById(R.id.income_detail);
        assertEquals(1, rows.getAdapter().getCount());

        // last month: its parts, from the server's "title:amount;..." detail
        AppRun.tapText(income, "选择月份");
        android.app.DatePickerDialog picker = (android.app.DatePickerDialog) latestDialog(android.app.DatePickerDialog.class);
        Calendar last = Calendar.getInstance();
        last.add(Calendar.MONTH, -1);
        picker.updateDate(last.get(Calendar.YEAR), last.get(Calendar.MONTH), 1);
        picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppRun.waitFor(() -> "38,340.00".equals(text(income, R.id.month_earning)), 10000));
        assertEquals(last.get(Calendar.YEAR) + "年" + (last.get(Calendar.MONTH) + 1) + "月", text(income, R.id.income_month));
        assertEquals(3, rows.getAdapter().getCount());
        assertEquals("续年度佣金", rowText(rows, 1, R.id.income_detail_title));
        assertEquals("¥840.00", rowText(rows, 1, R.id.income_detail_money));
    }

    // the withdrawal rules: amount checks; past the free ones a fee, paid in HQ coins once chosen
    @Test
    public void withdrawAmountChecksAndTheFeeAfterTheFreeOnes() throws Exception {
        synchronized (state) {
            for (int i = 0; i < 3; i++) {
                BackendState.Withdrawal done = new BackendState.Withdrawal("X" + i, BigDecimal.TEN, BigDecimal.ZERO, "3", System.currentTimeMillis());
                done.paid = true;
                wallet().withdrawals.add(done);
            }
        }
        Activity withdraw = openWithdraw();
        EditText amount = withdraw.findViewById(R.id.rmb_value);
        TextView tip = withdraw.findViewById(R.id.commission_tv);
        View ensure = withdraw.findViewById(R.id.tv_ensure);
        assertTrue(withdraw.findViewById(R.id.fee_layout).isShown());
        assertEquals("2元", text(withdraw.findViewById(R.id.yue), R.id.item_right));
        assertEquals("20个", text(withdraw.findViewById(R.id.hq), R.id.item_right));
        amount.setText("0.5");
        assertEquals("单次提现金额需≥1元", tip.getText().toString());
        amount.setText("30000");
        assertEquals("提现金额超过可用余额", tip.getText().toString());
        amount.setText("12.345");
        assertEquals("12.34", amount.getText().toString());
        // a fee to pay: nothing goes until the way to pay it is chosen
        assertFalse(ensure.isEnabled());
        withdraw.findViewById(R.id.hq).performClick();
        assertTrue(ensure.isEnabled());
        ensure.performClick();
        PasswordDialog password = (PasswordDialog) latestDialog(PasswordDialog.class);
        assertEquals("HQ币抵扣手续费2元", text(password.getWindow().getDecorView(), R.id.fee));
        typePassword(password.findViewById(R.id.gpv_normal), "135790");
        assertNotNull(AppRun.next(WithdrawResultActivity.class));
        assertEquals(180, wallet().coins.stream().mapToInt(c -> c.amount).sum());
    }

    // the transaction password: five wrong ones in a row lock it, and then the right one is refused too
    @Test
    public void fiveWrongPasswordsLockTheTransactionPassword() throws Exception {
        Activity withdraw = openWithdraw();
        ((EditText) withdraw.findViewById(R.id.rmb_value)).setText("100");
        withdraw.findViewById(R.id.tv_ensure).performClick();
        PasswordDialog password = (PasswordDialog) latestDialog(PasswordDialog.class);
        for (int i = 1; i <= 5; i++) {
            typePassword(password.findViewById(R.id.gpv_normal), "00000" + i);
            String expected = i < 5 ? "交易密码错误，您还可以输入" + (5 - i) + "次" : "您已经连续5次输入错误，\n请2个小时后重试";
            assertTrue(AppRun.waitFor(() -> ShadowDialog.getLatestDialog() instanceof WalletMsgDialog && ShadowDialog.getLatestDialog().isShowing()
                    && expected.equals(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.content)), 10000));
            assertEquals(i % 5, wallet().wrongPasswords);
            Dialog said = ShadowDialog.getLatestDialog();
            if (i < 5) {
                said.findViewById(R.id.leftbtn).performClick();
            }
        }
        assertTrue(wallet().lockedUntil > System.currentTimeMillis());
        Dialog locked = ShadowDialog.getLatestDialog();
        assertEquals("我知道了", text(locked.getWindow().getDecorView(), R.id.leftbtn));
        locked.findViewById(R.id.leftbtn).performClick();
        assertFalse(password.isShowing());
        // the right password no longer pays out
        withdraw.findViewById(R.id.tv_ensure).performClick();
        PasswordDialog again = (PasswordDialog) latestDialog(PasswordDialog.class);
        typePassword(again.findViewById(R.id.gpv_normal), "135790");
        assertTrue(AppRun.waitFor(() -> ShadowDialog.getLatestDialog() instanceof WalletMsgDialog, 10000));
        assertTrue(wallet().withdrawals.stream().noneMatch(w -> w.paid));
    }
}
