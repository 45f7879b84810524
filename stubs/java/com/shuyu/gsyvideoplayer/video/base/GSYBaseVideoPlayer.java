// Stand-in for GSYVideoPlayer's base player view (com.shuyu.gsyvideoplayer.video.base, not served by any
// registry). Shows the shared android.media.MediaPlayer (GSYVideoManager) on a TextureView and
// moves it into a full-screen copy of the view and back.
package com.shuyu.gsyvideoplayer.video.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.listener.GSYMediaPlayerListener;
import com.shuyu.gsyvideoplayer.listener.StandardVideoAllCallBack;
import com.shuyu.gsyvideoplayer.utils.GSYVideoType;
import com.shuyu.gsyvideoplayer.utils.NetworkUtils;

import java.io.File;
import java.lang.reflect.Constructor;

public abstract class GSYBaseVideoPlayer extends FrameLayout implements GSYMediaPlayerListener,
        TextureView.SurfaceTextureListener {

    public static final int CURRENT_STATE_NORMAL = 0;
    public static final int CURRENT_STATE_PREPAREING = 1;
    public static final int CURRENT_STATE_PLAYING = 2;
    public static final int CURRENT_STATE_PLAYING_BUFFERING_START = 3;
    public static final int CURRENT_STATE_PAUSE = 5;
    public static final int CURRENT_STATE_AUTO_COMPLETE = 6;
    public static final int CURRENT_STATE_ERROR = 7;

    /** Id of the full-screen copy inside the activity's content view. */
    protected static final int FULLSCREEN_ID = 0x0f0f0f01;

    protected Context mContext;

    protected int mCurrentState = CURRENT_STATE_NORMAL;

    /** The state to go back to when buffering ends, -1 when not buffering. */
    protected int mBackUpPlayingBufferState = -1;

    protected boolean mIfCurrentIsFullscreen = false;

    /** True once playback has started at least once. */
    protected boolean mHadPlay = false;

    protected String mUrl;

    protected String mTitle;

    protected boolean mCache = false;

    protected File mCachePath;

    /** Position (ms) to seek to once the source is loaded, -1 for none. */
    protected long mSeekOnStart = -1;

    /** Rotation (degrees) a subclass applies to the picture; the platform player already turns it upright. */
    protected int mRotate = 0;

    protected int mBufferPoint = 0;

    protected boolean mShowFullAnimation = true;

    /** Whether full screen offers the lock button that ignores touches on the picture. */
    protected boolean mNeedLockFull = false;

    /** True when the network type changed while playing; mNetSate holds the new type. */
    protected boolean mNetChanged = false;

    /** "NORMAL" before playback, then NetworkUtils' "WIFI", "MOBILE" or "NONE". */
    protected String mNetSate = "NORMAL";

    /** Whether the full-screen copy hid the action bar and the status bar. */
    protected boolean mActionBar = false;
    protected boolean mStatusBar = false;

    protected Surface mSurface;

    protected TextureView mTextureView;

    protected ViewGroup mTextureViewContainer;

    /** The picture shown while paused and the surface has no frame yet. */
    protected Bitmap mFullPauseBitmap;

    protected ImageView mPauseCoverView;

    protected StandardVideoAllCallBack mStandardVideoAllCallBack;

    private BroadcastReceiver netReceiver;

    public GSYBaseVideoPlayer(Context context) {
        super(context);
        init(context);
    }

    public GSYBaseVideoPlayer(Context context, Boolean fullFlag) {
        super(context);
        mIfCurrentIsFullscreen = fullFlag;
        init(context);
    }

    public GSYBaseVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /** The layout inflated into the view. */
    public abstract int getLayoutId();

    /** The full-screen button's image in the small view. */
    public abstract int getEnlargeImageRes();

    /** The full-screen button's image in full screen. */
    public abstract int getShrinkImageRes();

    /** Shows the UI of the state and sets it as current. */
    protected abstract void setStateAndUi(int state);

    /** Updates the current time, the total time and the progress bars. */
    protected abstract void setTextAndProgress(int secProgress);

    protected void init(Context context) {
        mContext = context;
        View.inflate(context, getLayoutId(), this);
        mTextureViewContainer = findByName("surface_container");
        if (mTextureViewContainer != null) {
            mTextureView = new FitTextureView(context);
            mTextureView.setSurfaceTextureListener(this);
            mTextureViewContainer.addView(mTextureView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
            mPauseCoverView = new ImageView(context);
            mPauseCoverView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            mPauseCoverView.setVisibility(GONE);
            mTextureViewContainer.addView(mPauseCoverView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /** A view of the layout, looked up by its id's name. */
    @SuppressWarnings("unchecked")
    protected <T extends View> T findByName(String idName) {
        int id = getResources().getIdentifier(idName, "id", getContext().getPackageName());
        return id == 0 ? null : (T) findViewById(id);
    }

    /**
     * Sets the source. Caching keeps a copy of an http(s) source in cachePath while it plays.
     * Returns false when the view already plays this url.
     */
    public boolean setUp(String url, boolean cacheWithPlay, File cachePath, String title) {
        if (isCurrentMediaListener() && mCurrentState != CURRENT_STATE_NORMAL
                && mCurrentState != CURRENT_STATE_ERROR && TextUtils.equals(url, mUrl)) {
            return false;
        }
        mUrl = url;
        mCache = cacheWithPlay;
        mCachePath = cachePath;
        mTitle = title;
        setStateAndUi(CURRENT_STATE_NORMAL);
        return true;
    }

    public boolean isIfCurrentIsFullscreen() {
        return mIfCurrentIsFullscreen;
    }

    public void setShowFullAnimation(boolean showFullAnimation) {
        mShowFullAnimation = showFullAnimation;
    }

    public void setSeekOnStart(long seekOnStart) {
        mSeekOnStart = seekOnStart;
    }

    public void setStandardVideoAllCallBack(StandardVideoAllCallBack standardVideoAllCallBack) {
        mStandardVideoAllCallBack = standardVideoAllCallBack;
    }

    protected boolean isCurrentMediaListener() {
        return GSYVideoManager.instance().listener() == this;
    }

    protected boolean isLocalSource() {
        return mUrl != null && !mUrl.startsWith("http://") && !mUrl.startsWith("https://");
    }

    /** Loads the source into the shared player and shows it in this view. */
    protected void prepareVideo() {
        // This stub only hands the surface and the source to the manager. The library's
        // prepareVideo also requests audio focus and sets FLAG_KEEP_SCREEN_ON on the activity
        // window while the video plays.
        GSYVideoManager manager = GSYVideoManager.instance();
        GSYMediaPlayerListener current = manager.listener();
        if (current != null && current != this) {
            current.onCompletion();
        }
        manager.setListener(this);
        manager.setDisplay(mSurface);
        listenerNetWorkState();
        setStateAndUi(CURRENT_STATE_PREPAREING);
        manager.prepare(mContext.getApplicationContext(), mUrl, mCache ? mCachePath : null);
    }

    /** Position (ms) while playing, paused or buffering; otherwise 0. */
    public long getCurrentPositionWhenPlaying() {
        MediaPlayer player = GSYVideoManager.instance().getMediaPlayer();
        if (player == null || !GSYVideoManager.instance().isPrepared()
                || (mCurrentState != CURRENT_STATE_PLAYING && mCurrentState != CURRENT_STATE_PAUSE
                && mCurrentState != CURRENT_STATE_PLAYING_BUFFERING_START)) {
            return 0;
        }
        return player.getCurrentPosition();
    }

    /** Length (ms) of the loaded source, 0 before it is loaded. */
    public int getDuration() {
        GSYVideoManager manager = GSYVideoManager.instance();
        return manager.isPrepared() ? manager.getMediaPlayer().getDuration() : 0;
    }

    /* ---------- events of the shared player ---------- */

    @Override
    public void onPrepared() {
        if (mCurrentState != CURRENT_STATE_PREPAREING) {
            return;
        }
        MediaPlayer player = GSYVideoManager.instance().getMediaPlayer();
        player.start();
        if (mSeekOnStart > 0) {
            player.seekTo((int) mSeekOnStart);
        }
        mSeekOnStart = -1;
        mHadPlay = true;
        setStateAndUi(CURRENT_STATE_PLAYING);
        changeTextureViewShowType();
        if (mStandardVideoAllCallBack != null) {
            mStandardVideoAllCallBack.onPrepared(mUrl, mTitle, this);
        }
    }

    @Override
    public void onAutoCompletion() {
        setStateAndUi(CURRENT_STATE_AUTO_COMPLETE);
        releaseNetWorkState();
        if (mStandardVideoAllCallBack != null) {
            mStandardVideoAllCallBack.onAutoComplete(mUrl, mTitle, this);
        }
    }

    @Override
    public void onCompletion() {
        setStateAndUi(CURRENT_STATE_NORMAL);
        releaseNetWorkState();
        releasePauseCover();
    }

    @Override
    public void onBufferingUpdate(int percent) {
        mBufferPoint = percent;
        if (mCurrentState != CURRENT_STATE_NORMAL && mCurrentState != CURRENT_STATE_PREPAREING) {
            setTextAndProgress(percent);
        }
    }

    @Override
    public void onError(int what, int extra) {
        // Every error code ends in the error state here, and a network change is only forgotten.
        // The library ignores the codes 38 and -38. After a network change it reloads the source
        // from the current position instead of showing the error.
        mNetChanged = false;
        setStateAndUi(CURRENT_STATE_ERROR);
        releaseNetWorkState();
        if (isCurrentMediaListener()) {
            GSYVideoManager.instance().releaseMediaPlayer();
        }
        if (mStandardVideoAllCallBack != null) {
            mStandardVideoAllCallBack.onPlayError(mUrl, mTitle, this);
        }
    }

    @Override
    public void onInfo(int what, int extra) {
        // Only buffering start and end are handled in this stub. The library also takes the
        // player's rotation info into mRotate and turns the texture view by it, so here mRotate is
        // never set from the player or applied to the picture.
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            mBackUpPlayingBufferState = mCurrentState;
            if (mHadPlay && mCurrentState != CURRENT_STATE_PREPAREING && mCurrentState != CURRENT_STATE_NORMAL) {
                setStateAndUi(CURRENT_STATE_PLAYING_BUFFERING_START);
            }
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            if (mBackUpPlayingBufferState != -1) {
                if (mBackUpPlayingBufferState == CURRENT_STATE_PLAYING_BUFFERING_START) {
                    mBackUpPlayingBufferState = CURRENT_STATE_PLAYING;
                }
                if (mHadPlay && mCurrentState != CURRENT_STATE_PREPAREING && mCurrentState != CURRENT_STATE_NORMAL) {
                    setStateAndUi(mBackUpPlayingBufferState);
                }
                mBackUpPlayingBufferState = -1;
            }
        }
    }

    @Override
    public void onVideoSizeChanged() {
        if (mTextureView != null) {
            mTextureView.requestLayout();
        }
    }

    /* ---------- surface ---------- */

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        mSurface = new Surface(surface);
        if (isCurrentMediaListener()) {
            GSYVideoManager.instance().setDisplay(mSurface);
        }
        if (mCurrentState == CURRENT_STATE_PAUSE) {
            showPauseCover();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        if (mTextureView != null) {
            mTextureView.requestLayout();
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if (isCurrentMediaListener()) {
            GSYVideoManager.instance().setDisplay(null);
        }
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        if (mPauseCoverView != null && mPauseCoverView.getVisibility() == VISIBLE
                && mCurrentState != CURRENT_STATE_PAUSE) {
            mPauseCoverView.setVisibility(GONE);
        }
    }

    /** Sizes the picture after GSYVideoType's show type. */
    protected void changeTextureViewShowType() {
        if (mTextureView == null) {
            return;
        }
        mTextureView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    /** Keeps the current frame to show while paused. */
    protected void updatePauseCover() {
        if (mTextureView == null || !mTextureView.isAvailable()) {
            return;
        }
        Bitmap frame = mTextureView.getBitmap();
        if (frame != null) {
            releasePauseCover();
            mFullPauseBitmap = frame;
        }
    }

    protected void showPauseCover() {
        if (mPauseCoverView != null && mFullPauseBitmap != null && !mFullPauseBitmap.isRecycled()) {
            mPauseCoverView.setImageBitmap(mFullPauseBitmap);
            mPauseCoverView.setVisibility(VISIBLE);
        }
    }

    protected void releasePauseCover() {
        if (mPauseCoverView != null) {
            mPauseCoverView.setImageDrawable(null);
            mPauseCoverView.setVisibility(GONE);
        }
        if (mFullPauseBitmap != null && !mFullPauseBitmap.isRecycled()) {
            mFullPauseBitmap.recycle();
        }
        mFullPauseBitmap = null;
    }

    /* ---------- network ---------- */

    /** Starts watching the network type; a change sets mNetChanged and mNetSate. */
    protected void listenerNetWorkState() {
        if (netReceiver != null) {
            return;
        }
        mNetSate = NetworkUtils.getNetWorkTypeName(mContext);
        netReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String state = NetworkUtils.getNetWorkTypeName(context);
                if (!state.equals(mNetSate)) {
                    mNetChanged = true;
                    mNetSate = state;
                }
            }
        };
        mContext.getApplicationContext().registerReceiver(netReceiver,
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    protected void releaseNetWorkState() {
        if (netReceiver != null) {
            mContext.getApplicationContext().unregisterReceiver(netReceiver);
            netReceiver = null;
        }
    }

    /* ---------- full screen ---------- */

    protected static Activity scanForActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    private static ViewGroup contentView(Context context) {
        Activity activity = scanForActivity(context);
        return activity == null ? null : (ViewGroup) activity.findViewById(android.R.id.content);
    }

    private static void hideSupportActionBar(Context context, boolean actionBar, boolean statusBar) {
        Activity activity = scanForActivity(context);
        if (actionBar && activity instanceof AppCompatActivity) {
            ActionBar bar = ((AppCompatActivity) activity).getSupportActionBar();
            if (bar != null) {
                bar.hide();
            }
        }
        if (statusBar && activity != null) {
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    private static void showSupportActionBar(Context context, boolean actionBar, boolean statusBar) {
        Activity activity = scanForActivity(context);
        if (actionBar && activity instanceof AppCompatActivity) {
            ActionBar bar = ((AppCompatActivity) activity).getSupportActionBar();
            if (bar != null) {
                bar.show();
            }
        }
        if (statusBar && activity != null) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Covers the activity with a full-screen copy of this view (same class, built with its
     * (Context, Boolean) constructor) that takes the video over. actionBar and statusBar hide the
     * support action bar and the status bar meanwhile. The copy's full-screen button goes back.
     * Returns the copy, or null when the context has no activity.
     */
    public GSYBaseVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        ViewGroup vp = contentView(context);
        if (vp == null) {
            return null;
        }
        View old = vp.findViewById(FULLSCREEN_ID);
        if (old != null) {
            vp.removeView(old);
        }
        hideSupportActionBar(context, actionBar, statusBar);
        if (mCurrentState == CURRENT_STATE_PAUSE) {
            updatePauseCover();
        }
        GSYBaseVideoPlayer full;
        try {
            Constructor<? extends GSYBaseVideoPlayer> constructor =
                    getClass().getConstructor(Context.class, Boolean.class);
            full = constructor.newInstance(scanForActivity(context), true);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(getClass().getName() + " needs a public (Context, Boolean) constructor", e);
        }
        full.setId(FULLSCREEN_ID);
        full.setBackgroundColor(Color.BLACK);
        full.mActionBar = actionBar;
        full.mStatusBar = statusBar;
        cloneParams(this, full);
        vp.addView(full, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (mShowFullAnimation) {
            AlphaAnimation animation = new AlphaAnimation(0f, 1f);
            animation.setDuration(300);
            full.startAnimation(animation);
        }

        GSYVideoManager manager = GSYVideoManager.instance();
        if (isCurrentMediaListener()) {
            manager.setLastListener(this);
            manager.setListener(full);
            manager.setDisplay(full.mSurface);
            if (mCurrentState != CURRENT_STATE_NORMAL && mCurrentState != CURRENT_STATE_AUTO_COMPLETE
                    && mCurrentState != CURRENT_STATE_ERROR) {
                full.listenerNetWorkState();
            }
        }
        full.setStateAndUi(mCurrentState);
        full.setTextAndProgress(mBufferPoint);

        View shrink = full.getFullscreenButton();
        if (shrink != null) {
            shrink.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    backFromWindowFull(v.getContext());
                }
            });
        }
        if (mStandardVideoAllCallBack != null) {
            mStandardVideoAllCallBack.onEnterFullscreen(mUrl, mTitle, full);
        }
        return full;
    }

    private static void cloneParams(GSYBaseVideoPlayer from, GSYBaseVideoPlayer to) {
        to.mUrl = from.mUrl;
        to.mTitle = from.mTitle;
        to.mCache = from.mCache;
        to.mCachePath = from.mCachePath;
        to.mSeekOnStart = from.mSeekOnStart;
        to.mHadPlay = from.mHadPlay;
        to.mRotate = from.mRotate;
        to.mBufferPoint = from.mBufferPoint;
        to.mBackUpPlayingBufferState = from.mBackUpPlayingBufferState;
        to.mShowFullAnimation = from.mShowFullAnimation;
        to.mStandardVideoAllCallBack = from.mStandardVideoAllCallBack;
        if (from.mFullPauseBitmap != null && !from.mFullPauseBitmap.isRecycled()) {
            to.mFullPauseBitmap = from.mFullPauseBitmap.copy(from.mFullPauseBitmap.getConfig(), false);
        }
        to.mNeedLockFull = from.mNeedLockFull;
    }

    /** The full-screen button, null when the layout has none. */
    public abstract ImageView getFullscreenButton();

    /**
     * Takes the video back from the full-screen copy gsyVideoPlayer (its view oldF inside vp) and
     * removes the copy.
     */
    protected void resolveNormalVideoShow(View oldF, ViewGroup vp, GSYVideoPlayer gsyVideoPlayer) {
        GSYVideoManager manager = GSYVideoManager.instance();
        boolean wasPlayingThere = gsyVideoPlayer != null && manager.listener() == gsyVideoPlayer;
        if (wasPlayingThere || manager.listener() == null) {
            manager.setListener(this);
            manager.setDisplay(mSurface);
        }
        manager.setLastListener(null);
        if (gsyVideoPlayer != null) {
            mSeekOnStart = gsyVideoPlayer.mSeekOnStart;
            mHadPlay = gsyVideoPlayer.mHadPlay;
            mBufferPoint = gsyVideoPlayer.mBufferPoint;
            if (gsyVideoPlayer.mFullPauseBitmap != null && !gsyVideoPlayer.mFullPauseBitmap.isRecycled()) {
                releasePauseCover();
                mFullPauseBitmap = gsyVideoPlayer.mFullPauseBitmap.copy(gsyVideoPlayer.mFullPauseBitmap.getConfig(), false);
            }
        }
        if (oldF != null && vp != null && oldF.getParent() == vp) {
            vp.removeView(oldF);
        }
        mIfCurrentIsFullscreen = false;
        if (gsyVideoPlayer != null) {
            showSupportActionBar(getContext(), gsyVideoPlayer.mActionBar, gsyVideoPlayer.mStatusBar);
            setStateAndUi(gsyVideoPlayer.mCurrentState);
            if (gsyVideoPlayer.mCurrentState == CURRENT_STATE_PAUSE) {
                showPauseCover();
            }
        }
        setTextAndProgress(mBufferPoint);
        if (mStandardVideoAllCallBack != null) {
            mStandardVideoAllCallBack.onQuitFullscreen(mUrl, mTitle, this);
        }
    }

    /**
     * Leaves the full screen the context's activity shows, if any. Returns true when it did.
     */
    public static boolean backFromWindowFull(Context context) {
        ViewGroup vp = contentView(context);
        View old = vp == null ? null : vp.findViewById(FULLSCREEN_ID);
        if (!(old instanceof GSYVideoPlayer)) {
            return false;
        }
        GSYMediaPlayerListener small = GSYVideoManager.instance().lastListener();
        if (small instanceof GSYBaseVideoPlayer) {
            ((GSYBaseVideoPlayer) small).resolveNormalVideoShow(old, vp, (GSYVideoPlayer) old);
        } else {
            vp.removeView(old);
            showSupportActionBar(context, ((GSYVideoPlayer) old).mActionBar, ((GSYVideoPlayer) old).mStatusBar);
        }
        return true;
    }

    /**
     * Stops every player: the views go back to their normal state and the shared player is
     * released.
     */
    public static void releaseAllVideos() {
        GSYVideoManager manager = GSYVideoManager.instance();
        GSYMediaPlayerListener last = manager.lastListener();
        GSYMediaPlayerListener current = manager.listener();
        manager.setLastListener(null);
        manager.setListener(null);
        if (last != null) {
            last.onCompletion();
        }
        if (current != null) {
            current.onCompletion();
        }
        manager.releaseMediaPlayer();
    }

    /**
     * A TextureView that sizes the picture inside its parent after the video's size and
     * GSYVideoType's show type.
     */
    private static class FitTextureView extends TextureView {

        FitTextureView(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            GSYVideoManager manager = GSYVideoManager.instance();
            int videoWidth = manager.getVideoWidth();
            int videoHeight = manager.getVideoHeight();
            int type = GSYVideoType.getShowType();
            if (type == GSYVideoType.SCREEN_MATCH_FULL || width == 0 || height == 0
                    || ((videoWidth <= 0 || videoHeight <= 0)
                    && type != GSYVideoType.SCREEN_TYPE_16_9 && type != GSYVideoType.SCREEN_TYPE_4_3)) {
                setMeasuredDimension(width, height);
                return;
            }
            float ratio;
            if (type == GSYVideoType.SCREEN_TYPE_16_9) {
                ratio = 16f / 9f;
            } else if (type == GSYVideoType.SCREEN_TYPE_4_3) {
                ratio = 4f / 3f;
            } else {
                ratio = (float) videoWidth / videoHeight;
            }
            boolean widerThanView = ratio > (float) width / height;
            boolean cover = type == GSYVideoType.SCREEN_TYPE_FULL;
            if (widerThanView != cover) {
                setMeasuredDimension(width, Math.round(width / ratio));
            } else {
                setMeasuredDimension(Math.round(height * ratio), height);
            }
        }
    }
}
