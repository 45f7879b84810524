/*
 * Records audio to an MP3 file and plays it back inside one layout, showing the clip length and
 * playback progress. init inflates the layout and picks a new file in the storage audio folder,
 * named by the current time. It then deletes every other file in that folder in the background and
 * wires the player callbacks to the progress bar and time label. A record click goes through
 * startRecording, which checks or requests permissions, to beginRecording; stopRecording runs on a
 * second click, on the cap timer or from stopAll, reports the path and loads the file into the
 * player. setPermissionActivity must be called first for missing permissions to be requested.
 */
package com.dallelix.insurance.widget;

import rx.schedulers.Schedulers;
import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.czt.mp3recorder.MP3Recorder;
import com.dallelix.insurance.R;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.minofen.appbasemodule.utils.storage.StorageUtils;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.Subscriber;

public class HQAudioRecorderPlayer extends ConstraintLayout {
    private static final String TAG = "HQAudioRecorderPlayer";

    @BindView(R.id.re_record)
    ImageView recordImageView;
    @BindView(R.id.play_audio)
    ImageView playAudioImageView;
    @BindView(R.id.total_time)
    TextView totalTimeTextView;
    @BindView(R.id.play_progress)
    ProgressBar playProgressBar;

    private RxPermissions permissionHelper;
    private MP3Recorder recorder;
    private VideoPlayer audioPlayer;

    /**
     * Shows seconds with at most two decimals and no trailing zeros: 12340 ms becomes "12.34", and
     * 5000 ms becomes "5".
     */
    private DecimalFormat timeFormat = new DecimalFormat("0.##");

    /**
     * Recording cap in milliseconds (20 seconds); beginRecording's timer ends the recording after
     * this long.
     */
    private long maxRecordDuration = 20 * 1000;
    private Uri audioUri;
    private RecordListener recordListener;
    private Subscription timerSubscription;
    private File audioFile;

    public HQAudioRecorderPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HQAudioRecorderPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Creates the single output file that every recording from this view goes to, so init should
     * run once per view.
     */
    public void init(Context context) {
        inflate(context, R.layout.view_audio_recorder_play_layout, this);
        ButterKnife.bind(this);

        // The name comes from the clock at construction, and clearOldRecordings compares against
        // it, so every other file in the audio folder is deleted.
        audioFile = new File(StorageUtils.getAudioDir(), System.currentTimeMillis() + ".mp3");
        clearOldRecordings(audioFile);
        recorder = new MP3Recorder(audioFile);

        audioPlayer = new VideoPlayer(context);
        audioPlayer.setListener(new VideoPlayer.PlayerListenerAdapter() {
            @Override
            public void onPrepared() {
                // Duration is in milliseconds: it becomes the progress bar maximum, and the label
                // shows it divided by 1000, so 7500 is shown as "7.5".
                int duration = audioPlayer.getDuration();
                Log.i(TAG, "onPrepared:" + duration);

                double durationInSeconds = duration;
                playProgressBar.setMax(duration);
                playProgressBar.setProgress(0);
                totalTimeTextView.setText(timeFormat.format(durationInSeconds / 1000.0));
            }

            @Override
            public void onCompletion() {
                // Fills the bar on completion instead of relying on the last onProgress value.
                playProgressBar.setProgress(playProgressBar.getMax());
                updatePlayButton();
            }

            @Override
            public void onProgress(int current, int total) {
                playProgressBar.setMax(total);
                playProgressBar.setProgress(current);
            }

            @Override
            public boolean onError(int errorCode, int extraCode) {
                playProgressBar.setMax(0);
                playProgressBar.setProgress(0);
                updatePlayButton();
                totalTimeTextView.setText(timeFormat.format(0L));
                return true;
            }
        });
    }

    /**
     * Runs on the computation scheduler, so the deletes happen off the calling thread and may
     * finish after init returns.
     */
    private void clearOldRecordings(final File currentFile) {
        Observable.just(StorageUtils.getAudioDir())
            .observeOn(Schedulers.computation())
            .map(new Func1<String, File>() {
                @Override
                public File call(String s) {
                    return new File(s);
                }
            })
            .flatMap(new Func1<File, Observable<File>>() {
                @Override
                public Observable<File> call(File dir) {
                    return Observable.from(dir.listFiles());
                }
            })
            .filter(new Func1<File, Boolean>() {
                @Override
                public Boolean call(File file) {
                    // Compares names only, which is enough because both files sit in the same
                    // audio folder.
                    return !file.getName().equals(currentFile.getName());
                }
            })
            .subscribe(new Action1<File>() {
                @Override
                public void call(File file) {
                    if (file.exists()) {
                        file.delete();
                    }
                }
            });
    }

    /**
     * Keeps the uri and has the player load it; the player's onPrepared callback then sets the bar
     * and the length label.
     */
    public void setAudioUri(Uri uri) {
        audioUri = uri;
        audioPlayer.load(uri);
    }

    public void setPermissionActivity(Activity activity) {
        permissionHelper = new RxPermissions(activity);
    }

