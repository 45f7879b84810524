package cn.org.bjca.anysign.android.api.plugin.audio.recorder;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;

import cn.org.bjca.anysign.android.api.exceptions.AnySignLogger;
import cn.org.bjca.anysign.android.api.plugin.AudioObj;

/**
 * 3gp recorder: a MediaRecorder on the microphone (AMR narrow band), which can also play back the
 * file it wrote. reset() configures the source again, so the recorder can be reused.
 */
public class MediaFileRecorder extends MediaRecorder implements Recorder {
    private String outputPath;
    private MediaPlayer player;

    public MediaFileRecorder(Context context, AudioObj audioObj) {
        super();
        // The limits and the output file of audioObj are applied by RecordController.
        configure();
    }

    private void configure() {
        setAudioSource(MediaRecorder.AudioSource.MIC);
        setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
    }

    @Override
    public void setOutputFile(String path) {
        super.setOutputFile(path);
        outputPath = path;
    }

    @Override
    public void reset() {
        stopPlayback();
        super.reset();
        configure();
    }

    @Override
    public void release() {
        stopPlayback();
        super.release();
    }

    /** Plays the recorded file from the start. */
    @Override
    public void play() {
        if (outputPath == null) {
            AnySignLogger.w("MediaFileRecorder: nothing recorded to play.");
            return;
        }
        if (player == null) {
            player = new MediaPlayer();
        } else {
            player.reset();
        }
        try {
            player.setDataSource(outputPath);
            player.prepare();
            player.start();
        } catch (Exception e) {
            AnySignLogger.e(e, "MediaFileRecorder: cannot play " + outputPath);
        }
    }

    /** Length of the recorded file in milliseconds, known once it was played; 0 before. */
    @Override
    public int getDuration() {
        if (player == null) {
            return 0;
        }
        return player.getDuration();
    }

    @Override
    public void stopPlayback() {
        if (player != null) {
            if (player.isPlaying()) {
                player.stop();
            }
            player.release();
            player = null;
        }
    }
}
