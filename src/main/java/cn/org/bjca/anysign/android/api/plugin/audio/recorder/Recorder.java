package cn.org.bjca.anysign.android.api.plugin.audio.recorder;

import android.media.MediaRecorder;

/**
 * Common face of the two audio recorders (MediaFileRecorder for 3gp, PcmWaveRecorder for WAVE):
 * recording with duration and size limits, and playback of the recorded file.
 */
public interface Recorder {
    int getDuration();

    int getMaxAmplitude();

    void pause();

    void play();

    void release();

    void reset();

    void setMaxDuration(int maxDurationMs);

    void setMaxFileSize(long maxFileSize);

    void setOnInfoListener(MediaRecorder.OnInfoListener listener);

    void start();

    void stop();

    void stopPlayback();
}
