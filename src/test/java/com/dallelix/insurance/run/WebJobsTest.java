/*
 * Drives the app's in-app web page end to end under Robolectric. Before each test a new agent logs
 * in and opens the 名片 page from the home menu, and the JavaScript bridge is taken from its web
 * view. Each test then calls bridge methods as the page would and checks what comes back:
 * javascript: URLs loaded into the web view, screens started, dialogs and toasts, or records kept
 * in the shared BackendState. The setup fills page, bridge, jobNo and batchesBefore, which every
 * test and helper reads.
 */
package com.dallelix.insurance.run;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityThread;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.hardware.Camera;
import android.support.v4.app.FragmentActivity;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.TextView;

import com.dallelix.insurance.R;
import com.dallelix.insurance.modules.appmain.activity.webview.WebViewActivity;
import com.dallelix.insurance.modules.usercenter.activity.IdCard.ScannedIdCardActivity;
import com.dallelix.insurance.modules.usercenter.activity.IdCard.ScannedIdCardResultActivity;
import com.dallelix.insurance.modules.usercenter.activity.OCR.OCRLivenessActivity;
import com.dallelix.insurance.util.IdCardValidator;
import com.dallelix.insurance.webview.ZAJSInterface;
import com.dallelix.insurance.webview.ZAWebView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.minofen.liveness.LivenessActivity;
import com.za.event.EventManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import stubserver.BackendState;

/** The in-app web view from the home menu, the calls its pages make through the bridge, and page tracking, against the stubs/ server. */
@RunWith(RobolectricTestRunner.class)
public class WebJobsTest {

    /**
     * JUnit makes a new instance for each test, so this counter is static and each test gets its
     * own job number: W1000, then W1001, and so on.
     */
    private static int agents = 0;
    /**
     * One backend state object comes from Backend.server() for the whole run, so it also holds
     * other tests' agents, sessions and batches.
     */
    private final BackendState state = Backend.server().state;
    private String jobNo;
    private Activity page;
    private ZAJSInterface bridge;
    /**
     * The number of tracking batches already received when setup ran; job 9 looks only at batches
     * from this index on.
     */
    private int batchesBefore;

    /** A new agent whose home menu holds 名片 (a page of the web site); logs in and opens it. */
    @Before
    public void openPageFromTheMenu() throws Exception {
        jobNo = "W" + (1000 + agents++);
        // The agent must exist on the backend before AppRun.logIn below, and the menu choice is
        // set for the same job number.
        Backend.agent(jobNo, "APP_ATTENDANCE", "APP_STUDY");
        synchronized (state) {
            // The home menu gets the single id M_CARD, which the main screen is expected to show
            // as 名片.
            state.chosenMenuIds.put(jobNo, new ArrayList<>(Arrays.asList("M_CARD")));
            batchesBefore = state.trackingBatches.size();
        }
        FragmentActivity main = AppRun.logIn(jobNo, "abc12345");
        // The menu comes from the backend after login, so the tap waits up to 10 s for the word to
        // appear.
        assertTrue(AppRun.waitFor(() -> AppRun.text(main, "名片") != null, 10000));
        page = AppRun.tapAndOpen(main, "名片", WebViewActivity.class);
        // Confirms by the title tag that the card page was served before the bridge is taken from
        // its web view.
        assertTrue(AppRun.shownPage(page).contains("<title>名片</title>"));
        // The page's JavaScript reaches this object under the name HQAppJSInterface; the tests
        // call its methods directly in the page's place.
        bridge = (ZAJSInterface) shadowOf(AppRun.webView(page)).getJavascriptInterface("HQAppJSInterface");
        // Empties Robolectric's queue of started activities, so later checks of the next started
        // screen see only what each test causes and not the launch of this page.
        shadowOf(AppRun.app()).clearNextStartedActivities();
    }

    /** The last javascript: call the page got, once it starts with these words. */
    private String answer(String start) throws InterruptedException {
        // Polls the web view's last loaded URL for up to 10 s; String.valueOf turns a null URL
        // into "null", so the check cannot throw before anything has loaded.
        AppRun.waitFor(() -> String.valueOf(shadowOf(AppRun.webView(page)).getLastLoadedUrl()).startsWith(start), 10000);
        String js = shadowOf(AppRun.webView(page)).getLastLoadedUrl();
        // If the wait ran out, the assertion fails with the actual URL as its message.
        assertTrue(js, js.startsWith(start));
        return js;
    }

