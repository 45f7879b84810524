/*
 * Adapts the HQVideoView player for audio by hiding the fullscreen button, keeping the thumb
 * layout visible and routing cover touches through a GestureDetector. A single tap toggles the
 * control bar only after the double-tap timeout passes without a second tap. A double tap instead
 * sets a shared flag and runs touchDoubleUp. thumbOnClick compares the control bar's visibility
 * before and after the toggle to start or cancel the auto-dismiss timer.
 */
package com.dallelix.insurance.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import butterknife.OnClick;

import com.dallelix.insurance.R;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class HQAudioPlayer extends HQVideoView{

    private static final String TAG = "HQAudioPlayer";

    private GestureDetector gestureDetector;

    public HQAudioPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupControls(context);
    }

    private void setupControls(Context context) {
        getFullscreenButton().setVisibility(GONE);

        // The cover's touches are sent to this class's onTouch.
        coverImageView.setOnTouchListener(this);
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener(){

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                Log.i(TAG, "onDoubleTap");
                doubleTapped = true;
                touchDoubleUp();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                Log.i(TAG, "onSingleTapUp");
                doubleTapped = false;
                // Wait briefly so a following double tap can cancel the single-tap action
                Observable.timer(ViewConfiguration.getDoubleTapTimeout(), TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        // Checked when the timer fires; onDoubleTap sets the flag in between, so a
                        // double tap suppresses the pending single-tap toggle.
                        if (!doubleTapped) {
                            thumbOnClick();
                        }
                    }
                });
                return super.onSingleTapUp(e);
            }

        });
    }

    /**
     * Shared between the two gesture callbacks and reset to false on each single tap.
     */
    private boolean doubleTapped = false;

    @Override
    protected void setViewShowState(View view, int visibility) {
        if (view == null) {
            return;
        }
        // The thumb layout is kept visible whatever visibility is requested; other views take the
        // requested value.
        if (view == mThumbImageViewLayout) {
            view.setVisibility(VISIBLE);
        } else {
            view.setVisibility(visibility);
        }
    }

    @OnClick(R.id.thumb)
    public void thumbOnClick() {
        int oldVisibility = controllerLayout.getVisibility();
        onClickUiToggle();
        int newVisibility = controllerLayout.getVisibility();
        // Only an actual change counts. Going from INVISIBLE starts the auto-dismiss timer, while
        // going from VISIBLE tells the show listener the controls were hidden and cancels the
        // timer.
        if (oldVisibility != newVisibility) {
            if (oldVisibility == INVISIBLE) {
                startDismissControlViewTimer();
            } else if (oldVisibility == VISIBLE) {
                if (onControlViewShowListener != null) {
                    onControlViewShowListener.onControlViewHide();
                }

                cancelDismissControlViewTimer();
            }
        }
    }

    @Override
    protected void touchDoubleUp() {
        Log.i(TAG, "touchDoubleUp");
        super.touchDoubleUp();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Events from the video_cover view are consumed by the gesture detector; all others follow
        // the parent's handling.
        if (v.getId() == R.id.video_cover) {
            gestureDetector.onTouchEvent(event);
            return true;
        } else {
            return super.onTouch(v, event);
        }
    }
}
