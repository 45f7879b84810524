/*
 * Connects HQAudioRecordView's annotated fields and click methods to views found in the given
 * source view. It assigns the five fields and routes clicks on start_record and stop_record to
 * startRecord and stopRecord through debouncing listeners. unbind reverses this by nulling the
 * fields and detaching both listeners, and a second call throws because target is already cleared.
 */
package com.dallelix.insurance.widget;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dallelix.insurance.R;

public class HQAudioRecordView_ViewBinding implements Unbinder {

    private HQAudioRecordView target;

    private View startRecordClickView;
    private View stopRecordClickView;

    @UiThread
    public HQAudioRecordView_ViewBinding(final HQAudioRecordView target, View source) {
        this.target = target;

        View view;
        target.recordLayout = Utils.findRequiredView(source, R.id.record_layout, "field 'recordLayout'");
        // start_record serves both as the startRecordImageView field, after a checked cast to
        // ImageView, and as a click source.
        view = Utils.findRequiredView(source, R.id.start_record, "field 'startRecordImageView' and method 'startRecord'");
        target.startRecordImageView = Utils.castView(view, R.id.start_record, "field 'startRecordImageView'", ImageView.class);
        startRecordClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.startRecord();
            }
        });
        target.recordingLayout = Utils.findRequiredView(source, R.id.recording_layout, "field 'recordingLayout'");
        // The chained assignment stores the same view as the field and as the click source kept
        // for unbind.
        view = target.stopRecordView = Utils.findRequiredView(source, R.id.stop_record, "field 'stopRecordView' and method 'stopRecord'");
        stopRecordClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.stopRecord();
            }
        });
        // Looked up with a type check against HQAudioRecorderPlayer, so a view of the wrong type
        // in the layout fails here.
        target.audioPlayer = Utils.findRequiredViewAsType(source, R.id.audio_play, "field 'audioPlayer'", HQAudioRecorderPlayer.class);
    }

    @Override
    public void unbind() {
        // The target is copied to a local before the field is cleared, so its fields can still be
        // nulled below.
        HQAudioRecordView target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.recordLayout = null;
        target.startRecordImageView = null;
        target.recordingLayout = null;
        target.stopRecordView = null;
        target.audioPlayer = null;

        startRecordClickView.setOnClickListener(null);
        startRecordClickView = null;
        stopRecordClickView.setOnClickListener(null);
        stopRecordClickView = null;
    }
}
