// Stand-in for GSYVideoPlayer's player view with controls (com.shuyu.gsyvideoplayer.video.base, not
// served by any registry): start button, seek bar, times, dismissing controls, taps and drags on
// the picture. The layout names its views by these ids: surface_container, thumb, start, current,
// total, progress, fullscreen, layout_bottom, bottom_progressbar, loading, lock_screen.
package com.shuyu.gsyvideoplayer.video.base;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.utils.NetworkUtils;

import java.util.Locale;

public abstract class GSYVideoPlayer extends GSYBaseVideoPlayer implements View.OnClickListener,
        View.OnTouchListener, SeekBar.OnSeekBarChangeListener {

    /** How long (ms) the controls stay after the last touch. */
    protected static final int DISMISS_CONTROL_VIEW_TIME = 2500;

    private static final int PROGRESS_INTERVAL = 300;

    protected View mStartButton;

    protected SeekBar mProgressBar;

    protected ImageView mFullscreenButton;

    protected TextView mCurrentTimeTextView;

    protected TextView mTotalTimeTextView;

    protected ViewGroup mBottomContainer;

    protected ViewGroup mThumbImageViewLayout;

    protected ProgressBar mBottomProgressBar;

    protected View mLoadingProgressBar;

    protected ImageView mLockScreen;

    /** In full screen with mNeedLockFull: touches on the picture only show the lock button. */
    protected boolean mLockCurScreen;

    protected boolean mTouchingProgressBar;

    /** Paused by onVideoPause, so onVideoResume plays on. */
    protected boolean mPauseByLifecycle;

    /* drag on the picture */
    protected float mDownX;
    protected float mDownY;
    protected boolean mChangePosition;
    protected boolean mChangeVolume;
    protected boolean mBrightness;
    protected long mDownPosition;
    protected long mSeekTimePosition;
    protected int mDownVolume;
    protected float mDownBrightness;
    protected int mThreshold;

    protected AudioManager mAudioManager;

    private GestureDetector gestureDetector;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (mCurrentState == CURRENT_STATE_PLAYING || mCurrentState == CURRENT_STATE_PAUSE
                    || mCurrentState == CURRENT_STATE_PLAYING_BUFFERING_START) {
                setTextAndProgress(GSYVideoManager.instance().getBufferedPercentage());
                handler.postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    private final Runnable dismissTask = new Runnable() {
        @Override
        public void run() {
            if (mCurrentState != CURRENT_STATE_NORMAL && mCurrentState != CURRENT_STATE_ERROR
                    && mCurrentState != CURRENT_STATE_AUTO_COMPLETE) {
                hideAllWidget();
                setViewShowState(mLockScreen, GONE);
            }
        }
    };

    public GSYVideoPlayer(Context context) {
        super(context);
    }

    public GSYVideoPlayer(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public GSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        mStartButton = findByName("start");
        mProgressBar = findByName("progress");
        mFullscreenButton = findByName("fullscreen");
        mCurrentTimeTextView = findByName("current");
        mTotalTimeTextView = findByName("total");
        mBottomContainer = findByName("layout_bottom");
        mThumbImageViewLayout = findByName("thumb");
        mBottomProgressBar = findByName("bottom_progressbar");
        mLoadingProgressBar = findByName("loading");
        mLockScreen = findByName("lock_screen");
        mAudioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        mThreshold = (int) (30 * getResources().getDisplayMetrics().density);

        if (mStartButton != null) {
            mStartButton.setOnClickListener(this);
        }
        if (mFullscreenButton != null) {
            mFullscreenButton.setOnClickListener(this);
            mFullscreenButton.setImageResource(mIfCurrentIsFullscreen ? getShrinkImageRes() : getEnlargeImageRes());
        }
        if (mThumbImageViewLayout != null) {
            mThumbImageViewLayout.setOnClickListener(this);
        }
        if (mLockScreen != null) {
            mLockScreen.setOnClickListener(this);
        }
        if (mProgressBar != null) {
            mProgressBar.setMax(100);
            mProgressBar.setOnSeekBarChangeListener(this);
            mProgressBar.setOnTouchListener(this);
        }
        if (mBottomProgressBar != null) {
            mBottomProgressBar.setMax(100);
        }
        if (mTextureViewContainer != null) {
            mTextureViewContainer.setOnTouchListener(this);
        }
        gestureDetector = new GestureDetector(context.getApplicationContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                tapOnPicture();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (!isScreenLocked()) {
                    touchDoubleUp();
                }
                return true;
            }
        });
    }

    /* ---------- UI of the states, given by the subclass ---------- */

    protected abstract void changeUiToNormal();

    protected abstract void changeUiToPreparingShow();

    protected abstract void changeUiToPlayingShow();

    protected abstract void changeUiToPauseShow();

    protected abstract void changeUiToPlayingBufferingShow();

    protected abstract void changeUiToCompleteShow();

    protected abstract void changeUiToError();

    /** A tap on the picture shows or hides the controls. */
    protected abstract void onClickUiToggle();

    /** Hides the controls. */
    protected abstract void hideAllWidget();

    /** Shows the start button as play or pause. */
    protected abstract void updateStartImage();

    /** Asks before playing a network source without Wi-Fi. */
    public abstract void showWifiDialog();

    protected void setViewShowState(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    @Override
    protected void setStateAndUi(int state) {
        mCurrentState = state;
        switch (state) {
            // Back to normal, this stub only stops the timers and resets the UI. When the
            // library's view holds the shared player, it releases that player, drops the pause
            // cover and the buffer point, gives up audio focus and stops watching the network.
            case CURRENT_STATE_NORMAL:
                cancelProgressTimer();
                cancelDismissControlViewTimer();
                changeUiToNormal();
                break;
            case CURRENT_STATE_PREPAREING:
                resetProgressAndTime();
                changeUiToPreparingShow();
                startDismissControlViewTimer();
                break;
            case CURRENT_STATE_PLAYING:
                if (mPauseCoverView != null) {
                    mPauseCoverView.setVisibility(GONE);
                }
                startProgressTimer();
                changeUiToPlayingShow();
                startDismissControlViewTimer();
                break;
            case CURRENT_STATE_PAUSE:
                startProgressTimer();
                changeUiToPauseShow();
                cancelDismissControlViewTimer();
                break;
            case CURRENT_STATE_PLAYING_BUFFERING_START:
                changeUiToPlayingBufferingShow();
                startDismissControlViewTimer();
                break;
            case CURRENT_STATE_AUTO_COMPLETE:
                cancelProgressTimer();
                cancelDismissControlViewTimer();
                long duration = getDuration();
                setProgressAndTime(100, 100, duration, duration);
                changeUiToCompleteShow();
                break;
            case CURRENT_STATE_ERROR:
                cancelProgressTimer();
                changeUiToError();
                break;
            default:
                break;
        }
    }

    /* ---------- clicks ---------- */

    @Override
    public void onClick(View v) {
        if (v == mStartButton) {
            clickStartIcon();
        } else if (v == mFullscreenButton) {
            if (mIfCurrentIsFullscreen) {
                backFromWindowFull(getContext());
            } else {
                startWindowFullscreen(getContext(), true, true);
            }
        } else if (v == mThumbImageViewLayout) {
            if (mCurrentState == CURRENT_STATE_NORMAL) {
                if (TextUtils.isEmpty(mUrl)) {
                    return;
                }
                if (!isLocalSource() && !NetworkUtils.isWifiConnected(mContext)) {
                    showWifiDialog();
                    return;
                }
                startPlayLogic();
            } else if (mCurrentState == CURRENT_STATE_AUTO_COMPLETE) {
                onClickUiToggle();
            }
        } else if (v == mLockScreen) {
            mLockCurScreen = !mLockCurScreen;
            mLockScreen.setSelected(mLockCurScreen);
            if (mLockCurScreen) {
                hideAllWidget();
                setViewShowState(mLockScreen, VISIBLE);
                startDismissControlViewTimer();
            } else {
                onClickUiToggle();
            }
        }
    }

    /**
     * The start button: starts (asking first on a network source without Wi-Fi), pauses,
     * resumes or plays again, after the state.
     */
    protected void clickStartIcon() {
        if (TextUtils.isEmpty(mUrl)) {
            return;
        }
        if (mCurrentState == CURRENT_STATE_NORMAL || mCurrentState == CURRENT_STATE_ERROR) {
            if (mCurrentState == CURRENT_STATE_NORMAL && !isLocalSource()
                    && !NetworkUtils.isWifiConnected(mContext)) {
                showWifiDialog();
                return;
            }
            startButtonLogic();
        } else if (mCurrentState == CURRENT_STATE_PLAYING) {
            MediaPlayer player = GSYVideoManager.instance().getMediaPlayer();
            if (player != null) {
                player.pause();
            }
            setStateAndUi(CURRENT_STATE_PAUSE);
            if (mStandardVideoAllCallBack != null) {
                if (mIfCurrentIsFullscreen) {
                    mStandardVideoAllCallBack.onClickStopFullscreen(mUrl, mTitle, this);
                } else {
                    mStandardVideoAllCallBack.onClickStop(mUrl, mTitle, this);
                }
            }
        } else if (mCurrentState == CURRENT_STATE_PAUSE) {
            if (mStandardVideoAllCallBack != null) {
                if (mIfCurrentIsFullscreen) {
                    mStandardVideoAllCallBack.onClickResumeFullscreen(mUrl, mTitle, this);
                } else {
                    mStandardVideoAllCallBack.onClickResume(mUrl, mTitle, this);
                }
            }
            MediaPlayer player = GSYVideoManager.instance().getMediaPlayer();
            if (player != null && GSYVideoManager.instance().isPrepared()) {
                player.start();
                setStateAndUi(CURRENT_STATE_PLAYING);
            } else {
                startButtonLogic();
            }
        } else if (mCurrentState == CURRENT_STATE_AUTO_COMPLETE) {
            startButtonLogic();
        }
    }

    protected void startButtonLogic() {
        if (mStandardVideoAllCallBack != null) {
            if (mCurrentState == CURRENT_STATE_ERROR) {
                mStandardVideoAllCallBack.onClickStartError(mUrl, mTitle, this);
            } else {
                mStandardVideoAllCallBack.onClickStartIcon(mUrl, mTitle, this);
            }
        }
        prepareVideo();
    }

    /** Starts playing from the cover. */
    public void startPlayLogic() {
        if (mStandardVideoAllCallBack != null) {
            mStandardVideoAllCallBack.onClickStartThumb(mUrl, mTitle, this);
        }
        prepareVideo();
        startDismissControlViewTimer();
    }

    /* ---------- activity lifecycle ---------- */

    /** The view the video shows in: the full-screen copy while this view has one. */
    private GSYVideoPlayer playingView() {
        GSYVideoManager manager = GSYVideoManager.instance();
        if (manager.lastListener() == this && manager.listener() instanceof GSYVideoPlayer) {
            return (GSYVideoPlayer) manager.listener();
        }
        return this;
    }

    /** Pauses playback while the activity is paused. */
    public void onVideoPause() {
        GSYVideoPlayer view = playingView();
        GSYVideoManager manager = GSYVideoManager.instance();
        if (!view.isCurrentMediaListener() || !manager.isPrepared()) {
            return;
        }
        if (view.mCurrentState == CURRENT_STATE_PLAYING || view.mCurrentState == CURRENT_STATE_PLAYING_BUFFERING_START) {
            manager.getMediaPlayer().pause();
            view.mPauseByLifecycle = true;
            view.setStateAndUi(CURRENT_STATE_PAUSE);
        }
    }

    /** Plays on what onVideoPause paused. */
    public void onVideoResume() {
        GSYVideoPlayer view = playingView();
        GSYVideoManager manager = GSYVideoManager.instance();
        if (view.mPauseByLifecycle && view.mCurrentState == CURRENT_STATE_PAUSE
                && view.isCurrentMediaListener() && manager.isPrepared()) {
            manager.getMediaPlayer().start();
            view.setStateAndUi(CURRENT_STATE_PLAYING);
        }
        view.mPauseByLifecycle = false;
    }

    /* ---------- timers ---------- */

    protected void startProgressTimer() {
        cancelProgressTimer();
        handler.post(progressTask);
    }

    protected void cancelProgressTimer() {
        handler.removeCallbacks(progressTask);
    }

    /** Hides the controls after DISMISS_CONTROL_VIEW_TIME unless restarted or cancelled. */
    protected void startDismissControlViewTimer() {
        cancelDismissControlViewTimer();
        handler.postDelayed(dismissTask, DISMISS_CONTROL_VIEW_TIME);
    }

    protected void cancelDismissControlViewTimer() {
        handler.removeCallbacks(dismissTask);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelProgressTimer();
        cancelDismissControlViewTimer();
    }

    /* ---------- progress and times ---------- */

    @Override
    protected void setTextAndProgress(int secProgress) {
        long position = getCurrentPositionWhenPlaying();
        long duration = getDuration();
        int progress = duration > 0 ? (int) (position * 100 / duration) : 0;
        setProgressAndTime(progress, secProgress, position, duration);
    }

    protected void setProgressAndTime(int progress, int secProgress, long currentTime, long totalTime) {
        if (secProgress > 94) {
            secProgress = 100;
        }
        if (mProgressBar != null && !mTouchingProgressBar) {
            mProgressBar.setProgress(progress);
            mProgressBar.setSecondaryProgress(secProgress);
        }
        if (mBottomProgressBar != null) {
            mBottomProgressBar.setProgress(progress);
            mBottomProgressBar.setSecondaryProgress(secProgress);
        }
        if (mCurrentTimeTextView != null && !mTouchingProgressBar && !mChangePosition) {
            mCurrentTimeTextView.setText(stringForTime(currentTime));
        }
        if (mTotalTimeTextView != null) {
            mTotalTimeTextView.setText(stringForTime(totalTime));
        }
    }

    protected void resetProgressAndTime() {
        setProgressAndTime(0, 0, 0, 0);
    }

    /** "mm:ss", or "h:mm:ss" from one hour on. */
    protected static String stringForTime(long timeMs) {
        // Lengths of 24 hours or more still print here, for example 90000000 ms prints "25:00:00".
        // The library's CommonUtil.stringForTime gives "00:00" for them and for times of 0 or
        // less.
        long totalSeconds = Math.max(0, timeMs) / 1000;
        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = totalSeconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && mCurrentTimeTextView != null) {
            mCurrentTimeTextView.setText(stringForTime((long) progress * getDuration() / 100));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        mTouchingProgressBar = true;
        cancelDismissControlViewTimer();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        mTouchingProgressBar = false;
        if (mStandardVideoAllCallBack != null) {
            if (mIfCurrentIsFullscreen) {
                mStandardVideoAllCallBack.onClickSeekbarFullscreen(mUrl, mTitle, this);
            } else {
                mStandardVideoAllCallBack.onClickSeekbar(mUrl, mTitle, this);
            }
        }
        GSYVideoManager manager = GSYVideoManager.instance();
        if (isCurrentMediaListener() && manager.isPrepared()
                && (mCurrentState == CURRENT_STATE_PLAYING || mCurrentState == CURRENT_STATE_PAUSE
                || mCurrentState == CURRENT_STATE_PLAYING_BUFFERING_START)) {
            manager.getMediaPlayer().seekTo((int) ((long) seekBar.getProgress() * getDuration() / 100));
        }
        startDismissControlViewTimer();
    }

    /* ---------- touches on the picture ---------- */

    private boolean isScreenLocked() {
        return mIfCurrentIsFullscreen && mNeedLockFull && mLockCurScreen;
    }

    private void tapOnPicture() {
        if (isScreenLocked()) {
            setViewShowState(mLockScreen, VISIBLE);
            startDismissControlViewTimer();
            return;
        }
        onClickUiToggle();
        if (mBottomContainer != null && mBottomContainer.getVisibility() == VISIBLE) {
            startDismissControlViewTimer();
        } else {
            cancelDismissControlViewTimer();
        }
    }

    /** A double tap on the picture pauses or plays on. */
    protected void touchDoubleUp() {
        if (!mHadPlay) {
            return;
        }
        clickStartIcon();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v == mProgressBar) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                cancelDismissControlViewTimer();
            } else if (event.getAction() == MotionEvent.ACTION_UP
                    || event.getAction() == MotionEvent.ACTION_CANCEL) {
                startDismissControlViewTimer();
            }
            return false;
        }
        if (v != mTextureViewContainer) {
            return false;
        }
        gestureDetector.onTouchEvent(event);
        if (isScreenLocked()) {
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchSurfaceDown(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                touchSurfaceMove(event.getX() - mDownX, event.getY() - mDownY);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchSurfaceUp();
                break;
            default:
                break;
        }
        return true;
    }

    protected void touchSurfaceDown(float x, float y) {
        mDownX = x;
        mDownY = y;
        mChangePosition = false;
        mChangeVolume = false;
        mBrightness = false;
        mDownPosition = getCurrentPositionWhenPlaying();
        mDownVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        Activity activity = scanForActivity(getContext());
        mDownBrightness = activity == null ? -1f : activity.getWindow().getAttributes().screenBrightness;
    }

    /**
     * A sideways drag moves the position; an upward or downward drag changes the volume on the
     * right half and the brightness on the left half.
     */
    protected void touchSurfaceMove(float deltaX, float deltaY) {
        // Drags here change the value silently. The library calls its abstract progress, volume
        // and brightness dialogs while dragging and dismisses them on release, and this stub has
        // no such dialogs.
        int width = getWidth();
        int height = getHeight();
        if (width == 0 || height == 0) {
            return;
        }
        if (!mChangePosition && !mChangeVolume && !mBrightness) {
            if (Math.abs(deltaX) >= mThreshold && Math.abs(deltaX) >= Math.abs(deltaY)) {
                mChangePosition = mCurrentState == CURRENT_STATE_PLAYING || mCurrentState == CURRENT_STATE_PAUSE;
                if (mChangePosition) {
                    cancelProgressTimer();
                }
            } else if (Math.abs(deltaY) >= mThreshold) {
                if (mDownX < width / 2f) {
                    mBrightness = true;
                } else {
                    mChangeVolume = true;
                }
            }
        }
        if (mChangePosition) {
            long duration = getDuration();
            mSeekTimePosition = Math.max(0, Math.min(duration, mDownPosition + (long) (deltaX * duration / width)));
            if (mCurrentTimeTextView != null) {
                mCurrentTimeTextView.setText(stringForTime(mSeekTimePosition));
            }
            if (mProgressBar != null && duration > 0) {
                mProgressBar.setProgress((int) (mSeekTimePosition * 100 / duration));
            }
        } else if (mChangeVolume) {
            int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            int volume = mDownVolume + (int) (-deltaY * 3 * max / height);
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, Math.max(0, Math.min(max, volume)), 0);
        } else if (mBrightness) {
            Activity activity = scanForActivity(getContext());
            if (activity != null) {
                float start = mDownBrightness < 0 ? 0.5f : mDownBrightness;
                WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
                attributes.screenBrightness = Math.max(0.01f, Math.min(1f, start - deltaY / height));
                activity.getWindow().setAttributes(attributes);
            }
        }
    }

    /** The end of a touch on the picture: applies a sideways drag as a seek. */
    protected void touchSurfaceUp() {
        if (mChangePosition) {
            GSYVideoManager manager = GSYVideoManager.instance();
            if (isCurrentMediaListener() && manager.isPrepared()) {
                manager.getMediaPlayer().seekTo((int) mSeekTimePosition);
            }
            mChangePosition = false;
            startProgressTimer();
            if (mStandardVideoAllCallBack != null) {
                mStandardVideoAllCallBack.onTouchScreenSeekPosition(mUrl, mTitle, this);
            }
        } else if (mChangeVolume) {
            mChangeVolume = false;
            if (mStandardVideoAllCallBack != null) {
                mStandardVideoAllCallBack.onTouchScreenSeekVolume(mUrl, mTitle, this);
            }
        } else if (mBrightness) {
            mBrightness = false;
            if (mStandardVideoAllCallBack != null) {
                mStandardVideoAllCallBack.onTouchScreenSeekLight(mUrl, mTitle, this);
            }
        }
    }

    @Override
    public ImageView getFullscreenButton() {
        return mFullscreenButton;
    }

    /** Empties the cover layout. */
    public void clearThumbImageView() {
        if (mThumbImageViewLayout != null) {
            mThumbImageViewLayout.removeAllViews();
        }
    }
}
