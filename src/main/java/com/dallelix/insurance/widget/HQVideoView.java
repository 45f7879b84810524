/*
 * Extends the GSY standard player with a cover image, a title, a collection button, error and
 * no-Wi-Fi overlays, and a controller bar laid out differently in small and full screen. The
 * caller calls initVideo with the activity, then one of the setUrl overloads. Going full screen
 * builds a second instance in startWindowFullscreen and copies this view's position, display type,
 * transform size, collection state and collection listener into it. On return,
 * resolveNormalVideoShow copies that state back and detaches the copy. The changeUiTo* overrides
 * set each widget's visibility per playback state through the shared helpers showTopUI and
 * showLoading.
 */
package com.dallelix.insurance.widget;

import rx.schedulers.Schedulers;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindDimen;
import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.dallelix.insurance.R;
import com.dallelix.insurance.ResourceIds.AttrStyleables;
import com.dallelix.insurance.util.StatusBarUtil;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.listener.StandardVideoAllCallBack;
import com.shuyu.gsyvideoplayer.utils.Debuger;
import com.shuyu.gsyvideoplayer.utils.GSYVideoType;
import com.shuyu.gsyvideoplayer.utils.NetworkUtils;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;
import com.minofen.appbasemodule.ui.ModuleActivityBase;
import com.minofen.appbasemodule.utils.storage.PathUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import moe.codeest.enviews.ENPlayView;

import rx.Observable;
import rx.functions.Action1;

/**
 * 功能描述：视频播放器
 */

public class HQVideoView extends StandardGSYVideoPlayer {

    private static final String TAG = "HQVideoView";

    /**
     * Framework attributes read in initAttr; index 0 of the resulting TypedArray is android:title.
     */
    private static final int[] ATTRS = new int[]{android.R.attr.title};

    /**
     * Passed as the cache flag to setUp in setUrl, together with cacheFileDir as the cache folder.
     */
    private static final boolean CACHE_ENABLE = true;

    /**
     * Used by showLoading as a format pattern, with the title as its only argument.
     */
    @BindString(R.string.video_loading_text)
    String loadingStr;

    /**
     * Small-screen controller height; updateSamllScreenControllerLayout applies it and the
     * small-screen margin below.
     */
    @BindDimen(R.dimen.hq_video_controller_height_small_screen)
    int smallScreenControllerHeight;

    @BindDimen(R.dimen.hq_video_controller_current_small_screen_margin)
    int smallScreenControllerMarginLeft;

    /**
     * Full-screen controller height; updateFullScreenControllerLayout applies it and the
     * full-screen margin below.
     */
    @BindDimen(R.dimen.hq_video_controller_height_full_screen)
    int fullScreenControllerHeight;

    @BindDimen(R.dimen.hq_video_controller_current_full_screen_margin)
    int fullScreenControllerMarginLeft;

    /**
     * Created only in initVideo and null before that, so every use checks for null first.
     */
    OrientationUtils orientationUtils;

    /**
     * The bound views are filled by ButterKnife in init; initAttr and every setter below need them
     * to be bound already.
     */
    @BindView(R.id.video_cover)
    SimpleDraweeView coverImageView;

    @BindView(R.id.error_layout)
    RelativeLayout errorLayout;

    @BindView(R.id.no_wifi_layout)
    RelativeLayout noWifiLayout;

    @BindView(R.id.layout_top)
    RelativeLayout layoutTop;

    @BindView(R.id.back)
    ImageView backImageView;

    @BindView(R.id.backTextView)
    TextView backTextView;

    @BindView(R.id.title)
    TextView titleTextView;

    @BindView(R.id.video_collection)
    ImageButton videoCollectionButton;

    @BindView(R.id.loadding_text)
    TextView loaddingTextView;

    @BindView(R.id.start_play)
    ImageView startPlay;

    @BindView(R.id.controller_layout_bottom)
    ConstraintLayout controllerLayout;

    @BindView(R.id.time_guide)
    TextView guideTextView;

    /**
     * Public and settable three ways: directly, through its setter, or by
     * setStandardVideoAllCallBack when the callback also implements the interface.
     */
    public OnCollectionClickListener onCollectionClickListener;

    public OnControlViewShowListener onControlViewShowListener;

    /**
     * Gates the collection button, which is shown only when this and the caller's condition are
     * both true; it is true by default when read from XML and stays false for the other
     * constructors.
     */
    private boolean needShowCollection = false;

    /**
     * Last state given to updateCollectionButton; startWindowFullscreen hands it to the
     * full-screen copy.
     */
    private boolean isCollection = false;

    /**
     * 缓存文件夹
     */
    private File cacheFileDir = new File(PathUtils.getCacheDirPath());

    /**
     * Read by showLoading for the loading text; set from android:title in initAttr or by setTitle
     * and setUrl.
     */
    private String title;

    private Uri videoUri;

    /**
     * Set by initVideo; without it, toggleFullScreen creates no copy, onBackPressed returns false
     * and resolveNormalVideoShow skips the status-bar restore.
     */
    private Activity mActivity;
    /**
     * Full-screen copy made by toggleFullScreen; updateCollectionButton forwards to it, and
     * resolveNormalVideoShow sets it back to null.
     */
    private HQVideoView fullVideoView;

    /**
     * Weak references to each full-screen copy this view has created, so the list itself keeps
     * none alive; print logs which are still reachable.
     */
    private List<WeakReference<HQVideoView>> list = new ArrayList<>();

