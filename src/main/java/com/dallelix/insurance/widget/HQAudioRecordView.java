/*
 * Wraps an HQAudioRecorderPlayer in a layout that switches between three panels: the start-record
 * panel, the in-progress panel with a wave-drawn stop button, and the player once a recording
 * exists. The view registers itself as the player's RecordListener, swaps panel visibility on each
 * record event, then passes the event on to an optional outside listener. Button clicks and the
 * public methods forward to the player.
 */
package com.dallelix.insurance.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dallelix.insurance.R;
import com.dallelix.insurance.wave.WaveDrawable;

public class HQAudioRecordView extends ConstraintLayout implements HQAudioRecorderPlayer.RecordListener{

    @BindView(R.id.record_layout)
    View recordLayout;
    @BindView(R.id.start_record)
    ImageView startRecordImageView;
    @BindView(R.id.recording_layout)
    View recordingLayout;
    @BindView(R.id.stop_record)
    View stopRecordView;
    @BindView(R.id.audio_play)
    HQAudioRecorderPlayer audioPlayer;

    public HQAudioRecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public HQAudioRecordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.view_audio_record_layout, this);
        // Binding must follow inflation because it looks up the inflated children, and the player
        // listener can only be set once audioPlayer is bound.
        ButterKnife.bind(this);
        WaveDrawable drawable = new WaveDrawable();
        // The stop button's background is a WaveDrawable drawn in two blue tones.
        drawable.setColorA(Color.rgb(0, 166, 255));
        drawable.setColorB(Color.rgb(0, 246, 255));
        stopRecordView.setBackground(drawable);
        audioPlayer.setRecordListener(this);
    }

    public void setActivity(Activity activity) {
        audioPlayer.setPermissionActivity(activity);
    }

    /**
     * Returns to the start-record panel, with the player and the recording panel hidden.
     */
    public void resetView() {
        audioPlayer.stopRecorder();
        recordLayout.setVisibility(VISIBLE);
        audioPlayer.setVisibility(INVISIBLE);
        recordingLayout.setVisibility(INVISIBLE);
    }

    @OnClick(R.id.start_record)
    public void startRecord() {
        audioPlayer.startRecording();
    }

    @OnClick(R.id.stop_record)
    public void stopRecord() {
        audioPlayer.stopRecording();
    }

    public void stopAll() {
        audioPlayer.stopAll();
    }

    public void stopPlayback() {
        audioPlayer.stopRecorder();
    }

    @Override
    public void onRecordStart() {
        recordLayout.setVisibility(INVISIBLE);
        audioPlayer.setVisibility(INVISIBLE);
        recordingLayout.setVisibility(VISIBLE);
        if (listener != null) {
            listener.onRecordStart();
        }
    }

    @Override
    public void onRecordFinish(String audioFile) {
        // After recording only the player is shown, and the file path then goes to the outside
        // listener.
        recordLayout.setVisibility(INVISIBLE);
        audioPlayer.setVisibility(VISIBLE);
        recordingLayout.setVisibility(INVISIBLE);
        if (listener != null) {
            listener.onRecordFinish(audioFile);
        }
    }

    private HQAudioRecorderPlayer.RecordListener listener;

    public void setListener(HQAudioRecorderPlayer.RecordListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the player's getDuration value.
     */
    public int getPosition() {
         return audioPlayer.getDuration();
    }
}
