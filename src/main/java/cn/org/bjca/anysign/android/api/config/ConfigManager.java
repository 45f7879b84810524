/*
 * Keeps one process-wide instance holding the current Context, the display metrics read from it
 * and the orientation they were read in, two opaque buffers, and a server certificate read from
 * assets and cached after the first successful read. Callers bind a context through
 * getInstance(Context) or setContext, which reads the metrics at once. The unit conversions scale
 * by density or dpi and throw when no context was ever bound. Button and background drawables are
 * built on demand from fixed colours, and each call returns a new GradientDrawable.
 */
package cn.org.bjca.anysign.android.api.config;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Screen metrics, buttons art, buffers and the server certificate of the signing API. One
 * instance per process; getInstance(Context) binds it to the latest context.
 */
public class ConfigManager {
    /** Asset holding the server encryption certificate (PEM or Base64 DER). */
    private static final String SERVER_CERT_ASSET = "anysign/server_cert.pem";
    /** Permissions the signing features use. */
    private static final String[] PERMISSIONS = {
            "android.permission.CAMERA",
            "android.permission.RECORD_AUDIO",
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_PHONE_STATE"
    };
    /**
     * Density the fixed pixel sizes were laid out for; getFitPxSize divides by it, so at density 3
     * a size grows by 1.5.
     */
    private static final float REFERENCE_DENSITY = 2.0f;

    private static ConfigManager instance;

    private Context context;
    private DisplayMetrics metrics;
    private int orientation = -1;
    /**
     * Opaque values held for other classes; clearBuffer() and recycle() reset both to null.
     */
    private Object bitmapBuffer;
    private Object hintSerial;
    /**
     * Cached certificate text; it stays null after a failed read, so the next getServerCert() call
     * tries the asset again.
     */
    private String serverCert;

    private ConfigManager() {
    }

    public static synchronized ConfigManager getInstance() {
        if (instance == null) {
            instance = new ConfigManager();
        }
        return instance;
    }

    /**
     * A null context keeps the one already bound; a non-null one replaces it and rereads the
     * metrics.
     */
    public static synchronized ConfigManager getInstance(Context context) {
        ConfigManager manager = getInstance();
        if (context != null) {
            manager.setContext(context);
        }
        return manager;
    }

    public static synchronized ConfigManager getInstance(Activity activity) {
        return getInstance((Context) activity);
    }

    public Context getContext() {
        return context;
    }

    /**
     * Reads the metrics at once so later conversions see this context's screen; a null context
     * leaves the old metrics in place.
     */
    public void setContext(Context context) {
        this.context = context;
        readMetrics();
    }

    private void readMetrics() {
        if (context != null) {
            metrics = context.getResources().getDisplayMetrics();
            orientation = context.getResources().getConfiguration().orientation;
        }
    }

    /**
     * Lazy guard for every size method: it retries a read when the metrics were dropped, and
     * throws IllegalStateException if there is still no context.
     */
    private DisplayMetrics metrics() {
        if (metrics == null) {
            readMetrics();
        }
        if (metrics == null) {
            throw new IllegalStateException("ConfigManager has no context");
        }
        return metrics;
    }

    /** Reads the screen metrics again when the orientation changed since they were read. */
    public void checkNeedReConfig() {
        // Compares against the orientation stored with the metrics; without this, width and height
        // would stay swapped after a rotation.
        if (context != null && context.getResources().getConfiguration().orientation != orientation) {
            readMetrics();
        }
    }

    public void clearBuffer() {
        bitmapBuffer = null;
        hintSerial = null;
    }

    /** Drops the buffers and the context; the next getInstance(Context) starts afresh. */
    public void recycle() {
        clearBuffer();
        context = null;
        metrics = null;
        orientation = -1;
    }

    public void setBitmapBuffer(Object buffer) {
        this.bitmapBuffer = buffer;
    }

    public Object getBitmapBuffer() {
        return bitmapBuffer;
    }

    public void setHintSerial(Object hintSerial) {
        this.hintSerial = hintSerial;
    }

