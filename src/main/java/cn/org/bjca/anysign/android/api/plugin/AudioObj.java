package cn.org.bjca.anysign.android.api.plugin;

/**
 * 录音配置: output format ("3gp" records through MediaRecorder, anything else as WAVE), the longest
 * recording in seconds, and whether the recording panel is shown.
 */
public class AudioObj {
    private final String audioFormat;
    private final int maxDuration;
    private final boolean showAudioUI;

    public AudioObj(String audioFormat, int maxDuration, boolean showAudioUI) {
        this.audioFormat = audioFormat;
        this.maxDuration = maxDuration;
        this.showAudioUI = showAudioUI;
    }

    public String getAudioFormat() {
        return audioFormat;
    }

    /** In seconds. */
    public int getMaxDuration() {
        return maxDuration;
    }

    public boolean isShowAudioUI() {
        return showAudioUI;
    }
}
