package com.dallelix.insurance.run;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;

import com.dallelix.insurance.anysign.AnysignManager;
import com.dallelix.insurance.anysign.PhotoPickerActivity;
import com.dallelix.insurance.modules.appmain.activity.webview.WebViewActivity;
import com.dallelix.insurance.webview.ZAJSInterface;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.imnjh.imagepicker.activity.PickerActivity;

import cn.org.bjca.anysign.android.api.core.CommentActivity;
import cn.org.bjca.anysign.android.api.core.SignatureAPI;
import cn.org.bjca.anysign.android.api.core.SignatureActivity;
import cn.org.bjca.anysign.android.api.core.UI.InputPanel;
import cn.org.bjca.anysign.android.api.core.UI.SignatureView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.CRC32;
import java.util.zip.Inflater;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import stubserver.BackendState;

/**
 * E-signature from a web page (the 保单 page of the home grid): the page's requestCAGestureSignData
 * for a hand signature ("1"), a comment copied by hand ("4") and photo evidence ("2"), strokes
 * drawn on the pads as touch events, the page's answer and the files on the stubs/ server; then the
 * datagram, the track of the strokes and the signing SDK's rule checks.
 */
@RunWith(RobolectricTestRunner.class)
public class SignJobsTest {

    private static final String RULE = "{\"keyword\":\"投保人签名\",\"certNo\":\"110101199001011234\",\"alignMethod\":3}";
    private static int agents = 0;
    private final BackendState state = Backend.server().state;
    private String jobNo;

    @Before
    public void newAgent() {
        jobNo = "G" + (1000 + agents++);
        Backend.agent(jobNo, "APP_ATTENDANCE", "APP_STUDY");
        synchronized (state) {
            state.chosenMenuIds.put(jobNo, new ArrayList<>(Arrays.asList("M_POLICY")));
        }
    }

    /** Logs in and opens the 保单 page from the home grid. */
    private Activity page() throws Exception {
        Activity main = AppRun.logIn(jobNo, "abc12345");
        assertTrue(AppRun.waitFor(() -> AppRun.text(main, "保单") != null, 10000));
        return AppRun.tapAndOpen(main, "保单", WebViewActivity.class);
    }

    /** The page's script calls requestCAGestureSignData on the bridge. */
    private static void ask(Activity page, String name, String type, String rule) {
        shadowOf(AppRun.app()).clearNextStartedActivities();
        ((ZAJSInterface) shadowOf(AppRun.webView(page)).getJavascriptInterface("HQAppJSInterface"))
                .requestCAGestureSignData(name, type, rule);
    }

    /** The JSON the page got for requestCAGestureSignData, waiting for it; null if none. */
    private static JsonObject answer(Activity page, long ms) throws InterruptedException {
        String prefix = "javascript:app2js_onDataResult('requestCAGestureSignData','";
        AppRun.waitFor(() -> String.valueOf(shadowOf(AppRun.webView(page)).getLastLoadedUrl()).startsWith(prefix), ms);
        String js = String.valueOf(shadowOf(AppRun.webView(page)).getLastLoadedUrl());
        return js.startsWith(prefix) ? new JsonParser().parse(js.substring(prefix.length(), js.length() - 2)).getAsJsonObject() : null;
    }

    /** What the server keeps at the path of the URL. */
    private byte[] uploaded(JsonObject answer, String field) {
        String url = answer.get(field).getAsString();
        synchronized (state) {
            return state.uploads.get(url.substring(url.indexOf("/upload/")));
        }
    }