    /** Permissions of PERMISSIONS the app does not hold. */
    public ArrayList<String> getUnsupportedPermissions() {
        // Always returns a list, empty when no context is bound, so callers need no null check.
        ArrayList<String> list = new ArrayList<String>();
        if (context == null) {
            return list;
        }
        PackageManager pm = context.getPackageManager();
        for (String permission : PERMISSIONS) {
            if (pm.checkPermission(permission, context.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
                list.add(permission);
            }
        }
        return list;
    }

    /** The server encryption certificate read from the app assets, or null when there is none. */
    public String getServerCert() {
        // Reads the asset only while nothing is cached and a context exists; with no context it
        // returns null without caching anything.
        if (serverCert == null && context != null) {
            InputStream in = null;
            try {
                in = context.getAssets().open(SERVER_CERT_ASSET);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // Copies the stream in 4 KB chunks until read returns -1, so an asset of any size
                // is taken whole.
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                serverCert = out.toString("UTF-8");
            } catch (IOException e) {
                serverCert = null;
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
        return serverCert;
    }

    public float getDpToPixalRatio() {
        return metrics().density;
    }

    public int dipToPixel(float dip) {
        // Adds 0.5 before the int cast to round to nearest for non-negative input: 7 dip at
        // density 1.5 gives 10.5 + 0.5, so 11 px.
        return (int) (dip * metrics().density + 0.5f);
    }

    /** A size designed for a density of 2 scaled to this screen. */
    public int getFitPxSize(int px) {
        // Example: 100 px at density 3 is 100 * 3 / 2 = 150; adding 0.5 and casting keeps 150.
        return (int) (px * metrics().density / REFERENCE_DENSITY + 0.5f);
    }

    public float getFitPxSize(float px) {
        return px * metrics().density / REFERENCE_DENSITY;
    }

    /** A dip size in pixels, at most a third of the screen width. */
    public int getFlexablePxSize(int dip) {
        // Example: 200 dip at density 2 is 400 px; on a screen 1080 px wide the cap is 360, so 360
        // is returned.
        return Math.min(dipToPixel(dip), getScreenWidthPixals() / 3);
    }

    public int pixelToDp(int px) {
        return (int) (px / metrics().density + 0.5f);
    }

    public int pixelToPt(int px) {
        // A point is 1/72 inch and px / xdpi gives inches, so 320 px at an xdpi of 320 gives 72
        // pt.
        return (int) (px * 72f / metrics().xdpi + 0.5f);
    }

    public int getScreenWidthPixals() {
        return metrics().widthPixels;
    }

    public int getScreenHeightPixals() {
        return metrics().heightPixels;
    }

    public int getSystemBarHeight() {
        if (context == null) {
            return 0;
        }
        // Looks the status bar height up in the platform's dimen resources by name; an id of 0
        // means it is absent, and 0 is returned.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public boolean isBelow7InchDevice() {
        DisplayMetrics m = metrics();
        // Width and height in inches from the physical dpi of each axis, then the diagonal by
        // Pythagoras: 1080 x 1920 at 440 dpi gives about 2.45 and 4.36, a diagonal near 5.0, so
        // the result is true.
        double w = m.widthPixels / (double) m.xdpi;
        double h = m.heightPixels / (double) m.ydpi;
        return Math.sqrt(w * w + h * h) < 7.0;
    }

    private Drawable shape(int color, boolean round) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        if (round) {
            // Uses a fixed 12 px radius when there is no context, since dipToPixel may throw when
            // no metrics can be read.
            drawable.setCornerRadius(context != null ? dipToPixel(6) : 12);
        }
        return drawable;
    }

    /** A button's art: its rounded shape with its word in white on it. */
    private Drawable button(int color, final String word) {
        GradientDrawable drawable = new GradientDrawable() {
            @Override
            public void draw(Canvas canvas) {
                super.draw(canvas);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setColor(Color.WHITE);
                paint.setTextAlign(Paint.Align.CENTER);
                // Text size is the smaller of a third of the height and the width divided by the
                // character count plus one; a 144 x 144 button with two characters gets min(48,
                // 48) = 48.
                paint.setTextSize(Math.min(getBounds().height() / 3f, getBounds().width() / (word.length() + 1f)));
                // Shifts the baseline by half of ascent plus descent so the glyphs are centred
                // vertically on the bounds centre instead of sitting on it.
                canvas.drawText(word, getBounds().exactCenterX(), getBounds().exactCenterY() - (paint.ascent() + paint.descent()) / 2, paint);
            }
        };
        drawable.setColor(color);
        drawable.setCornerRadius(context != null ? dipToPixel(6) : 12);
        return drawable;
    }

    // Button art: one solid shape each with its word, the pressed form a darker tone.
    public Drawable getOK() { return button(0xFF2E7D32, "确定"); }
    public Drawable getOKP() { return button(0xFF1B5E20, "确定"); }
    public Drawable getCancel() { return button(0xFF757575, "取消"); }
    public Drawable getCancelP() { return button(0xFF424242, "取消"); }
    public Drawable getClear() { return button(0xFFEF6C00, "清除"); }
    public Drawable getClearP() { return button(0xFFE65100, "清除"); }
    public Drawable getPen() { return button(0xFF1565C0, "书写"); }
    public Drawable getPenP() { return button(0xFF0D47A1, "书写"); }
    public Drawable getEraser() { return button(0xFF8E24AA, "橡皮"); }
    public Drawable getEraserP() { return button(0xFF6A1B9A, "橡皮"); }
    public Drawable getDelete() { return button(0xFFC62828, "删除"); }
    public Drawable getDeleteP() { return button(0xFFB71C1C, "删除"); }
    /**
     * Backgrounds are plain rectangles with no corners or text; like the buttons, each getter
     * builds a new Drawable on every call.
     */
    public Drawable getSingleBackground() { return shape(Color.WHITE, false); }
    public Drawable getTouchFrameBackground() { return shape(0xFFF5F5F5, false); }
    public Drawable getSuperSignBackground() { return shape(0xFFECEFF1, false); }
    public Drawable getSuperSignSignBackground() { return shape(Color.WHITE, false); }
    public Drawable getSuperSignAcrossMiBackground() { return shape(0xFFCFD8DC, false); }
    public Drawable getSuperSignCorHorizon() { return shape(0xFF90A4AE, false); }
    public Drawable getSuperSignCorVertical() { return shape(0xFF90A4AE, false); }
    public Drawable getSuperSignPen() { return button(0xFF1565C0, "书写"); }
    public Drawable getSuperSignDeleteSigned() { return button(0xFFC62828, "删除"); }
    public Drawable getSuperSave() { return button(0xFF2E7D32, "保存"); }
    public Drawable getSuperCancel() { return button(0xFF757575, "取消"); }
    public Drawable getAudioBackground() { return shape(0xFF263238, false); }
    public Drawable getAudioBtnPlay() { return button(0xFF43A047, "播放"); }
    public Drawable getAudioBtnRecording() { return button(0xFFE53935, "录音"); }
    public Drawable getAudioBtnSave() { return button(0xFF1E88E5, "保存"); }
    public Drawable getAudioBtnStopPlay() { return button(0xFF757575, "停止"); }
    public Drawable getAudioBtnStopRecording() { return button(0xFF8D6E63, "停止"); }
}
