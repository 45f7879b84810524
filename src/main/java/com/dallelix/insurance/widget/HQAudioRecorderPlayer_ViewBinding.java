/*
 * Connects HQAudioRecorderPlayer to its layout. The constructor finds each required view by id,
 * stores it in the target's field and routes the two image views' clicks to recordOnClick and
 * playAudioOnClick. unbind undoes all of this. The clickable views are also kept here so that
 * unbind can remove their listeners after the target's fields are cleared.
 */
package com.dallelix.insurance.widget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dallelix.insurance.R;

public class HQAudioRecorderPlayer_ViewBinding implements Unbinder {
  private HQAudioRecorderPlayer target;

  private View recordView;

  private View playView;

  @UiThread
  public HQAudioRecorderPlayer_ViewBinding(HQAudioRecorderPlayer target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.re_record, "field 'recordImageView' and method 'recordOnClick'");
    target.recordImageView = Utils.castView(view, R.id.re_record, "field 'recordImageView'", ImageView.class);
    recordView = view;
    // DebouncingOnClickListener ignores a repeat click that arrives before the next frame, so a
    // fast double tap does not start and stop a recording together.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.recordOnClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.play_audio, "field 'playAudioImageView' and method 'playAudioOnClick'");
    target.playAudioImageView = Utils.castView(view, R.id.play_audio, "field 'playAudioImageView'", ImageView.class);
    playView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.playAudioOnClick();
      }
    });
    target.totalTimeTextView = Utils.findRequiredViewAsType(source, R.id.total_time, "field 'totalTimeTextView'", TextView.class);
    target.playProgressBar = Utils.findRequiredViewAsType(source, R.id.play_progress, "field 'playProgressBar'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HQAudioRecorderPlayer target = this.target;
    // A second call throws, so unbind may run at most once per binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recordImageView = null;
    target.playAudioImageView = null;
    target.totalTimeTextView = null;
    target.playProgressBar = null;

    recordView.setOnClickListener(null);
    recordView = null;
    playView.setOnClickListener(null);
    playView = null;
  }
}