    /**
     * Display mode handed to and from the full-screen copy; resolveTypeUI maps it to a
     * GSYVideoType show type.
     */
    private int mType = 0;
    private int mTransformSize = 0;

    /**
     * Casts the untyped image info to ImageInfo and passes it on to BaseControllerListener's own
     * handler.
     */
    private ControllerListener controllerListener = new BaseControllerListener() {

        @Override
        public void onFinalImageSet(
                String id,
                Object imageInfo,
                Animatable anim) {
            superOnFinalImageSet(id, ((ImageInfo) imageInfo), anim);
        }

        public void superOnFinalImageSet(
                String id,
                ImageInfo imageInfo,
                Animatable anim) {
            super.onFinalImageSet(id, imageInfo, anim);
        }

    };

    /**
     * Copied to the full-screen copy and back again, along with mType and mTransformSize.
     */
    private int mSourcePosition = 0;

    /**
     * Neither this constructor nor the one-argument one reads XML attributes, so cover, title and
     * needShowCollection keep their defaults.
     */
    public HQVideoView(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public HQVideoView(Context context) {
        super(context);
    }

    /**
     * The only constructor that reads XML attributes; initAttr runs after the base constructor, so
     * the views are already bound.
     */
    public HQVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttr(context, attrs);
    }

    /**
     * Layout used by the base player; it must contain every view id bound above, or binding fails.
     */
    @Override
    public int getLayoutId() {
        return R.layout.view_video_layout;
    }

    /**
     * Binding follows super.init so that the views of getLayoutId already exist.
     */
    @Override
    protected void init(Context context) {
        super.init(context);

        ButterKnife.bind(this);

    }

    /**
     * Index 0 is tried first as a resource, then as a URL string, and a drawable wins over a URL.
     * For example, a drawable reference gives an id other than -1 and is shown directly, while a
     * plain string gives -1 and is loaded through setCover(url). Index 1 defaults to true, and
     * index 2 is parsed into videoUri.
     */
    private void initAttr(Context context, AttributeSet attrs) {
        /*自定义属性*/
        TypedArray a = context.obtainStyledAttributes(attrs, AttrStyleables.HQ_VIDEO_VIEW);
        // -1 marks that index 0 is missing or is not a resource reference.
        int coverSrcId = a.getResourceId(0, -1);

        needShowCollection = a.getBoolean(1, true);

        Drawable coverDrawable = null;
        if (coverSrcId != -1) {
            coverDrawable = getResources().getDrawable(coverSrcId);
        }

        if (coverDrawable == null) {
            String url = a.getString(0);
            if (!TextUtils.isEmpty(url)) {
                setCover(url);
            }
        } else {
            coverImageView.setImageDrawable(coverDrawable);
        }

        String source = a.getString(2);
        if (!TextUtils.isEmpty(source)) {
            videoUri = Uri.parse(source);
        }
        // The custom array is recycled before the framework array is obtained; each TypedArray
        // must be recycled once after use.
        a.recycle();

        /*framework属性*/
        TypedArray androidAttrs = context.obtainStyledAttributes(attrs, ATTRS);
        String title = androidAttrs.getString(0);
        this.title = title;
        // The title text is set only when the title view exists, while this.title is stored either
        // way.
        if (titleTextView != null) {
            titleTextView.setText(title);
        }
        androidAttrs.recycle();

    }

    /**
     * Hides the large overlay button and clicks the base player's start button, so the base
     * class's start handling runs.
     */
    @OnClick(R.id.start_play)
    public void startPlay(View startPlayImageView) {
        startPlayImageView.setVisibility(GONE);
        mStartButton.performClick();
    }

    /**
     * Lets the back text share the back image's handler.
     */
    @OnClick(R.id.backTextView)
    public void backTextViewOnClick() {
        backImageView.performClick();
    }

    /**
     * Animation is turned off first. The orientation is resolved only after initVideo has run, and
     * a copy is created only when an activity is set; without one, only the orientation changes.
     */
    @OnClick(R.id.fullscreen)
    public void toggleFullScreen() {
        setShowFullAnimation(false);

        if (orientationUtils != null) {
            orientationUtils.resolveByClick();
        }

        //点击全屏按钮
        if (mActivity != null) {
            fullVideoView = (HQVideoView) startWindowFullscreen(mActivity, false, false);
        }

    }

    /**
     * Acts only in landscape, by clicking the full-screen button; in any other orientation the
     * click does nothing.
     */
    @OnClick(R.id.back)
    public void backOnClick() {
        if (orientationUtils != null && orientationUtils.getScreenType() == ActivityInfo
                .SCREEN_ORIENTATION_LANDSCAPE) {
            getFullscreenButton().performClick();
            return;
        }
    }

    @OnClick(R.id.video_collection)
    public void onCollectionClick() {
        if (onCollectionClickListener != null) {
            onCollectionClickListener.onCollectionClick();
        }
    }

    /*****on click end*****/
    @Override
    public void startPlayLogic() {
        super.startPlayLogic();
    }

    /**
     * Saves the state before swapping the icon, so a full-screen copy created later can be given
     * the same state.
     */
    public void updateCollectionButton(boolean isCollection) {
        this.isCollection = isCollection;
        if (isCollection) {
            videoCollectionButton.setImageResource(R.mipmap.icon_video_collectioned);
        } else {
            videoCollectionButton.setImageResource(R.mipmap.icon_video_uncollection);
        }

        // The state is forwarded to the full-screen copy while one exists.
        if (fullVideoView != null) {
            fullVideoView.updateCollectionButton(isCollection);
        }
    }