    public void stopPlayback() {
        audioPlayer.pause();
        updatePlayButton();
    }

    /**
     * Toggles on the player's current state, then updates the icon to match the new state.
     */
    @OnClick(R.id.play_audio)
    public void playAudioOnClick() {
        if (audioPlayer.isPlaying()) {
            audioPlayer.pause();
        } else {
            audioPlayer.start();
        }
        updatePlayButton();
    }

    @OnClick(R.id.re_record)
    public void recordOnClick() {
        // Toggles on recorder.isRecording(): while it returns true a click stops, otherwise it starts.
        if (recorder.isRecording()) {
            stopRecording();
        } else {
            startRecording();
        }
    }

    /**
     * Chooses the icon from the player's live state, so it reflects whatever call last changed
     * playback.
     */
    private void updatePlayButton() {
        if (audioPlayer.isPlaying()) {
            playAudioImageView.setImageResource(R.mipmap.icon_audio_play);
        } else {
            playAudioImageView.setImageResource(R.mipmap.icon_audio_pause);
        }
    }

    /**
     * Does nothing when no timer has been created or when it has already ended.
     */
    private void unsubscribeTimer() {
        if (timerSubscription != null && !timerSubscription.isUnsubscribed()) {
            timerSubscription.unsubscribe();
        }
    }

    /**
     * Pauses playback, then ends any active recording; stopRecording's guard makes this a no-op
     * for the recorder when nothing is recording.
     */
    public void stopAll() {
        stopPlayback();
        stopRecording();
    }

    /**
     * With both permissions held, recording begins at once. Otherwise, if setPermissionActivity
     * supplied a helper, the permissions are requested and recording begins only on grant. Without
     * a helper the call does nothing.
     */
    public void startRecording() {
        if (hasPermissions()) {
            beginRecording();
        } else
        if (permissionHelper != null) {
            permissionHelper.request(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .subscribe(new Subscriber<Object>() {
                        @Override
                        public void onNext(Object result) {
                            // RxPermissions emits one Boolean that is true only when every
                            // requested permission was granted.
                            onPermissionResult((Boolean) result);
                        }

                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        public void onPermissionResult(boolean granted) {
                            if (granted) {
                                beginRecording();
                            } else {
                                Log.e(TAG, "没有录音或读写sdcard权限");
                            }
                        }
                    });
        }
    }

    private void beginRecording() {
        // Stopping the recorder, releasing the player and cancelling the previous timer come
        // first, so an earlier cap timer cannot end this new recording early.
        stopRecorder();
        unsubscribeTimer();
        try {
            recorder.start();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        if (recordListener != null) {
            recordListener.onRecordStart();
        }

        // After maxRecordDuration, recorder.isRecording() is checked again and recording stops only if it is
        // still true, so a manual stop beforehand does not finish twice.
        timerSubscription = Observable.timer(maxRecordDuration, TimeUnit.MILLISECONDS)
            .observeOn(Schedulers.computation())
            .map(new Func1<Long, Boolean>() {
                @Override
                public Boolean call(Long tick) {
                    return recorder.isRecording();
                }
            })
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Action1<Boolean>() {
                @Override
                public void call(Boolean isRecording) {
                    stopIfRecording(isRecording);
                }

                public void stopIfRecording(boolean isRecording) {
                    if (isRecording) {
                        stopRecording();
                    }
                }
            });
    }

    /**
     * Both RECORD_AUDIO and WRITE_EXTERNAL_STORAGE must be granted; if either is missing, the
     * result is false.
     */
    private boolean hasPermissions() {
        Context context = getContext();
        int recordAudioPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO);
        int writeSdcardPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return recordAudioPermission == PackageManager.PERMISSION_GRANTED
                && writeSdcardPermission == PackageManager.PERMISSION_GRANTED;
    }

    public void setRecordListener(RecordListener recordListener) {
        this.recordListener = recordListener;
    }

    /**
     * Guarded by recorder.isRecording(), so repeated calls, as from stopAll, report onRecordFinish at most
     * once per recording.
     */
    public void stopRecording() {
        if (recorder.isRecording()) {
            recorder.stop();
            if (recordListener != null) {
                recordListener.onRecordFinish(audioFile.getPath());
            }
            // Loads the finished file into the player so the new clip can be played back from the
            // play button.
            setAudioUri(Uri.fromFile(audioFile));
        }
    }

    /**
     * Unlike stopRecording, this calls recorder.stop() unconditionally, fires no callback and
     * releases the player.
     */
    public void stopRecorder() {
        recorder.stop();
        audioPlayer.release();
    }

    /**
     * Callbacks for the start and end of a recording; onRecordFinish receives the MP3 file path.
     */
    public interface RecordListener {
        void onRecordStart();
        void onRecordFinish(String filePath);
    }

    /**
     * The player's duration in milliseconds, the same unit onPrepared divides by 1000 for display.
     */
    public int getDuration() {
        return audioPlayer.getDuration();
    }
}
