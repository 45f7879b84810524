package com.dallelix.insurance.run;

import android.media.MediaRecorder;
import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * The phone's microphone and player as a device has them (Robolectric's MediaRecorder writes no
 * file and its MediaPlayer knows no file): a recorder writes what it heard, silence as AAC frames
 * in an ADTS stream (44.1 kHz mono, 1024 samples a frame) for the time it recorded, into its
 * output file when it stops; the player reads a file's length from its frames.
 */
@Implements(MediaRecorder.class)
public class DeviceMicrophone extends ShadowMediaRecorder {

    /** One ADTS frame: the header for a 13-byte AAC-LC mono 44.1 kHz frame, then a silent frame. */
    private static final byte[] FRAME = {(byte) 0xFF, (byte) 0xF1, 0x50, 0x40, 0x01, (byte) 0xBF, (byte) 0xFC,
            0x21, 0x10, 0x04, 0x60, (byte) 0x8C, 0x1C};

    /** The files recorders wrote, which the player reads by their frames. */
    private static final java.util.Set<String> RECORDED = java.util.concurrent.ConcurrentHashMap.newKeySet();

    private String path;
    private long started;

    @Implementation
    @Override
    protected void setOutputFile(String path) {
        super.setOutputFile(path);
        this.path = path;
    }

    @Implementation
    @Override
    protected void start() {
        super.start();
        started = SystemClock.uptimeMillis();
    }

    @Implementation
    @Override
    protected void stop() {
        super.stop();
        long frames = Math.max(1, (SystemClock.uptimeMillis() - started) * 44100 / 1024 / 1000);
        try (FileOutputStream out = new FileOutputStream(path)) {
            for (long i = 0; i < frames; i++) {
                out.write(FRAME);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        RECORDED.add(path);
    }

    /** What the player reads from a recorded file: its length by its frames; any other source as DeviceMedia finds it. */
    public static ShadowMediaPlayer.MediaInfo mediaInfo(DataSource source) {
        String uri = ReflectionHelpers.getField(source, "dataSource");
        File file = uri != null && uri.startsWith("file://") ? new File(uri.substring(7)) : null;
        return file == null || !file.isFile() || !RECORDED.contains(file.getPath()) ? DeviceMedia.probe(source)
                : new ShadowMediaPlayer.MediaInfo((int) (file.length() / FRAME.length * 1024 * 1000 / 44100), 0);
    }
}