    /** A pen stroke across the view: down, ten moves, up. */
    private static void stroke(View pad, float x, float y) {
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x + i * 8, y + (i % 3) * 10, 0));
        }
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 240, MotionEvent.ACTION_UP, x + 80, y, 0));
    }

    /** A finger on a pad button and off again (the pads' buttons act on touch). */
    private static void press(View button) {
        long t = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    /** The signature pad's buttons: OK, clear, cancel (left to right). */
    private static ImageButton padButton(Activity pad, int index) {
        return AppRun.find(pad.getWindow().getDecorView(), ImageButton.class).get(index);
    }

    /** The hand signature pad the page's call opens, with a 10-move stroke drawn. */
    private static Activity signed(Activity page) throws Exception {
        ask(page, "张三", "1", RULE);
        Activity pad = AppRun.next(SignatureActivity.class);
        assertTrue(AppRun.text(pad, "请张三签字") != null);
        stroke(AppRun.find(pad.getWindow().getDecorView(), SignatureView.class).get(0), 40, 120);
        return pad;
    }

    // J1: the pad opens with the page's name; an empty pad is refused; clear empties it and stays; cancel closes it and the
    // page hears nothing; signed and confirmed, the image and the sign datagram are uploaded and handed back, the datagram
    // opening with the stand-in signing server's key to the form holding the one signature drawn
    @Test
    public void handSignatureIsUploadedWithItsDatagramAndHandedBack() throws Exception {
        Activity page = page();
        Activity pad = signed(page);
        press(padButton(pad, 1));
        assertFalse(pad.isFinishing());
        press(padButton(pad, 0));
        assertEquals("请输入签名信息", AppRun.toast());
        press(padButton(pad, 2));
        assertTrue(pad.isFinishing());
        assertNull(AnysignManager.getOnSignatureFinishListener());

        Activity again = signed(page);
        press(padButton(again, 0));
        assertTrue(again.isFinishing());
        JsonObject answer = answer(page, 10000);
        assertEquals("1", answer.get("type").getAsString());
        assertTrue(answer.get("gestureImage").getAsString().endsWith("-gestureimage.jpg"));
        byte[] jpeg = uploaded(answer, "gestureImage");
        Bitmap image = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertTrue(image.getWidth() > 0 && image.getHeight() > 0);
        assertTrue(answer.get("signData").getAsString().endsWith("-signData"));
        JsonObject form = form(datagram(answer));
        assertEquals(1, form.getAsJsonArray("USignArray").size());
    }

    // J2: the comment pad asks for the keyword copied by hand; one character is refused, all five are uploaded and handed back
    @Test
    public void commentCopiedByHandIsUploadedAndHandedBack() throws Exception {
        Activity page = page();
        ask(page, "张三", "4", "{\"keyword\":\"本人已阅读\",\"certNo\":\"110101199001011234\"}");
        Activity pad = AppRun.next(CommentActivity.class);
        assertTrue(AppRun.text(pad, "本人已阅读") != null);
        View input = AppRun.find(pad.getWindow().getDecorView(), InputPanel.class).get(0);
        ImageButton ok = AppRun.find(pad.getWindow().getDecorView(), ImageButton.class).get(2);
        assertEquals("确定", ok.getContentDescription());
        stroke(input, 40, 60);
        AppRun.waitFor(() -> false, 1000);
        press(ok);
        assertTrue(AppRun.waitFor(() -> "请您将确认信息输入完毕".equals(AppRun.toast()), 2000));
        for (int c = 1; c < 5; c++) {
            stroke(input, 40, 60);
            AppRun.waitFor(() -> false, 1000);
        }
        press(ok);
        JsonObject answer = answer(page, 10000);
        assertEquals("4", answer.get("type").getAsString());
        assertEquals(answer.get("gestureImage"), answer.get("captureImage"));
        assertTrue(answer.get("gestureImage").getAsString().endsWith("-gestureimage.jpg"));
        Bitmap comment = BitmapFactory.decodeByteArray(uploaded(answer, "gestureImage"), 0, uploaded(answer, "gestureImage").length);
        assertTrue(comment.getWidth() > comment.getHeight());
        assertTrue(pad.isFinishing());
    }

    // J3: the picker shows the phone's pictures; the one chosen is uploaded and handed back
    @Test
    public void photoEvidenceChosenIsUploadedAndHandedBack() throws Exception {
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        dcim.mkdirs();
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xFF3366CC);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        try (FileOutputStream out = new FileOutputStream(new File(dcim, "evidence.jpg"))) {
            out.write(jpeg.toByteArray());
        }
        Activity page = page();
        ask(page, "张三", "2", RULE);
        Activity starter = AppRun.next(PhotoPickerActivity.class);
        Activity picker = AppRun.next(PickerActivity.class);
        GridView grid = AppRun.find(picker.getWindow().getDecorView(), GridView.class).get(0);
        assertTrue(AppRun.waitFor(() -> grid.getAdapter().getCount() == 2, 5000));
        grid.performItemClick(null, 1, 1);
        AppRun.returnResult(picker, starter);
        assertTrue(starter.isFinishing());
        JsonObject answer = answer(page, 10000);
        assertEquals("2", answer.get("type").getAsString());
        assertEquals(answer.get("gestureImage"), answer.get("captureImage"));
        assertTrue(Arrays.equals(jpeg.toByteArray(), uploaded(answer, "captureImage")));
    }

    // the datagram: encrypted to the app's asset certificate (its serial 1001 named), its digest the CRC32 of the data; the
    // signature's script holds the strokes' track, one "x,y,t,p" line per touch point
    @Test
    public void datagramCarriesTheEncryptedKeyTheDigestAndTheStrokesTrack() throws Exception {
        Activity page = page();
        Activity pad = signed(page);
        press(padButton(pad, 0));
        JsonObject root = datagram(answer(page, 10000));
        assertEquals("4.7", root.get("Version").getAsString());
        assertEquals("1001", root.get("EncCertSN").getAsString());
        CRC32 crc = new CRC32();
        crc.update(root.get("EncData").getAsString().getBytes(StandardCharsets.UTF_8));
        assertEquals("CRC32", root.getAsJsonObject("Digest").get("Alg").getAsString());
        assertEquals(crc.getValue(), Long.parseLong(root.getAsJsonObject("Digest").get("Value").getAsString(), 16));
        JsonObject form = form(root);
        assertEquals("999999", form.get("Channel").getAsString());
        JsonObject signature = form.getAsJsonArray("USignArray").get(0).getAsJsonObject();
        assertEquals("110101199001011234", signature.getAsJsonObject("Signer").get("IDNumber").getAsString());
        JsonObject script = signature.getAsJsonObject("Points").getAsJsonObject("CertOID").getAsJsonObject("BioFeature")
                .getAsJsonObject("Script");
        assertEquals("12", script.get("Count").getAsString());
        String[] track = inflate(Base64.decode(script.get("Data").getAsString(), Base64.DEFAULT)).split("\n");
        assertEquals(12, track.length);
        assertTrue(track[0], track[0].matches("40,120,0,\\d+"));
        assertTrue(track[11], track[11].matches("120,120,\\d+,0"));
    }

    // the SDK's checks as the app meets them: an empty keyword (the rule is dropped, adding the signature fails with 31000408,
    // showing it with 31000406: no pad, no answer); a null rule (the page passes none: a NullPointerException in the app);
    // no original content (showing fails with 31000301)
    @Test
    public void emptyKeywordNullRuleAndNoContentAreRefusedAsTheSdkDoes() throws Exception {
        Activity page = page();
        ShadowLog.clear();
        ask(page, "张三", "1", "{\"keyword\":\"\"}");
        AppRun.idle();
        assertTrue(logged("addSignatureObj：31000408") && logged("resultCode：31000406"));
        ask(page, "张三", "4", "{\"keyword\":\"\"}");
        AppRun.idle();
        assertTrue(logged("addCommentObj：31000408") && logged("showCommement\tresultCode：31000406"));
        assertNull(AppRun.started());
        assertNull(answer(page, 1000));

        try {
            ask(page, "张三", "1", null);
            AppRun.idle();
            throw new AssertionError("a null rule went through");
        } catch (NullPointerException expected) {
            assertTrue(expected.getMessage().contains("\"rule\" is null"));
        }
        SignatureAPI api = new SignatureAPI(page);
        api.setChannel("999999");
        assertEquals(31000301, api.showSignatureDialog(0));
    }

    private static boolean logged(String words) {
        return ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains(words));
    }

    /** The sign datagram uploaded for the page's answer. */
    private JsonObject datagram(JsonObject answer) {
        return new JsonParser().parse(new String(uploaded(answer, "signData"), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** The datagram's form data: its 24-byte key opened with the stand-in signing server's private key, the data with that key. */
    private static JsonObject form(JsonObject datagram) throws Exception {
        String pem;
        try (InputStream in = BackendState.class.getResourceAsStream("signing_server_key.pem")) {
            pem = new String(in.readAllBytes(), StandardCharsets.US_ASCII);
        }
        String body = pem.substring(pem.indexOf("-----BEGIN PRIVATE KEY-----") + 27, pem.indexOf("-----END PRIVATE KEY-----"));
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(body, Base64.DEFAULT))));
        byte[] key = rsa.doFinal(Base64.decode(datagram.get("EncKey").getAsString(), Base64.DEFAULT));
        assertEquals(24, key.length);
        byte[] data = Base64.decode(datagram.get("EncData").getAsString(), Base64.DEFAULT);
        Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
        aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(data, 0, 16));
        return new JsonParser().parse(new String(aes.doFinal(data, 16, data.length - 16), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static String inflate(byte[] packed) throws Exception {
        Inflater inflater = new Inflater();
        inflater.setInput(packed);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        while (!inflater.finished()) {
            out.write(buffer, 0, inflater.inflate(buffer));
        }
        return out.toString("UTF-8");
    }
}