    /**
     * For example, with needShowCollection false the button is GONE whatever the condition; with
     * it true and the condition false, it is GONE as well.
     */
    public void showCollectionButton(boolean condition) {
        videoCollectionButton.setVisibility(needShowCollection && condition ? VISIBLE : GONE);
    }

    /**
     * Must run before going full screen. It also pushes the top bar down by the status-bar height,
     * which assumes layoutTop has ConstraintLayout parameters; otherwise the cast throws.
     */
    public void initVideo(Activity activity) {
        mActivity = activity;
        orientationUtils = new OrientationUtils(activity, this);
        //顶部栏下移状态栏的高度
        final int topMargin = StatusBarUtil.getStatusBarHeight(activity);
        ViewGroup parent = (ViewGroup) layoutTop.getParent();
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) layoutTop
                .getLayoutParams();
        params.topMargin = topMargin;
        // The margin change takes effect through the parent's updateViewLayout.
        parent.updateViewLayout(layoutTop, params);
    }

    public boolean isNeedShowCollection() {
        return needShowCollection;
    }

    public void setNeedShowCollection(boolean needShowCollection) {
        this.needShowCollection = needShowCollection;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        super.onSurfaceTextureSizeChanged(surface, width, height);
    }

    /*****cover start*****/
    public void setCover(String url) {
        // The string is handed to Fresco's SimpleDraweeView as a URI.
        coverImageView.setImageURI(url);
    }

    public void setCover(Drawable drawable) {
        coverImageView.setImageDrawable(drawable);

    }

    public void setCover(int resId) {
        coverImageView.setImageResource(resId);

    }

    /*****cover end*****/

    /*****set url start*****/
    public void setUrl(String url) {
        // Reuses the current title, which may be the one from android:title.
        setUrl(url, title);
    }

    /**
     * The title goes into both the title view and setUp; the title view is then hidden until
     * showTopUI shows it in full screen.
     */
    public void setUrl(String url, String title) {
        setTitle(title);
        setUp(url, CACHE_ENABLE, cacheFileDir, title);
        setViewShowState(titleTextView, INVISIBLE);
    }


    /**
     * A null or empty cover leaves the current cover in place.
     */
    public void setUrl(String url, String title, String cover) {
        setUrl(url, title);
        if (!TextUtils.isEmpty(cover)) {
            setCover(cover);
        }
    }

    public void setUrl(String url, String title, Drawable cover) {
        setUrl(url, title);
        setCover(cover);
    }

    public void setUrl(String url, String title, int coverResId) {
        setUrl(url, title);
        setCover(coverResId);
    }

    /*****set url end*****/

    public void setTitle(String title) {
        this.title = title;
        titleTextView.setText(title);
    }

    /**
     * The order matters. The base creates the copy, and the state is copied next. After that come
     * the full-screen controller layout, the collection listener and state, then resolveTypeUI,
     * which reads the copied mType. Finally initVideo gives the copy its own OrientationUtils.
     * Only the collection listener is handed over here.
     */
    @Override
    public GSYBaseVideoPlayer startWindowFullscreen(Context context,
                                                    boolean actionBar,
                                                    boolean statusBar) {
        // The cast assumes the base class builds the copy as an HQVideoView.
        HQVideoView hqVideoView = (HQVideoView) super.startWindowFullscreen(context, actionBar,
                statusBar);

        hqVideoView.setNeedShowCollection(needShowCollection);

        // Only a weak reference is kept, so the list doesn't keep the copy alive.
        WeakReference<HQVideoView> tfRef = new WeakReference<>(hqVideoView);
        list.add(tfRef);

        /*新屏幕的属性修改-start*/
        hqVideoView.mSourcePosition = this.mSourcePosition;

        hqVideoView.mType = this.mType;
        hqVideoView.mTransformSize = this.mTransformSize;
        hqVideoView.updateFullScreenControllerLayout();

        hqVideoView.setOnCollectionClickListener(onCollectionClickListener);

        // The copy's own fullVideoView is null, so this call stops at the copy and goes no
        // further.
        hqVideoView.updateCollectionButton(isCollection);

        // This has no effect unless the copy's mHadPlay is set.
        hqVideoView.resolveTypeUI();

        if (mActivity != null) {
            hqVideoView.initVideo(mActivity);
        }

        Log.i(TAG, "startWindowFullscreen\tsurface:" + hqVideoView.mSurface);

        return hqVideoView;
    }

    /**
     * Copies the list into an array and logs each reference's target on the RxJava computation
     * scheduler; a null target means that copy has been garbage collected.
     */
    private void print() {
        final WeakReference[] weakReferences = new WeakReference[list.size()];
        list.toArray(weakReferences);
        Observable.from(weakReferences)
                .observeOn(Schedulers.computation())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        printReference(((WeakReference) o));
                    }

                    private void printReference(WeakReference o) {
                        Log.i(TAG, "full view ref:" + o.get());
                    }

                });
    }

    /**
     * Runs on this small-screen view when the full-screen copy gsyVideoPlayer closes. It takes
     * back the copy's state, gives the copy the small controller layout, detaches the copy's
     * timers and callbacks, and reapplies the display type. It then returns to portrait and, for a
     * ModuleActivityBase, reapplies the translucent status bar.
     */
    @Override
    protected void resolveNormalVideoShow(View oldF, ViewGroup vp, GSYVideoPlayer gsyVideoPlayer) {
        Log.i(TAG, "resolveNormalVideoShow:" + this + "\told:" + gsyVideoPlayer);

        super.resolveNormalVideoShow(oldF, vp, gsyVideoPlayer);

        /**
         * 还原小屏(横屏-->竖屏)
         * 回来后要把 mSourcePosition、mType、mTransformSize 传递回来
         */
        if (gsyVideoPlayer != null) {
            HQVideoView hqVideoView = (HQVideoView) gsyVideoPlayer;
            mSourcePosition = hqVideoView.mSourcePosition;
            mType = hqVideoView.mType;
            mTransformSize = hqVideoView.mTransformSize;
            // The small layout is applied to the copy being closed.
            hqVideoView.updateSamllScreenControllerLayout();
            /*这里为什么要清理全局呢？因为new了新的播放器，如果不清理，会导致一些不对称的view调用*/
            clear(hqVideoView);

            resolveTypeUI();

            Log.i(TAG, "resolveNormalVideoShow\tsurface:" + hqVideoView.mSurface);

        }

        // Runs whether or not a copy was passed in, and only after initVideo has run.
        if (orientationUtils != null) {
            orientationUtils.backToProtVideo();
        }

        if (mActivity != null && mActivity instanceof ModuleActivityBase) {
            ModuleActivityBase moduleActivityBase = (ModuleActivityBase) mActivity;
            // tintManager is set to null before setTranslucentStatus runs again.
            moduleActivityBase.tintManager = null;
            moduleActivityBase.setTranslucentStatus();
        }

        // With this null, later collection updates stop going to the closed copy.
        fullVideoView = null;

        print();
    }

    /**
     * Each step detaches one part of the copy: the progress and control-dismiss timers, the
     * callback to the caller's listener, its network state tracking, and its pause cover and thumb
     * images.
     */
    private void clear(HQVideoView videoView) {

        if (videoView.orientationUtils != null) {
            videoView.orientationUtils.setEnable(false);//大屏切换回小屏的时候不允许旋转屏幕
        }
        videoView.cancelProgressTimer();
        videoView.cancelDismissControlViewTimer();
        videoView.setStandardVideoAllCallBack(null);
        videoView.releaseNetWorkState();
        videoView.releasePauseCover();
        videoView.clearThumbImageView();
    }

    /**
     * Sets the library-wide show type from mType: 1 to 1, 2 to 2, 3 to 4, 4 to -4 and 0 to 0; any
     * other value leaves the current show type. Example: mType 3 calls setShowType(4). Nothing
     * happens before playback has started.
     */
    private void resolveTypeUI() {
        if (!mHadPlay) {
            return;
        }

        if (mType == 1) {
            GSYVideoType.setShowType(1);
        } else if (mType == 2) {
            GSYVideoType.setShowType(2);
        } else if (mType == 3) {
            GSYVideoType.setShowType(4);
        } else if (mType == 4) {
            GSYVideoType.setShowType(-4);
        } else if (mType == 0) {
            GSYVideoType.setShowType(0);
        }

        changeTextureViewShowType();
        // mTextureView may still be null here, so relayout is requested only when it exists.
        if (mTextureView != null) {
            mTextureView.requestLayout();
        }
    }

    /**
     * Applies mRotate to the texture view once playback has started.
     */
    private void resolveRotateUI() {
        if (!mHadPlay) {
            return;
        }

        mTextureView.setRotation(mRotate);
        mTextureView.requestLayout();
    }

    /**
     * Only the PLAYING state shows the pause image or plays the ENPlayView animation; error and
     * every other state show the play image or pause the animation, each with a 500 ms animation
     * duration.
     */
    @Override
    protected void updateStartImage() {
        if (mStartButton instanceof ENPlayView) {
            ENPlayView enPlayView = (ENPlayView) mStartButton;
            enPlayView.setDuration(500);
            if (mCurrentState == CURRENT_STATE_PLAYING) {
                enPlayView.play();
            } else if (mCurrentState == CURRENT_STATE_ERROR) {
                enPlayView.pause();
            } else {
                enPlayView.pause();
            }
        } else if (mStartButton instanceof ImageView) {
            ImageView imageView = (ImageView) mStartButton;
            if (mCurrentState == CURRENT_STATE_PLAYING) {
                imageView.setImageResource(R.mipmap.mediacontroller_pause);
            } else if (mCurrentState == CURRENT_STATE_ERROR) {
                imageView.setImageResource(R.mipmap.mediacontroller_play);
            } else {
                imageView.setImageResource(R.mipmap.mediacontroller_play);
            }
        }
    }

    /**
     * Shows in-view overlays instead of a dialog: the error layout when no network is available,
     * otherwise the no-Wi-Fi layout. The control-view listener is told that the controls are
     * showing before either.
     */
    @Override
    public void showWifiDialog() {
        if (onControlViewShowListener != null) {
            onControlViewShowListener.onControlViewShow();
        }

        if (!NetworkUtils.isAvailable(mContext)) {
            showNetWorkError();
            return;
        }

        showNoWifiError();
    }

    /**
     * Both overlays are hidden first. The retry button goes through the start button's click, and
     * the continue button calls startPlayLogic directly.
     */
    @OnClick({R.id.refresh_btn, R.id.play_goon})
    public void refreshVideo(View refreshViewButton) {

        errorLayout.setVisibility(GONE);
        noWifiLayout.setVisibility(GONE);

        if (refreshViewButton.getId() == R.id.refresh_btn) {
            mStartButton.performClick();
        } else {
            startPlayLogic();
        }
    }

    /**
     * While preparing, a tap toggles between the preparing show and clear states based on whether
     * the bottom container is visible; all other states use the base toggle.
     */
    @Override
    protected void onClickUiToggle() {
        if (mCurrentState == CURRENT_STATE_PREPAREING) {
            if (mBottomContainer != null) {
                if (mBottomContainer.getVisibility() == View.VISIBLE) {
                    changeUiToPrepareingClear();
                } else {
                    changeUiToPreparingShow();
                }
            }
        } else {
            super.onClickUiToggle();
        }
    }

    /**
     * The two overlays are shown one at a time: each method hides the other layout before showing
     * its own.
     */
    private void showNetWorkError() {
        noWifiLayout.setVisibility(GONE);
        errorLayout.setVisibility(VISIBLE);
    }

    private void showNoWifiError() {
        errorLayout.setVisibility(GONE);
        noWifiLayout.setVisibility(VISIBLE);
    }


    /*lifecycle start*/
    @Override
    protected void hideAllWidget() {
        Log.i(TAG, "hideAllWidget");

        setViewShowState(mBottomContainer, INVISIBLE);
        setViewShowState(mBottomProgressBar, INVISIBLE);
        setViewShowState(controllerLayout, INVISIBLE);
        showTopUI(false);

        if (onControlViewShowListener != null) {
            onControlViewShowListener.onControlViewHide();
        }
    }

    /**
     * Each start of the auto-hide timer tells the listener that the controls are showing.
     */
    @Override
    protected void startDismissControlViewTimer() {
        super.startDismissControlViewTimer();
        if (onControlViewShowListener != null) {
            onControlViewShowListener.onControlViewShow();
        }
    }

    /*lifecycle start*/
    @Override
    public void changeUiToNormal() {
        // showTopUI(false) hides the collection button, and showCollectionButton(true) then shows
        // it again when needShowCollection is set, so in the normal state it follows
        // needShowCollection alone.
        Debuger.printfLog("changeUiToNormal");
        showTopUI(false);
        setViewShowState(mBottomContainer, INVISIBLE);
        setViewShowState(controllerLayout, INVISIBLE);
        setViewShowState(mThumbImageViewLayout, VISIBLE);
        showCollectionButton(true);
        setViewShowState(mBottomProgressBar, INVISIBLE);
        setViewShowState(mLockScreen, (mIfCurrentIsFullscreen && mNeedLockFull) ? VISIBLE : GONE);
        updateStartImage();
        showLoading(false);
    }

    @Override
    protected void changeUiToPreparingShow() {
        // The bottom container is visible while the controller bar stays hidden, and the loading
        // bar is on.
        Debuger.printfLog("changeUiToPreparingShow");
        setViewShowState(mBottomContainer, VISIBLE);
        setViewShowState(controllerLayout, INVISIBLE);
        setViewShowState(mThumbImageViewLayout, INVISIBLE);
        setViewShowState(mBottomProgressBar, INVISIBLE);
        setViewShowState(mLockScreen, GONE);
        showTopUI(false);
        showLoading(true);
    }

    @Override
    protected void changeUiToPlayingShow() {
        // The large overlay start button is hidden here for good, so it does not come back after
        // playback starts.
        Debuger.printfLog("changeUiToPlayingShow");
        setViewShowState(mBottomContainer, VISIBLE);
        setViewShowState(controllerLayout, VISIBLE);

        setViewShowState(startPlay, GONE);

        setViewShowState(mThumbImageViewLayout, INVISIBLE);
        setViewShowState(mBottomProgressBar, INVISIBLE);
        setViewShowState(mLockScreen, (mIfCurrentIsFullscreen && mNeedLockFull) ? VISIBLE : GONE);

        showTopUI(true);
        showLoading(false);
        updateStartImage();
    }

    @Override
    protected void changeUiToPauseShow() {
        // Like the playing show state, but also updates the pause cover.
        Debuger.printfLog("changeUiToPauseShow");
        showTopUI(true);
        setViewShowState(mBottomContainer, VISIBLE);
        setViewShowState(controllerLayout, VISIBLE);
        setViewShowState(startPlay, GONE);
        setViewShowState(mThumbImageViewLayout, INVISIBLE);
        setViewShowState(mBottomProgressBar, INVISIBLE);
        setViewShowState(mLockScreen, (mIfCurrentIsFullscreen && mNeedLockFull) ? VISIBLE : GONE);

        showLoading(false);
        updateStartImage();
        updatePauseCover();
    }

    @Override
    protected void changeUiToPlayingBufferingShow() {
        // Keeps the top UI and controller hidden and the loading bar on while buffering.
        Debuger.printfLog("changeUiToPlayingBufferingShow");
        showTopUI(false);
        setViewShowState(mBottomContainer, VISIBLE);
        setViewShowState(controllerLayout, INVISIBLE);
        setViewShowState(mThumbImageViewLayout, INVISIBLE);
        setViewShowState(startPlay, GONE);
        setViewShowState(mBottomProgressBar, INVISIBLE);
        setViewShowState(mLockScreen, GONE);

        showLoading(true);
    }

    @Override
    protected void changeUiToCompleteShow() {
        // The thumbnail is shown again together with the controls and top UI.
        Debuger.printfLog("changeUiToCompleteShow");
        showTopUI(true);
        setViewShowState(mBottomContainer, VISIBLE);
        setViewShowState(controllerLayout, VISIBLE);
        setViewShowState(mThumbImageViewLayout, VISIBLE);
        setViewShowState(mBottomProgressBar, INVISIBLE);
        setViewShowState(mLockScreen, (mIfCurrentIsFullscreen && mNeedLockFull) ? VISIBLE : GONE);
        showLoading(false);
        updateStartImage();
    }

    @Override
    protected void changeUiToError() {
        // The bottom container is hidden while the controller bar and top UI stay visible.
        Debuger.printfLog("changeUiToError");
        showTopUI(true);
        setViewShowState(mBottomContainer, INVISIBLE);
        setViewShowState(controllerLayout, VISIBLE);
        setViewShowState(mThumbImageViewLayout, INVISIBLE);
        setViewShowState(mBottomProgressBar, INVISIBLE);
        setViewShowState(mLockScreen, (mIfCurrentIsFullscreen && mNeedLockFull) ? VISIBLE : GONE);
        showLoading(false);
        updateStartImage();
    }
    /*lifecycle end*/

    @Override
    protected void changeUiToPrepareingClear() {
        Debuger.printfLog("changeUiToPrepareingClear");
        showTopUI(false);
        setViewShowState(mBottomContainer, INVISIBLE);
        setViewShowState(controllerLayout, INVISIBLE);
        setViewShowState(mThumbImageViewLayout, INVISIBLE);
        setViewShowState(mBottomProgressBar, INVISIBLE);
        setViewShowState(mLockScreen, GONE);
        showLoading(true);
    }

    @Override
    protected void changeUiToPlayingClear() {
        // Shares changeUiToClear, which hides every control and the loading bar.
        Debuger.printfLog("changeUiToPlayingClear");
        changeUiToClear();
        setViewShowState(mBottomProgressBar, INVISIBLE);
    }

    @Override
    protected void changeUiToPauseClear() {
        Debuger.printfLog("changeUiToPauseClear");
        // Same as the playing clear state, plus the pause cover update.
        changeUiToClear();
        setViewShowState(mBottomProgressBar, INVISIBLE);
        updatePauseCover();
    }

    @Override
    protected void changeUiToPlayingBufferingClear() {
        // Same as changeUiToClear except that the loading bar stays on and the start image is
        // refreshed.
        Debuger.printfLog("changeUiToPlayingBufferingClear");
        showTopUI(false);
        setViewShowState(mBottomContainer, INVISIBLE);
        setViewShowState(controllerLayout, INVISIBLE);
        setViewShowState(mThumbImageViewLayout, INVISIBLE);
        setViewShowState(mBottomProgressBar, INVISIBLE);
        setViewShowState(mLockScreen, GONE);
        showLoading(true);
        updateStartImage();
    }

    @Override
    protected void changeUiToClear() {
        Debuger.printfLog("changeUiToClear");
        showTopUI(false);
        setViewShowState(mBottomContainer, INVISIBLE);
        setViewShowState(controllerLayout, INVISIBLE);
        setViewShowState(mThumbImageViewLayout, INVISIBLE);
        setViewShowState(mBottomProgressBar, INVISIBLE);
        setViewShowState(mLockScreen, GONE);
        showLoading(false);
    }

    @Override
    protected void changeUiToCompleteClear() {
        // Same as the complete show state except that the bottom container is hidden.
        Debuger.printfLog("changeUiToCompleteClear");
        showTopUI(true);
        setViewShowState(mBottomContainer, INVISIBLE);
        setViewShowState(controllerLayout, VISIBLE);
        setViewShowState(mThumbImageViewLayout, VISIBLE);
        setViewShowState(mBottomProgressBar, INVISIBLE);
        setViewShowState(mLockScreen, (mIfCurrentIsFullscreen && mNeedLockFull) ? VISIBLE : GONE);
        showLoading(false);
        updateStartImage();
    }

    /**
     * In small screen the back image, back text and title are always hidden and only the
     * collection button follows status; in full screen all four follow it.
     */
    private void showTopUI(boolean status) {
        if (!isIfCurrentIsFullscreen()) {
            setViewShowState(backImageView, INVISIBLE);
            setViewShowState(backTextView, INVISIBLE);
            setViewShowState(titleTextView, INVISIBLE);
            showCollectionButton(status);
        } else {
            setViewShowState(backImageView, status ? VISIBLE : INVISIBLE);
            setViewShowState(backTextView, status ? VISIBLE : INVISIBLE);
            setViewShowState(titleTextView, status ? VISIBLE : INVISIBLE);
            showCollectionButton(status);
        }
    }

    /**
     * The text is rebuilt on every call, even when hiding. For example, the title "Intro" gives
     * loadingStr formatted with "Intro", and an empty title uses the fixed fallback text. Only the
     * progress bar's visibility changes here.
     */
    private void showLoading(boolean isLoading) {
        if (!TextUtils.isEmpty(title)) {
            loaddingTextView.setText(String.format(loadingStr, title));
        } else {
            loaddingTextView.setText("缓冲中，请稍后");
        }
        mLoadingProgressBar.setVisibility(isLoading ? VISIBLE : GONE);
    }

    /*****任务生命周期绑定---start*****/
    public void releaseVideos() {
        // Releases all players through the library, removes the callback, and releases the
        // orientation listener if initVideo has run.
        releaseAllVideos();
        setStandardVideoAllCallBack(null);
        if (orientationUtils != null) {
            orientationUtils.releaseListener();
        }
    }
    /*****任务生命周期绑定---end*****/


    /*系统按钮，back键*/
    public boolean onBackPressed() {
        // Returns to portrait first. Returns true only when an activity is set and
        // backFromWindowFull reports that it handled the back press.
        if (orientationUtils != null) {
            orientationUtils.backToProtVideo();
        }
        return mActivity != null && StandardGSYVideoPlayer.backFromWindowFull(mActivity);
    }


    @Override
    public void onError(int what, int extra) {
        // When what is -10000 after a network change to "MOBILE", the player is released and the
        // resume position is saved instead of calling the base handler. Example: at 42000 ms with
        // mSeekOnStart -1, 42000 is kept; at position 0, or with a pending mSeekOnStart,
        // mSeekOnStart is used instead. The no-Wi-Fi overlay then waits for the continue button.
        Log.i(TAG, "onError\twhat:" + what + "\textra:" + extra + "\tnetChanged:" + mNetChanged +
                "\tnetState:" + mNetSate);

        if (what == -10000 && mNetChanged && "MOBILE".equals(mNetSate)) {

            // Cleared so that the next error goes through the base handler.
            mNetChanged = false;
            long position = getCurrentPositionWhenPlaying();
            if (position == 0 || mSeekOnStart != -1) {
                position = mSeekOnStart;
            }

            GSYVideoManager.instance().releaseMediaPlayer();
            setSeekOnStart(position);

            showNoWifiError();
            return;
        } else {
            super.onError(what, extra);

            // After the base handles the error, a -10000 with no network change and state "NONE"
            // also shows the network error overlay.
            if (what == -10000 && !mNetChanged && "NONE".equals(mNetSate)) {
                showNetWorkError();
            }

        }
    }

    @Override
    public void onInfo(int what, int extra) {
        Log.i(TAG, "onInfo\twhat:" + what + "\textra:" + extra);
        super.onInfo(what, extra);
        Log.i(TAG, "mSeekOnStart:" + mSeekOnStart);
    }

    /**
     * Rewires the controller constraints for small screen. The total time sits left of the
     * full-screen button, the guide is hidden, and the progress bar sits between the two time
     * views at the bar's bottom. -1 is ConstraintLayout's UNSET value.
     */
    public void updateSamllScreenControllerLayout() {

        /*修改布局高度*/
        ViewGroup.LayoutParams layoutParams = controllerLayout.getLayoutParams();
        layoutParams.height = smallScreenControllerHeight;
        controllerLayout.setLayoutParams(layoutParams);

        /*当前时间的左边距*/
        ConstraintLayout.LayoutParams currentTimeTextViewLayoutParams = (ConstraintLayout
                .LayoutParams) mCurrentTimeTextView.getLayoutParams();
        currentTimeTextViewLayoutParams.leftMargin = smallScreenControllerMarginLeft;
        controllerLayout.updateViewLayout(mCurrentTimeTextView, currentTimeTextViewLayoutParams);

        /*时间修改*/
        ConstraintLayout.LayoutParams totalTimeTextViewLayoutParams = (ConstraintLayout
                .LayoutParams) mTotalTimeTextView.getLayoutParams();
        totalTimeTextViewLayoutParams.rightToLeft = getFullscreenButton().getId();
        totalTimeTextViewLayoutParams.rightToRight = -1;
        totalTimeTextViewLayoutParams.leftToRight = -1;
        controllerLayout.updateViewLayout(mTotalTimeTextView, totalTimeTextViewLayoutParams);

        /*隐藏引导控件*/
        guideTextView.setVisibility(GONE);

        /*修改进度条控件*/
        ConstraintLayout.LayoutParams progressBarLayoutParams = (ConstraintLayout.LayoutParams)
                mProgressBar
                        .getLayoutParams();
        progressBarLayoutParams.leftToLeft = -1;
        progressBarLayoutParams.rightToRight = -1;
        progressBarLayoutParams.leftToRight = mCurrentTimeTextView.getId();
        progressBarLayoutParams.rightToLeft = mTotalTimeTextView.getId();
        progressBarLayoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        controllerLayout.updateViewLayout(mProgressBar, progressBarLayoutParams);
    }

    /**
     * The reverse of the small layout: a taller bar, the guide shown, the total time placed after
     * the guide, and the progress bar spanning the parent's width with its bottom constraint
     * unset.
     */
    public void updateFullScreenControllerLayout() {

        /*加长控制条*/
        ViewGroup.LayoutParams layoutParams = controllerLayout.getLayoutParams();
        layoutParams.height = fullScreenControllerHeight;
        controllerLayout.setLayoutParams(layoutParams);

        /*当前时间的左边距*/
        ConstraintLayout.LayoutParams currentTimeTextViewLayoutParams = (ConstraintLayout
                .LayoutParams) mCurrentTimeTextView.getLayoutParams();
        currentTimeTextViewLayoutParams.leftMargin = fullScreenControllerMarginLeft;
        controllerLayout.updateViewLayout(mCurrentTimeTextView, currentTimeTextViewLayoutParams);

        /*显示引导控件*/
        guideTextView.setVisibility(VISIBLE);

        /*时间修改*/
        ConstraintLayout.LayoutParams totalTimeTextViewLayoutParams = (ConstraintLayout
                .LayoutParams) mTotalTimeTextView.getLayoutParams();
        totalTimeTextViewLayoutParams.rightToLeft = ConstraintLayout.LayoutParams.UNSET;
        totalTimeTextViewLayoutParams.leftToRight = guideTextView.getId();
        controllerLayout.updateViewLayout(mTotalTimeTextView, totalTimeTextViewLayoutParams);

        /*修改进度条控件*/
        ConstraintLayout.LayoutParams progressBarLayoutParams = (ConstraintLayout.LayoutParams)
                mProgressBar
                        .getLayoutParams();
        progressBarLayoutParams.leftToRight = ConstraintLayout.LayoutParams.UNSET;
        progressBarLayoutParams.rightToLeft = ConstraintLayout.LayoutParams.UNSET;
        progressBarLayoutParams.bottomToBottom = ConstraintLayout.LayoutParams.UNSET;
        progressBarLayoutParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
        progressBarLayoutParams.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
        controllerLayout.updateViewLayout(mProgressBar, progressBarLayoutParams);
    }

    /**
     * Only the PLAYING state counts; buffering, paused and preparing all return false.
     */
    public boolean isPlaying() {
        return mCurrentState == CURRENT_STATE_PLAYING;
    }

    @Override
    public int getEnlargeImageRes() {
        // The enlarge and shrink icons use the same image, so the full-screen button looks the
        // same in both modes.
        return R.mipmap.icon_mediacontroller_full_screen;
    }

    @Override
    public int getShrinkImageRes() {
        return R.mipmap.icon_mediacontroller_full_screen;
    }

    /**
     * One object can fill all three roles. Passing null, as clear and releaseVideos do, fails both
     * instanceof checks, so the two listener fields keep their old values.
     */
    @Override
    public void setStandardVideoAllCallBack(StandardVideoAllCallBack standardVideoAllCallBack) {
        super.setStandardVideoAllCallBack(standardVideoAllCallBack);

        if (standardVideoAllCallBack instanceof OnCollectionClickListener) {
            onCollectionClickListener = (OnCollectionClickListener) standardVideoAllCallBack;
        }

        if (standardVideoAllCallBack instanceof OnControlViewShowListener) {
            onControlViewShowListener = (OnControlViewShowListener) standardVideoAllCallBack;
        }

    }

    /**
     * Any exception from the base touch-up handling is printed and then swallowed.
     */
    @Override
    protected void touchSurfaceUp() {
        try {
            super.touchSurfaceUp();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setOnCollectionClickListener(OnCollectionClickListener onCollectionClickListener) {
        this.onCollectionClickListener = onCollectionClickListener;
    }

    public void setOnControlViewShowListener(OnControlViewShowListener onControlViewShowListener) {
        this.onControlViewShowListener = onControlViewShowListener;
    }

    public interface OnCollectionClickListener {
        void onCollectionClick();
    }

    /**
     * onControlViewShow is sent from showWifiDialog and from each start of the dismiss timer;
     * onControlViewHide is sent from hideAllWidget.
     */
    public interface OnControlViewShowListener {
        void onControlViewShow();

        void onControlViewHide();
    }

    /**
     * Empty implementation of all three callback interfaces, so a subclass overrides only what it
     * needs. Passing it to setStandardVideoAllCallBack also installs it as both listeners.
     */
    public static class EmptyVideoViewListener implements StandardVideoAllCallBack,
            OnCollectionClickListener, OnControlViewShowListener {
        @Override
        public void onClickStartThumb(String url, Object... objects) {

        }

        @Override
        public void onClickBlank(String url, Object... objects) {

        }

        @Override
        public void onClickBlankFullscreen(String url, Object... objects) {

        }

        @Override
        public void onClickStartIcon(String url, Object... objects) {

        }

        @Override
        public void onClickStartError(String url, Object... objects) {

        }

        @Override
        public void onClickStop(String url, Object... objects) {

        }

        @Override
        public void onClickStopFullscreen(String url, Object... objects) {

        }

        @Override
        public void onClickResume(String url, Object... objects) {

        }

        @Override
        public void onClickResumeFullscreen(String url, Object... objects) {

        }

        @Override
        public void onClickSeekbar(String url, Object... objects) {

        }

        @Override
        public void onClickSeekbarFullscreen(String url, Object... objects) {

        }

        @Override
        public void onAutoComplete(String url, Object... objects) {

        }

        @Override
        public void onEnterFullscreen(String url, Object... objects) {

        }

        @Override
        public void onQuitFullscreen(String url, Object... objects) {

        }

        @Override
        public void onEnterSmallWidget(String url, Object... objects) {

        }

        @Override
        public void onQuitSmallWidget(String url, Object... objects) {

        }

        @Override
        public void onTouchScreenSeekVolume(String url, Object... objects) {

        }

        @Override
        public void onTouchScreenSeekPosition(String url, Object... objects) {

        }

        @Override
        public void onTouchScreenSeekLight(String url, Object... objects) {

        }

        @Override
        public void onPlayError(String url, Object... objects) {

        }

        @Override
        public void onPrepared(String url, Object... objects) {

        }


        /**
         * A subclass that overrides this also receives clicks from full-screen copies, since
         * startWindowFullscreen hands the collection listener to each copy.
         */
        @Override
        public void onCollectionClick() {

        }

        @Override
        public void onControlViewShow() {

        }

        @Override
        public void onControlViewHide() {

        }

    }

}