    /** Touches the shown words (with their size on the screen) as a finger does: down and up on the window at their middle, to what lies there. */
    private void touch(String words) {
        TextView shown = AppRun.text(page, words);
        assertNotNull(words + " not shown", shown);
        // A view that was never laid out has zero size, so its middle would be its corner and the
        // touch could land on something else.
        assertTrue(words, shown.getWidth() > 0 && shown.getHeight() > 0);
        int[] at = new int[2];
        shown.getLocationInWindow(at);
        // Centre in window coordinates: a view at (100, 200) that is 80 by 40 is touched at (140,
        // 220).
        float x = at[0] + shown.getWidth() / 2f;
        float y = at[1] + shown.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Dispatching to the decor view, not to the TextView, lets the window's hit-testing choose
        // the receiver, so a view covering the words gets the touch instead.
        View screen = page.getWindow().getDecorView();
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event is stamped 60 ms after the down event at the same point, so it forms a tap
        // and not a move.
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, y, 0));
        // Lets the main looper run the click handlers that the tap queued.
        AppRun.idle();
    }

    /** A GET request the web view makes, with one header. */
    private static android.webkit.WebResourceRequest request(String url, String header, String value) {
        // Only the URL, method and headers carry data; every other answer is fixed to false.
        return new android.webkit.WebResourceRequest() {
            @Override public android.net.Uri getUrl() { return android.net.Uri.parse(url); }
            @Override public boolean isForMainFrame() { return false; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return false; }
            @Override public String getMethod() { return "GET"; }
            // Map.of refuses null keys and values; copying it into a HashMap hands the caller a
            // map it can change.
            @Override public Map<String, String> getRequestHeaders() { return new HashMap<>(Map.of(header, value)); }
        };
    }

    /** A picture file the user picks (a solid colour), its name the one the OCR stand-in knows it by. */
    private static File picture(String name, int colour) throws Exception {
        // The file goes in the app's cache directory under the given name, so using a name twice
        // overwrites the earlier file.
        File file = new File(AppRun.app().getCacheDir(), name);
        // The picture is 60 by 40, filled with one colour and written as JPEG at quality 90; OCR
        // results in state.ocrCards are looked up by the file name, as job 5 sets up.
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** The image picker (the next screen the app starts) gives back those files. */
    private static void pick(Activity caller, File... files) throws Exception {
        Intent picker = AppRun.started();
        // The app must have started the image selector by this action, or the result below would
        // answer some other request.
        assertEquals("com.dallelix.insurance.imageselect.all", picker.getAction());
        ArrayList<String> paths = new ArrayList<>();
        for (File f : files) {
            paths.add(f.getPath());
        }
        // The chosen paths go back with RESULT_OK, as a string list under the extra "file", to the
        // activity that started the picker.
        shadowOf(caller).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("file", paths));
    }

    // job 1: the page with the app's cookies; the title, menus and back item the page sets; a new window; closing
    @Test
    public void pageSetsTitleMenusAndBackOpensAWindowAndCloses() throws Exception {
        String url = AppRun.webView(page).getUrl();
        String cookies = CookieManager.getInstance().getCookie(android.net.Uri.parse(url).getAuthority());
        // The token is found by looking up the session key that maps to this agent;
        // findFirst().get() throws if the agent has no session, which fails the test.
        assertTrue(cookies, cookies.contains("hq_http_usertoken=" + state.sessions.entrySet().stream()
                .filter(e -> e.getValue().equals(jobNo)).findFirst().get().getKey()) && cookies.contains("hq_http_ostype=android"));
        // a page of another host gets the app's other cookies, not the session token
        ((ZAWebView) page.findViewById(R.id.webview)).loadUrl("http://outside.example/page");
        // After a page of another host has loaded, that host's cookies are read: the OS cookie is
        // set there too, but the user token is not.
        String outside = CookieManager.getInstance().getCookie("outside.example");
        assertTrue(outside, outside.contains("hq_http_ostype=android") && !outside.contains("hq_http_usertoken"));
        // a link to the payment page loads it with the page as Referer, whatever request went before it
        android.webkit.WebView view = AppRun.webView(page);
        android.webkit.WebViewClient client = shadowOf(view).getWebViewClient();
        // A sub-resource request with the page as Referer passes through the client first, so the
        // payment link below must still get its Referer after another request.
        client.shouldInterceptRequest(view, request(Backend.address() + "/web/app.js", "Referer", url));
        // True means the app takes the load over from the web view; it then loads the same URL
        // itself with extra headers.
        assertTrue(client.shouldOverrideUrlLoading(view, "https://wx.tenpay.com/pay?prepay_id=1"));
        assertEquals("https://wx.tenpay.com/pay?prepay_id=1", shadowOf(view).getLastLoadedUrl());
        assertTrue(shadowOf(view).getLastAdditionalHttpHeaders().containsKey("Referer"));
        // An empty first argument with a text second sets the action bar title, as the check on
        // 我的名片页 shows.
        bridge.onJSInvokeResult("", "我的名片页");
        // Two right-hand menu items: index 0 runs doShare on the page and index 1 opens a URL.
        bridge.setWebViewMenus("[{\"title\":\"分享\",\"javascript\":\"doShare\"},{\"title\":\"帮助\",\"url\":\"" + Backend.address() + "/web/lawyer/index.html\"}]");
        // The back item replaces the left action with a word that runs goBackStep.
        bridge.setActionBarBackItem("{\"title\":\"上一步\",\"javascript\":\"goBackStep\"}");
        AppRun.idle();
        assertNotNull(AppRun.text(page, "我的名片页"));
        TextView back = AppRun.text(page, "上一步");
        View backArt = ((View) back.getParent()).findViewById(R.id.panel_item_icon);
        // The icon must be visible, have a width and end at or before the word's left edge.
        assertTrue("the back item's art beside its word", backArt.isShown() && backArt.getWidth() > 0 && backArt.getRight() <= back.getLeft());
        AppRun.tapActionBarItem(page, R.id.action_panel_right, 0);
        // Each tap is answered by a javascript: URL that calls the named function with no
        // arguments.
        answer("javascript:doShare()");
        AppRun.tapActionBarItem(page, R.id.action_panel_left, 0);
        answer("javascript:goBackStep()");
        // The condition never holds, so this only waits out the 1100 ms before the next tap.
        AppRun.waitFor(() -> false, 1100);
        AppRun.tapActionBarItem(page, R.id.action_panel_right, 1);
        // The expected URL is built from the page's own URL by replacing card/mine with
        // lawyer/index.html; that equals the menu item's URL when the page came from
        // Backend.address() + /web/card/mine.
        assertTrue(AppRun.waitFor(() -> url.replace("card/mine", "lawyer/index.html").equals(shadowOf(AppRun.webView(page)).getLastLoadedUrl()), 5000));

        bridge.openNewWindow(Backend.address() + "/web/recommend");
        // openNewWindow starts a second WebViewActivity that loads the given URL.
        assertTrue(AppRun.shownPage(AppRun.next(WebViewActivity.class)).contains("<title>入职推荐</title>"));
        // closeWebview with "2" finishes the card page, as checked below.
        bridge.closeWebview("2");
        AppRun.idle();
        assertTrue(page.isFinishing());
    }

    // job 2: the page's share goes to WeChat through the share dialog, which tells the user it failed (no WeChat here); SMS; search; saving a picture
    @Test
    public void shareSmsSearchAndSavePicture() throws Exception {
        // The app answers with a list dialog of share targets whose first item is 微信好友.
        bridge.appLocalShare("1", Backend.address() + "/web/card/mine", "", "我的名片", "欢迎了解", "onShared");
        AppRun.idle();
        AlertDialog share = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("微信好友", share.getListView().getAdapter().getItem(0));
        shadowOf(share).clickOnItem(0);
        // The toast comes only after the share attempt, so it is waited for.
        assertTrue(AppRun.waitFor(() -> "分享失败".equals(AppRun.toast()), 5000));

        // The numbers arrive as a JSON array and end up in one smsto: URI joined by semicolons;
        // the text goes in the sms_body extra.
        bridge.sendSms("[\"13800000001\",\"13800000002\"]", "您好");
        Intent sms = AppRun.started();
        assertEquals("smsto:13800000001;13800000002", sms.getDataString());
        assertEquals("您好", sms.getStringExtra("sms_body"));

        // A search of type proposal starts the proposal module's SearchActivity.
        bridge.openSearch("proposal", "投保人姓名", "");
        AppRun.idle();
        assertEquals(com.dallelix.insurance.modules.proposal.activity.SearchActivity.class.getName(),
                AppRun.started().getComponent().getClassName());

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // NO_WRAP keeps the Base64 text on one line, as a data: URL needs; success is reported by
        // the 保存成功 toast.
        bridge.savePictureToAlbum("data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP));
        assertTrue(AppRun.waitFor(() -> "保存成功".equals(AppRun.toast()), 10000));
    }

    // job 3: one photo and several, uploaded, their URLs handed back to the page
    @Test
    public void photosAreUploadedAndHandedBack() throws Exception {
        bridge.takeUserImage();
        AppRun.idle();
        // takeUserImage starts the picker; the one picked file is uploaded and its URL comes back
        // to the page under the agent's upload folder.
        pick(page, picture("one.jpg", 0xff3366cc));
        String js = answer("javascript:app2js_onDataResult('takeUserImage'");
        assertTrue(js, js.contains(Backend.address() + "/upload/" + jobNo + "/"));

        // With a limit of 2, both picked files come back as URLs that keep their file names.
        bridge.takeUserImageMultiple(2);
        pick(page, picture("two.jpg", 0xffcc6633), picture("three.jpg", 0xff33cc66));
        js = answer("javascript:app2js_onDataResult('takeUserImageMultiple'");
        assertTrue(js, js.contains("two.jpg") && js.contains("three.jpg"));
    }

    // job 4: a type's dictionary items for the page (occupation levels those with a life rating; none for an unknown type); an area picked through its levels handed back to the page
    @Test
    public void areaAndDictionaryForThePage() throws Exception {
        // For gender the answer is one object with a name and an item array of key/value pairs,
        // M/男 first and 女 second.
        JsonObject gender = new JsonParser().parse(bridge.getDicDataByType("gender")).getAsJsonObject();
        assertEquals("性别", gender.get("name").getAsString());
        JsonArray items = gender.getAsJsonArray("item");
        assertEquals(2, items.size());
        assertEquals("M", items.get(0).getAsJsonObject().get("key").getAsString());
        assertEquals("男", items.get(0).getAsJsonObject().get("value").getAsString());
        assertEquals("女", items.get(1).getAsJsonObject().get("value").getAsString());
        // For occupation_level the answer is a top-level array whose entries carry a lifeRating.
        JsonArray levels = new JsonParser().parse(bridge.getDicDataByType("occupation_level")).getAsJsonArray();
        assertEquals("内勤人员", levels.get(0).getAsJsonObject().get("name").getAsString());
        assertEquals("1", levels.get(0).getAsJsonObject().get("lifeRating").getAsString());
        // An unknown type gives null, not an empty string or an empty list.
        assertNull(bridge.getDicDataByType("no_such_type"));

        // The chooser shows provinces, then cities, then districts; each tap loads the next level,
        // so each word is waited for before it is touched.
        bridge.popUpAddressChooseView();
        AppRun.idle();
        assertTrue(AppRun.waitFor(() -> AppRun.text(page, "广东省") != null, 5000));
        touch("广东省");
        assertTrue(AppRun.waitFor(() -> AppRun.text(page, "深圳市") != null, 5000));
        touch("深圳市");
        assertTrue(AppRun.waitFor(() -> AppRun.text(page, "南山区") != null, 5000));
        touch("南山区");
        String js = answer("javascript:app2js_onDataResult('popUpAddressChooseView'");
        // The JSON is cut out of the call: it starts after the "','" that separates the callback
        // name from the data and ends before the closing "')", which is two characters.
        JsonObject area = new JsonParser().parse(js.substring(js.indexOf("','") + 3, js.length() - 2)).getAsJsonObject();
        // Each level comes back as code;name.
        assertEquals("440000;广东省", area.get("province").getAsString());
        assertEquals("440300;深圳市", area.get("city").getAsString());
        assertEquals("440305;南山区", area.get("district").getAsString());
        // Once the district is picked the chooser closes and its words disappear.
        assertTrue(AppRun.waitFor(() -> AppRun.text(page, "南山区") == null, 5000));
    }

    // job 5: a bank card the OCR reads, its picture uploaded, both handed back; a picture it doesn't know is refused
    @Test
    public void bankCardScannedAndHandedBack() throws Exception {
        Map<String, Object> card = new HashMap<>();
        card.put("card_number", "6217000010001234567");
        card.put("issuer", "建设银行");
        card.put("type", "借记卡");
        synchronized (state) {
            // OCR results are keyed by the picked file's name; bank.jpg gets this card, while a
            // name with no entry, such as cat.jpg below, is refused.
            state.ocrCards.put("bank.jpg", card);
        }
        bridge.requestScanBankCard();
        AppRun.idle();
        pick(page, picture("bank.jpg", 0xff1144aa));
        // The page hears of the card under the callback name requestImportbankItem, which differs
        // from the bridge method's name.
        String js = answer("javascript:app2js_onDataResult('requestImportbankItem'");
        assertTrue(js, js.contains("6217000010001234567") && js.contains("建设银行") && js.contains("/upload/" + jobNo + "/"));

        bridge.requestScanBankCard();
        AppRun.idle();
        pick(page, picture("cat.jpg", 0xffaa8833));
        assertTrue(AppRun.waitFor(() -> "OCR识别信息失败，请确保使用银行卡照片进行识别".equals(AppRun.toast()), 10000));
    }

    // job 6: both sides of an ID card read and uploaded, checked on the result page, the customer handed back
    @Test
    public void idCardScannedCheckedAndHandedBack() throws Exception {
        ByteArrayOutputStream crop = new ByteArrayOutputStream();
        Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, crop);
        // Both sides return the same small PNG as their cropped image, in Base64 without line
        // breaks.
        String cropped = Base64.encodeToString(crop.toByteArray(), Base64.NO_WRAP);
        Map<String, Object> front = new HashMap<>();
        front.put("name", "张三");
        front.put("sex", "男");
        front.put("birthday", "1990年03月07日");
        // Digits 7–14 give 19900307 and the 17th digit, 3, is odd, which the national ID standard
        // reads as male; both agree with the birthday and sex above.
        front.put("id_number", "110101199003078531");
        front.put("address", "北京市东城区");
        front.put("cropped_image", cropped);
        Map<String, Object> back = new HashMap<>();
        back.put("validity", "2035.01.01");
        back.put("issue_authority", "东城分局");
        back.put("cropped_image", cropped);
        synchronized (state) {
            state.ocrCards.put("front.jpg", front);
            state.ocrCards.put("back.jpg", back);
        }
        // Unlike the other scans, this one opens its own ScannedIdCardActivity, where each side is
        // picked separately.
        bridge.requestScanCertificateCard();
        Activity scan = AppRun.next(ScannedIdCardActivity.class);
        // Tapping the front slot starts the picker, and its result goes to the scan screen, not to
        // the web page.
        scan.findViewById(R.id.id_front).performClick();
        pick(scan, picture("front.jpg", 0xff88aacc));
        // Waits until an upload has reached the backend and the front image view holds a decoded
        // bitmap.
        assertTrue(AppRun.waitFor(() -> state.uploads.size() > 0 && ((android.widget.ImageView) scan.findViewById(R.id.img_id_front)).getDrawable() instanceof android.graphics.drawable.BitmapDrawable, 10000));
        scan.findViewById(R.id.id_back).performClick();
        pick(scan, picture("back.jpg", 0xffccaa88));
        assertTrue(AppRun.waitFor(() -> ((android.widget.ImageView) scan.findViewById(R.id.img_id_back)).getDrawable() instanceof android.graphics.drawable.BitmapDrawable, 10000));

        // The right action leads on to the result screen once both sides are in.
        AppRun.tapActionBarItem(scan, R.id.action_panel_right, 0);
        Activity result = AppRun.next(ScannedIdCardResultActivity.class);
        assertNotNull(AppRun.text(result, "张三"));
        assertNotNull(AppRun.text(result, "110101199003078531"));
        // Confirming first asks a question, and its positive button accepts the data.
        result.findViewById(R.id.id_ensure_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.idle();
        // If the screen did not close, the failure message is the last toast, which tells why.
        assertTrue(AppRun.toast(), result.isFinishing());
        // Results are passed back by hand: from the result screen to the scan screen, then from
        // the scan screen to the web page.
        AppRun.returnResult(result, scan);
        assertTrue(scan.isFinishing());
        AppRun.returnResult(scan, page);
        String js = shadowOf(AppRun.webView(page)).getLastLoadedUrl();
        // The page's callback carries the ID number under requestImportCustomerItem.
        assertTrue(js, js.startsWith("javascript:app2js_onDataResult('requestImportCustomerItem'") && js.contains("110101199003078531"));
    }

    // job 7: audio recorded with the page's panel as shown (录音, then 停止), uploaded, its URL and length handed back; then played and recorded again
    @Test
    public void audioRecordedUploadedAndHandedBack() throws Exception {
        // Recording needs the RECORD_AUDIO permission, which is granted here on the shadow
        // application.
        shadowOf(AppRun.app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        bridge.requestAudioRecording(true);
        AppRun.idle();
        touch("录音");
        assertTrue(AppRun.waitFor(() -> AppRun.text(page, "停止") != null, 5000));
        assertNull(AppRun.text(page, "录音"));
        // The condition never holds, so the recording runs for the full 2 s.
        AppRun.waitFor(() -> false, 2000);
        touch("停止");
        String js = answer("javascript:app2js_onDataResult('requestAudioRecording'");
        // The JSON escapes slashes as \/, so they are undone before the upload path is looked for;
        // the file is an .mp3.
        assertTrue(js, js.replace("\\/", "/").contains("/upload/" + jobNo + "/") && js.contains(".mp3"));
        JsonObject sent = new JsonParser().parse(js.substring(js.indexOf("','") + 3, js.length() - 2)).getAsJsonObject();
        // totalTime must come to at least 1900 for the 2000 recorded, which leaves 100 of slack
        // for timing.
        assertTrue(js, sent.get("totalTime").getAsInt() >= 1900);

        assertNull(AppRun.text(page, "停止"));
        // After recording, the panel offers 播放 and 重录; playing switches the play button's image to
        // icon_audio_play.
        touch("播放");
        assertEquals(R.mipmap.icon_audio_play, shadowOf(((android.widget.ImageView) page.findViewById(R.id.play_audio)).getDrawable()).getCreatedFromResId());
        // 重录 starts a new recording, which the 停止 button shows again.
        touch("重录");
        assertTrue(AppRun.waitFor(() -> AppRun.text(page, "停止") != null, 5000));
    }

    // job 8: liveness from the page; the licence check refuses; the page hears of the failure (CA type 3: not recognized)
    @Test
    public void livenessRefusedByTheLicenceAnswersThePage() throws Exception {
        // A new CameraInfo faces CAMERA_FACING_BACK by default, so camera 0 faces back and camera
        // 1 is set to face front.
        Camera.CameraInfo back = new Camera.CameraInfo();
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
        // Type "3" is sent along with the cert number as JSON, and the page's answer repeats that
        // type.
        bridge.requestCAGestureSignData("张三", "3", "{\"certNo\":\"110101199003078531\"}");
        Activity ocr = AppRun.next(OCRLivenessActivity.class);
        // The OCR liveness screen starts the liveness screen, which is already finishing because
        // its licence check refused.
        Activity liveness = AppRun.next(LivenessActivity.class);
        assertTrue(liveness.isFinishing());
        // Results are relayed by hand from the liveness screen to the OCR screen and then to the
        // web page.
        AppRun.returnResult(liveness, ocr);
        assertTrue(ocr.isFinishing());
        AppRun.returnResult(ocr, page);
        String js = answer("javascript:app2js_onDataResult('requestCAGestureSignData'");
        // IDRecognizeResult "0" tells the page that recognition failed.
        assertTrue(js, js.contains("\"IDRecognizeResult\":\"0\"") && js.contains("\"type\":\"3\""));
    }

    // job 9: screens, pages and the app going to the background batched to the tracking endpoint at the stubs/ server
    @Test
    public void pagesAndAppStateAreBatchedToTheTrackingServer() throws Exception {
        // the user leaves the app: its process is no longer in front and the system stops the shown screen
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                AppRun.app().getApplicationInfo().processName, android.os.Process.myPid(), null);
        // IMPORTANCE_CACHED marks the app's process as not in the foreground.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        // The shadow ActivityManager now reports this one process and nothing else.
        shadowOf((ActivityManager) AppRun.app().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(process));
        ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().callActivityOnStop(page);
        // Once the shown screen stops while the process is in the background, the latest batch
        // must hold "state":2; up to 10 s are allowed.
        assertTrue(AppRun.waitFor(() -> {
            synchronized (state) {
                return state.trackingBatches.size() > batchesBefore
                        && state.trackingBatches.get(state.trackingBatches.size() - 1).toString().contains("\"state\":2");
            }
        }, 10000));
        Set<String> kinds = new HashSet<>();
        synchronized (state) {
            // Only batches received after setup are checked: each must carry the app's package
            // name, and each of its events the MOBILE network status.
            for (JsonObject batch : state.trackingBatches.subList(batchesBefore, state.trackingBatches.size())) {
                assertEquals(AppRun.app().getPackageName(), batch.get("packageName").getAsString());
                for (JsonElement e : batch.getAsJsonArray("events")) {
                    kinds.add(e.getAsJsonObject().get("kind").getAsString());
                    assertEquals("MOBILE", e.getAsJsonObject().get("netStatus").getAsString());
                }
            }
        }
        // Across those batches there must be app, activity and page events.
        assertTrue(kinds.toString(), kinds.containsAll(Arrays.asList("app", "activity", "page")));
    }

    // rule: the bridge reads the page's JSON (menus with their share data) and the ID-number check
    @Test
    public void bridgeParsingAndIdNumberCheck() throws Exception {
        // A single menu with params: the tap calls find with the params quoted as one string
        // argument.
        bridge.setWebViewMenu("{\"title\":\"搜索\",\"javascript\":\"find\",\"params\":\"x\"}");
        AppRun.idle();
        AppRun.tapActionBarItem(page, R.id.action_panel_right, 0);
        answer("javascript:find('x')");
        // Malformed JSON for the menus and a plain number where an array is expected must not
        // throw; the test goes on only if both calls return.
        bridge.setWebViewMenus("not json");
        bridge.sendSms("13800000001", "x");
        // An empty type gives an empty string.
        assertEquals("", bridge.getDicItemByValue("", "1"));

        // An empty answer means valid: the 18-digit number with sex M passes.
        assertEquals("", IdCardValidator.validate("110101199003078531", null, "M", "身份证"));
        // Only the last character differs from the valid number, so the check digit no longer
        // fits.
        assertEquals("身份证号码格式不正确", IdCardValidator.validate("110101199003078532", null, null, "身份证"));
        // The 17th digit, 3, is odd, meaning male, so F is refused.
        assertEquals("身份证号码与性别不符", IdCardValidator.validate("110101199003078531", null, "F", "身份证"));
        // Digits 7–14 read 19900230, the 30th of February, a date that does not exist.
        assertEquals("身份证号码格式不正确", IdCardValidator.validate("110101199002308531", null, null, "身份证"));
        // In the 15-digit form the last digit carries the sex; 3 is odd, so the result is 男.
        assertEquals("男", IdCardValidator.parseGender("110101900307853"));
        // Digits 7–14 of the 18-digit number, 19900307, are written as 1990年03月07日.
        assertEquals("1990年03月07日", IdCardValidator.parseBirthday("110101199003078531"));
    }

    // rule: events go in batches of 20; going to the background sends what is queued
    @Test
    public void trackingBatchesOfTwentyAndFlushOnBackground() throws Exception {
        EventManager events = EventManager.getInstance();
        // An array holds the count because the lambdas below may capture only effectively final
        // locals.
        int[] before = {0};
        synchronized (state) {
            before[0] = state.trackingBatches.size();
        }
        // 40 events, twice the batch size, should send two full batches with no other trigger.
        for (int i = 0; i < 40; i++) {
            events.uploadAutoPointEvent(99, "/Button[" + i + "]", null);
        }
        assertTrue(AppRun.waitFor(() -> {
            synchronized (state) {
                return state.trackingBatches.size() >= before[0] + 2;
            }
        }, 10000));
        events.uploadAutoPointEvent(99, "/Button[last]", null);
        // uploadAutoPointApp(2) reports that the app went to the background, which sends the one
        // queued event straight away.
        events.uploadAutoPointApp(2);
        assertTrue(AppRun.waitFor(() -> {
            synchronized (state) {
                JsonObject last = state.trackingBatches.get(state.trackingBatches.size() - 1);
                return last.getAsJsonArray("events").toString().contains("Button[last]");
            }
        }, 10000));
        synchronized (state) {
            // Every batch since the start except the latest must hold exactly 20 events; the
            // latest holds the short remainder.
            for (JsonObject batch : state.trackingBatches.subList(before[0], state.trackingBatches.size() - 1)) {
                assertEquals(20, batch.getAsJsonArray("events").size());
            }
            JsonObject last = state.trackingBatches.get(state.trackingBatches.size() - 1);
            assertTrue(last.getAsJsonArray("events").size() < 20);
        }
    }
}
