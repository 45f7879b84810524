/*
 * Binds the activity's annotated fields and click handler to views found in a root view, and
 * undoes that in unbind. The constructor assigns each field by id and attaches a listener that
 * calls startBlur. It keeps the target and the button so unbind can clear them later. Unbind can
 * run only once.
 */
package com.dallelix.insurance;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dallelix.insurance.widget.HQAudioPlayer;
import com.dallelix.insurance.widget.HQAudioRecordView;
import com.dallelix.insurance.widget.HQVideoView;

public class TestActivity_ViewBinding implements Unbinder {
    private TestActivity target;

    private View startBlurButton;

    @UiThread
    public TestActivity_ViewBinding(final TestActivity target, View view) {
        this.target = target;

        // findRequiredViewAsType throws if the id is absent or has another type; the quoted text
        // names the field in that error.
        target.videoView = Utils.findRequiredViewAsType(view, R.id.video_player, "field 'videoView'", HQVideoView.class);
        target.hqAudioPlayer = Utils.findRequiredViewAsType(view, R.id.hq_audio_player, "field 'hqAudioPlayer'", HQAudioPlayer.class);
        target.blurImageView = Utils.findRequiredViewAsType(view, R.id.blurImageView, "field 'blurImageView'", ImageView.class);
        target.audioPlayer = Utils.findRequiredViewAsType(view, R.id.audio_layout, "field 'audioPlayer'", HQAudioRecordView.class);
        target.baseView = Utils.findRequiredView(view, R.id.activity_base, "field 'baseView'");
        // The view parameter is reused for the button, since the root is not needed after the
        // field lookups.
        view = Utils.findRequiredView(view, R.id.start_blur, "method 'startBlur'");
        startBlurButton = view;
        // The debouncing listener ignores repeated clicks that arrive in quick succession, so
        // startBlur does not run twice from one tap.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.startBlur();
            }
        });
    }


    @Override
    public void unbind() {
        TestActivity target = this.target;
        // Nulling target on the first call makes a second unbind throw.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.videoView = null;
        target.hqAudioPlayer = null;
        target.blurImageView = null;
        target.audioPlayer = null;
        target.baseView = null;

        // Removing the listener stops the button from calling into the unbound activity.
        startBlurButton.setOnClickListener(null);
        startBlurButton = null;

    }
}
