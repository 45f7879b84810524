/*
 * Connects HQVideoView to its layout. The constructor fills the target's view fields from required
 * ids, routes clicks to its handler methods and reads pixel sizes and a string from resources into
 * fields. unbind clears the view fields and click listeners. Each clickable view is also kept in a
 * field here, so its listener can be removed even where the target has no field for it, as with
 * fullscreen, refresh_btn and play_goon.
 */
package com.dallelix.insurance.widget;

import android.content.res.Resources;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dallelix.insurance.R;

public class HQVideoView_ViewBinding implements Unbinder {
  private HQVideoView target;

  private View startPlayView;
  private View collectionView;
  private View backView;
  private View backTextViewView;
  private View fullScreenView;
  private View refreshView;
  private View playGoonView;

  /**
   * findRequiredView throws if an id is absent from source, so the inflated layout must contain
   * every id used here.
   */
  @UiThread
  public HQVideoView_ViewBinding(HQVideoView target, View source) {
    this.target = target;

    target.errorLayout = Utils.findRequiredViewAsType(source, R.id.error_layout, "field 'errorLayout'", RelativeLayout.class);
    target.noWifiLayout = Utils.findRequiredViewAsType(source, R.id.no_wifi_layout, "field 'noWifiLayout'", RelativeLayout.class);
    target.controllerLayout = Utils.findRequiredViewAsType(source, R.id.controller_layout_bottom, "field 'controllerLayout'", ConstraintLayout.class);
    target.loaddingTextView = Utils.findRequiredViewAsType(source, R.id.loadding_text, "field 'loaddingTextView'", TextView.class);
    View view;
    // start_play passes the clicked view to startPlay, while the collection and back handlers take
    // no arguments.
    view = Utils.findRequiredView(source, R.id.start_play, "field 'startPlay' and method 'startPlay'");
    target.startPlay = Utils.castView(view, R.id.start_play, "field 'startPlay'", ImageView.class);
    startPlayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.startPlay(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.video_collection, "field 'videoCollectionButton' and method 'onCollectionClick'");
    target.videoCollectionButton = Utils.castView(view, R.id.video_collection, "field 'videoCollectionButton'", ImageButton.class);
    collectionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCollectionClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.back, "field 'backImageView' and method 'backOnClick'");
    target.backImageView = Utils.castView(view, R.id.back, "field 'backImageView'", ImageView.class);
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.backOnClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.backTextView, "field 'backTextView' and method 'backTextViewOnClick'");
    target.backTextView = Utils.castView(view, R.id.backTextView, "field 'backTextView'", TextView.class);
    backTextViewView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.backTextViewOnClick();
      }
    });
    target.titleTextView = Utils.findRequiredViewAsType(source, R.id.title, "field 'titleTextView'", TextView.class);
    target.layoutTop = Utils.findRequiredViewAsType(source, R.id.layout_top, "field 'layoutTop'", RelativeLayout.class);
    target.coverImageView = Utils.findRequiredViewAsType(source, R.id.video_cover, "field 'coverImageView'", SimpleDraweeView.class);
    target.guideTextView = Utils.findRequiredViewAsType(source, R.id.time_guide, "field 'guideTextView'", TextView.class);
    // fullscreen has no field on the target; its view is held only in fullScreenView so unbind can
    // detach it.
    view = Utils.findRequiredView(source, R.id.fullscreen, "method 'toggleFullScreen'");
    fullScreenView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.toggleFullScreen();
      }
    });
    // refresh_btn and play_goon both call refreshVideo with the clicked view, so that handler
    // receives whichever of the two was pressed.
    view = Utils.findRequiredView(source, R.id.refresh_btn, "method 'refreshVideo'");
    refreshView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.refreshVideo(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.play_goon, "method 'refreshVideo'");
    playGoonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.refreshVideo(v);
      }
    });

    // Read once at bind time from the current resources; these values are not read again while the
    // binding lives.
    Resources res = source.getContext().getResources();
    // Small-screen and full-screen pairs of controller height and left margin, stored as pixel
    // sizes.
    target.smallScreenControllerHeight = res.getDimensionPixelSize(R.dimen.hq_video_controller_height_small_screen);
    target.fullScreenControllerHeight = res.getDimensionPixelSize(R.dimen.hq_video_controller_height_full_screen);
    target.smallScreenControllerMarginLeft = res.getDimensionPixelSize(R.dimen.hq_video_controller_current_small_screen_margin);
    target.fullScreenControllerMarginLeft = res.getDimensionPixelSize(R.dimen.hq_video_controller_current_full_screen_margin);
    target.loadingStr = res.getString(R.string.video_loading_text);
  }

  @Override
  @CallSuper
  public void unbind() {
    HQVideoView target = this.target;
    // A second unbind throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only view fields are nulled; resource-derived fields such as loadingStr and the pixel sizes
    // keep their values.
    target.errorLayout = null;
    target.noWifiLayout = null;
    target.controllerLayout = null;
    target.loaddingTextView = null;
    target.startPlay = null;
    target.videoCollectionButton = null;
    target.backImageView = null;
    target.backTextView = null;
    target.titleTextView = null;
    target.layoutTop = null;
    target.coverImageView = null;
    target.guideTextView = null;

    // Detaches every click listener so the views no longer call into the target after unbind.
    startPlayView.setOnClickListener(null);
    startPlayView = null;
    collectionView.setOnClickListener(null);
    collectionView = null;
    backView.setOnClickListener(null);
    backView = null;
    backTextViewView.setOnClickListener(null);
    backTextViewView = null;
    fullScreenView.setOnClickListener(null);
    fullScreenView = null;
    refreshView.setOnClickListener(null);
    refreshView = null;
    playGoonView.setOnClickListener(null);
    playGoonView = null;
  }
}
