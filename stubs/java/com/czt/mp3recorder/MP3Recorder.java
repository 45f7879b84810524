// Stand-in for the MP3 recorder library (com.czt.mp3recorder, not served by any registry; its LAME
// encoder is native). Records the microphone through the platform MediaRecorder as an AAC (ADTS)
// stream into the given file.
package com.czt.mp3recorder;

import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;

public class MP3Recorder {

    private final File file;
    private MediaRecorder recorder;

    public MP3Recorder(File file) {
        this.file = file;
    }

    public void start() throws IOException {
        if (recorder != null) {
            return;
        }
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        MediaRecorder mediaRecorder = new MediaRecorder();
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mediaRecorder.setOutputFile(file.getAbsolutePath());
        try {
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (RuntimeException e) {
            mediaRecorder.release();
            throw new IOException("recorder could not start", e);
        }
        recorder = mediaRecorder;
    }

    public void stop() {
        if (recorder == null) {
            return;
        }
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stop() throws when nothing was recorded yet; the file is then left empty.
            file.delete();
        }
        recorder.release();
        recorder = null;
    }

    public boolean isRecording() {
        return recorder != null;
    }
}
