package com.dallelix.insurance.application;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityThread;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;

import com.dallelix.insurance.appbase.HQAppManager;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.soloader.SoLoader;
import com.minofen.appbasemodule.storage.prefs.PreferenceStore;

import com.dallelix.insurance.run.Backend;
import com.dallelix.insurance.run.DeviceDialer;
import com.dallelix.insurance.run.DeviceMicrophone;
import com.dallelix.insurance.run.DevicePictures;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Map;

/**
 * Robolectric uses "Test" + the manifest's application class when it exists. Before the real
 * start-up runs, it saves the service address (as the version page does) pointing the app at
 * the stubs/ server (and the page-tracking address at it), and puts SoLoader in test mode (Robolectric has no native library dir). The
 * phone has an IMEI, a network with its type name, a microphone, a dialer, a place for pictures, a media framework (DeviceMedia)
 * and its storage mounted, as a device has.
 */
public class TestAppBaseApplication extends AppBaseApplication {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        shadowOf((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).setDeviceId("865123040012345");
        ComponentName dialer = new ComponentName("com.android.dialer", DeviceDialer.class.getName());
        IntentFilter dial = new IntentFilter(Intent.ACTION_DIAL);
        dial.addCategory(Intent.CATEGORY_DEFAULT);
        dial.addDataScheme("tel");
        shadowOf(getPackageManager()).addActivityIfNotPresent(dialer);
        shadowOf(getPackageManager()).addIntentFilterForActivity(dialer, dial);
        Robolectric.setupContentProvider(DevicePictures.class, MediaStore.AUTHORITY);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowMediaPlayer.setMediaInfoProvider(DeviceMicrophone::mediaInfo);
        // the connected network names its type, as a device's does
        ReflectionHelpers.setField(((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo(), "mTypeName", "MOBILE");
        getSharedPreferences(PreferenceStore.NAME, MODE_PRIVATE).edit()
                .putString("default_service_address", Backend.address())
                .putString("za_server_url", Backend.address() + "/api/").commit();
        // the process's activity thread, as ActivityThread.currentActivityThread() gives it on a device
        ReflectionHelpers.setStaticField(ActivityThread.class, "sCurrentActivityThread", RuntimeEnvironment.getActivityThread());
        runner = ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
        super.onCreate();
        shareRecords(((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation());
        // the app's image pipeline with its buffers in Java memory and Java transcoding: Fresco's
        // native memory chunks and transcoder are Android-only native libraries
        ImagePipelineConfig.Builder images = HQAppManager.getImagePipelineConfigBuilder(this, HQAppManager.getDiskCacheConfigBuilder(this).build())
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY);
        images.experiment().setNativeCodeDisabled(true);
        Fresco.shutDown();
        Fresco.initialize(this, images.build());
    }

    /** The instrumentation the test runner started the process with, which it finishes after the test (the app's tracking wraps it meanwhile). */
    private Instrumentation runner;

    /**
     * The instrumentation the tracking put in the runner's place keeps the runner's record of the
     * receivers, broadcasts, started screens and services (Robolectric keeps them per
     * instrumentation; a device keeps them for the whole system), with what it recorded meanwhile.
     */
    @SuppressWarnings("unchecked")
    private void shareRecords(Instrumentation current) {
        if (current == runner) {
            return;
        }
        Object kept = Shadow.extract(runner);
        Object since = Shadow.extract(current);
        for (Field field : ShadowInstrumentation.class.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) || field.getName().equals("realObject")) {
                continue;
            }
            Object record = ReflectionHelpers.getField(kept, field.getName());
            Object added = ReflectionHelpers.getField(since, field.getName());
            if (record instanceof Collection) {
                ((Collection<Object>) record).addAll((Collection<Object>) added);
            } else if (record instanceof Map) {
                ((Map<Object, Object>) record).putAll((Map<Object, Object>) added);
            }
            ReflectionHelpers.setField(since, field.getName(), record);
        }
    }

    @Override
    public void onTerminate() {
        ReflectionHelpers.setField(RuntimeEnvironment.getActivityThread(), "mInstrumentation", runner);
        super.onTerminate();
    }
}
