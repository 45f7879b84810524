// Stand-in for GSYVideoPlayer's player event callback (com.shuyu.gsyvideoplayer.listener, not served by any registry).
package com.shuyu.gsyvideoplayer.listener;

/**
 * Player events. Each gets the video url and, as objects, the title and the player view that
 * raised it.
 */
public interface StandardVideoAllCallBack {

    /** Playback started from the cover. */
    void onClickStartThumb(String url, Object... objects);

    /** Tap on the picture in the small view. */
    void onClickBlank(String url, Object... objects);

    /** Tap on the picture in full screen. */
    void onClickBlankFullscreen(String url, Object... objects);

    /** Playback started with the start button. */
    void onClickStartIcon(String url, Object... objects);

    /** Playback restarted with the start button after an error. */
    void onClickStartError(String url, Object... objects);

    /** Paused with the start button in the small view. */
    void onClickStop(String url, Object... objects);

    /** Paused with the start button in full screen. */
    void onClickStopFullscreen(String url, Object... objects);

    /** Resumed with the start button in the small view. */
    void onClickResume(String url, Object... objects);

    /** Resumed with the start button in full screen. */
    void onClickResumeFullscreen(String url, Object... objects);

    /** Seek bar released in the small view. */
    void onClickSeekbar(String url, Object... objects);

    /** Seek bar released in full screen. */
    void onClickSeekbarFullscreen(String url, Object... objects);

    /** Played to the end. */
    void onAutoComplete(String url, Object... objects);

    void onEnterFullscreen(String url, Object... objects);

    void onQuitFullscreen(String url, Object... objects);

    void onEnterSmallWidget(String url, Object... objects);

    void onQuitSmallWidget(String url, Object... objects);

    /** Volume changed by a drag on the picture. */
    void onTouchScreenSeekVolume(String url, Object... objects);

    /** Position changed by a drag on the picture. */
    void onTouchScreenSeekPosition(String url, Object... objects);

    /** Brightness changed by a drag on the picture. */
    void onTouchScreenSeekLight(String url, Object... objects);

    void onPlayError(String url, Object... objects);

    /** The source is loaded and playback starts. */
    void onPrepared(String url, Object... objects);
}
