package com.dallelix.insurance.run;

import android.net.Uri;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * The phone's media framework as far as a player needs it (Robolectric's MediaPlayer plays only
 * sources it was told of, and decodes none): a source plays when it can be read and its header
 * tells how long it is, as a device's extractor finds it: an MP4's movie header, an MP3's first
 * frame (its frame count, else its bit rate). DeviceMicrophone, the players' source of media, hands
 * it each source that is not a recording.
 */
public final class DeviceMedia {

    private static final int[] MP3_RATES = {44100, 48000, 32000};
    private static final int[] MP3_KBPS_1 = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
    private static final int[] MP3_KBPS_2 = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};

    private DeviceMedia() {
    }

    /** What the player learns of the source when it is prepared; null (the source is refused) if it cannot be read or told. */
    public static ShadowMediaPlayer.MediaInfo probe(DataSource source) {
        String uri = ReflectionHelpers.getField(source, "dataSource");
        try (InputStream in = uri.startsWith("http") ? new URL(uri).openStream()
                : new FileInputStream(uri.startsWith("file:") ? Uri.parse(uri).getPath() : uri)) {
            int millis = durationMillis(in.readAllBytes());
            return millis > 0 ? new ShadowMediaPlayer.MediaInfo(millis, 0) : null;
        } catch (IOException e) {
            return null;
        }
    }

    static int durationMillis(byte[] data) {
        int mvhd = indexOf(data, "mvhd", 0);
        if (mvhd > 0) {
            boolean wide = data[mvhd + 4] == 1;
            long scale = number(data, mvhd + (wide ? 24 : 16), 4);
            return (int) (number(data, mvhd + (wide ? 28 : 20), wide ? 8 : 4) * 1000 / scale);
        }
        // an MP3: after its ID3 tag (a syncsafe size), the first frame's header
        int at = indexOf(data, "ID3", 0) == 0 ? 10 + (int) ((data[6] << 21) | (data[7] << 14) | (data[8] << 7) | data[9]) : 0;
        if (at + 4 > data.length || (data[at] & 0xff) != 0xff || (data[at + 1] & 0xe0) != 0xe0) {
            return 0;
        }
        int version = (data[at + 1] >> 3) & 3;
        int rate = MP3_RATES[(data[at + 2] >> 2) & 3] / (version == 3 ? 1 : version == 2 ? 2 : 4);
        int tag = Math.max(indexOf(data, "Xing", at), indexOf(data, "Info", at));
        if (tag > 0 && tag < at + 64 && (data[tag + 7] & 1) != 0) {
            return (int) (number(data, tag + 8, 4) * (version == 3 ? 1152 : 576) * 1000 / rate);
        }
        int kbps = (version == 3 ? MP3_KBPS_1 : MP3_KBPS_2)[(data[at + 2] >> 4) & 15];
        return kbps == 0 ? 0 : (data.length - at) * 8 / kbps;
    }

    private static int indexOf(byte[] data, String mark, int from) {
        for (int i = from; i + mark.length() <= data.length; i++) {
            int j = 0;
            while (j < mark.length() && data[i + j] == mark.charAt(j)) {
                j++;
            }
            if (j == mark.length()) {
                return i;
            }
        }
        return -1;
    }

    private static long number(byte[] data, int at, int bytes) {
        long n = 0;
        for (int i = 0; i < bytes; i++) {
            n = (n << 8) | (data[at + i] & 0xff);
        }
        return n;
    }
}
